package com.belrero.nmgjj.util.app;

import android.app.Activity;
import android.os.Build;

/**
 * The support library's ActivityCompat (requestPermissions, shouldShowRequestPermissionRationale and the
 * inherited checkSelfPermission) under the app's package.
 */
public class ActivityCompat extends android.support.v4.app.ActivityCompat {

    /**
     * Takes 16-bit request codes (UserInfoActivity asks with 10011), as later support libraries do;
     * support-v4 23.2.1's FragmentActivity refuses codes above 8 bits.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // From Android 6 the Activity's own method takes the code directly and skips the support
        // FragmentActivity's 8-bit check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            // Below Android 6 this goes through the support library instead.
            android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
