/*
 * Receives callbacks from the XG push library and turns pass-through text messages into local
 * notifications. onTextMessage drops a message that has no custom content or arrives while the
 * Constants.Is_Tuisong_Open preference is false. Otherwise it parses the custom content as JSON
 * and hands it to showNotification, which checks a second preference, CAN_PUSH, reads type and id,
 * and posts a notification that opens MainActivity unless type is one of five listed codes. Both
 * preferences default to true when absent, so pushes show until one of them is switched off.
 * onNotifactionShowedResult sends a fixed broadcast each time the library reports a shown
 * notification.
 */
package com.belrero.nmgjj.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.belrero.nmgjj.MainActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * onTextMessage and showNotification each reassign sp from the same preferences file on every
     * call, so no earlier value is ever relied on.
     */
    SharedPreferences sp;
    /**
     * Built once per receiver instance and reused for every broadcast from
     * onNotifactionShowedResult; it carries no extras.
     */
    private Intent intent = new Intent("com.belrero.hunangst.xgpull");

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        System.out.println("---"+message.getCustomContent());
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
        if (context == null || result == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {

        if (context == null || message == null || message.getCustomContent() == null) {
            return;
        }
        sp = context.getSharedPreferences(Constants.File_Common_Name, Context.MODE_PRIVATE);
        boolean IS_TUISONG_OPEN = sp.getBoolean(Constants.Is_Tuisong_Open, true);
        if (!IS_TUISONG_OPEN) {//安全推送已关闭，就不让处理推送消息了
            return;
        }
        String customContent = message.getCustomContent();
        try {
            JSONObject customJson = new JSONObject(customContent);
            showNotification(context, customJson, message.getTitle(), message.getContent());
        } catch (JSONException e) {
            // Custom content that is not valid JSON is only logged, so that message produces no
            // notification.
            e.printStackTrace();
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    private void showNotification(Context context, JSONObject customjson, String title, String content) {
        if (title == null) {
            title = "";
        }
        if (content == null) {
            content = "";
        }
        try {
            sp = context.getSharedPreferences(Constants.File_Common_Name, Context.MODE_PRIVATE);
            boolean CAN_PUSH = sp.getBoolean("CAN_PUSH", true);
            if (!CAN_PUSH) {
                return;
            }
            // getString throws JSONException when type or id is missing, and the catch below
            // swallows it, so a message without either key shows nothing; the id value itself is
            // not used further.
            String type = customjson.getString("type");
            customjson.getString("id");

            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(
                    context);

            builder.setContentTitle(title);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // content is set only as ticker text; the builder is given no body text.
            builder.setTicker(content);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            // For example, type 1030003 builds the notification but never posts it, while type
            // 2000 goes on to nm.notify.
            if (type.equalsIgnoreCase("1030001")
                    || type.equalsIgnoreCase("1030002")
                    || type.equalsIgnoreCase("1030003")
                    || type.equalsIgnoreCase("1030004")
                    || type.equalsIgnoreCase("1030005")) {
                // these types get no notification
            } else {
                Intent intent = new Intent(context,
                        MainActivity.class);
                builder.setContentIntent(PendingIntent.getActivity(context,
                        0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));
                // Every notification uses id 0, so a new one replaces any that is still showing
                // instead of stacking.
                nm.notify(0, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TPush透传消息自定义异步通知
     */
    private void processCustomMessage(Context context, JSONObject jsonObject) {
        // Sends the JSON object's text in the message extra on a fixed-action broadcast, for any
        // receiver registered for that action.
        String message=jsonObject.toString();
        if (!TextUtils.isEmpty(message)) {
            Intent msgIntent = new Intent("com.belrero.push.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            context.sendBroadcast(msgIntent);
        }
    }

    public static final String LogTag = "TPushReceiver";

}
