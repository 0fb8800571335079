/*
 * Wraps android.util.Log so each call is forwarded only while the LOG constant is true; with it
 * false, as set here, all five methods do nothing.
 */
package com.ralronix.wally.src;

public class Log {
	
	static final boolean LOG = false; 
	// Log 
	public static void i(String tag, String string) {
	    if (LOG) android.util.Log.i(tag, string);
	}

	public static void e(String tag, String string) {
	    if (LOG) android.util.Log.e(tag, string);
	}

	public static void d(String tag, String string) {
	    if (LOG) android.util.Log.d(tag, string);
	}

	public static void v(String tag, String string) {
	    if (LOG) android.util.Log.v(tag, string);
	}

	public static void w(String tag, String string) {
	    if (LOG) android.util.Log.w(tag, string);
	}
	
	
	
}
