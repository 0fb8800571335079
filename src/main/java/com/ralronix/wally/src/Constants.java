/*
 * Indices of the five flags inside AmpereData.tools, plus mutable process-wide boolean switches.
 */
package com.ralronix.wally.src;

public class Constants {
	public static int WIFI_ON = 0;
	public static int DISPLAY_ON = 1;
	public static int GPS_ON = 2;
	public static int BLUETOOTH_ON = 3;
	public static int MOBILE_DATA_ON = 4;
	public static boolean service_started = false;
	public static boolean start_background_on_boot = false;
	public static boolean toolsImplemented = false;
}
