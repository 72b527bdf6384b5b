/*
 * Holds a summary object (Total) and a list of record entries (Wfinfo), all as String values
 * behind plain getters and setters. The outer class and both inner classes implement Serializable,
 * so the whole tree can be written out together as long as the list given to setResult is itself
 * serializable.
 */
package com.belrero.nmgjj.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, with the inner Total and Wfinfo Serializable too.
 */
public class CarIlleaglMDL implements Serializable {
    private Total total;
    /**
     * The Total object is not computed from this list; it comes in separately through setTotal, so
     * the two can disagree if only one of them is changed.
     */
    private List<Wfinfo> result;

    public Total getTotal() {
        return total;
    }

    public void setTotal(Total total) {
        this.total = total;
    }

    public List<Wfinfo> getResult() {
        return result;
    }

    public void setResult(List<Wfinfo> result) {
        this.result = result;
    }

    /**
     * 违法信息
     */
    public class Wfinfo implements Serializable {
        /**
         * Wfinfo is a non-static inner class, so each instance is bound to an enclosing
         * CarIlleaglMDL and is created as outer.new Wfinfo(); serializing one also writes that
         * enclosing object.
         */
        private String fkje;
        private String wfjfs;
        private String wfsj;
        private String wfxwmc;
        private String wfdz;

        public String getWfsj() {
            return wfsj;
        }

        public void setWfsj(String wfsj) {
            this.wfsj = wfsj;
        }

        public String getWfxwmc() {
            return wfxwmc;
        }

        public void setWfxwmc(String wfxwmc) {
            this.wfxwmc = wfxwmc;
        }

        public String getFkje() {
            return fkje;
        }

        public void setFkje(String fkje) {
            this.fkje = fkje;
        }

        public String getWfdz() {
            return wfdz;
        }

        public void setWfdz(String wfdz) {
            this.wfdz = wfdz;
        }

        public String getWfjfs() {
            return wfjfs;
        }

        public void setWfjfs(String wfjfs) {
            this.wfjfs = wfjfs;
        }
    }

    /**
     * 违法统计信息
     */
    public class Total implements Serializable {
        /**
         * Like Wfinfo, Total is an inner class bound to its enclosing CarIlleaglMDL; its three
         * fields share their names with CarMDL.CarInfoResultListBean, but the types are separate.
         */
        private String total_num;
        private String total_fkje;
        private String total_wfjfs;

        public String getTotal_num() {
            return total_num;
        }

        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }

        public String getTotal_fkje() {
            return total_fkje;
        }

        public void setTotal_fkje(String total_fkje) {
            this.total_fkje = total_fkje;
        }

        public String getTotal_wfjfs() {
            return total_wfjfs;
        }

        public void setTotal_wfjfs(String total_wfjfs) {
            this.total_wfjfs = total_wfjfs;
        }
    }
}
