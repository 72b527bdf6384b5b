// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver (the push service can't be reached here).
// A BroadcastReceiver that turns the push broadcasts into its callbacks:
// - action PUSH_MESSAGE, extras "title", "content", "custom_content" (Strings) -> onTextMessage;
// - action FEEDBACK, extra "feedback_type":
//   "register" (+ int "error_code")     -> onRegisterResult (sent by XGPushManager.registerPush),
//   "shown"                              -> onNotifactionShowedResult,
//   "clicked" (+ "custom_content")       -> onNotifactionClickedResult.
// The app never unregisters nor sets tags, so nothing sends those; their callbacks are only declared.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String FEEDBACK_REGISTER = "register";
    public static final String FEEDBACK_SHOWN = "shown";
    public static final String FEEDBACK_CLICKED = "clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        } else if (ACTION_FEEDBACK.equals(action)) {
            String type = intent.getStringExtra(EXTRA_FEEDBACK_TYPE);
            if (FEEDBACK_REGISTER.equals(type)) {
                onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0), new XGPushRegisterResult());
            } else if (FEEDBACK_SHOWN.equals(type)) {
                onNotifactionShowedResult(context, new XGPushShowedResult());
            } else if (FEEDBACK_CLICKED.equals(type)) {
                onNotifactionClickedResult(context, new XGPushClickedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
