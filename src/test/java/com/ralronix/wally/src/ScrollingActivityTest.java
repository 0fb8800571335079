/*
 * Drives the main activity end to end on top of the running worker. It covers the live current
 * label and its calibration, the reading-method switch and its saved choice, graphs, and settings
 * with their restore at the next start. It also covers recording to and listing JSON files, the
 * data mail, billing without premium, help, and the one-time introduction. Each test starts from
 * the base class's reset state and advances the worker with ticks. It waits wherever the app hands
 * background results back to the main thread.
 */
package com.ralronix.wally.src;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScrollingActivityTest extends AppTestCase {

    @Test
    public void liveReadingsShowTheDischargingCurrentInRedAfterCalibration() throws Exception {
        start(-450000, DISCHARGING);
        ticks(5);
        // Five ticks are still within calibration, so the label shows the calculating text; by
        // fifteen ticks the discharging value shows in red.
        assertEquals(activity.getString(R.string.calculating), text(R.id.currentBatteryLabel));
        ticks(10);
        TextView current = activity.findViewById(R.id.currentBatteryLabel);
        assertEquals("-450.0 mA", current.getText().toString());
        assertEquals(Color.RED, current.getCurrentTextColor());
        assertEquals("3.9 V", text(R.id.voltageBatteryLabel));
        assertEquals(activity.getString(R.string.discharging), text(R.id.statLabel));
    }

    @Test
    public void calibrationInvertsACurrentThatDisagreesWithCharging() throws Exception {
        start(-450000, CHARGING);
        ticks(15);
        TextView current = activity.findViewById(R.id.currentBatteryLabel);
        // The raw reading is negative but the battery reports charging, so after calibration the
        // sign is flipped and the value shows in blue.
        assertEquals("450.0 mA", current.getText().toString());
        assertEquals(Color.BLUE, current.getCurrentTextColor());
    }

    @Test
    public void nextMethodButtonSwitchesTheReadingMethod() throws Exception {
        start(-450000, DISCHARGING);
        ticks(2);
        // With the sysfs root missing, AUTO settles on method 0 and saves it. The default of 31
        // read here equals CurrentReaderFactory.AUTO.
        assertEquals(activity.getString(R.string.mode) + ": 0", text(R.id.modeLabel));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(0, prefs.getInt(activity.getString(R.string.mode_key), 31));
        // The button moves the reader to method 1, which shows after the next tick.
        activity.findViewById(R.id.nextMethodButton).performClick();
        ticks(1);
        assertEquals(activity.getString(R.string.mode) + ": 1", text(R.id.modeLabel));
    }

    @Test
    public void aSavedMethodIsUsedAtTheNextStart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("mode_key", 3).commit();
        start(-450000, DISCHARGING);
        // A saved mode 3 is shown before any tick and becomes the real mode once the worker reads.
        assertEquals(activity.getString(R.string.mode) + ": 3", text(R.id.modeLabel));
        ticks(1);
        assertEquals(Integer.valueOf(3), CurrentReaderFactory.realMode);
    }

    @Test
    public void currentGraphShowsTenMeansAndProGraphsStayHidden() throws Exception {
        start(-450000, DISCHARGING);
        ticks(15);
        Graph_v2 graph = activity.findViewById(R.id.currentGraph2);
        // The means are not ready at once, so the test waits until the last bucket reaches -450.
        waitFor(() -> graph.means[9] == -450);
        assertEquals(View.VISIBLE, graph.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tempGraph).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.voltGraph).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cpuGraph).getVisibility());
    }

    @Test
    public void resetButtonStartsANewCalibration() throws Exception {
        start(-450000, DISCHARGING);
        ticks(15);
        // The reset button clears both sample counters and sets maxabscurrent back to 1, so two
        // ticks later the label is calculating again.
        activity.findViewById(R.id.imageButton).performClick();
        assertEquals(0, BackGroundServiceWorker.counter);
        assertEquals(1, BackGroundServiceWorker.maxabscurrent);
        assertEquals(0, ScrollingActivity.counter);
        ticks(2);
        assertEquals(activity.getString(R.string.calculating), text(R.id.currentBatteryLabel));
    }

    @Test
    public void findChargingModeNamesTheChargerClassOfTheLargestCurrent() throws Exception {
        start(-450000, DISCHARGING);
        // 999 and 1000 land on different names, so the first class boundary lies between them.
        // Each click shows the found class in a new dialog.
        int[] largest = {999, 1000, 2100, 2600};
        int[] names = {R.string.quick0, R.string.quick1, R.string.quick2, R.string.quick3};
        for (int i = 0; i < largest.length; i++) {
            activity.maxCurrent = largest[i];
            activity.findViewById(R.id.returnDefaultColor).performClick();
            assertEquals(activity.getString(R.string.finded) + ": " + activity.getString(names[i]), dialogText(R.id.findchargingText2));
        }
    }

    @Test
    public void settingsApplyAndAreRestoredAtTheNextStart() throws Exception {
        start(-450000, DISCHARGING);
        activity.findViewById(R.id.settingsButton).performClick();
        android.app.Dialog settings = latestDialog();
        CheckBox temperature = settings.findViewById(R.id.check_plottemperatures);
        // Without premium, the temperature plot is disabled and labelled [PRO].
        assertFalse(temperature.isEnabled());
        assertTrue(temperature.getText().toString().endsWith("[PRO]"));
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.timewindowSpinner)).setSelection(8);
        // Spinner choices reach their listeners only when the main looper runs: index 3 selects
        // the dark theme and index 8 a 3600 s window.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScrollingActivity.DARK_THEME, activity.current_theme);
        assertEquals(3600, activity.currentGraph.timeWindow);
        settings.findViewById(R.id.check_plotcharge).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.percGraph).getVisibility());
        settings.dismiss();

        // Opening the activity again restores the chosen plot, window and theme; the window width
        // comes back as twice the window, 7200.
        ScrollingActivity next = Phone.open();
        assertEquals(View.VISIBLE, next.findViewById(R.id.percGraph).getVisibility());
        assertEquals(3600, next.currentGraph.timeWindow);
        assertEquals(7200, next.currentGraph.windowWidth);
        assertEquals(ScrollingActivity.DARK_THEME, next.current_theme);
    }

    @Test
    public void disablingAllNotificationsAsksFirstAndToolsAreNotReady() throws Exception {
        start(-450000, DISCHARGING);
        activity.findViewById(R.id.settingsButton).performClick();
        android.app.Dialog settings = latestDialog();
        // Disabling all notifications needs the confirmation dialog's positive button before the
        // flag is set.
        settings.findViewById(R.id.check_disable_all).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScrollingActivity.disableallnot);
        settings.findViewById(R.id.check_showtools).performClick();
        // Asking for tools shows the not-ready message and leaves the box unchecked. The
        // disable-all flag reaches the preferences by the time the dialog is dismissed.
        assertEquals(activity.getString(R.string.tools_not_ready), dialogText(R.id.simple_message_text));
        assertFalse(((CheckBox) settings.findViewById(R.id.check_showtools)).isChecked());
        settings.dismiss();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("disableallkey", false));
    }

    @Test
    public void aSavedProThemeIsNotShownWithoutPremium() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("_darkmodekey", 3).commit();
        start(-450000, DISCHARGING);
        // With 3 saved under _darkmodekey and no premium, the activity is expected on the dark
        // theme with its foreground colour.
        assertEquals(ScrollingActivity.DARK_THEME, activity.current_theme);
        assertEquals(activity.getResources().getColor(R.color.DARKforeground), ((TextView) activity.findViewById(R.id.statLabel)).getCurrentTextColor());
    }

    /**
     * Folder under external storage where the records and the spec file are written.
     */
    static File records() {
        return new File(Environment.getExternalStorageDirectory(), "RalroNixData");
    }

    @Test
    public void recordWritesEverySampleToAJsonFile() throws Exception {
        start(-450000, DISCHARGING);
        ticks(1);
        activity.findViewById(R.id.startstopRecordbutton).performClick();
        // While recording, the button offers to stop; four ticks then give four samples in the
        // file.
        assertEquals(activity.getString(R.string.stop_record), text(R.id.startstopRecordbutton));
        ticks(4);
        activity.findViewById(R.id.startstopRecordbutton).performClick();
        // The file is written in the background; the dialog with the open-in-explorer button marks
        // that this has finished.
        waitFor(() -> latestDialog().findViewById(R.id.openinexplorerbutton) != null);
        // Only names of Record_, eight digits, an underscore, six digits and .json count, so other
        // files in the folder are not mistaken for the record.
        File[] saved = records().listFiles((dir, name) -> name.matches("Record_\\d{8}_\\d{6}\\.json"));
        assertEquals(1, saved.length);
        assertTrue(new File(records(), "amperemeterspec.txt").exists());
        assertEquals(activity.getString(R.string.registration_finisher) + saved[0].getAbsolutePath(), dialogText(R.id.plaintext_text));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved[0].toPath())));
        assertEquals(4, json.getJSONArray("ralronix_data").length());
        assertEquals(-450, json.getJSONArray("ralronix_data").getJSONObject(0).getInt("current"));
    }

    @Test
    public void aRecordThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        records().getParentFile().mkdirs();
        // A plain file takes the folder's name, so the record folder cannot be made and the result
        // dialog must report failure.
        Files.write(records().toPath(), "not a folder".getBytes());
        start(-450000, DISCHARGING);
        ticks(1);
        activity.findViewById(R.id.startstopRecordbutton).performClick();
        ticks(2);
        activity.findViewById(R.id.startstopRecordbutton).performClick();
        waitFor(() -> latestDialog().findViewById(R.id.openinexplorerbutton) != null);
        assertTrue(dialogText(R.id.plaintext_text).startsWith(activity.getString(R.string.registration_failed)));
    }

    @Test
    public void aFreeRecordingStopsItselfAfterOneMinute() throws Exception {
        start(-450000, DISCHARGING);
        activity.findViewById(R.id.startstopRecordbutton).performClick();
        // Moving the start back a full minute makes the next tick end a free recording. Both
        // recording flags go off and the not-pro message appears, then the record folder is
        // written in the background.
        ScrollingActivity.startRecDate = new java.util.Date(System.currentTimeMillis() - 60000);
        ticks(1);
        assertFalse(ScrollingActivity.recStarted);
        assertFalse(BackGroundServiceWorker.recStarted);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.findViewById(R.id.plaintext_text) != null
                && ((TextView) dialog.findViewById(R.id.plaintext_text)).getText().toString().equals(activity.getString(R.string.not_pro_rec))));
        waitFor(() -> records().exists());
    }

    @Test
    public void showRecordsListsTheFilesAndOpensTheViewer() throws Exception {
        start(-450000, DISCHARGING);
        ArrayList<AmpereData> samples = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            AmpereData sample = new AmpereData();
            sample.current = -400 - i;
            sample.time = new java.util.Date(1700000000000L + i * 500);
            samples.add(sample);
        }
        records().mkdirs();
        Files.write(new File(records(), "Record_20240102_030405.json").toPath(), Utils.ampereDataArrayToJSON(samples, activity).toString().getBytes());
        // Only the Record_ file shows in the list; its label is built from the digits in the name,
        // day first, then the time.
        Files.write(new File(records(), "notes.txt").toPath(), "x".getBytes());
        activity.findViewById(R.id.showrecordbutton).performClick();
        ListView list = latestDialog().findViewById(R.id.listview_records);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Rec of 02/01/2024 03:04:05 ("));
        shadowOf(list).performItemClick(0);
        waitFor(() -> latestDialog().findViewById(R.id.record_graph_curr) != null);
        Graph_v2 current = latestDialog().findViewById(R.id.record_graph_curr);
        // Opening a record loads it in the background. The graph holds all three samples, and its
        // first bucket mean is the first current, -400.
        waitFor(() -> current.ext_data != null && current.means[0] == -400);
        assertEquals(3, current.ext_data.length);
    }

    @Test
    public void sendDataMailsTheZippedSystemListings() throws Exception {
        start(-450000, DISCHARGING);
        activity.findViewById(R.id.senddatabutton).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts the collection in the background, with the button disabled until it is
        // done.
        assertFalse(activity.findViewById(R.id.senddatabutton).isEnabled());
        waitFor(() -> ScrollingActivity.sendDataFinished);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The mail carries two zip attachments, each holding a temp.txt; the second lists paths
        // under /sys/devices/.
        assertEquals(2, attached.size());
        try (ZipFile zip = new ZipFile(attached.get(0).getPath())) {
            assertNotNull(zip.getEntry("temp.txt"));
        }
        try (ZipFile zip = new ZipFile(attached.get(1).getPath())) {
            String listing = new String(zip.getInputStream(zip.getEntry("temp.txt")).readAllBytes());
            assertTrue(listing.contains("/sys/devices/"));
        }
        // One tick later, the button is enabled again.
        ticks(1);
        assertTrue(activity.findViewById(R.id.senddatabutton).isEnabled());
    }

    @Test
    public void licenseButtonShowsTheLicences() throws Exception {
        start(-450000, DISCHARGING);
        activity.findViewById(R.id.licenseButton).performClick();
        assertEquals(activity.getString(R.string.license_content), dialogText(android.R.id.message));
    }

    @Test
    public void buyingPremiumFailsWithTheBillingStandInAndTheAppStaysFree() throws Exception {
        start(-450000, DISCHARGING);
        // Purchase retrieval finishes during start. The remove-ads button then reports that
        // billing setup is not done, and premium stays off.
        assertTrue(ScrollingActivity.finischedRetrevingPurchases);
        activity.findViewById(R.id.button_removeads).performClick();
        assertEquals(activity.getString(R.string.iabhelpersetupnotdone), dialogText(R.id.plaintext_text));
        assertFalse(activity.mIsPremium);
    }

    @Test
    public void longPressShowsHelp() throws Exception {
        start(-450000, DISCHARGING);
        // A long press on a button shows its help text.
        activity.findViewById(R.id.startstopRecordbutton).performLongClick();
        assertEquals(activity.getString(R.string.jsonDescriptor), dialogText(R.id.simple_message_text));
    }

    @Test
    public void theIntroductionShowsSixMessagesOnce() throws Exception {
        start(-450000, DISCHARGING);
        int[] texts = {R.string.firsttext1, R.string.firsttext2, R.string.firsttext3, R.string.firsttext4, R.string.firsttext5, R.string.firsttext6};
        // Each introduction message appears in turn, and its OK button brings the next, six
        // dialogs in all.
        for (int text : texts) {
            assertEquals(activity.getString(text), dialogText(R.id.plaintext_text));
            latestDialog().findViewById(R.id.button_messageok).performClick();
        }
        assertEquals(6, ShadowDialog.getShownDialogs().size());
        ShadowDialog.reset();
        // A second opening of the activity shows no introduction dialog.
        Phone.open();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
