/*
 * Holds a driving licence's details as read-only strings, including the score, the dates and the
 * violation count, so any arithmetic or date comparison needs parsing first.
 */
package com.belrero.nmgjj.model;

/**
 * 驾驶证信息
 */
public class DrivingLicenceMDL {
    private String number;//驾驶证号
    private String status;
    private String driveType;//准驾车型
    private String score;//记分
    private String censorTime;//审验日期
    private String effectiveTime;//有效期
    private String clearTime;//清分日期
    /**
     * The violation count is a string here, unlike the int recordsNum used for vehicles.
     */
    private String illeagel_num;//违法条数

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getDriveType() {
        return driveType;
    }

    public String getScore() {
        return score;
    }

    public String getCensorTime() {
        return censorTime;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public String getClearTime() {
        return clearTime;
    }

    public String getIlleagel_num() {
        return illeagel_num;
    }
}
