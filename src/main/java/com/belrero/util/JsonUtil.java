/*
 * Checks server JSON replies for success and reads fields from them. The status check and string
 * getter accept null or missing values, while GetJsonObject throws.
 */
package com.belrero.util;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 服务器返回的解析：{"status": true|false, "msg": "...", "data": ...}；fromJson 解析 data (继承自 JsonTransfer)
 */
public class JsonUtil extends JsonTransfer {

    public static boolean canDispose(JSONObject result, Context context) {
        return canDispose(result, context, true);
    }

    /**
     * 返回成功时为 true；否则 showMsg 时提示服务器的 msg
     */
    public static boolean canDispose(JSONObject result, Context context, boolean showMsg) {
        // A null reply or a missing status counts as failure, so the message path runs.
        if (GetJsonStatu(result)) {
            return true;
        }
        String msg = GetString(result, "msg");
        // GetString returns an empty string when msg is absent, so no empty toast is shown.
        if (showMsg && context != null && !msg.isEmpty()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static boolean GetJsonStatu(JSONObject result) {
        return result != null && result.optBoolean("status", false);
    }

    public static String GetString(JSONObject result, String key) {
        return result == null ? "" : result.optString(key, "");
    }

    public static JSONObject GetJsonObject(JSONObject result, String key) throws org.json.JSONException {
        // Throws JSONException when the key is absent or its value is not an object.
        return result.getJSONObject(key);
    }
}
