/*
 * Drives CurrentReaderFactory against sysfs files written into a temporary folder and against the
 * BatteryManager shadow. It checks how AUTO picks and keeps a method, how a fixed mode reads only
 * its own source, and how nextMethod wraps.
 */
package com.ralronix.wally.src;

import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurrentReaderFactoryTest {

    @Rule
    public TemporaryFolder sys = new TemporaryFolder();
    BatteryManager batteryManager;

    @Before
    public void autoMode() throws Exception {
        CurrentReaderFactory.setMode(CurrentReaderFactory.AUTO);
        // Every file-based method now reads below this temporary root, and the battery folder is
        // made so the tests can write its files.
        CurrentReaderFactory.powerSupplyDir = sys.getRoot().getPath();
        sys.newFolder("battery");
        batteryManager = RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class);
    }

    void write(String file, String text) throws Exception {
        Files.write(new File(sys.getRoot(), file).toPath(), text.getBytes());
    }

    @Test
    public void autoModeSettlesOnTheFirstMethodThatReadsACurrent() throws Exception {
        write("battery/current_now", "0");
        write("battery/current_avg", "-300000");
        write("battery/batt_current", "-200");
        // Method 0 has no property set and method 1 reads "0", which AUTO skips. Method 2,
        // current_avg, is therefore the first with a value and is memorised.
        assertEquals(Long.valueOf(-300000), CurrentReaderFactory.getValue(batteryManager));
        assertTrue(CurrentReaderFactory.hasMemorizedMode);
        assertEquals(Integer.valueOf(2), CurrentReaderFactory.realMode);
        // Once memorised, method 2 keeps being read even though the BatteryManager now has a
        // current.
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -100000);
        assertEquals(Long.valueOf(-300000), CurrentReaderFactory.getValue(batteryManager));
    }

    @Test
    public void withoutAnyReadingAutoModeKeepsSearching() {
        // With no source giving a value, realMode falls back to AUTO and nothing is memorised, so
        // the next call searches all six methods again.
        assertNull(CurrentReaderFactory.getValue(batteryManager));
        assertFalse(CurrentReaderFactory.hasMemorizedMode);
        assertEquals(Integer.valueOf(CurrentReaderFactory.AUTO), CurrentReaderFactory.realMode);
    }

    @Test
    public void aChosenMethodIsTheOnlyOneRead() throws Exception {
        write("battery/current_now", "-120000");
        CurrentReaderFactory.setMode(0);
        // Mode 0 ignores the current_now file. With no property set, getIntProperty gives
        // Integer.MIN_VALUE, which read turns into null.
        assertNull(CurrentReaderFactory.getValue(batteryManager));
        write("battery/batt_attr_text", "batt_vol: 3900\nbatt_current: -250\n");
        CurrentReaderFactory.setMode(5);
        assertEquals(Long.valueOf(-250), CurrentReaderFactory.getValue(batteryManager));
    }

    @Test
    public void nextMethodWrapsRound() {
        CurrentReaderFactory.nextMethod();
        assertEquals(Integer.valueOf(0), CurrentReaderFactory.getMode());
        CurrentReaderFactory.setMode(CurrentReaderFactory.METHODS - 1);
        // From AUTO the next method is 0; from the last index, 5, it wraps as (5 + 1) % 6 = 0, and
        // setMode copies that into realMode.
        CurrentReaderFactory.nextMethod();
        assertEquals(Integer.valueOf(0), CurrentReaderFactory.getMode());
        assertEquals(Integer.valueOf(0), CurrentReaderFactory.realMode);
    }
}
