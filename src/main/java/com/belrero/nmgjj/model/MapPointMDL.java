/*
 * Holds a service point's name, phone, address and coordinates as read-only strings. distance is
 * the one settable field, so it can be filled in after loading.
 */
package com.belrero.nmgjj.model;

/**
 * 办事网点
 */
public class MapPointMDL {
    private String name;
    private String phone;
    private String address;
    private String lat;
    private String lng;
    private String distance;//km, set locally

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
