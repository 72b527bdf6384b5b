/*
 * Wraps one AMap location client, built from the application context, and starts or stops location
 * updates on it. Each start call sets the listener and the options again on that same client.
 */
package com.belrero.nmgjj.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationUtil {
	
	public AMapLocationClient mLocationClient = null;
    
    public AMapLocationClientOption mLocationOption = null;
    private static LocationUtil instance;
    
    public LocationUtil(Context con) {
    	mLocationClient = new AMapLocationClient(con.getApplicationContext());
	}
    
    /**
     * Later calls return the first instance and ignore the Context they pass.
     */
    public static LocationUtil getInstance(Context con){
    	if(instance==null){
    		instance=new LocationUtil(con);
    	}
    	return instance;
    }
    
    public void startLocation(AMapLocationListener locationListener,boolean once,long time){
    	mLocationClient.setLocationListener(locationListener);
    	
    	// A fresh option object is built on each call: high-accuracy mode, address lookup, active
    	// Wi-Fi scan and mock locations off. The once flag chooses a single fix, and time sets the
    	// interval between fixes.
    	mLocationOption = new AMapLocationClientOption();
    	mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    	mLocationOption.setNeedAddress(true);
    	mLocationOption.setOnceLocation(once);
    	mLocationOption.setWifiActiveScan(true);
    	mLocationOption.setMockEnable(false);
    	mLocationOption.setInterval(time);
    	mLocationClient.setLocationOption(mLocationOption);

      mLocationClient.startLocation();
    }
    
    /**
     * The caller's option is applied exactly as given, with none of the defaults set by the other
     * overload.
     */
    public void startLocation(AMapLocationListener locationListener,AMapLocationClientOption option){
    	mLocationClient.setLocationListener(locationListener);
    	mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }
    
    public void stopLocation(){
    	if(mLocationClient!=null){
    		mLocationClient.stopLocation();
    	}
    }

}
