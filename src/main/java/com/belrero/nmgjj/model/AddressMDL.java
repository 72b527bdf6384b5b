/*
 * Holds one delivery address as read-only strings: recipient, phone, zip code, province and city
 * kept apart from the street text, and a default flag. It has no setters, so the shown code only
 * reads these fields.
 */
package com.belrero.nmgjj.model;

import java.io.Serializable;

/**
 * 收件地址; Serializable: passed as the "data" extra.
 */
public class AddressMDL implements Serializable {
    private String id;
    private String consignee;//收件人
    private String phone;
    private String zipCode;
    private String address;
    private String province;
    private String city;
    private String isDefault;//"0" = 默认地址

    public String getId() {
        return id;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhone() {
        return phone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getIsDefault() {
        return isDefault;
    }
}
