/*
 * Stand-in for the phone: it plays the device's part around the app inside Robolectric (battery,
 * install-time permission grant, home-screen widgets, launcher, service start, clock) and prints
 * what the screen, the notification and the widgets show. It is not part of the app.
 */

package phone;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralronix.wally.src.BackGroundServiceWorker;
import com.ralronix.wally.src.R;
import com.ralronix.wally.src.ScrollingActivity;
import com.ralronix.wally.src.Widget_1;
import com.ralronix.wally.src.Widget_2;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.WidgetHost.class)
public class Phone {

    /** The home screen's widget host: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    public static void main(String[] args) {
        System.setProperty("phone.readings", args[0]);
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One line of the readings file: microampere, mV, level %, tenths of a degree, status, plug. */
    public static void battery(String line) {
        String[] f = line.split(",");
        battery(Long.parseLong(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()),
                Integer.parseInt(f[3].trim()), status(f[4].trim()), plug(f[5].trim()));
    }

    public static void battery(long microAmpere, int milliVolts, int level, int tenthsOfDegree, int status, int plug) {
        Application app = RuntimeEnvironment.getApplication();
        // EXTRA_SCALE is always 100 and EXTRA_HEALTH is always good here, whereas a real phone
        // reports its own battery's scale and health.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, milliVolts)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plug)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(app.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, (int) microAmpere);
    }

    static int status(String name) {
        List<String> names = Arrays.asList("charging", "discharging", "not charging", "full");
        return BatteryManager.BATTERY_STATUS_CHARGING + names.indexOf(name);
    }

    static int plug(String name) {
        switch (name) {
            case "ac": return BatteryManager.BATTERY_PLUGGED_AC;
            case "usb": return BatteryManager.BATTERY_PLUGGED_USB;
            case "wireless": return BatteryManager.BATTERY_PLUGGED_WIRELESS;
            default: return 0;
        }
    }

    /** Grants the install-time permission and opens the app from its launcher icon. */
    public static ScrollingActivity open() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone's memory is this machine's
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(new File("/proc/meminfo").toPath())) {
            long bytes = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            if (line.startsWith("MemTotal:")) memory.totalMem = bytes;
            if (line.startsWith("MemAvailable:")) memory.availMem = bytes;
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ScrollingActivity.class, launcher).setup().get();
    }

    /** Creates and starts the service the app asked for, as the system does. */
    public static BackGroundServiceWorker startRequestedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(BackGroundServiceWorker.class, intent).create().startCommand(0, 1).get();
    }

    /** Lets the background loopers finish their work, then 500 ms pass on the main looper. */
    public static void tick() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        // The main clock moves a fixed 500 ms for each reading, whatever time separated the
        // readings on the device they came from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static int placeWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(provider, layout);
    }

    public static String widgetText(int widgetId, int textId) {
        View widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
        return ((TextView) widget.findViewById(textId)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        List<String> readings = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("phone.readings")).toPath())) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) readings.add(line);
        }
        battery(readings.get(0));
        int widget1 = placeWidget(Widget_1.class, R.layout.widget_1);
        int widget2 = placeWidget(Widget_2.class, R.layout.widget_2);
        ScrollingActivity activity = open();
        startRequestedService();
        for (String reading : readings) {
            battery(reading);
            tick();
        }

        print((ViewGroup) activity.findViewById(R.id.constraintlayout));
        for (Notification notification : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("Widget_1: " + widgetText(widget1, R.id.widget1_current_text));
        System.out.println("Widget_2: " + widgetText(widget2, R.id.widget2_current_text) + " | "
                + widgetText(widget2, R.id.widget2_temperature_text) + " | " + widgetText(widget2, R.id.widget2_power_text));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /** Prints each row of the main screen: a title beside its value. */
    static void print(ViewGroup group) {
        List<String> row = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                print((ViewGroup) child);
            } else if (child instanceof TextView && !(child instanceof android.widget.Button) && child.getVisibility() == View.VISIBLE) {
                row.add(((TextView) child).getText().toString());
            }
        }
        if (!row.isEmpty()) System.out.println(String.join("  ", row));
    }
}
