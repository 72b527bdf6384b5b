/*
 * Carries one vehicle's violation query. The caller sets the plate number, plate type and engine
 * number. The violation count, the point and fine totals, and the Record list have only getters.
 * Record is Serializable too, which lets the whole result or a single Record be put into an
 * Intent.
 */
package com.belrero.nmgjj.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable: CarListActivity passes it as the "data" extra.
 */
public class CarResultFromQueryClassMDL implements Serializable {
    private String hphm;//号牌号码
    private String hpzl;//号牌种类
    private String fdjh;//发动机号
    private int recordsNum = -1;//违法条数; -1 until the query answers
    /**
     * Both totals are strings, so any arithmetic on them needs parsing first.
     */
    private String recordsWFJFTotal;//记分合计
    private String recordsFKJETotal;//罚款合计
    private List<Record> records;

    public String getHphm() {
        return hphm;
    }

    /**
     * Only the three vehicle identifiers have setters; the count, totals and records are read-only
     * here.
     */
    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getHpzl() {
        return hpzl;
    }

    public void setHpzl(String hpzl) {
        this.hpzl = hpzl;
    }

    public String getFdjh() {
        return fdjh;
    }

    public void setFdjh(String fdjh) {
        this.fdjh = fdjh;
    }

    public int getRecordsNum() {
        // A count of 0 differs from the initial value, so test for exactly 0 to mean no
        // violations.
        return recordsNum;
    }

    public String getRecordsWFJFTotal() {
        return recordsWFJFTotal;
    }

    public String getRecordsFKJETotal() {
        return recordsFKJETotal;
    }

    public List<Record> getRecords() {
        return records;
    }

    /**
     * 违法记录; passed alone as the "data" extra.
     */
    public static class Record implements Serializable {
        private String xh;//序号
        private String jdsbh;//决定书编号
        /**
         * Each Record repeats the plate number and type, so a Record passed on its own still names
         * its vehicle.
         */
        private String hphm;
        private String hpzl;
        private String jszh;
        private String wfsj;//违法时间
        private String wfdz;//违法地点
        private String wfxwmc;//违法行为
        private String wfjfs;//记分
        private String fkje;//罚款金额
        private String znj;//滞纳金
        private String wflx;//违法类型
        private String clbj;//处理标记

        public String getXh() {
            return xh;
        }

        public String getJdsbh() {
            return jdsbh;
        }

        public String getHphm() {
            return hphm;
        }

        public String getHpzl() {
            return hpzl;
        }

        public String getJszh() {
            return jszh;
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

        public String getWfjfs() {
            return wfjfs;
        }

        public String getFkje() {
            return fkje;
        }

        public String getZnj() {
            return znj;
        }

        public String getWflx() {
            return wflx;
        }

        public String getClbj() {
            return clbj;
        }
    }
}
