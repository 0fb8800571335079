/*
 * Scans a text attribute file for "name: value" lines and returns a current reading as a Long, or
 * null if none is found. A nowAttr line gives the value as written, and an averageAttr line gives
 * its magnitude negated and ends the scan.
 */
package com.ralronix.wally.src;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class BattAttrTextReader {
	public static Long getValue(File currentAttr, String averageAttr, String nowAttr) {
	    Long value = null;
	    try {
	    	FileReader fr = new FileReader(currentAttr);
	    	BufferedReader br = new BufferedReader(fr);
	        String line = br.readLine();
	        String nowAttrPrefix = nowAttr + ": ";
	        String averageAttrPrefix = averageAttr + ": ";

	        while (line != null) {
	        	// A nonzero now value stops the scan, but a zero keeps reading, so a later average
	        	// line can replace it.
	        	if (line.contains(nowAttr)) {
	        		String valueStr = line.substring(line.indexOf(nowAttrPrefix) + nowAttrPrefix.length());
	                try
	                {
	                	value = Long.parseLong(valueStr);
	                	if (value != 0L) {
	                        break;
	                	}
	                } catch(NumberFormatException nfe) {
	                    Log.e("CurrentWidget", nfe .getMessage(), nfe);
	                }
	            }
	        	// Checked after nowAttr on the same line, and the first match ends the loop even
	        	// if its number fails to parse.
	        	if (line.contains(averageAttr)) {
	                String valueStr = line.substring(line.indexOf(averageAttrPrefix) + averageAttrPrefix.length());
	                try
	                {
	                    value = -1*Math.abs(Long.parseLong(valueStr));//sign is forced negative whatever the device reports
	                } catch(NumberFormatException nfe) {
	                    Log.e("CurrentWidget", nfe.getMessage(), nfe);
	                }
	                break;  
	            }
	            line = br.readLine();
	        }
	        br.close();
	        fr.close();
	        return value;
	    }
	    catch (Exception e)
	    {
	        // A read error returns whatever was parsed so far, which may be null.
	        Log.e("CurrentWidget", e.getMessage(), e);
	        return value;
	    }
	}
}
