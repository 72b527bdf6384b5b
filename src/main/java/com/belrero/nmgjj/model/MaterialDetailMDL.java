/*
 * Holds one material's detail: title, type, description, the submitting officer's name, creation
 * and review times, its photos and its review messages. The nested Photos and ReviewMsg classes
 * are Serializable too. Java serialization of this object also writes both lists and fails on any
 * element that is not serializable.
 */
package com.belrero.nmgjj.model;

import java.io.Serializable;
import java.util.List;

/**
 * 素材详情; Serializable: passed in Bundles as "item".
 */
public class MaterialDetailMDL implements Serializable {
    private String title;
    private String typeId;
    private String typeName;
    private String description;
    private String policemenName;
    private String createTime;
    /**
     * This is a top-level review time; each ReviewMsg also carries its own.
     */
    private String reviewTime;
    private List<Photos> photos;
    private List<ReviewMsg> reviewMsg;

    public String getTitle() {
        return title;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDescription() {
        return description;
    }

    public String getPolicemenName() {
        return policemenName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public List<Photos> getPhotos() {
        return photos;
    }

    public List<ReviewMsg> getReviewMsg() {
        return reviewMsg;
    }

    public static class Photos implements Serializable {
        private String url;
        private String size;//字节数

        public String getUrl() {
            return url;
        }

        public String getSize() {
            return size;
        }
    }

    /**
     * One reviewer's entry, with its own name, time and status next to the opinion text.
     */
    public static class ReviewMsg implements Serializable {
        private String name;
        private String context;//审核意见
        private String reviewTime;
        private String status;

        public String getName() {
            return name;
        }

        public String getContext() {
            return context;
        }

        public String getReviewTime() {
            return reviewTime;
        }

        public String getStatus() {
            return status;
        }
    }
}
