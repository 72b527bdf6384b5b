/*
 * Move-car requests: apply for a move, read its detail or update detail, list by phone, and resend
 * the message. Each method resolves a "/VehicleBusiness/" function code, fills RequestParams from
 * getParams and returns the postToJson reply. moveCarId is the value the detail, update-detail and
 * resend calls share.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class VehicleBusinessWS extends CXYBaseWS {

    public VehicleBusinessWS(Context context) {
        super(context);
    }
    //申请车辆挪移
    public JSONObject applyMoveCar(String memberId,String hphm,String hpzl,String location,String photos){
        // source and type are fixed literals ("1" and "3") rather than arguments, so every apply
        // sends the same two values. photos is a single String passed as is.
        String strFunCode = "/VehicleBusiness/applyMoveCar";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId",memberId);
        params.put("source","1");
        params.put("hphm",hphm);
        params.put("hpzl",hpzl);
        params.put("location",location);
        params.put("photos",photos);
        params.put("type","3");
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    // 查询挪车详情
    public JSONObject fetchMoveCarDetail(String memberId,String moveCarId){
        String strFunCode = "/VehicleBusiness/fetchMoveCarDetail";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId",memberId);
        params.put("moveCarId",moveCarId);
        // type is fixed at "0" here, while resendMoveCarMess takes its type from the caller.
        params.put("type","0");
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    // 查询挪车修改详情
    public JSONObject fetchMoveCarUpdateDetail(String memberId,String moveCarId,String status){
        String strFunCode = "/VehicleBusiness/fetchMoveCarUpdateDetail";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId",memberId);
        params.put("moveCarId",moveCarId);
        // status comes from the caller and is sent unchecked.
        params.put("status",status);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    // 查询车辆挪移列表
    public JSONObject fetchMoveCarDetailList(String phone){
        String strFunCode = "/VehicleBusiness/fetchMoveCarDetailList";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        // Lists by phone alone, with no memberId.
        params.put("phone",phone);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    // 挪车短信重新发送
    public JSONObject resendMoveCarMess(String memberId,String moveCarId,String type){
        String strFunCode = "/VehicleBusiness/resendMoveCarMess";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId",memberId);
        params.put("moveCarId",moveCarId);
        params.put("type",type);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
}
