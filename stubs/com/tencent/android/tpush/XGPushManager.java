// Stand-in for the Tencent XG push SDK's XGPushManager (the push service is a server that can't be
// reached here). registerPush keeps this device's token (made once, then reused) and the bound
// account in the app's preferences, reports them through the callback on the main thread and tells
// the app's XGPushBaseReceiver by a FEEDBACK broadcast.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    static final String PREFS = "tpush_stand_in";
    static final String KEY_TOKEN = "token";
    static final String KEY_ACCOUNT = "account";

    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = sp.getString(KEY_TOKEN, null);
        // The token here is a random UUID made on the device, unlike the XG SDK, which gets its
        // token from its push server.
        final String token = saved != null ? saved : UUID.randomUUID().toString().replace("-", "");
        final boolean stored = sp.edit().putString(KEY_TOKEN, token).putString(KEY_ACCOUNT, account).commit();
        if (XGPushConfig.debug) {
            Log.d("XGPushManager", "registerPush account=" + account + " token=" + token + " stored=" + stored);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int errorCode = stored ? 0 : -1;
                Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                        .setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER)
                        .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, errorCode);
                app.sendBroadcast(feedback);
                if (callback == null) {
                    return;
                }
                if (stored) {
                    callback.onSuccess(token, 0);
                } else {
                    callback.onFail(token, errorCode, "registration could not be stored");
                }
            }
        });
    }
}
