package com.belrero.nmgjj.util.app;

/**
 * The support library's ActivityCompat (requestPermissions, shouldShowRequestPermissionRationale and the
 * inherited checkSelfPermission) under the app's package.
 */
public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
