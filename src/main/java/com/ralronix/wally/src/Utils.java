/*
 * Static helpers for display formatting, dp conversion, colour inversion and JSON export of
 * AmpereData lists; none keep state.
 */
package com.ralronix.wally.src;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Uses the absolute value and shows the two largest units: 45 gives "45s", 3725 gives "1h 2m",
	 * and 90061 gives "1d 1h " with a trailing space.
	 */
	public static String timeToString(int time){
		if (time < 0) time = -time;
		String ret;
		
		if (time < 60) ret = time + "s"; // seconds
		else if (time < 3600) {
			int m = time / 60;
			int s = time % 60;
			
			ret = m + "m " + s + "s"; // minutes / seconds
		} else if (time < 86400){
			int m = (time / 60) % 60; // minutes
			int h = time / 3600; // hours
			
			
			ret = h + "h " + m + "m"; // hours / minutes
		} else {
			int h = ( time / 3600) % 24; // hour
			int d = time / 86400; // day
			
			ret = d + "d " + h + "h "; // day / hours
		}
		
		return ret;
	}
	
	/**
	 * The float result is cast, so fractions of a pixel are dropped.
	 */
	public static int dpToPixels(Context context, int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	
	/**
	 * Rotates the hue by 180 degrees keeping saturation and value, e.g. hue 30 becomes 210; the
	 * input alpha is not carried over.
	 */
	public static int getComplementaryColor(int color) { 
		int r,b,g;
		 r = Color.red(color); 
		 g = Color.green(color); 
		 b = Color.blue(color); 
		
		 float[] hsvValues = new float[3]; 
		
		 Color.RGBToHSV(r, g, b, hsvValues);
		 hsvValues[0] = (hsvValues[0]+180) % 360; 
		 return Color.HSVToColor(hsvValues); 
	} 


	
	
    /**
     * Puts each element's toJson output, in order, into an array under ralronix_data.
     */
    public static JSONObject ampereDataArrayToJSON(AmpereData[] data) throws JSONException{
    	JSONObject doc = new JSONObject();

        JSONArray jArray = new JSONArray();
        for (int i = 0; i < data.length; i++){
            jArray.put(data[i].toJson());
        }
        
        doc.put("ralronix_data", jArray);
        return doc;
    }
    
    /**
     * Same layout as the array version, plus an AM_version entry read from the app's string
     * resources.
     */
    public static JSONObject ampereDataArrayToJSON(ArrayList<AmpereData> data, Context c) throws JSONException{
    	JSONObject doc = new JSONObject();

    	doc.put("AM_version", c.getString(R.string.__version));
    	
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < data.size(); i++){
            jArray.put(data.get(i).toJson());
        }          
        
        
        doc.put("ralronix_data", jArray);
        return doc;
    
    }
	
    /**
     * Uses powers of 1000 and three decimals: 999 gives "999 B", 1500 gives "1.500 KB", and -1
     * means unknown.
     */
    public static String sizeToString(Long size){
        if (size == -1)
            return "Unknown size";

        DecimalFormat df = new DecimalFormat("#.000"); 
        if (size < 1000)
            return size.toString() + " B";
        else if (size < 1000000)
            return df.format((double)size.longValue() / 1000) + " KB";
        else if (size < 1000000000)
            return df.format((double)size.longValue() / 1000000) + " MB";
        else
            return df.format((double)size.longValue() / 1000000000) + " GB";
    }
}
