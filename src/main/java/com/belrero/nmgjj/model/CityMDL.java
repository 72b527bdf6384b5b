package com.belrero.nmgjj.model;

/**
 * Row of the city database, filled by CityDAL.
 */
public class CityMDL {
    private String code;//行政区划代码
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
