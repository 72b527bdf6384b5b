/*
 * Fetches an image captcha. It posts the getParams parameter set to ShareCommon/getImageCaptcha
 * and returns the JSON reply as received.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class ShareCommonWS extends CXYBaseWS {

    public ShareCommonWS(Context context) {
        super(context);
    }

    public JSONObject getImageCaptcha(){
        String strFunCode = "ShareCommon/getImageCaptcha";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        return getAsyncHttpClient().postToJson(methodURL,params);
    }

}
