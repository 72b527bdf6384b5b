/*
 * Client calls for the member-account endpoints: registration check, login, binding, profile
 * update, vehicles, driving licences, mailing addresses, SMS codes and violation reminders. Every
 * method takes the same path. It names a function code and turns it into a URL with the inherited
 * GetMethodURLByFunCode. It then starts from the parameter set that getParams returns, adds its
 * own fields, and returns the JSONObject that getAsyncHttpClient().postToJson gives for that URL
 * and those parameters. The class adds no fields, so calls share no state here. Methods that skip
 * empty strings call String.isEmpty on them directly, so they throw on a null argument instead of
 * skipping it.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;
import android.text.TextUtils;

import com.belrero.net.RequestParams;
import com.belrero.nmgjj.common.Constants;

import org.json.JSONObject;

public class ManagementBusinessWS extends CXYBaseWS {
    /**
     * Passes the context up to CXYBaseWS; no other setup happens here.
     */
    public ManagementBusinessWS(Context context) {
        super(context);
    }

    /**
     * idCard and sourceType are always sent, while phone, registerType, idCardType and dabh go in
     * only when non-empty. For example, phone "" with registerType "1" builds a request holding
     * idCard, registerType and sourceType but no phone. All four optional values must be non-null,
     * since isEmpty is called on each.
     */
    public JSONObject memberRegisterCheck(String phone, String idCard, String registerType, String idCardType, String dabh){
        String strFunCode = "ManagementBusiness/memberRegisterCheck";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        if (!phone.isEmpty()) {
            params.put("phone",phone);
        }
        params.put("idCard",idCard);
        if (!registerType.isEmpty()) {
            params.put("registerType",registerType);
        }
        if (!idCardType.isEmpty()) {
            params.put("idCardType",idCardType);
        }
        if (!dabh.isEmpty()) {
            params.put("dabh",dabh);
        }
        // sourceType comes from Constants.SOURCE_TYPE, the same value that memberBind and
        // updateMemberInfo send.
        params.put("sourceType",Constants.SOURCE_TYPE);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    /**
     * All six values go to params.put with no empty check, so unlike memberRegisterCheck an empty
     * string is still handed to the request rather than left out.
     */
    public JSONObject fetchMyphoneNum(String type,String idCard,String phone,String hpzl,String hphm,String jszh){
        String strFunCode = "ManagementBusiness/fetchMyphoneNum";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("type",type);
        params.put("idCard",idCard);
        params.put("phone",phone);
        params.put("hpzl",hpzl);
        params.put("hphm",hphm);
        params.put("jszh",jszh);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    /**
     * Uses the BaseLogin/login function code, not a ManagementBusiness one. phone and idCard are
     * each checked with TextUtils.isEmpty, which treats null the same as "", so a caller may pass
     * null for either. password is always put.
     */
    public JSONObject memberLogin(String phone, String idCard, String password) {
        String strFunCode = "BaseLogin/login";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        if (!TextUtils.isEmpty(phone))
            params.put("phone", phone);
        if (!TextUtils.isEmpty(idCard))
            params.put("idCard", idCard);
        params.put("password", password);
        // type is fixed at "0" on this call and is not taken from the caller; police officers log
        // in through PoliceBusinessWS.policemenLogin instead.
        params.put("type","0");
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * Sends all twelve arguments plus sourceType with no empty or null check, so every field
     * reaches params.put as given. code travels in the same request as phone.
     */
    public JSONObject memberBind(String idCard, String idCardType, String name, String phone, String province, String city, String password, String type, String hpzl, String
            hphm, String jszh, String code) {
        String strFunCode = "ManagementBusiness/memberBind";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("idCard", idCard);
        params.put("idCardType", idCardType);
        params.put("name", name);
        params.put("phone", phone);
        params.put("province", province);
        params.put("city", city);
        params.put("password", password);
        params.put("type", type);
        params.put("hpzl", hpzl);
        params.put("hphm", hphm);
        params.put("jszh", jszh);
        params.put("code", code);
        params.put("sourceType", Constants.SOURCE_TYPE);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * Apart from id and sourceType, each field is sent only when non-empty, so an empty string
     * means "leave unchanged". Every one must be non-null because isEmpty is called on it.
     * reserved is accepted but never sent. code is the SMS code sent to a new phone.
     */
    public JSONObject updateMemberInfo(String id, String name, String password, String nickname
            , String phone, String idCard, String idCardType, String type,
                                       String reserved, String channel, String headImgUrl, String
                                               province, String city, String area, String scanPImg, String scanBImg, String oldPassword, String code) {
        // id is the only caller value put with no check, ahead of the optional ones. For example,
        // name "A" with every other optional argument "" sends just id, name and sourceType.
        String strFunCode = "ManagementBusiness/updateMemberInfo";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("id", id);
        if(!name.isEmpty()){
            params.put("name", name);
        }
        if(!password.isEmpty()){
            params.put("password", password);
        }
        if(!nickname.isEmpty()){
            params.put("nickname", nickname);
        }
        if(!phone.isEmpty()){
            params.put("phone", phone);
        }
        if(!idCard.isEmpty()){
            params.put("idCard", idCard);
        }
        if(!idCardType.isEmpty()){
            params.put("idCardType", idCardType);
        }
        if(!type.isEmpty()){
            params.put("type", type);
        }
        params.put("sourceType", Constants.SOURCE_TYPE);
        if(!channel.isEmpty()){
            params.put("channel", channel);
        }
        if(!headImgUrl.isEmpty()){
            params.put("headImgUrl", headImgUrl);
        }
        if(!province.isEmpty()){
            params.put("province", province);
        }
        if(!city.isEmpty()){
            params.put("city", city);
        }
        if(!area.isEmpty()){
            params.put("area", area);
        }
        if(!scanPImg.isEmpty()){
            params.put("scanPImg", scanPImg);
        }
        if(!scanBImg.isEmpty()){
            params.put("scanBImg", scanBImg);
        }
        // oldPassword is also optional, so a call with a new password and oldPassword "" sends the
        // new password on its own.
        if(!oldPassword.isEmpty()){
            params.put("oldPassword", oldPassword);
        }
        if(!code.isEmpty()){
            params.put("code", code);
        }
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * All four values are sent unchecked. updateCarInfo sends the same four keys plus the record
     * id, and cancelBindCarInfo needs only memberId and that id.
     */
    public JSONObject bindCarInfo(String memberId, String carType, String hphm, String fdjhBack4No) {
        String strFunCode = "ManagementBusiness/bindCarInfo";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("carType", carType);
        params.put("hphm", hphm);
        params.put("fdjhBack4No", fdjhBack4No);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * id selects the vehicle record; the other four keys match those of bindCarInfo.
     */
    public JSONObject updateCarInfo(String memberId, String carType, String hphm, String fdjhBack4No, String id) {
        String strFunCode = "ManagementBusiness/updateCarInfo";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("carType", carType);
        params.put("hphm", hphm);
        params.put("fdjhBack4No", fdjhBack4No);
        params.put("id", id);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * Only memberId and the record id are sent.
     */
    public JSONObject cancelBindCarInfo(String memberId, String id) {
        String strFunCode = "ManagementBusiness/cancelBindCarInfo";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("id", id);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * Every lookup value is put, empty or not; this method does not choose among memberId, id,
     * phone, idCard, dabh, hphm and clsbh.
     */
    public JSONObject fetchCarInfo(String memberId, String id, String phone, String idCard, String dabh, String hphm, String clsbh) {
        String strFunCode = "ManagementBusiness/fetchCarInfo";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("id", id);
        params.put("phone", phone);
        params.put("idCard", idCard);
        params.put("dabh", dabh);
        params.put("hphm", hphm);
        params.put("clsbh", clsbh);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * The licence value goes out under the key jszh here, while updateDrivingLicenceInfo sends its
     * value under the key number.
     */
    public JSONObject bindDrivingLicence(String memberId, String jszh,
                                         String firstTime, String jszImg) {
        String strFunCode = "ManagementBusiness/bindDrivingLicence";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("jszh", jszh);
        params.put("firstTime", firstTime);
        params.put("jszImg", jszImg);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * id names the licence record being changed. number is sent under the key "number", not jszh
     * as in bindDrivingLicence.
     */
    public JSONObject updateDrivingLicenceInfo(String memberId,
                                               String id,
                                               String number,
                                               String firstTime,
                                               String jszImg) {
        String strFunCode = "ManagementBusiness/updateDrivingLicenceInfo";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("id", id);
        params.put("number", number);
        params.put("firstTime", firstTime);
        params.put("jszImg", jszImg);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * Sends memberId and the licence record id only.
     */
    public JSONObject cancelBindDrivingLicenceInfo(String memberId, String id) {
        String strFunCode = "ManagementBusiness/cancelBindDrivingLicenceInfo";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("id", id);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * memberId, phone and idCard are all sent, whether or not they are empty.
     */
    public JSONObject fetchDrivingLicenceInfo(String memberId, String phone,
                                              String idCard) {
        String strFunCode = "ManagementBusiness/fetchDrivingLicenceInfo";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("phone", phone);
        params.put("idCard", idCard);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * isDefault is a String passed through unchanged, like every other field; nothing is validated
     * before the post.
     */
    public JSONObject addMailPostAddress(String memberId, String isDefault,
                                         String consignee, String phone, String zipCode,
                                         String address, String province, String city) {
        String strFunCode = "ManagementBusiness/addMailPostAddress";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("isDefault", isDefault);
        params.put("consignee", consignee);
        params.put("phone", phone);
        params.put("zipCode", zipCode);
        params.put("address", address);
        params.put("province", province);
        params.put("city", city);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * Sends the same keys as addMailPostAddress, with id put first to select the address record.
     */
    public JSONObject updateMailPostAddress(String id, String memberId,
                                            String isDefault, String consignee, String phone, String zipCode,
                                            String address, String province, String city) {
        String strFunCode = "ManagementBusiness/updateMailPostAddress";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("id", id);
        params.put("memberId", memberId);
        params.put("isDefault", isDefault);
        params.put("consignee", consignee);
        params.put("phone", phone);
        params.put("zipCode", zipCode);
        params.put("address", address);
        params.put("province", province);
        params.put("city", city);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * id and memberId are both sent; nothing else is added beyond what getParams supplies.
     */
    public JSONObject deleteMailPostAddress(String id, String memberId) {
        String strFunCode = "ManagementBusiness/deleteMailPostAddress";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("id", id);
        params.put("memberId", memberId);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    public JSONObject fetchMailPostAddress(String memberId, String phone,
                                           String idCard) {
        String strFunCode = "ManagementBusiness/fetchMailPostAddress";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("phone", phone);
        params.put("idCard", idCard);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }

    /**
     * Only type is added to the base parameters from getParams.
     */
    public JSONObject fetchTypeDetail(String type){
        String strFunCode = "ManagementBusiness/fetchTypeDetail";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("type", type);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }
    /**
     * oldPhone and idCard are optional and dropped when empty; phone, type, password and the SMS code
     * sent to phone are always sent. None of them may be null.
     */
    public JSONObject forgetPassword(String oldPhone,String phone,String type,String idCard,String password,String code){
        // For example, oldPhone "" with a non-empty idCard sends phone, type, idCard, password and
        // code, but no oldPhone. Unlike memberBind, no sourceType is added.
        String strFunCode = "ManagementBusiness/forgetPassword";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        if(!oldPhone.isEmpty()){
            params.put("oldPhone", oldPhone);
        }
        params.put("phone", phone);
        params.put("type", type);
        if(!idCard.isEmpty()){
            params.put("idCard", idCard);
        }
        params.put("password", password);
        params.put("code", code);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }
    /**
     * Only the phone number is sent; the server delivers the code by SMS and keeps it (the reply
     * holds no code), and checks it when memberBind, forgetPassword, updateMemberInfo or
     * policemenForgetPassWord carries it back with that phone.
     */
    public JSONObject sendPhoneCode(String phone){
        // phone is put without any empty or format check.
        String strFunCode = "ManagementBusiness/sendPhoneCode";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("phone", phone);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }
    /**
     * memberId, motorVehicleId and type are sent as given, with no empty check.
     */
    public JSONObject remindTrafficViolation(String memberId,String motorVehicleId,String type){
        String strFunCode = "ManagementBusiness/remindTrafficViolation";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("motorVehicleId", motorVehicleId);
        params.put("type", type);
        return getAsyncHttpClient().postToJson(methodURL, params);
    }
}
