/*
 * Opens an activity only for a logged-in user. Otherwise it opens UserLoginActivity and passes the
 * target's full class name in the className extra. The Context must be an Activity, since it is
 * cast to one.
 */
package com.belrero.nmgjj.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrero.nmgjj.UserLoginActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.util.ActivityUtil;

public class UserloginUtil {
	
	public static void ifLogin(Context con,Class<?> cls){
		if(!NmgJJApplication.isLogin()){
			Intent intent=new Intent();
			intent.setClass(con, UserLoginActivity.class);
			if(cls!=null){
				// Package.toString gives "package com.belrero.nmgjj", so splitting on "package"
				// and trimming leaves the package name. For com.belrero.nmgjj.FooActivity the
				// extra is com.belrero.nmgjj.FooActivity.
				intent.putExtra("className", (cls.getPackage()).toString().split("package")[1].trim()+"."+cls.getSimpleName());
			}
			con.startActivity(intent);
			ActivityUtil.pendingTransition_start((Activity)con);
			return;
		}
		ActivityUtil.openActivity((Activity)con, cls);
	}
	
	public static void ifLoginForResult(Context con,Class<?> cls,int requestCode){
		if(!NmgJJApplication.isLogin()){
			Intent intent=new Intent();
			intent.setClass(con, UserLoginActivity.class);
			if(cls!=null){
				intent.putExtra("className", (cls.getPackage()).toString().split("package")[1].trim()+"."+cls.getSimpleName());
			}
			((Activity)con).startActivityForResult(intent, requestCode);
			ActivityUtil.pendingTransition_start((Activity)con);
			return;
		}
		// When the user is already logged in, the target is opened by openActivity rather than for
		// a result, and requestCode is not used.
		ActivityUtil.openActivity((Activity)con, cls);
	}

}
