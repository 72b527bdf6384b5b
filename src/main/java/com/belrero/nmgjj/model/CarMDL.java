/*
 * Holds one car record: identifying text, times and plate fields as Strings, plus a nested
 * CarInfoResultListBean with totals and two more codes. Every member is a plain getter or setter
 * with no checks, so each value, including the nested bean, is null until set, and callers must
 * treat times and counts as unparsed text. Unlike CarIlleaglMDL, the class does not implement
 * Serializable, so as it stands it cannot be put into an Intent or Bundle as a Serializable extra.
 */
package com.belrero.nmgjj.model;

public class CarMDL {

    /**
     * Despite its name, carInfoResultList holds a single object, not a list; getCarInfoResultList
     * returns null until setCarInfoResultList is called, so check it before reading its totals.
     */
    private CarInfoResultListBean carInfoResultList;
    private String id;
    private String planName;
    private String img;
    private String identifier;
    private String carName;
    private String licensePlate;
    /**
     * createTime, updateTime and effectiveTime are stored as given; nothing checks or enforces any
     * order between them.
     */
    private String createTime;
    private String updateTime;
    private String effectiveTime;
    private String brandModel;
    private String engineNum;
    /**
     * licensePlateTypeCode and licensePlateType are independent fields; nothing here keeps a code
     * in step with its text, so set both together whenever either one changes.
     */
    private String licensePlateTypeCode;
    private String vehicleType;
    private String fileCode;
    private String licensePlateType;

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getLicensePlateType() {
        return licensePlateType;
    }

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

    public String getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(String brandModel) {
        this.brandModel = brandModel;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public CarInfoResultListBean getCarInfoResultList() {
        return carInfoResultList;
    }

    public void setCarInfoResultList(CarInfoResultListBean carInfoResultList) {
        this.carInfoResultList = carInfoResultList;
    }

    /**
     * Static nested class, so it can be created without a CarMDL instance as new
     * CarMDL.CarInfoResultListBean(), unlike the inner classes of CarIlleaglMDL. Its total_num,
     * total_fkje and total_wfjfs fields have the same names as in CarIlleaglMDL.Total, and it adds
     * hphm and hpzl, all as Strings.
     */
    public static class CarInfoResultListBean {

        private String total_num;
        private String total_fkje;
        private String total_wfjfs;
        private String hphm;
        private String hpzl;

        public String getTotal_num() {
            return total_num;
        }

        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }

        public String getTotal_fkje() {
            return total_fkje;
        }

        public void setTotal_fkje(String total_fkje) {
            this.total_fkje = total_fkje;
        }

        public String getTotal_wfjfs() {
            return total_wfjfs;
        }

        public void setTotal_wfjfs(String total_wfjfs) {
            this.total_wfjfs = total_wfjfs;
        }

        public String getHphm() {
            return hphm;
        }

        public void setHphm(String hphm) {
            this.hphm = hphm;
        }

        public String getHpzl() {
            return hpzl;
        }

        public void setHpzl(String hpzl) {
            this.hpzl = hpzl;
        }
    }
}
