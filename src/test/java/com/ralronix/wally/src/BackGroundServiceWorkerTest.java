/*
 * Checks the background worker through the running app: how a raw reading becomes a sample, and
 * what the notification and widgets show. It also covers how start and destroy affect the sampling
 * loop, and how the notification preferences change what is posted.
 */
package com.ralronix.wally.src;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackGroundServiceWorkerTest extends AppTestCase {

    /**
     * Returns all notifications the app has posted, read from the notification manager's shadow.
     */
    static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void serviceSamplesInMilliampereAndNotifiesTheMeanCurrent() throws Exception {
        // A reading of -450000 is taken as microamperes and expected as -450 mA; that sample also
        // shapes the notification title and text checked below.
        start(-450000, DISCHARGING);
        ticks(12);
        AmpereData last = BackGroundServiceWorker.getLastData();
        assertEquals(-450, last.current);
        assertEquals(3900, last.milliVolts);
        assertEquals(3000, last.temp);
        assertEquals(50, last.batteryPct);
        assertEquals(5, last.tools.size());
        Notification notification = notifications().get(0);
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith(" @ -450 mA"));
        assertEquals("30.0 C | 3.9 V | -450 mA", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aFurtherStartKeepsOneLoopAndDestroyStopsIt() throws Exception {
        start(-450000, DISCHARGING);
        ticks(2);
        int before = BackGroundServiceWorker.counter;
        // A second start command mid-run must not add a second loop. Four ticks then move the
        // counter by exactly four, and after onDestroy four more ticks move it not at all.
        service.onStartCommand(null, 0, 2);
        ticks(4);
        assertEquals(before + 4, BackGroundServiceWorker.counter);
        service.onDestroy();
        ticks(4);
        assertEquals(before + 4, BackGroundServiceWorker.counter);
    }

    @Test
    public void milliampereReadingsAreNotScaled() throws Exception {
        // Given -450, the sample also reads -450, so no division by 1000 takes place and divide
        // stays false.
        start(-450, DISCHARGING);
        ticks(2);
        assertEquals(-450, BackGroundServiceWorker.getLastData().current);
        assertFalse(BackGroundServiceWorker.divide);
    }

    @Test
    public void cpuUseCountsUserTime() throws Exception {
        start(-450000, DISCHARGING);
        ticks(6);
        Thread.sleep(1100);
        ticks(1);
        // One thread per core spins for about 600 ms between two ticks, so the sample taken after
        // them should report a cpu value above 500. The earlier ticks and the 1.1 s sleep give the
        // worker readings from before the busy stretch.
        Thread[] busy = new Thread[Runtime.getRuntime().availableProcessors()];
        long until = System.currentTimeMillis() + 600;
        for (int i = 0; i < busy.length; i++) {
            busy[i] = new Thread(() -> { while (System.currentTimeMillis() < until) { } });
            busy[i].start();
        }
        for (Thread thread : busy) thread.join();
        ticks(1);
        assertTrue(BackGroundServiceWorker.getLastData().cpu > 500);
    }

    @Test
    public void withNotificationsOffTheServiceOnlySaysItIsActive() throws Exception {
        // With notifications_box_key off, the foreground notification carries only the app name
        // and the service-active text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("notifications_box_key", false).commit();
        start(-450000, DISCHARGING);
        ticks(2);
        Notification notification = notifications().get(0);
        assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.serviceactived), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void disablingAllNotificationsLeavesNone() throws Exception {
        // With disableallkey on, nothing is posted and the service has no foreground notification.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("disableallkey", true).commit();
        start(-450000, DISCHARGING);
        ticks(2);
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void widgetsShowTheCurrentOnUpdateAndWhenTheServiceUpdatesThem() throws Exception {
        int widget1 = Phone.placeWidget(Widget_1.class, R.layout.widget_1);
        int widget2 = Phone.placeWidget(Widget_2.class, R.layout.widget_2);
        // Before the service runs, the first widget keeps its "..." placeholder.
        assertEquals("...", Phone.widgetText(widget1, R.id.widget1_current_text));
        start(-450000, DISCHARGING);
        ticks(1);
        assertEquals("-450 mA", Phone.widgetText(widget1, R.id.widget1_current_text));
        assertEquals("-450 mA", Phone.widgetText(widget2, R.id.widget2_current_text));
        assertEquals("30.0 C", Phone.widgetText(widget2, R.id.widget2_temperature_text));
        // The power here is under 1000, so the truncating division in Widget_2 shows 0.0 mW.
        assertEquals("0.0 mW", Phone.widgetText(widget2, R.id.widget2_power_text));
        // A widget placed after the service has sampled gets its texts from onUpdate at once.
        int another = Phone.placeWidget(Widget_2.class, R.layout.widget_2);
        assertEquals("-450 mA", Phone.widgetText(another, R.id.widget2_current_text));
    }

    @Test
    public void widgetsFollowEachChangeOnlyWhenSoSet() throws Exception {
        int widget = Phone.placeWidget(Widget_1.class, R.layout.widget_1);
        start(-450000, DISCHARGING);
        ticks(1);
        Phone.battery(-300000, 3900, 50, 300, DISCHARGING, 0);
        ticks(1);
        // By default the widget keeps showing -450 mA after the current changes to -300 mA.
        assertEquals("-450 mA", Phone.widgetText(widget, R.id.widget1_current_text));
        activity.findViewById(R.id.settingsButton).performClick();
        latestDialog().findViewById(R.id.radio_every_current_change).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmed settings dialog posted to the main thread, before the next
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        Phone.battery(-200000, 3900, 50, 300, DISCHARGING, 0);
        ticks(1);
        assertEquals("-200 mA", Phone.widgetText(widget, R.id.widget1_current_text));
    }
}
