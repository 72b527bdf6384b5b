/*
 * Member profile with nested vehicle and driving-licence records. Several fields have only a
 * setter or only a getter, so some values can be written here but never read back through this
 * class. The vehicle list starts empty and is handed out live, while the licence record stays null
 * until it is set. Both nested types are inner classes, so each instance keeps a reference to the
 * UserInfoMDL that created it.
 */
package com.belrero.nmgjj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员信息, parsed from the login reply; held by NmgJJApplication.
 */
public class UserInfoMDL {
    /**
     * Read-only here: with no setter, it can only be written reflectively.
     */
    private String id;//会员id
    private String name;//姓名
    private String nickname;//昵称
    private String phone;//手机号
    private String idCard;//身份证号
    private String idCardType;
    private String type;
    private String sourceType;
    private String headImgUrl;//头像
    private String province;
    private String city;
    private String area;
    private String scanPImg;
    private String scanBImg;
    /**
     * isPolicemen and isRegistered are strings, not booleans; compare them with "1" and expect
     * null when the reply omitted them.
     */
    private String isPolicemen;//"1" = 民警
    private String isRegistered;//"1" = 已注册
    /**
     * Starts as an empty ArrayList, so a new instance never returns null from
     * getCarInfoResultList; a reflective parser that writes null to the field can still change
     * that.
     */
    private List<CarInfoResult> carInfoResultList = new ArrayList<CarInfoResult>();//绑定车辆
    private DrivingLicenceInfoResult drivingLicenceInfoResult;//绑定驾驶证

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setScanPImg(String scanPImg) {
        this.scanPImg = scanPImg;
    }

    public void setScanBImg(String scanBImg) {
        this.scanBImg = scanBImg;
    }

    public String getIsPolicemen() {
        return isPolicemen;
    }

    public String getIsRegistered() {
        return isRegistered;
    }

    /**
     * Returns the stored list itself; adding or removing cars through it changes this object.
     */
    public List<CarInfoResult> getCarInfoResultList() {
        return carInfoResultList;
    }

    /**
     * Null until setDrivingLicenceInfoResult is called or the field is filled reflectively, so
     * check it before use.
     */
    public DrivingLicenceInfoResult getDrivingLicenceInfoResult() {
        return drivingLicenceInfoResult;
    }

    public void setDrivingLicenceInfoResult(DrivingLicenceInfoResult drivingLicenceInfoResult) {
        this.drivingLicenceInfoResult = drivingLicenceInfoResult;
    }

    /**
     * Non-static: callers create it with userInfo.new CarInfoResult().
     */
    public class CarInfoResult {
        private String licensePlate;//号牌号码
        private String licensePlateType;//号牌种类
        private String licensePlateTypeCode;//号牌种类代码
        private String engineNum;//发动机号
        /**
         * The three totals are strings, so summing or comparing them needs parsing first.
         */
        private String total_num;
        private String total_wfjfs;
        private String total_fkje;
        /**
         * Defaults to false for each new car, so a car added to the list counts as not yet queried
         * until setFetched(true) is called.
         */
        private boolean fetched;//违法信息已查询

        public String getLicensePlate() {
            return licensePlate;
        }

        public void setLicensePlate(String licensePlate) {
            this.licensePlate = licensePlate;
        }

        /**
         * Write-only: with no matching getter, the type name cannot be read back through this
         * class; only the code is readable, through getLicensePlateTypeCode.
         */
        public void setLicensePlateType(String licensePlateType) {
            this.licensePlateType = licensePlateType;
        }

        public String getLicensePlateTypeCode() {
            return licensePlateTypeCode;
        }

        public void setLicensePlateTypeCode(String licensePlateTypeCode) {
            this.licensePlateTypeCode = licensePlateTypeCode;
        }

        public String getEngineNum() {
            return engineNum;
        }

        public void setEngineNum(String engineNum) {
            this.engineNum = engineNum;
        }

        public String getTotal_num() {
            return total_num;
        }

        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }

        public String getTotal_wfjfs() {
            return total_wfjfs;
        }

        public void setTotal_wfjfs(String total_wfjfs) {
            this.total_wfjfs = total_wfjfs;
        }

        public String getTotal_fkje() {
            return total_fkje;
        }

        public void setTotal_fkje(String total_fkje) {
            this.total_fkje = total_fkje;
        }

        public boolean isFetched() {
            return fetched;
        }

        public void setFetched(boolean fetched) {
            this.fetched = fetched;
        }
    }

    /**
     * Non-static: callers create it with userInfo.new DrivingLicenceInfoResult().
     */
    public class DrivingLicenceInfoResult {
        private String jszh;//驾驶证号
        private String dabh;//档案编号
        private String ljjf;//累积记分
        private String yxqz;//有效期止
        private String zjcx;//准驾车型
        private String effectiveTime;
        private String score;
        private String driveType;
        /**
         * Separate from CarInfoResult's flag; defaults to false for each new licence record.
         */
        private boolean fetched;

        public String getJszh() {
            return jszh;
        }

        public void setJszh(String jszh) {
            this.jszh = jszh;
        }

        /**
         * dabh, ljjf, yxqz and zjcx have setters only, so values stored in them cannot be read
         * back through this class.
         */
        public void setDabh(String dabh) {
            this.dabh = dabh;
        }

        public void setLjjf(String ljjf) {
            this.ljjf = ljjf;
        }

        public void setYxqz(String yxqz) {
            this.yxqz = yxqz;
        }

        public void setZjcx(String zjcx) {
            this.zjcx = zjcx;
        }

        /**
         * effectiveTime, score and driveType are the readable fields of this record; each is a
         * string that is null until set.
         */
        public String getEffectiveTime() {
            return effectiveTime;
        }

        public void setEffectiveTime(String effectiveTime) {
            this.effectiveTime = effectiveTime;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getDriveType() {
            return driveType;
        }

        public void setDriveType(String driveType) {
            this.driveType = driveType;
        }

        public boolean isFetched() {
            return fetched;
        }

        public void setFetched(boolean fetched) {
            this.fetched = fetched;
        }
    }
}
