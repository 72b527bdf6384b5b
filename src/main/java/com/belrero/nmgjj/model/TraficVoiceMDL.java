/*
 * Data holder for one article-style entry with String fields and plain getters and setters;
 * nothing is parsed or validated, so each field is null until set, and counts such as hits and
 * likenum stay as text.
 */
package com.belrero.nmgjj.model;

/**
 * 交通新闻实体类
 */
public class TraficVoiceMDL {
    /**
     * Has the same fields as ArticleListMDL minus tra_num and uid; the two are separate types, so
     * converting between them means copying field by field.
     */
    private String tid;//文章id
    private String subject;//标题
    private String pic_url;//图片地址
    private String cid;//栏目id
    private String resume;
    private String releasetime;
    private String hits;//点击量
    private String likenum;//点赞数
    /**
     * havepic is a String, not a boolean, so test it by text comparison and allow for null.
     */
    private String havepic;//是否有图片
    /**
     * validity is only stored; this class never compares it with the current time, so any expiry
     * check belongs to the caller.
     */
    private String validity;//过期时间
    private String cattitle;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getHavepic() {
        return havepic;
    }

    public void setHavepic(String havepic) {
        this.havepic = havepic;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public void setReleasetime(String releasetime) {
        this.releasetime = releasetime;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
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

    public String getCattitle() {
        return cattitle;
    }

    public void setCattitle(String cattitle) {
        this.cattitle = cattitle;
    }
}
