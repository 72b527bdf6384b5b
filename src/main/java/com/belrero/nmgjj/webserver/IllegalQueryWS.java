/*
 * Three violation queries on the IllegalQuery service: by licence number, by car, or by decision
 * number plus the licence tail. Each posts memberId and its keys as form parameters to the URL
 * built from its function code, and returns the JSON reply.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class IllegalQueryWS extends CXYBaseWS {

    public IllegalQueryWS(Context context) {
        super(context);
    }

    // 按驾驶证号查询违法
    public JSONObject illegalInfoQueryByjszh(String memberId, String jszh) {
        String strFunCode = "IllegalQuery/illegalInfoQueryByjszh";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("jszh", jszh);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    // 按车辆查询违法(号牌种类在号牌号码之前)
    public JSONObject illegalInfoQueryByCar(String memberId, String hpzl, String hphm, String fdjh) {
        String strFunCode = "IllegalQuery/illegalInfoQueryByCar";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        // Here hpzl comes before hphm in the argument list, the reverse of
        // IlleaglBusinessWS.fetchCarIlleagelInfo, so callers moving between the two must swap
        // them.
        params.put("hpzl", hpzl);
        params.put("hphm", hphm);
        params.put("fdjh", fdjh);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    // 按决定书编号和驾驶证号后六位查询违法
    public JSONObject illegalInfoQueryByjsdsbh(String memberId, String jdsbh, String jszhbacksix) {
        String strFunCode = "IllegalQuery/illegalInfoQueryByjsdsbh";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("jdsbh", jdsbh);
        // jszhbacksix is sent as given; cutting the licence number down to its last six characters
        // is the caller's job.
        params.put("jszhbacksix", jszhbacksix);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }
}
