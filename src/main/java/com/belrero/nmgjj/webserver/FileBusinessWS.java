/*
 * Wraps the photo upload call. The four arguments are posted as form parameters to the
 * FileBusiness/uploadPhotos URL built by the base class, and the client's JSON reply is returned.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class FileBusinessWS extends CXYBaseWS {

    public FileBusinessWS(Context context) {
        super(context);
    }

    // 上传图片：多张图片的 Base64 与类型均以 "#" 分隔，返回 data.url 地址数组
    public JSONObject uploadPhotos(String memberId, String phone, String imageType, String photoFile) {
        String strFunCode = "FileBusiness/uploadPhotos";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("memberId", memberId);
        params.put("phone", phone);
        params.put("imageType", imageType);
        params.put("photoFile", photoFile);
        // The reply from postToJson is handed back unchanged; the data.url array is not read here.
        return getAsyncHttpClient().postToJson(methodURL, params);
    }
}
