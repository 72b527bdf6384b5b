// Stand-in for the Tencent XG push SDK's XGPushConfig (the SDK and its push service can't be had here).
// Written from the app's calls: enableDebug(Context, boolean) switches the stand-in's log output.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
