/*
 * Weather lookups. getCityArea posts with no parameters, and fetchCityWeatherDetail sends one area
 * value; both return the JSON reply directly.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class WeatherBaiduWS extends CXYBaseWS {

    public WeatherBaiduWS(Context context) {
        super(context);
    }
    public JSONObject getCityArea(){
        String strFunCode = "WeatherBaidu/getCityArea";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        return getAsyncHttpClient().postToJson(methodURL);
    }
    public JSONObject fetchCityWeatherDetail(String area){
        String strFunCode = "WeatherBaidu/fetchCityWeatherDetail";
        String methodURL = GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        // area is sent as given; it is not checked against the list that getCityArea returns.
        params.put("area",area);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
}
