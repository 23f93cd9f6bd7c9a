/*
 * Wraps android.util.Log so that a tagged message is written under APP_TAG, then a slash, then the
 * caller's tag. For example, the tag "Net" becomes APP_TAG/Net.
 */
package com.quavivel.common.utils;

public class Log {
	
	private static final boolean DEBUG = false;
	private static String APP_TAG = "Optionrally";
	
	public static void v(String verbose){
		v(null, verbose);
	}
	
	public static void v(String tag, String verbose){
		android.util.Log.v((tag != null) ? APP_TAG+"/"+tag : tag, verbose);
	}
	
	/**
	 * Writes nothing, and neither does the tagged d overload or the untagged i(String).
	 */
	public static void d(String debug){
	}
	
	public static void d(String tag, String debug){
	}
	
	public static void i(String info){
	}
	
	public static void i(String tag, String info){
		android.util.Log.i((tag != null) ? APP_TAG+"/"+tag : tag, info);
	}
	
	public static void w(String warning){
		w(null, warning);
	}
	
	public static void w(String tag, String warning){
		android.util.Log.w((tag != null) ? APP_TAG+"/"+tag : tag, warning);
	}
	
	public static void e(String error){
		e(null, error);
	}
	
	/**
	 * Logs each non-null argument in order. Throwables go to e(Throwable), which logs under
	 * APP_TAG alone and writes only toString(). Every other argument is cast to String.
	 */
	public static void e(String tag, Object... error){
		tag = (tag != null) ? APP_TAG+"/"+tag : tag;
		for (Object obj : error){
			if (obj != null){
				if (obj instanceof Throwable){
					e((Throwable)obj);
				} else{
					android.util.Log.e(tag, (String) obj);
				}						
			}
		}
	}
	
	public static void e(Throwable t){
		android.util.Log.e(APP_TAG, t.toString());
	}
}
