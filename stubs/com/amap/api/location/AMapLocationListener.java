// Stand-in for the AMap location SDK's AMapLocationListener (AMap's network location service can't be
// reached here): receives each AMapLocation the stand-in AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
