/*
 * Two violation lookups on the IlleaglBusiness service. Each builds its URL from a function code,
 * puts every argument into a new parameter set under the argument's own name, posts it and returns
 * the client's JSON reply.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class IlleaglBusinessWS extends CXYBaseWS {

    public IlleaglBusinessWS(Context context) {
        super(context);
    }

    // 按决定书编号或驾驶证号+档案编号查询违法，code/uuid 为图片验证码
    public JSONObject fetchAllIlleagelInfo(String jdsbh, String hphm, String jszh, String dabh, String hpzl, String code, String uuid) {
        String strFunCode = "IlleaglBusiness/fetchAllIlleagelInfo";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("jdsbh", jdsbh);
        params.put("hphm", hphm);
        params.put("jszh", jszh);
        params.put("dabh", dabh);
        params.put("hpzl", hpzl);
        // code and uuid are sent as a pair exactly as the caller gives them.
        params.put("code", code);
        params.put("uuid", uuid);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    // 按车辆查询违法，已绑定车辆不带验证码
    public JSONObject fetchCarIlleagelInfo(String memberId, String hphm, String hpzl, String fdjh, String jszh, String dabh, String code, String uuid) {
        String strFunCode = "IlleaglBusiness/fetchCarIlleagelInfo";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        // Unlike fetchAllIlleagelInfo, this call also sends the member id.
        params.put("memberId", memberId);
        params.put("hphm", hphm);
        params.put("hpzl", hpzl);
        params.put("fdjh", fdjh);
        params.put("jszh", jszh);
        params.put("dabh", dabh);
        // A bound car needs no captcha, so callers may pass empty code and uuid here; this method
        // sends them regardless.
        params.put("code", code);
        params.put("uuid", uuid);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }
}
