/*
 * Base for the app-level tests. Before each test it sets back the static state that the activity,
 * the worker and the current reader keep. A test can then set a battery reading, open the
 * activity, start the service the activity asked for, and step the worker tick by tick. Helpers
 * read view and dialog texts, and waitFor bridges to the app's background threads.
 */
package com.ralronix.wally.src;

import android.app.Dialog;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import phone.Phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app on the phone stand-in, each test as a new process. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.WidgetHost.class)
public abstract class AppTestCase {

    static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;

    ScrollingActivity activity;
    BackGroundServiceWorker service;

    /**
     * Static fields can keep their values from one test to the next, so each one is reset here.
     * Missing one would let a flag such as appalreadystarted, or a recording from an earlier test,
     * change what the next test sees.
     */
    @Before
    public void newProcess() {
        ScrollingActivity.appalreadystarted = false;
        ScrollingActivity.counter = 0;
        ScrollingActivity.recStarted = false;
        ScrollingActivity.sendDataFinished = false;
        ScrollingActivity.disableallnot = false;
        BackGroundServiceWorker.reset();
        BackGroundServiceWorker.resetMaximum();
        BackGroundServiceWorker.collectingData = null;
        BackGroundServiceWorker.modeSaved = false;
        BackGroundServiceWorker.startedReadUsage = false;
        BackGroundServiceWorker.recStarted = false;
        BackGroundServiceWorker.notificationMainString = "...";
        CurrentReaderFactory.setMode(CurrentReaderFactory.AUTO);
        // Pointing the sysfs root at a folder that does not exist leaves the BatteryManager
        // property as the only source the AUTO search can read.
        CurrentReaderFactory.powerSupplyDir = "/nonexistent";
        ScrollingActivity.finischedRetrevingPurchases = false;
    }

    ScrollingActivity start(long microAmpere, int status) throws IOException {
        // Only a charging status reports a USB plug; any other status passes 0.
        Phone.battery(microAmpere, 3900, 50, 300, status, status == CHARGING ? BatteryManager.BATTERY_PLUGGED_USB : 0);
        activity = Phone.open();
        service = Phone.startRequestedService();
        return activity;
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) Phone.tick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the app's own threads, running what they hand to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round.
        // The final assert fails the test if done never turns true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
