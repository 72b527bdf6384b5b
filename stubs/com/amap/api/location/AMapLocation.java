// Stand-in for the AMap location SDK's AMapLocation (AMap's network location service can't be reached
// here): an android.location.Location as the stand-in AMapLocationClient reports it, with an error
// code (0 when a position was fixed), an error text, and the address that android.location.Geocoder
// gives for it ("" when Geocoder has nothing).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "";
    private String address = "";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }
}
