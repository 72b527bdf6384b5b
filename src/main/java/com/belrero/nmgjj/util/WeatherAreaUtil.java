/*
 * Stores one weather area name in the private weather_shared preferences and returns a fixed
 * default city name when none has been saved.
 */
package com.belrero.nmgjj.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherAreaUtil {
	
	/**
	 * getInstance builds the instance from the first Context only, while each constructor call
	 * resets the static preferences fields.
	 */
	private static WeatherAreaUtil instance;
	private static SharedPreferences weatherShared;
	private static SharedPreferences.Editor editor;
	
	public WeatherAreaUtil(Context context){
		weatherShared = context.getSharedPreferences("weather_shared", Context.MODE_PRIVATE);
		editor = weatherShared.edit();
	}
	
	public static WeatherAreaUtil getInstance(Context context){
		if(instance == null){
			instance = new WeatherAreaUtil(context);
		}
		return instance;
	}
	
	public void putArea(String area){
		editor.putString("area", area).commit();
	}
	
	public String getArea(){
		return weatherShared.getString("area","呼和浩特");
	}

}
