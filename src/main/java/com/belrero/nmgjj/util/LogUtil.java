/*
 * Thin wrappers over android.util.Log and System.out that drop every message unless
 * Constants.isDebug is true. Each method checks the flag on every call and then passes its
 * arguments straight through.
 */
package com.belrero.nmgjj.util;

import android.util.Log;

import com.belrero.nmgjj.common.Constants;

public class LogUtil {

	public static void logE(String tag,String msg){
		if(Constants.isDebug){
			Log.e(tag, msg);
		}
	}
	
	/**
	 * Log appends the Throwable's stack trace to the log entry.
	 */
	public static void logE(String tag,String msg,Throwable tr){
		if(Constants.isDebug){
			Log.e(tag, msg,tr);
		}
	}
	
	public static void logD(String tag,String msg){
		if(Constants.isDebug){
			Log.d(tag, msg);
		}
	}
	
	public static void logD(String tag,String msg,Throwable tr){
		if(Constants.isDebug){
			Log.d(tag, msg, tr);
		}
	}
	
	public static void logI(String tag,String msg){
		if(Constants.isDebug){
			Log.i(tag, msg);
		}
	}
	
	public static void logI(String tag,String msg,Throwable tr){
		if(Constants.isDebug){
			Log.i(tag, msg,tr);
		}
	}
	
	public static void logV(String tag,String msg){
		if(Constants.isDebug){
			Log.v(tag, msg);
		}
	}
	
	public static void logV(String tag,String msg,Throwable tr){
		if(Constants.isDebug){
			Log.v(tag, msg,tr);
		}
	}
	
	public static void print(String text){
		if(Constants.isDebug){
			System.out.print(text);
		}
	}
	
	public static void print(double text){
		if(Constants.isDebug){
			System.out.print(text);
		}
	}
	
	public static void print(float text){
		if(Constants.isDebug){
			System.out.print(text);
		}
	}
	
	public static void print(int text){
		if(Constants.isDebug){
			System.out.print(text);
		}
	}
	
	public static void print(long text){
		if(Constants.isDebug){
			System.out.print(text);
		}
	}
	
	public static void print(char text){
		if(Constants.isDebug){
			System.out.print(text);
		}
	}
	
	/**
	 * Unlike print(String), which prints "null" for a null argument, a null char array throws a
	 * NullPointerException here when debugging is on.
	 */
	public static void print(char[] text){
		if(Constants.isDebug){
			System.out.print(text);
		}
	}
	
	public static void print(boolean text){
		if(Constants.isDebug){
			System.out.print(text);
		}
	}
	
	/**
	 * The text is used as the format pattern with no arguments, so with debugging on a specifier
	 * such as %s throws. A literal percent sign must be written as %%.
	 */
	public static void printf(String text){
		if(Constants.isDebug){
			System.out.printf(text);
		}
	}
	
	public static void println(String text){
		if(Constants.isDebug){
			System.out.println(text);
		}
	}
}
