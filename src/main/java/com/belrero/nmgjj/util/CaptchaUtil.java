/*
 * Fetches an image captcha on a background task and reports progress and outcome to an optional
 * callback. Each call to loadCaptcha starts a fresh task. Unless that task is cancelled, the
 * callback gets onLoadding, then onLoadComplate, then either onSuccess or onFail.
 */
package com.belrero.nmgjj.util;

import android.content.Context;
import android.os.AsyncTask;

import com.belrero.nmgjj.interfaces.CaptchaCallBack;
import com.belrero.nmgjj.model.CaptchaMDL;
import com.belrero.nmgjj.webserver.ShareCommonWS;
import com.belrero.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Loads an image captcha (ShareCommonWS.getImageCaptcha) and reports it through CaptchaCallBack.
 */
public class CaptchaUtil {

    private Context context;
    private CaptchaCallBack callBack;
    private LoadCaptcha loadTask;

    public CaptchaUtil(Context context) {
        this.context = context;
    }

    public void setCallBack(CaptchaCallBack callBack) {
        this.callBack = callBack;
    }

    public void loadCaptcha() {
        // A running request is cancelled first; a cancelled AsyncTask skips onPostExecute, so its
        // stale result never reaches the callback.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new LoadCaptcha();
        loadTask.execute();
    }

    class LoadCaptcha extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // callBack is read at each step, so it may be set or replaced after loadCaptcha, and
            // whichever callback is current receives the later events.
            if (callBack != null) {
                callBack.onLoadding();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return new ShareCommonWS(context).getImageCaptcha();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Sent before parsing, so it arrives on failures as well.
            if (callBack != null) {
                callBack.onLoadComplate();
            }
            CaptchaMDL mdl = null;
            if (JsonUtil.canDispose(result, context)) {
                mdl = JsonUtil.fromJson(result, new TypeToken<CaptchaMDL>() {
                }.getType());
            }
            if (callBack != null) {
                if (mdl != null) {
                    callBack.onSuccess(mdl);
                } else {
                    // Covers both a reply that canDispose rejects and one that parses to null;
                    // both give the same fixed message.
                    callBack.onFail("验证码获取失败");
                }
            }
        }
    }
}
