// Stand-in for the Tencent XG push SDK's CacheManager: getRegisterInfo(Context) reads back the
// registration that the stand-in XGPushManager.registerPush stored (the device token, or null) in
// its preference file "tpush_stand_in".
package com.tencent.android.tpush.service.cache;

import android.content.Context;

public class CacheManager {

    public static String getRegisterInfo(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpush_stand_in", Context.MODE_PRIVATE)
                .getString("token", null);
    }
}
