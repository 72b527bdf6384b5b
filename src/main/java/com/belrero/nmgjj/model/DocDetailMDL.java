/*
 * Holds an article's content with its hit and like counts as strings. Only likenum and validity
 * have setters, so the like count and liked state can be changed on the object after loading.
 */
package com.belrero.nmgjj.model;

/**
 * 文章详情
 */
public class DocDetailMDL {
    private String content;
    private String hits;//点击量
    private String likenum;//点赞数
    private String validity;//"1" = 已点赞

    public String getContent() {
        return content;
    }

    public String getHits() {
        return hits;
    }

    public String getLikenum() {
        return likenum;
    }

    public void setLikenum(String likenum) {
        this.likenum = likenum;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
