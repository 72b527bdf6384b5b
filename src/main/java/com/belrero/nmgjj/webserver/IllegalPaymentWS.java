/*
 * Calls of the IllegalPayment service. All four methods follow one pattern: build the URL from a
 * function code, copy their arguments into a new parameter set, post it and return the JSON reply.
 * No method here reads another's reply, so any order between them is up to the callers.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class IllegalPaymentWS extends CXYBaseWS {

    public IllegalPaymentWS(Context context) {
        super(context);
    }

    // 认罚，生成缴款订单：xh(违法序号)或 jdsbh(决定书编号)
    public JSONObject illegalBillApply(String memberId, String xh, String jdsbh) {
        String strFunCode = "IllegalPayment/illegalBillApply";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        // xh and jdsbh are both always sent; per the comment above, either one identifies the
        // violation to pay for.
        params.put("xh", xh);
        params.put("jdsbh", jdsbh);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    // 缴款前检查
    public JSONObject illegalPaymentCheck(String memberId, String xh, String jdsbh, String hphm, String hpzl, String jszh, String wfsj, String wfjfs) {
        String strFunCode = "IllegalPayment/illegalPaymentCheck";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("xh", xh);
        params.put("jdsbh", jdsbh);
        params.put("hphm", hphm);
        params.put("hpzl", hpzl);
        params.put("jszh", jszh);
        // wfsj and wfjfs go through as plain strings, with no format check here.
        params.put("wfsj", wfsj);
        params.put("wfjfs", wfjfs);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    // 建行缴款页面
    public JSONObject getCCBPaymentURL(String memberId, String orderId, String jdsbh) {
        String strFunCode = "IllegalPayment/getCCBPaymentURL";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("orderId", orderId);
        params.put("jdsbh", jdsbh);
        // The reply is returned as it is; reading the payment page out of it is left to the
        // caller.
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    // 缴款结果(交易)列表：status 为空时全部，否则为交易页签(complete / processing / expired)；pageNo 为空时不分页
    public JSONObject fetchPaymentReusltList(String memberId, String orderId, String status, String pageNo) {
        String strFunCode = "IllegalPayment/fetchPaymentReusltList";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("orderId", orderId);
        // status and pageNo are passed untouched. The empty-means-all and empty-means-no-paging
        // rules above are therefore applied by the server, not here.
        params.put("status", status);
        params.put("pageNo", pageNo);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }
}
