/*
 * Holds one page of materials together with the total page count. The page wrapper itself is not
 * Serializable; only its ResultList items are.
 */
package com.belrero.nmgjj.model;

import java.io.Serializable;
import java.util.List;

/**
 * 素材列表
 */
public class MaterialListMDL {
    /**
     * pageCount is a string and needs parsing before it is compared with a page number.
     */
    private String pageCount;
    private List<ResultList> resultList;

    public String getPageCount() {
        return pageCount;
    }

    public List<ResultList> getResultList() {
        return resultList;
    }

    /**
     * Passed alone in a Bundle as "item".
     */
    public static class ResultList implements Serializable {
        private String mid;
        private String title;
        private String description;
        private String type;
        private String typeId;
        private String typeName;
        private String createTime;
        /**
         * status, like every other field here, is a plain string with a getter only.
         */
        private String status;
        private String size;//字节数

        public String getMid() {
            return mid;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getStatus() {
            return status;
        }

        public String getSize() {
            return size;
        }
    }
}
