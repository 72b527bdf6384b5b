/*
 * Mutable holder for registration input. Every field starts null and each screen sets its own
 * part, so getters for later steps return null until those steps have run. The setters store
 * values exactly as given, with no validation or conversion.
 */
package com.belrero.nmgjj.model;

/**
 * Filled step by step by the registration screens (Constants.registerSubmitMDL).
 */
public class UserRegisterSubmitMDL {
    private String idCard;
    private String idCardType;
    private String name;
    private String phone;
    private String province;
    private String city;
    /**
     * setPassword does not hash; the caller must pass the digest, for instance StringUtils.md5
     * output, which is 32 lower-case hex characters (16 bytes, two digits each).
     */
    private String password;//md5
    private String type;
    /**
     * hpzl, hphm and jszh are plain strings, set and returned unchanged; jszh shares its name with
     * the field in UserInfoMDL.DrivingLicenceInfoResult.
     */
    private String hpzl;
    private String hphm;
    private String jszh;
    /**
     * Stored as typed; no format check is done here.
     */
    private String code;//验证码

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHpzl() {
        return hpzl;
    }

    public void setHpzl(String hpzl) {
        this.hpzl = hpzl;
    }

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getJszh() {
        return jszh;
    }

    public void setJszh(String jszh) {
        this.jszh = jszh;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
