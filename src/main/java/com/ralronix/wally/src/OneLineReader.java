/*
 * Reads the first line of a file as a whole number, returning null when the file cannot be read,
 * is empty or the line is not a plain integer.
 */
package com.ralronix.wally.src;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class OneLineReader {

	public static Long getValue(File file, boolean cutLastDecimals) {
		String sReturnValue = null;
		
		try (final FileInputStream fis = new FileInputStream(file);
	         final InputStreamReader isr = new InputStreamReader(fis);
	         final BufferedReader br = new BufferedReader(isr)) {
	        sReturnValue = br.readLine();
	    } catch (Exception e) {
	        android.util.Log.e("CurrentWidget", e.getMessage());
	        e.printStackTrace();
	    }
		
		Long lReturnValue = null;
	    if (sReturnValue != null) {
		    try {
		    	lReturnValue =  Long.parseLong(sReturnValue);
		    } catch (NumberFormatException nfe) {
		    	android.util.Log.e("CurrentWidget", nfe.getMessage());
		    }
		    // Integer division drops the last three digits, e.g. 1234567 becomes 1234.
		    if (cutLastDecimals && lReturnValue != null) lReturnValue /= 1000;
	    }
		return lReturnValue;
	}
	
}
