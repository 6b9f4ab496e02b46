package com.le.my.graphicping.utils;

import android.util.Log;

/**
 * Logging goes through android.util.Log only while openLog is true; nothing changes it, so every
 * call is forwarded.
 */
public final class MyLog { 
	private static boolean openLog = true;
	
	public static void d(String tag, String message){
		if(openLog){
			Log.d(tag, message);
		}
	}
	public static void v(String tag, String message){
		if(openLog){
			Log.v(tag, message);
		}
	}
	public static void e(String tag, String message){
		if(openLog){
			Log.e(tag, message);
		}
	}
	public static void i(String tag, String message){
		if(openLog){
			Log.i(tag, message);
		}
	}
	public static void w(String tag, String message){
		if(openLog){
			Log.w(tag, message);
		}
	}
	
}
