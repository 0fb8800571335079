package com.ralronix.wally.src;

import android.os.BatteryManager;

import java.io.File;

/**
 * Reads the battery current with one of several methods, since each phone gives it in its own
 * way. Mode AUTO tries the methods in order and settles on the first that reads a current; any
 * other mode is the index of the method in use. Values are returned as the phone gives them.
 */
public class CurrentReaderFactory {

	/**
	 * Lies outside 0..METHODS-1, so it can never be taken for a method index.
	 */
	public static final int AUTO = 31;
	public static final int METHODS = 6;

	static String powerSupplyDir = "/sys/class/power_supply";

	public static boolean hasMemorizedMode = false;
	/** The method in use, or AUTO while none has been found yet; null until a mode is set or read. */
	public static Integer realMode = null;
	private static int mode = AUTO;

	public static void setMode(int newMode) {
		// Any value outside 0..METHODS-1, negative ones included, turns into AUTO.
		mode = newMode >= 0 && newMode < METHODS ? newMode : AUTO;
		realMode = mode;
		hasMemorizedMode = mode != AUTO;
	}

	public static Integer getMode() {
		return mode;
	}

	public static void nextMethod() {
		// From AUTO the first method is 0; after the last method it wraps to 0, e.g. 5 becomes 0.
		setMode(mode == AUTO ? 0 : (mode + 1) % METHODS);
	}

	public static Long getValue(BatteryManager batteryManager) {
		if (mode != AUTO) {
			return read(mode, batteryManager);
		}
		for (int i = 0; i < METHODS; i++) {
			Long value = read(i, batteryManager);
			// In AUTO a zero counts as no reading and the search goes on; a chosen mode returns
			// zero as it is.
			if (value != null && value != 0L) {
				// Memorizes the method, so later calls read only this one.
				setMode(i);
				return value;
			}
		}
		// Nothing read a current: the mode stays AUTO, so the next call searches again.
		realMode = AUTO;
		return null;
	}

	private static Long read(int method, BatteryManager batteryManager) {
		File battery = new File(powerSupplyDir, "battery");
		switch (method) {
			case 0:
				if (batteryManager == null) return null;
				int now = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
				// getIntProperty gives Integer.MIN_VALUE when the property is not supported.
				return now == Integer.MIN_VALUE ? null : (long) now;
			case 1:
				return OneLineReader.getValue(new File(battery, "current_now"), false);
			case 2:
				return OneLineReader.getValue(new File(battery, "current_avg"), false);
			case 3:
				return OneLineReader.getValue(new File(battery, "batt_current"), false);
			case 4:
				return OneLineReader.getValue(new File(powerSupplyDir, "bms/current_now"), false);
			default:
				return BattAttrTextReader.getValue(new File(battery, "batt_attr_text"), "batt_discharge_current", "batt_current");
		}
	}
}
