// Stand-in for the AMap location SDK's AMapLocationClient (AMap's network location service can't be
// reached here). Between startLocation and stopLocation it reports to the listener, on the main
// looper, once or every option interval, the newest position that Android's LocationManager holds
// (getLastKnownLocation of the GPS and network providers) as an AMapLocation, with the address
// android.location.Geocoder gives for it. When there is no position (or no permission to read it,
// or a mock one while mock is not enabled) it reports an AMapLocation with a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    static final int ERROR_NO_PERMISSION = 1;
    static final int ERROR_NO_POSITION = 2;
    static final int ERROR_MOCK_POSITION = 3;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location held = manager.getLastKnownLocation(provider);
                if (held != null && (newest == null || held.getTime() > newest.getTime())) {
                    newest = held;
                }
            }
        } catch (SecurityException e) {
            // Here a missing permission gives error code 1, unlike the AMap SDK, which reports 12.
            return new AMapLocation("lbs", ERROR_NO_PERMISSION, "no permission to read the position: " + e.getMessage());
        }
        if (newest == null) {
            return new AMapLocation("lbs", ERROR_NO_POSITION, "LocationManager holds no position");
        }
        if (!option.mockEnable && newest.isFromMockProvider()) {
            return new AMapLocation("lbs", ERROR_MOCK_POSITION, "mock position refused");
        }
        AMapLocation location = new AMapLocation(newest);
        if (option.needAddress) {
            location.setAddress(address(newest));
        }
        return location;
    }

    private String address(Location location) {
        List<Address> found;
        try {
            found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            return "";
        }
        if (found == null || found.isEmpty()) {
            return "";
        }
        Address a = found.get(0);
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            return a.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                a.getThoroughfare(), a.getSubThoroughfare()}) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.toString();
    }
}
