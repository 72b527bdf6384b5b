/*
 * Client calls for the police-account side: officer check, bind and login, password reset,
 * uploaded material (count, lists, upload, update, detail, review) and permission lookup. Each
 * method builds a function code beginning "/PoliceBusiness/" and resolves it with
 * GetMethodURLByFunCode. It then fills the RequestParams from getParams and returns the postToJson
 * JSONObject. The class keeps no fields of its own, and sfzmhm is the key that most of its methods
 * send.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;
import android.text.TextUtils;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class PoliceBusinessWS extends CXYBaseWS {

    public PoliceBusinessWS(Context context) {
        super(context);
    }

    /**
     * name, sfzmhm and phone are all sent as given; nothing is checked on this side.
     */
    public JSONObject policemenCheck(String name, String sfzmhm, String phone){
        String strFunCode = "/PoliceBusiness/policemenCheck";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("name", name);
        params.put("sfzmhm", sfzmhm);
        params.put("phone", phone);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    /**
     * password is optional. TextUtils.isEmpty drops it when it is null or "", so a bind can be
     * sent without one.
     */
    public JSONObject policemenBind(String name, String sfzmhm, String phone,String password){
        String strFunCode = "/PoliceBusiness/policemenBind";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("name", name);
        params.put("sfzmhm", sfzmhm);
        params.put("phone", phone);
        if(!TextUtils.isEmpty(password))
            params.put("password", password);
        // sourceType is the literal "9" here, not Constants.SOURCE_TYPE as in
        // ManagementBusinessWS.
        params.put("sourceType", "9");
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    /**
     * Sends sfzmhm and password unchecked; unlike memberLogin, no type field is added.
     */
    public JSONObject policemenLogin(String sfzmhm,String password){
        String strFunCode = "/PoliceBusiness/policemenLogin";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("sfzmhm", sfzmhm);
        params.put("password", password);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    /**
     * oldPhone and sfzmhm are dropped when empty but must not be null; phone, type, password and
     * the SMS code sent to phone are always sent.
     */
    public JSONObject policemenForgetPassWord(String phone,String oldPhone,String type,String sfzmhm,String password,String code){
        // For example, oldPhone "" and sfzmhm "" send only phone, type, password and code.
        String strFunCode = "/PoliceBusiness/policemenForgetPassWord";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("phone", phone);
        if(!oldPhone.isEmpty()){
            params.put("oldPhone", oldPhone);
        }
        params.put("type", type);
        if(!sfzmhm.isEmpty()){
            params.put("sfzmhm", sfzmhm);
        }
        params.put("password", password);
        params.put("code", code);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    //我的上传数量
    public JSONObject policemenMaterialNum(String sfzmhm){
        // Only sfzmhm is added to the base parameters.
        String strFunCode = "/PoliceBusiness/policemenMaterialNum";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("sfzmhm", sfzmhm);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    //获取警务通（素材）列表
    public JSONObject getMaterialList(String sfzmhm,String status,String type,String format,String pageNo,String pageSize){
        // sfzmhm goes through TextUtils.isEmpty, so a caller can pass null or "" to leave it out.
        // status, type, format, pageNo and pageSize are always sent as strings.
        String strFunCode = "/PoliceBusiness/getMaterialList";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        if(!TextUtils.isEmpty(sfzmhm))
            params.put("sfzmhm", sfzmhm);
        params.put("status", status);
        params.put("type", type);
        params.put("format", format);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    /**
     * Takes the same inputs as getMaterialList except status. sfzmhm is again optional through
     * TextUtils.isEmpty.
     */
    public JSONObject getMaterialListForOther(String sfzmhm,String type,String format,String pageNo,String pageSize){
        String strFunCode = "/PoliceBusiness/getMaterialListForOther";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        if(!TextUtils.isEmpty(sfzmhm))
            params.put("sfzmhm", sfzmhm);
        params.put("type", type);
        params.put("format", format);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    //上传素材
    public JSONObject uploadMaterial(String sfzmhm,String title,String type,String status,String size,String format,String description,String photosSize,String photosUrl,String videosSize,String videosUrl,String videosTitle,String videosDuration){
        // Camel-case parameters are sent under snake_case keys: for example, photosSize becomes
        // photos_size and videosDuration becomes videos_duration. All thirteen values are put
        // unchecked.
        String strFunCode = "/PoliceBusiness/uploadMaterial";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("sfzmhm", sfzmhm);
        params.put("title", title);
        params.put("type", type);
        params.put("status", status);
        params.put("size", size);
        params.put("format", format);
        params.put("description", description);
        params.put("photos_size", photosSize);
        params.put("photos_url", photosUrl);
        params.put("videos_size", videosSize);
        params.put("videos_url", videosUrl);
        params.put("videos_title", videosTitle);
        params.put("videos_duration", videosDuration);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    //修改提交素材
    public JSONObject updateMaterial(String materialId,String sfzmhm,String title,String type,String status,String size,String format,String description,String photosSize,String photosUrl,String videosSize,String videosUrl,String videosTitle,String videosDuration){
        // Sends the same keys as uploadMaterial, with materialId put first to select the material
        // being changed.
        String strFunCode = "/PoliceBusiness/updateMaterial";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("materialId", materialId);
        params.put("sfzmhm", sfzmhm);
        params.put("title", title);
        params.put("type", type);
        params.put("status", status);
        params.put("size", size);
        params.put("format", format);
        params.put("description", description);
        params.put("photos_size", photosSize);
        params.put("photos_url", photosUrl);
        params.put("videos_size", videosSize);
        params.put("videos_url", videosUrl);
        params.put("videos_title", videosTitle);
        params.put("videos_duration", videosDuration);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    //素材详情
    public JSONObject getMaterialDetail(String materialId,String reserved){
        String strFunCode = "/PoliceBusiness/getMaterialDetail";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("materialId", materialId);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    //审核
    public JSONObject reviewMaterialDetail(String materialId,String sfzmhm,String status,String context){
        // The String parameter named context is only a request value sent under the key "context".
        // It has nothing to do with the android Context passed to the constructor.
        String strFunCode = "/PoliceBusiness/reviewMaterialDetail";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("materialId", materialId);
        params.put("sfzmhm", sfzmhm);
        params.put("status", status);
        params.put("context", context);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    //查询警务通权限
    public JSONObject fetchPolicemenAuth(String sfzmhm){
        // Looks up by sfzmhm alone.
        String strFunCode = "/PoliceBusiness/fetchPolicemenAuth";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("sfzmhm", sfzmhm);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }

}
