/*
 * Holds one battery sample (current, voltage, temperature, charge, CPU and five on/off flags in
 * tools) and converts it to and from a flat JSONObject. copy gives a snapshot whose tools list is
 * separate from the source.
 */
package com.ralronix.wally.src;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AmpereData {
	public int current = 0;
	public int milliVolts = 0;
	public int temp = 23;
	public int powerUpToNow = 0;
	public int maxCurrent = 0;
	public int minCurrent = 0;
	public int batteryPct = 0;
	public int cpu = 0;
	public ArrayList<Integer> tools = new ArrayList<>();
	public Date time = null;
	public String print() {
		String dump = time.toString() + "\n";
		dump += "Current: " + current + " mA\n";
		dump += "Voltage: " + milliVolts + "mV\n";
		return dump;
	}
	/**
	 * The tools list is rebuilt, so later changes to either list don't touch the other, but time
	 * refers to the same Date object.
	 */
	public AmpereData copy() {
		AmpereData copyData = new AmpereData();
		copyData.current = current;
		copyData.batteryPct = batteryPct;
		copyData.cpu = cpu;
		copyData.maxCurrent = maxCurrent;
		copyData.milliVolts = milliVolts;
		copyData.minCurrent = minCurrent;
		copyData.temp = temp;
		copyData.powerUpToNow = powerUpToNow;
		copyData.time = time;
		copyData.tools = new ArrayList<>();
		for (int i = 0; i < tools.size(); i++) {
			copyData.tools.add(tools.get(i));
		}
		return copyData;
	}
	/**
	 * The pattern has no milliseconds, so a round trip through fromJson cuts time to the whole
	 * second; maxCurrent, minCurrent and powerUpToNow are not written.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		String pattern = "yyyyMMdd_HHmmss";
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);	 
		json.put("time", simpleDateFormat.format(time));
		json.put("current", current);
		json.put("voltage", milliVolts);
		json.put("temperature", temp);
		json.put("charge", batteryPct);
		json.put("cpu", cpu);
		// The flags are read at the Constants indices only when tools holds exactly five entries;
		// null or any other size writes all five as 0.
		if (tools != null && tools.size() == 5) {
			json.put("wifi_on", tools.get(Constants.WIFI_ON));
			json.put("display_on", tools.get(Constants.DISPLAY_ON));
			json.put("gps_on", tools.get(Constants.GPS_ON));
			json.put("bluetooth_on", tools.get(Constants.BLUETOOTH_ON));
			json.put("mobile_data_on", tools.get(Constants.MOBILE_DATA_ON));
		} else {
			json.put("wifi_on", 0);
			json.put("display_on", 0);
			json.put("gps_on", 0);
			json.put("bluetooth_on", 0);
			json.put("mobile_data_on", 0);
		}
		return json;
	}
	/**
	 * json.get throws JSONException for a missing key, and fields absent from the JSON keep their
	 * present values.
	 */
	public void fromJson(JSONObject json) throws JSONException, ParseException {
		String pattern = "yyyyMMdd_HHmmss";
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
	    String str = (String) json.get("time");
		time = simpleDateFormat.parse(str);
		current = (int)json.get("current");
		temp = (int)json.get("temperature");
		batteryPct = (int)json.get("charge");
		cpu = (int)json.get("cpu");
		milliVolts = (int)json.get("voltage");
		// Added in Constants index order, so tools.get(Constants.GPS_ON) yields gps_on.
		tools = new ArrayList<>();
		tools.add((int)json.get("wifi_on"));
		tools.add((int)json.get("display_on"));
		tools.add((int)json.get("gps_on"));
		tools.add((int)json.get("bluetooth_on"));
		tools.add((int)json.get("mobile_data_on"));
	}
}
