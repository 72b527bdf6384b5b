/*
 * Plain data holder for one article entry in a list. Every field is a String with a matching
 * getter and setter, and nothing is parsed, checked or defaulted, so each value stays null until
 * its setter is called. Counts such as hits, likenum and tra_num and the times releasetime and
 * validity stay as text, so callers must parse them and handle null or non-numeric text
 * themselves.
 */
package com.belrero.nmgjj.model;

/**
 * Has the same article fields as TraficVoiceMDL plus tra_num and uid, but the two are unrelated
 * types, so one cannot be passed where the other is expected; moving data between them means
 * copying field by field.
 */
public class ArticleListMDL {
    private String tid;//文章id
    private String subject;
    private String pic_url;//图片地址
    private String cid;//栏目id
    private String resume;
    /**
     * releasetime is kept exactly as set; any date format comes from whatever code fills this
     * object.
     */
    private String releasetime;
    private String hits;//点击量
    private String likenum;//点赞数
    /**
     * Flag stored as a String; compare it as text.
     */
    private String havepic;//是否有图片
    private String cattitle;//文章栏目名称
    private String tra_num;//平分数
    private String uid;
    private String validity;//过期时间

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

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

    public String getCattitle() {
        return cattitle;
    }

    public void setCattitle(String cattitle) {
        this.cattitle = cattitle;
    }

    public String getTra_num() {
        return tra_num;
    }

    public void setTra_num(String tra_num) {
        this.tra_num = tra_num;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
