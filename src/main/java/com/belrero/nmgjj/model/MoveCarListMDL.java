/*
 * Getter-only wrapper around a list of move-car records, each holding its id, member id, creation
 * time and status as strings.
 */
package com.belrero.nmgjj.model;

import java.util.List;

/**
 * 挪车记录
 */
public class MoveCarListMDL {
    /**
     * Not initialized, so getResultList returns null when nothing was filled in.
     */
    private List<MoveCardetail> resultList;

    public List<MoveCardetail> getResultList() {
        return resultList;
    }

    public static class MoveCardetail {
        private String moveCarId;
        private String memberId;
        private String createTime;
        private String status;

        public String getMoveCarId() {
            return moveCarId;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getStatus() {
            return status;
        }
    }
}
