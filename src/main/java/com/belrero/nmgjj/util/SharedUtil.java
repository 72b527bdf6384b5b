/*
 * Reads and writes typed values in one private SharedPreferences file named by the caller. Writes
 * go through a single editor kept for the object's lifetime and are committed at once. Reads pick
 * the typed getter from the type of the default value, so getValue(key, 5) reads an int and
 * getValue(key, 5L) reads a long.
 */
package com.belrero.nmgjj.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {
	
	public static final String APP_COMMON_INFO="app_common_info";//保存共用的轻量数据StringInfo
	
	public static final String KEY_LOAD_GUIDE="nmgjj_01";
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	public SharedUtil(Context con,String filename){
		sharedPreferences=con.getSharedPreferences(filename, Context.MODE_PRIVATE);
		editor=sharedPreferences.edit();
	}
	
	/**
	 * value必须为对应的包装类int->Integer float->Float long->Long boolean->Boolean
	 */
	public void putValue(String key,Object value){
		// A null value, or a value of any other type such as a Double, is dropped without writing
		// anything.
		if(value instanceof Integer){
			editor.putInt(key, (Integer)value).commit();
		}else if(value instanceof Float){
			editor.putFloat(key, (Float)value).commit();
		}else if(value instanceof String){
			editor.putString(key, (String)value).commit();
		}else if(value instanceof Boolean){
			editor.putBoolean(key, (Boolean)value).commit();
		}else if(value instanceof Long){
			editor.putLong(key, (Long) value).commit();
		}
	}
	
	/**
	 * Reading a key with a different type from the one it was stored as makes SharedPreferences
	 * throw ClassCastException.
	 */
	public String getValue(String key,String defaultvalue){
		return sharedPreferences.getString(key, defaultvalue);
	}
	
	public boolean getValue(String key,boolean defaultvalue){
		return sharedPreferences.getBoolean(key, defaultvalue);
	}
	
	public int getValue(String key,int defaultvalue){
		return sharedPreferences.getInt(key, defaultvalue);
	}
	
	public float getValue(String key,float defaultvalue){
		return sharedPreferences.getFloat(key, defaultvalue);
	}
	
	public long getValue(String key,long defaultvalue){
		return sharedPreferences.getLong(key, defaultvalue);
	}

}
