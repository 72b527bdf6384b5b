/*
 * Map-related lookups. Two parameterless fetches use the postToJson(methodURL) overload, and a
 * paged outlet list builds its own parameter set.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;
import android.text.TextUtils;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class MapPlaceWS extends CXYBaseWS {

    public MapPlaceWS(Context context) {
        super(context);
    }
    //非法违停集中区域
    public JSONObject fetchIlleaglePlace(){
        String strFunCode = "MapPlace/fetchIlleaglePlace";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        // This overload takes no RequestParams, so getParams is never called in this method.
        return getAsyncHttpClient().postToJson(methodURL);
    }
    //事故多发路段
    public JSONObject fetchClaimsPlace(){
        String strFunCode = "MapPlace/fetchClaimsPlace";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        return getAsyncHttpClient().postToJson(methodURL);

    }
    //驾管办列表
    public JSONObject fetchOutletsList(String type,String city,String pageNo){
        String strFunCode = "MapPlace/fetchOutletsList";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("type",type);
        if(!TextUtils.isEmpty(city))
            params.put("city",city);
        params.put("pageNo",pageNo);
        // Page size is fixed at "10" while pageNo comes from the caller. city is left out when
        // TextUtils.isEmpty sees null or "".
        params.put("pageSize","10");
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
}
