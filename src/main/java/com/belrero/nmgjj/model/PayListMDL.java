/*
 * Getter-only wrapper for a list of payment records; only the nested record type is Serializable,
 * so a single record, not the whole list holder, can travel in a Bundle.
 */
package com.belrero.nmgjj.model;

import java.io.Serializable;
import java.util.List;

/**
 * 缴款记录
 */
public class PayListMDL {
    /**
     * Null until filled in, since nothing initializes it.
     */
    private List<ResultList> resultList;

    public List<ResultList> getResultList() {
        return resultList;
    }

    /**
     * Passed alone in a Bundle as "deal".
     */
    public static class ResultList implements Serializable {
        private String orderId;
        private String createTime;
        private String hphm;
        private String hzpl_v;
        private String wfsj;
        private String wfdz;
        private String wfxwmc;
        private String wflx_v;
        private String wfjfs;
        /**
         * Every value, including amount, is a String; callers must parse the numeric ones before
         * any arithmetic, and an absent value comes back null.
         */
        private String fkje;
        private String znj;
        private String amount;
        /**
         * A raw string with no mapping in this class; what each value means is left to the caller.
         */
        private String status;

        public String getOrderId() {
            return orderId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getHphm() {
            return hphm;
        }

        public String getHzpl_v() {
            return hzpl_v;
        }

        public String getWfsj() {
            return wfsj;
        }

        public String getWfdz() {
            return wfdz;
        }

        public String getWfxwmc() {
            return wfxwmc;
        }

        public String getWflx_v() {
            return wflx_v;
        }

        public String getWfjfs() {
            return wfjfs;
        }

        public String getFkje() {
            return fkje;
        }

        public String getZnj() {
            return znj;
        }

        public String getAmount() {
            return amount;
        }

        public String getStatus() {
            return status;
        }
    }
}
