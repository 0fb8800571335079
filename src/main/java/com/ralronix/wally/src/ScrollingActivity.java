/*
 * Runs the main screen of a battery and current monitor. A 500 ms handler loop reads the latest
 * sample that BackGroundServiceWorker publishes through static state. The first ten samples are a
 * calculating mode that checks the sign of the current; after that the loop keeps averages,
 * extremes, energy and charge-time estimates and advances five graphs. A settings dialog edits
 * graph visibility, height, time window, theme and widget options; saveAppDate writes them to
 * SharedPreferences when the dialog closes, and onCreate reads them back. Recordings are saved as
 * JSON under RalroNixData on external storage and replayed in a full-screen viewer, and a
 * send-data action zips /sys listings for mail. Premium status comes from preferences and is then
 * checked against owned purchases through the billing service; it gates themes, extra graphs and
 * recording length.
 */
package com.ralronix.wally.src;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralronix.wally.src.billing_utils.IabBroadcastReceiver;
import com.ralronix.wally.src.billing_utils.IabHelper;
import com.ralronix.wally.src.billing_utils.IabResult;
import com.ralronix.wally.src.billing_utils.Inventory;
import com.ralronix.wally.src.billing_utils.Purchase;
import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wpath.Wpath;

/**
 * The activity is its own click and long-click listener for several buttons, and onClick and
 * onLongClick pick the action by comparing the view with each button field. As an
 * IabBroadcastListener it receives purchase-update notifications and answers them by re-querying
 * the inventory.
 */
public class ScrollingActivity extends AppCompatActivity implements View.OnClickListener,IabBroadcastReceiver.IabBroadcastListener,View.OnLongClickListener {

    //account property variables
    boolean promotionActive = false;
    /**
     * Cleared and persisted under R.string._firstopen once the last first-run page is confirmed,
     * so the page sequence appears on every start until then.
     */
    boolean first_open_of_app = true;
    /**
     * Index of the first-run page that createDialogWithOkAndText shows, 0 to 5; any other value
     * ends the sequence without a dialog.
     */
    int tabs_index = 0;
    /**
     * Mirrors the intro dialog's checkbox and is stored under R.string.prefs_donotshowagain, so
     * the promotion message can be suppressed on later starts.
     */
    boolean donotshowagainintromessage = false;
    //other variables
    public static Date startRecDate;
    /**
     * Request code passed to requestPermissions; it is not assigned anywhere in this class, so it
     * keeps Java's int default of 0.
     */
    static int MY_PERMISSIONS_REQUEST_WRITE_STORAGE;
    /**
     * Running sum of current samples in mA. When shortMeanCounter reaches 10, the refresh loop
     * divides it by 10, uses the mean for the direction check and the time estimate, and then
     * resets both values to 0.
     */
    double shortMean = 0;
    int shortMeanCounter = 0;
    /**
     * animationInfiniteStarted records that the icon rotation is repeating forever, so the refresh
     * loop starts it only once. icshouldstop blocks a restart after the fifth sample of a
     * calculation.
     */
    boolean animationInfiniteStarted = false;
    boolean showed = false;
    boolean invertCurrent = false;
    /**
     * When true, the refresh loop paints every graph background with a random opaque color on each
     * tick and keeps the icon spinning.
     */
    boolean discoMode = false;
    boolean icshouldstop = false;
    /**
     * Tracks the rotater animation: it is set false when the animation starts and true when that
     * same animation ends.
     */
    boolean animationFinisched = true;
    /**
     * Energy accumulator built in the refresh loop from current times voltage times elapsed
     * milliseconds. The icon button resets it to 0.
     */
    double power = 0;
    /**
     * Busy and idle tick totals from the first /proc/stat read, plus the time of the last
     * completed usage read. They are held between startReadUsage and readUsage.
     */
    long cpu1, lastcpuusageread = 0, idle1;
    ArrayList<AmpereData> ampereData;
    //purchases
    final static String TAG = "AmperePlotter";
    /**
     * Product id that marks the premium purchase. The purchase callback and the owned-items list
     * from the billing service are both matched against it.
     */
    static final String SKU_PREMIUM = "ralronix.purchase";
    /**
     * Request code handed to launchPurchaseFlow, identifying the purchase screen's activity
     * result.
     */
    static final int RC_REQUEST = 10001;
    // Current Activity
    public static Activity activity;
    // The helper object, Billing Service
    IabHelper mHelper;
    /**
     * Created and registered only after billing setup succeeds, so onDestroy checks it for null
     * before unregistering.
     */
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Set true by the send-data thread when mailing is done. The refresh loop polls it on the main
     * thread, restores the send button and clears it, so the background thread never touches the
     * view.
     */
    public static boolean sendDataFinished = false;
    //Send data listing
    public static String[] spaces = {"", "", ">", ">>", ">>>", ">>>>", ">>>>>", ">>>>>>"};
    /**
     * walkDepth is the recursion depth shared by all walk calls. walk increments it on entry and
     * decrements it on exit, and callers reset it to 0 before each top-level walk. Directories are
     * entered only while it is below maxWalkDepth.
     */
    public static int walkDepth = 0, maxWalkDepth = 5;
    //Preferences tools
    SharedPreferences sharedPref;
    /**
     * Shared editor used by saveAppDate and several listeners. Some of them first replace it with
     * a fresh sharedPref.edit() before writing.
     */
    SharedPreferences.Editor editor;
    /**
     * Application context, used for preferences, system services and record conversion outside the
     * activity's views.
     */
    Context context;
    //start variables
    public static boolean calculatingMode = true, finischedRetrevingPurchases = false,
            noAdsInApp = true, appalreadystarted = false, batterycapacityreaded = false;
    /**
     * Number of samples added to mediumCurrent since the last reset. The average label divides by
     * it and shows 0 mA while it is 0.
     */
    public static int counter; //contatore misurazioni
    /**
     * Cached value from getBatteryCapacity; it is valid once batterycapacityreaded is true and
     * feeds the charge-time estimates.
     */
    public static double batterycapacity = 0;
    /**
     * updateWithTimeInterval holds the widget update choice (true for a fixed interval, false for
     * every current change) and is copied into BackGroundServiceWorker whenever it changes.
     * recStarted tells whether a recording is running, and disableallnot holds the
     * disable-all-notifications setting.
     */
    public static boolean updateWithTimeInterval=true,recStarted=false,disableallnot=false;
    /**
     * Labels for the graph time-window spinner. Entry i pairs with timeIntervalsValues[i], so both
     * arrays must keep the same length and order.
     */
    public static String[] timeIntervals = new String[]{
            "1 min",
            "2 min",
            "3 min",
            "5 min",
            "10 min",
            "20 min",
            "30 min",
            "45 min",
            "1 h",
            "2 h",
            "3 h",
            "6 h",
            "12 h",
            "1 day"
    };
    /**
     * Window lengths in seconds that match timeIntervals by index; for example index 8, '1 h', is
     * 3600. current_timeinterval indexes this array directly, so a stored value outside 0 to 13
     * would throw.
     */
    public static int[] timeIntervalsValues = new int[]{
            60,
            120,
            180,
            300,
            600,
            1200,
            1800,
            2700,
            3600,
            7200,
            10800,
            21600,
            43200,
            86400
    };
    //views
    TextView
            statusLabel, healthLabel,
            minCurrentLabel, maxCurrentLabel,
            ramLabel,
            voltageBatteryLabel, batteryTemperatureLabel, currentBatteryLabel,
            batteryCapacityLabel, chargeStatusLabel, mediumCurrentLabel,
            modeLabel, timeToChargeLabel,
            title_ram;

    //title texts
    TextView
            title_voltage, title_modconn, title_status, title_temp, title_mincurrent,
            title_maxcurrent, title_healt, title_capacity, title_average, title_vversion,
            chargedischargeLabel,
            text1, text2, text3, title_power, power_indicator, title_cpuusage, cpuusagelabel;

    Button findChargingMode, nextMethodButton, startStopRecord, senddatabutton, licenseButton, showRecord, removeads;
    ImageButton icButton;
    TextView disconnectwhilecalculatinglabel;
    static boolean showingMaxRecTimeDialog = false;
    //state varianles
    public static boolean showNotification;
    /**
     * Five live graphs. setAppStyle recolors them together, and each refresh tick shifts, prepares
     * and redraws them together.
     */
    public static Graph_v2 currentGraph, tempGraph, percGraph, cpuGraph, volGraph;
    public static boolean showTools;
    /**
     * Row of device-state indicators (WIFI, DISPLAY, GPS, BLUETOOTH, DATA), filled from each
     * sample's tools while showTools is on.
     */
    GraphInfos infos;
    ConstraintLayout GClayReal, Clayout;
    /**
     * Rotation of the icon button about its center. The refresh loop sets its repeat count to
     * INFINITE while calculating, and to 0 to let the current turn finish.
     */
    RotateAnimation rotater;
    View layout;
    boolean notificationShowed = false;
    //Global read
    String timeRemaining = "";
    /**
     * Premium flag loaded from the preference under R.string.asdfdsa and corrected by the
     * billing-service check. It gates themes above DARK_THEME, the temperature, voltage and CPU
     * graphs, and recordings longer than one minute.
     */
    boolean mIsPremium = false;
    Integer graphicSpeed = 1;
    /**
     * Wall-clock time in ms of the previous power sample. A value of 0 means there was none yet,
     * so the first sample adds no energy.
     */
    double lastTimeMeasurement = 0;
    /**
     * Theme ids. Their values equal the positions of the theme names in the settings spinner, so a
     * spinner position can be used directly as the theme. Non-premium users are limited to ids up
     * to DARK_THEME.
     */
    static final int NORMAL_THEME = 0, DARK_THEME = 1;
    private static final int PROGRAMMER_THEME = 2, PROGRAMMER_THEME_YELLOW = 3, WHITE_THEME = 4;
    /**
     * current_theme is the selected theme id, 0 to 4. numberofgraphs starts at 1 for the current
     * graph, and the settings checkboxes change it only when a graph's state actually flips.
     */
    int
            current_theme = 1,
            numberofgraphs = 1;
    /**
     * Seek-bar progress stored under R.string.zoom_key; the graph height in dp is zoom plus 20.
     */
    Integer zoom;
    double cpuusage = 0;
    /**
     * Graph height in dp and the same height in pixels, converted with the display density; for
     * example, 200 dp at density 2.0 gives 400 px.
     */
    int graphheigthDP = 180, graphheigth = 250;
    /**
     * Which optional graphs are on. tempSpaceActive, voltSpaceActive and cpuGraphActived are
     * forced false for non-premium users, both in onCreate and in the settings dialog.
     */
    boolean percGraphActived, tempSpaceActive = false,
            voltSpaceActive = false, offsetSetted=false, cpuGraphActived=false;
    /**
     * Extremes in mA since the last reset: maxCurrent can only be raised by non-negative samples
     * and minCurrent only lowered by negative ones. Both start at 0, and maxCurrent also drives
     * the charging-mode classification.
     */
    Integer maxCurrent = 0, minCurrent = 0;
    Integer scale, level;
    int cntr = 0;
    /**
     * Sum of current samples in mA taken outside calculating mode; it is divided by counter for
     * the average label.
     */
    Double mediumCurrent = 0.0;
    IntentFilter ifilter;
    Double batteryPct;
    /**
     * Main-thread handler that runs refresh and reposts it every 500 ms.
     */
    Handler handler = new Handler();
    /**
     * Built near the end of onCreate and posted to handler there.
     */
    Runnable refresh = null;
    BatteryManager batteryManager;
    /**
     * Open /proc/stat handle with its last read line and tokens, held between startReadUsage and
     * readUsage.
     */
    RandomAccessFile reader;
    String load;
    String[] toks;
    Intent batteryStatus;
    boolean startedReadUsage=false;

    /**
     * Index into both timeIntervals and timeIntervalsValues, persisted under R.string.viewtimekey.
     */
    int current_timeinterval=0;
    /**
     * Applies one color resource to every section title; t is a color resource id, resolved
     * through getResources for each view.
     */
    void setTitlesColor(int t) {
        title_voltage.setTextColor(getResources().getColor(t));
        title_average.setTextColor(getResources().getColor(t));
        title_temp.setTextColor(getResources().getColor(t));
        title_modconn.setTextColor(getResources().getColor(t));
        title_status.setTextColor(getResources().getColor(t));
        title_mincurrent.setTextColor(getResources().getColor(t));
        title_maxcurrent.setTextColor(getResources().getColor(t));
        title_healt.setTextColor(getResources().getColor(t));
        title_capacity.setTextColor(getResources().getColor(t));
        title_power.setTextColor(getResources().getColor(t));
        chargedischargeLabel.setTextColor(getResources().getColor(t));
        title_cpuusage.setTextColor(getResources().getColor(t));
        title_ram.setTextColor(getResources().getColor(t));
    }

    /**
     * Does the same for the value labels. currentBatteryLabel is not in this list because the
     * refresh loop colors it blue or red by the sign of the current.
     */
    void setTextsColor(int t) {
        text1.setTextColor(getResources().getColor(t));
        text2.setTextColor(getResources().getColor(t));
        text3.setTextColor(getResources().getColor(t));
        statusLabel.setTextColor(getResources().getColor(t));
        healthLabel.setTextColor(getResources().getColor(t));
        minCurrentLabel.setTextColor(getResources().getColor(t));
        maxCurrentLabel.setTextColor(getResources().getColor(t));
        voltageBatteryLabel.setTextColor(getResources().getColor(t));
        batteryTemperatureLabel.setTextColor(getResources().getColor(t));
        batteryCapacityLabel.setTextColor(getResources().getColor(t));
        chargeStatusLabel.setTextColor(getResources().getColor(t));
        mediumCurrentLabel.setTextColor(getResources().getColor(t));
        modeLabel.setTextColor(getResources().getColor(t));
        timeToChargeLabel.setTextColor(getResources().getColor(t));
        power_indicator.setTextColor(getResources().getColor(t));
        cpuusagelabel.setTextColor(getResources().getColor(t));
        ramLabel.setTextColor(getResources().getColor(t));
    }

    /**
     * Colors the main layout and the info row. The graphs get their colors from their own
     * set*Colors calls in setAppStyle.
     */
    void setBackgrounds(int color) {
        Clayout.setBackgroundColor(getResources().getColor(color));
        infos.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Recolors titles, values, backgrounds, all five graphs and the info row for theme z. For
     * non-premium users both z and current_theme are first capped at DARK_THEME, so for example z
     * = 4 becomes 1 and the dark colors are used. A value outside 0 to 4 matches no branch and
     * changes nothing.
     */
    private void setAppStyle(int z) {
        if (!mIsPremium) {
            if (current_theme > DARK_THEME) {
                current_theme = DARK_THEME;
            }
            if (z > DARK_THEME) {
                z = DARK_THEME;
            }
        }
        if (z == DARK_THEME) {
            setTitlesColor(R.color.DARKtitlesColor);
            setTextsColor(R.color.DARKforeground);
            setBackgrounds(R.color.DARKbackground);
            currentGraph.setDarkColors();
            cpuGraph.setDarkColors();
            percGraph.setDarkColors();
            tempGraph.setDarkColors();
            volGraph.setDarkColors();
            infos.setDarkColors();
        } else if (z == NORMAL_THEME) {
            setTitlesColor(R.color.titlesColor);
            setTextsColor(R.color.foreground);
            setBackgrounds(R.color.graphcolor);
            currentGraph.setNormalColors();
            percGraph.setNormalColors();
            cpuGraph.setNormalColors();
            tempGraph.setNormalColors();
            volGraph.setNormalColors();
            infos.setNormalColors();
        } else if (z == PROGRAMMER_THEME) {
            setTitlesColor(R.color.PROGRAMMERtitlesColor);
            setTextsColor(R.color.PROGRAMMERforeground);
            setBackgrounds(R.color.PROGRAMMERbackground);
            currentGraph.setProgrammerColors();
            cpuGraph.setProgrammerColors();
            percGraph.setProgrammerColors();
            tempGraph.setProgrammerColors();
            volGraph.setProgrammerColors();
            infos.setProgrammerColors();
        } else if (z == PROGRAMMER_THEME_YELLOW) {
            setTitlesColor(R.color.YELLOWtitlesColor);
            setTextsColor(R.color.YELLOWforeground);
            setBackgrounds(R.color.YELLOWbackground);
            currentGraph.setBlackAndYellowColors();
            percGraph.setBlackAndYellowColors();
            cpuGraph.setBlackAndYellowColors();
            tempGraph.setBlackAndYellowColors();
            volGraph.setBlackAndYellowColors();
            infos.setBlackAndYellowColors();
        } else if (z == WHITE_THEME) {
            setTitlesColor(R.color.WHITEtitlesColor);
            setTextsColor(R.color.WHITEforeground);
            setBackgrounds(R.color.WHITEbackground);
            currentGraph.setWhiteColors();
            cpuGraph.setWhiteColors();
            percGraph.setWhiteColors();
            tempGraph.setWhiteColors();
            volGraph.setWhiteColors();
            infos.setWhiteColors();
        }
    }

    /**
     * Sets up the whole screen in order: it loads preferences, binds views, configures graphs and
     * listeners, starts billing and the background service, waits for storage permission and
     * finally starts the refresh loop. Views must be bound before the graph setup and setAppStyle
     * touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ampereData = new ArrayList<>();
        context = this.getApplicationContext();
        // Static reference used as the Context for dialogs built in callbacks and in
        // background-thread results.
        activity = this;
        //prefs initialization
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPref.edit();
        // On Android N and later, the hidden StrictMode method disableDeathOnFileUriExposure is
        // invoked by reflection so that handing out file URIs does not raise
        // FileUriExposedException. A failure here is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Defaults on first run: graphic speed 5, dark theme, not premium, intro not suppressed,
        // window index 0, notifications enabled, fixed-interval widget updates, and first-open
        // true.
        graphicSpeed = sharedPref.getInt(getString(R.string.graphic_speed_key), 5);
        current_theme = sharedPref.getInt(getString(R.string._darkmodekey), DARK_THEME);
        mIsPremium = sharedPref.getBoolean(getString(R.string.asdfdsa), false);
        donotshowagainintromessage = sharedPref.getBoolean(getString(R.string.prefs_donotshowagain), false);
        current_timeinterval = sharedPref.getInt(getString(R.string.viewtimekey), 0);
        disableallnot  = sharedPref.getBoolean(getString(R.string.disableallkey), false);
        updateWithTimeInterval=sharedPref.getBoolean(getString(R.string.widget_update_time_int_or_current_change),true);
        first_open_of_app=sharedPref.getBoolean(getString(R.string._firstopen),true);
        editor.apply();

        // This is the only setContentView call. noAdsInApp starts true and is not changed in this
        // class, so the branch runs and the findViewById calls below find their views.
        if (mIsPremium || noAdsInApp) {
            setContentView(R.layout.content_scrolling_noads);
        }
        voltageBatteryLabel = findViewById(R.id.voltageBatteryLabel);
        currentBatteryLabel = findViewById(R.id.currentBatteryLabel);
        batteryCapacityLabel = findViewById(R.id.batteryCapacityLabel);
        batteryTemperatureLabel = findViewById(R.id.batteryTemperatyreLabel);
        maxCurrentLabel = findViewById(R.id.maxCurrentLabel);
        minCurrentLabel = findViewById(R.id.minCurrentLabel);
        mediumCurrentLabel = findViewById(R.id.mediumCurrentLabel);
        healthLabel = findViewById(R.id.healthLabel);
        chargeStatusLabel = findViewById(R.id.chargeStatusLabel);
        statusLabel = findViewById(R.id.statLabel);
        timeToChargeLabel = findViewById(R.id.timeToChargeLabel);
        chargedischargeLabel = findViewById(R.id.chargedischargeLabel);
        ramLabel = findViewById(R.id.ramLabel);
        title_ram = findViewById(R.id.title_raminfo);
        licenseButton = findViewById(R.id.licenseButton);
        findChargingMode = findViewById(R.id.returnDefaultColor);
        icButton = findViewById(R.id.imageButton);
        disconnectwhilecalculatinglabel = findViewById(R.id.disconnectwhilecalculatinglabel);
        startStopRecord = findViewById(R.id.startstopRecordbutton);
        showRecord = findViewById(R.id.showrecordbutton);
        modeLabel = findViewById(R.id.modeLabel);
        currentGraph = findViewById(R.id.currentGraph2);
        cpuGraph = findViewById(R.id.cpuGraph);
        tempGraph = findViewById(R.id.tempGraph);
        volGraph = findViewById(R.id.voltGraph);
        percGraph = findViewById(R.id.percGraph);
        nextMethodButton = findViewById(R.id.nextMethodButton);
        senddatabutton = findViewById(R.id.senddatabutton);
        removeads = findViewById(R.id.button_removeads);
        power_indicator = findViewById(R.id.powerIndicator);
        cpuusagelabel = findViewById(R.id.cpuusagelabel);
        GClayReal = findViewById(R.id.GClay);

        title_average = findViewById(R.id.title_average);
        title_capacity = findViewById(R.id.title_capacity);
        title_healt = findViewById(R.id.title_batteryhealt);
        title_maxcurrent = findViewById(R.id.title_maxcurrent);
        title_mincurrent = findViewById(R.id.title_mincurrent);
        title_modconn = findViewById(R.id.title_pluggedmode);
        title_status = findViewById(R.id.title_status);
        title_temp = findViewById(R.id.title_temperature);
        title_voltage = findViewById(R.id.title_voltage);
        title_vversion = findViewById(R.id.vversionlabel);
        title_power = findViewById(R.id.title_power);
        title_cpuusage = findViewById(R.id.title_cpuusage);
        infos = findViewById(R.id.graphInfos);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.helptextview);
        final Resources r = getResources();
        // Initial pixel height from the default 180 dp; it is replaced further down once the
        // stored zoom is read.
        graphheigth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                graphheigthDP,
                r.getDisplayMetrics()
        );

        //initializing apptabs if is first opening of the app
        if(first_open_of_app){
            // Starts the six-page first-run sequence; each page's OK button opens the next one.
            showFirstOpenTab();
        }

        //if is not premium and promotion active, show the intro message
        if (!mIsPremium) {
            if (!donotshowagainintromessage && promotionActive) {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.message);
                EditText f = dialog.findViewById(R.id.plaintext_text);
                ImageView img = dialog.findViewById(R.id.img);
                img.setVisibility(View.GONE);
                f.setText(getString(R.string.getfreeproaccount));
                Button ok = dialog.findViewById(R.id.button_messageok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox state is saved each time OK is pressed, so leaving it
                        // unchecked later makes the message appear again on the next start.
                        CheckBox c = dialog.findViewById(R.id.message_check);
                        if (c.isChecked()) {
                            donotshowagainintromessage = true;
                        } else {
                            donotshowagainintromessage = false;
                        }
                        editor = sharedPref.edit();
                        editor.putBoolean(getString(R.string.prefs_donotshowagain), donotshowagainintromessage);
                        editor.apply();
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        }
        Clayout = findViewById(R.id.constraintlayout);
        layout = findViewById(R.id.layouttotal);
        // Every start begins in calculating mode. The first ten samples only establish the current
        // direction and the first time estimate.
        calculatingMode = true;
        invertCurrent = false;
        // The three flags still hold their field default of false here, so the optional graphs
        // start hidden. Their stored values are read and applied again further down.
        if (!tempSpaceActive) {
            tempGraph.setVisibility(View.GONE);
        } else {
            tempGraph.setVisibility(View.VISIBLE);
        }
        if (!voltSpaceActive) {
            volGraph.setVisibility(View.GONE);
        } else {
            volGraph.setVisibility(View.VISIBLE);
        }
        if(!percGraphActived){
            percGraph.setVisibility(View.GONE);
        }
        else{
            percGraph.setVisibility(View.VISIBLE);
        }
        // Each graph gets its type and title before init. All five are then given the same window,
        // from 0 to the seconds value of the selected interval.
        tempGraph.setType(Graph_v2.TEMPERATURE);
        tempGraph.setTitle("Temp.");
        currentGraph.setType(Graph_v2.CURRENT);
        currentGraph.setTitle("Curr.");
        volGraph.setType(Graph_v2.VOLTAGE);
        volGraph.setTitle("Volt");
        cpuGraph.setType(Graph_v2.CPU);
        cpuGraph.setTitle("CPU");
        percGraph.setType(Graph_v2.PERC);
        percGraph.setTitle("Charge");
        tempGraph.init();
        volGraph.init();
        percGraph.init();
        currentGraph.init();
        cpuGraph.init();
        volGraph.setTimeWindow(0,timeIntervalsValues[current_timeinterval]);
        currentGraph.setTimeWindow(0,timeIntervalsValues[current_timeinterval]);
        cpuGraph.setTimeWindow(0,timeIntervalsValues[current_timeinterval]);
        percGraph.setTimeWindow(0,timeIntervalsValues[current_timeinterval]);
        tempGraph.setTimeWindow(0,timeIntervalsValues[current_timeinterval]);

        // Non-premium users reach onBuyPremium, first through a message dialog when
        // promotionActive is set. Premium users only see the already-owned snackbar.
        removeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsPremium) {
                    //remove ads
                    if (promotionActive) {
                        final Dialog dialog = new Dialog(ScrollingActivity.this);
                        dialog.setContentView(R.layout.message);
                        EditText editText = (EditText) dialog.findViewById(R.id.plaintext_text);
                        editText.setText(getString(R.string.getfreeproaccount));
                        dialog.findViewById(R.id.message_check).setVisibility(View.GONE);
                        ImageView imageView = (ImageView) dialog.findViewById(R.id.img);
                        imageView.setImageResource(R.drawable.cutted);
                        imageView.setVisibility(View.VISIBLE);
                        dialog.show();
                        Button ok = (Button) dialog.findViewById(R.id.button_messageok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mHelper != null) mHelper.flagEndAsync();
                                dialog.dismiss();
                                Log.d("debug", "removing ads");
                                onBuyPremium();
                            }
                        });
                    } else {

                        if (mHelper != null) mHelper.flagEndAsync();
                        Log.d("debug", "removing ads");
                        onBuyPremium();
                    }
                } else {
                    //already own premium
                    Snackbar.make(layout, getString(R.string.alreadyown), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        // One full turn in 2 s at constant speed about the view's center. The refresh loop sets
        // its repeat count later.
        rotater = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotater.setDuration(2000);
        rotater.setInterpolator(new LinearInterpolator());
        rotater.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationFinisched = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == rotater) animationFinisched = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Actual listening
        senddatabutton.setOnClickListener(this);
        licenseButton.setOnClickListener(this);
        icButton.setOnClickListener(this);
        nextMethodButton.setOnClickListener(this);
        startStopRecord.setOnClickListener(this);
        showRecord.setOnClickListener(this);
        // Long presses on these three buttons show help texts through onLongClick.
        startStopRecord.setOnLongClickListener(this);
        senddatabutton.setOnLongClickListener(this);
        nextMethodButton.setOnLongClickListener(this);
        // Classifies the charger from the highest current seen since the last reset. Below 1000
        // mA, below 2100, below 2600, and 2600 or more each select a different text; for example,
        // a 2300 mA peak selects quick2. Right after a reset maxCurrent is 0, which selects
        // quick0.
        findChargingMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ScrollingActivity.this);
                dialog.setContentView(R.layout.findchargingmode);
                TextView t1 = dialog.findViewById(R.id.findchargingText2);
                if (maxCurrent < 1000) {
                    t1.setText(getString(R.string.finded) + ": " + getString(R.string.quick0));

                } else if (maxCurrent < 2100) {
                    t1.setText(getString(R.string.finded) + ": " + getString(R.string.quick1));

                } else if (maxCurrent < 2600) {
                    t1.setText(getString(R.string.finded) + ": " + getString(R.string.quick2));

                } else if (maxCurrent >= 2600) {
                    t1.setText(getString(R.string.finded) + ": " + getString(R.string.quick3));
                }

                dialog.show();
            }
        });
        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is overridden so that closing the settings dialog, including by back or
                // by tapping outside, writes all current settings through saveAppDate.
                final Dialog dialog = new Dialog(ScrollingActivity.this) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        saveAppDate();
                    }
                };
                dialog.setContentView(R.layout.settings);
                final RadioButton widgetMethod_each60sec, widgetMethod_each_Current_change;
                final CheckBox noti, temps, showvoltspace, plotcpu, showtools;
                // Names listed in the order of the theme ids NORMAL_THEME to WHITE_THEME, so a
                // spinner position equals a theme id.
                String[] themesneo = new String[]{
                        getString(R.string.normal),
                        getString(R.string.dark),
                        getString(R.string.artic),
                        getString(R.string.programmer_theme_yello),
                        getString(R.string.white_theme)
                };
                final CheckBox disableALl = dialog.findViewById(R.id.check_disable_all);
                final Spinner DarkModeSpinner = dialog.findViewById(R.id.spinner);
                final Spinner timeIntervalSpinner = dialog.findViewById(R.id.timewindowSpinner);
                widgetMethod_each60sec = dialog.findViewById(R.id.radio_every_60);
                widgetMethod_each_Current_change = dialog.findViewById(R.id.radio_every_current_change);
                final RadioGroup widgetMethod = dialog.findViewById(R.id.radioGroup_widget_method);
                noti = dialog.findViewById(R.id.enableNotificationBox);
                temps = dialog.findViewById(R.id.check_plottemperatures);
                showvoltspace = dialog.findViewById(R.id.check_showvoltspace);
                plotcpu = dialog.findViewById(R.id.check_plotcpu);
                showtools = dialog.findViewById(R.id.check_showtools);
                final SeekBar h = dialog.findViewById(R.id.zoomBar);
                // The preference objects are reloaded from the application context each time the
                // dialog opens.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                editor = sharedPref.edit();

                CheckBox checkPLotPerc = dialog.findViewById(R.id.check_plotcharge);
                // Reapplies the stored current-reading method before the dialog shows.
                int mode = sharedPref.getInt(getString(R.string.mode_key), CurrentReaderFactory.AUTO);
                CurrentReaderFactory.setMode(mode);
                current_theme = sharedPref.getInt(getString(R.string._darkmodekey), DARK_THEME);
                noti.setChecked(sharedPref.getBoolean(getString(R.string.notifications_box_key), true));
                checkPLotPerc.setChecked(sharedPref.getBoolean(getString(R.string.plotperckey), false));
                showtools.setChecked(sharedPref.getBoolean(getString(R.string.show_tools_key), false));
                disableALl.setChecked(sharedPref.getBoolean(getString(R.string.disableallkey),false));
                h.setProgress(sharedPref.getInt(getString(R.string.zoom_key), graphheigthDP));
                widgetMethod_each60sec.setChecked(sharedPref.getBoolean(getString(R.string.widget_update_time_int_or_current_change),true));
                widgetMethod_each_Current_change.setChecked(!sharedPref.getBoolean(getString(R.string.widget_update_time_int_or_current_change),true));
                // Range 0 to 250, so the graph height can be set from 20 to 270 dp.
                h.setMax(250);

                // Progress is the height minus the 20 dp offset that onStopTrackingTouch adds
                // back, so the bar shows the current height; for example, 200 dp shows as 180.
                h.setProgress(graphheigthDP - 20);
                // PRO-only checkboxes are disabled, labeled and unchecked for non-premium users.
                // Their stored values are restored further down only for premium users.
                if (!mIsPremium) {
                    temps.setEnabled(false);
                    temps.setText(temps.getText() + " [PRO]");
                    temps.setChecked(false);
                    showvoltspace.setEnabled(false);
                    showvoltspace.setText(showvoltspace.getText() + " [PRO]");
                    showvoltspace.setChecked(false);
                    plotcpu.setEnabled(false);
                    plotcpu.setText(plotcpu.getText() + " [PRO]");
                    plotcpu.setChecked(false);
                } else {
                    temps.setEnabled(true);
                    showvoltspace.setEnabled(true);
                    plotcpu.setEnabled(true);
                }
                // Choosing updates on every current change asks for confirmation. Cancel re-checks
                // the fixed-interval option; Ok applies the choice both here and in
                // BackGroundServiceWorker. Choosing the fixed interval takes effect at once.
                widgetMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if(i==widgetMethod_each60sec.getId()){
                            updateWithTimeInterval=true;
                            BackGroundServiceWorker.updateWithTimeInterval=true;
                        }else if(i==widgetMethod_each_Current_change.getId()){
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ScrollingActivity.this);
                            builder.setMessage(ScrollingActivity.this.getString(R.string.warning_current_change))
                                    .setCancelable(true)
                                    .setNegativeButton(ScrollingActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog3, final int id) {
                                            updateWithTimeInterval=true;
                                            BackGroundServiceWorker.updateWithTimeInterval=true;
                                            widgetMethod_each60sec.setChecked(true);
                                            dialog3.cancel();
                                        }
                                    })
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog3, final int id) {
                                            BackGroundServiceWorker.updateWithTimeInterval=false;
                                            updateWithTimeInterval=false;
                                            dialog3.cancel();
                                        }
                                    }).show();
                        }
                    }
                });
                // Checking disable-all asks for confirmation, and Cancel unchecks the box again;
                // unchecking takes effect at once. The value is persisted when the dialog is
                // dismissed.
                disableALl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (disableALl.isChecked()) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ScrollingActivity.this);
                            builder.setMessage(ScrollingActivity.this.getString(R.string.warning_disable_all_not))
                                    .setCancelable(true)
                                    .setNegativeButton(ScrollingActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog3, final int id) {
                                            disableallnot = false;
                                            disableALl.setChecked(false);
                                            dialog3.cancel();
                                        }
                                    })
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog3, final int id) {
                                            disableallnot = true;
                                            dialog3.cancel();
                                        }
                                    }).show();
                        } else {
                            disableallnot = false;
                        }
                    }
                });
                // Each graph checkbox changes numberofgraphs only when its flag actually flips, so
                // repeated clicks in the same state cannot count twice. It then shows or hides the
                // matching graph.
                temps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (temps.isChecked()) {
                            if (!tempSpaceActive) {
                                numberofgraphs++;
                            }
                            tempSpaceActive = true;
                            tempGraph.setVisibility(View.VISIBLE);
                        } else {
                            if (tempSpaceActive) {
                                numberofgraphs--;
                            }
                            tempSpaceActive = false;
                            tempGraph.setVisibility(View.GONE);
                        }
                    }
                });
                // The charge graph is open to every user; unlike the temperature, voltage and CPU
                // boxes, it is never disabled for non-premium users.
                checkPLotPerc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkPLotPerc.isChecked()) {
                            if (!percGraphActived) {
                                numberofgraphs++;
                            }
                            percGraphActived = true;
                            percGraph.setVisibility(View.VISIBLE);
                        } else {
                            if (percGraphActived) {
                                numberofgraphs--;
                            }
                            percGraphActived = false;
                            percGraph.setVisibility(View.GONE);
                        }
                    }
                });
                plotcpu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (plotcpu.isChecked()) {
                            if (!cpuGraphActived) {
                                numberofgraphs++;
                            }
                            cpuGraphActived = true;
                            cpuGraph.setVisibility(View.VISIBLE);
                        } else {
                            if (cpuGraphActived) {
                                numberofgraphs--;
                            }
                            cpuGraphActived = false;
                            cpuGraph.setVisibility(View.GONE);
                        }
                    }
                });
                showvoltspace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showvoltspace.isChecked()) {
                            if (!voltSpaceActive) {
                                numberofgraphs++;
                            }
                            voltSpaceActive = true;
                            volGraph.setVisibility(View.VISIBLE);
                        } else {
                            if (voltSpaceActive) {
                                numberofgraphs--;
                            }
                            voltSpaceActive = false;
                            volGraph.setVisibility(View.GONE);
                        }
                    }
                });
                // Checking the tools box shows a notice and unchecks it again, so only turning
                // tools off has an effect here.
                showtools.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (showtools.isChecked()) {
                            showHelpMessage(getString(R.string.tools_not_ready));
                            showtools.setChecked(false);
                        } else {
                            showTools=false;
                            infos.setVisibility(View.GONE);
                        }
                    }
                });
                noti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (noti.isChecked()) {
                            showNotification = true;

                        } else {
                            showNotification = false;
                        }
                    }
                });
                // The height is applied only when the user releases the bar, using the last
                // progress reported. For example, progress 130 gives 150 dp, which is converted to
                // pixels and set on all five graphs.
                h.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int prg;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        prg = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        zoom = prg;
                        graphheigthDP = prg + 20;
                        graphheigth = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                graphheigthDP,
                                getResources().getDisplayMetrics()
                        );
                        volGraph.setHeight(graphheigth);
                        cpuGraph.setHeight(graphheigth);
                        percGraph.setHeight(graphheigth);
                        currentGraph.setHeight(graphheigth);
                        tempGraph.setHeight(graphheigth);

                        // Invalidates the graph container so it redraws at the new height.
                        GClayReal.invalidate();

                    }
                });
                // Stored graph choices are shown only to premium users; everyone else sees them
                // unchecked.
                if (mIsPremium) {
                    showvoltspace.setChecked(sharedPref.getBoolean(getString(R.string.plot_voltage_key), false));
                    temps.setChecked(sharedPref.getBoolean(getString(R.string.plot_temperature_key), false));
                    plotcpu.setChecked(sharedPref.getBoolean(getString(R.string.plot_cpu_key),false));
                } else {
                    showvoltspace.setChecked(false);
                    temps.setChecked(false);
                    plotcpu.setChecked(false);
                }

                editor.apply();
                // Themes from index 2 on get a PRO suffix. Selecting one without premium shows a
                // snackbar and moves the spinner back to DARK_THEME.
                if (!mIsPremium) {
                    for (int q = 2; q < themesneo.length; q++) {
                        themesneo[q] = themesneo[q] + " [PRO]";
                    }
                }
                ArrayAdapter<String> themes = new ArrayAdapter(ScrollingActivity.this, android.R.layout.simple_spinner_item, themesneo);
                themes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                DarkModeSpinner.setAdapter(themes);
                DarkModeSpinner.setSelection(current_theme);
                DarkModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        current_theme = position;
                        if (!mIsPremium) {

                            if (position > 1) {
                                Snackbar.make(layout, getString(R.string.onlyprothemes), Snackbar.LENGTH_SHORT).show();
                                current_theme = DARK_THEME;
                                parent.setSelection(DARK_THEME);

                            } else {
                                setAppStyle(current_theme);

                            }
                        } else {
                            setAppStyle(current_theme);

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Choosing an interval re-windows all five graphs at once. The index is saved when
                // the dialog is dismissed.
                timeIntervalSpinner.setAdapter(new ArrayAdapter<String>(ScrollingActivity.this,android.R.layout.simple_spinner_item,timeIntervals));
                timeIntervalSpinner.setSelection(current_timeinterval);
                timeIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        current_timeinterval=i;
                        volGraph.setTimeWindow(0,timeIntervalsValues[i]);
                        currentGraph.setTimeWindow(0,timeIntervalsValues[i]);
                        cpuGraph.setTimeWindow(0,timeIntervalsValues[i]);
                        percGraph.setTimeWindow(0,timeIntervalsValues[i]);
                        tempGraph.setTimeWindow(0,timeIntervalsValues[i]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                dialog.show();
            }
        });

        // Starts both billing paths before the rest of the setup; their results arrive later in
        // callbacks.
        loadBillingInfos();

        // Second read of the stored settings, this time applied to the graph flags, the theme and
        // the graph height. The keys are the same ones saveAppDate writes.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        int mode = sharedPref.getInt(getString(R.string.mode_key), CurrentReaderFactory.AUTO);
        CurrentReaderFactory.setMode(mode);
        current_theme = sharedPref.getInt(getString(R.string._darkmodekey), DARK_THEME);
        zoom = sharedPref.getInt(getString(R.string.zoom_key), graphheigthDP);
        showNotification = sharedPref.getBoolean(getString(R.string.notifications_box_key), true);
        percGraphActived=sharedPref.getBoolean(getString(R.string.plotperckey),false);
        showTools=sharedPref.getBoolean(getString(R.string.show_tools_key),false);

        if (mIsPremium) {
            voltSpaceActive = sharedPref.getBoolean(getString(R.string.plot_voltage_key), false);
            tempSpaceActive = sharedPref.getBoolean(getString(R.string.plot_temperature_key), false);
            cpuGraphActived = sharedPref.getBoolean(getString(R.string.plot_cpu_key),false);
        } else {
            voltSpaceActive = false;
            tempSpaceActive = false;
            cpuGraphActived = false;
        }
        // Applies each stored flag to its graph's visibility; numberofgraphs is left at its
        // starting value of 1 by this block.
        if (tempSpaceActive) {
            if (!tempSpaceActive) {
                numberofgraphs++;
            }
            tempSpaceActive = true;
            tempGraph.setVisibility(View.VISIBLE);
        } else {
            if (tempSpaceActive) {
                numberofgraphs--;
            }
            tempSpaceActive = false;
            tempGraph.setVisibility(View.GONE);
        }
        if (percGraphActived) {
            if (!percGraphActived) {
                numberofgraphs++;
            }
            percGraphActived = true;
            percGraph.setVisibility(View.VISIBLE);
        } else {
            if (percGraphActived) {
                numberofgraphs--;
            }
            percGraphActived = false;
            percGraph.setVisibility(View.GONE);
        }
        if (cpuGraphActived) {
            if (!cpuGraphActived) {
                numberofgraphs++;
            }
            cpuGraphActived= true;
            cpuGraph.setVisibility(View.VISIBLE);
        } else {
            if (cpuGraphActived) {
                numberofgraphs--;
            }
            cpuGraphActived= false;
            cpuGraph.setVisibility(View.GONE);
        }


        if (voltSpaceActive) {
            if (!voltSpaceActive) {
                numberofgraphs++;
            }
            voltSpaceActive = true;
            volGraph.setVisibility(View.VISIBLE);
        } else {
            if (voltSpaceActive) {
                numberofgraphs--;
            }
            voltSpaceActive = false;
            volGraph.setVisibility(View.GONE);
        }
        // Tools stay off unless both the stored choice and Constants.toolsImplemented allow them.
        if(showTools && Constants.toolsImplemented){
            showTools=true;
            infos.setVisibility(View.VISIBLE);
        }else{
            showTools=false;
            infos.setVisibility(View.GONE);
        }


        editor.apply();
        // Height from the stored zoom; the default zoom of 180 gives 200 dp.
        graphheigthDP = zoom + 20;
        graphheigth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                graphheigthDP,
                getResources().getDisplayMetrics()
        );
        volGraph.setHeight(graphheigth);
        cpuGraph.setHeight(graphheigth);
        currentGraph.setHeight(graphheigth);
        tempGraph.setHeight(graphheigth);
        percGraph.setHeight(graphheigth);

        modeLabel.setText(getResources().getString(R.string.mode) + ": " + CurrentReaderFactory.getMode().toString());

        // Registers five indicators with the info row. The refresh loop later passes each sample's
        // tools to setInfos and catches GraphInfos.NotSameAsInfosSizeException.
        infos.init(context);
        GraphInfo wifiInfo = new GraphInfo("WIFI", true);
        GraphInfo displayInfo = new GraphInfo("DISPLAY", true);
        GraphInfo gpsInfo = new GraphInfo("GPS", true);
        GraphInfo bluetoothInfo = new GraphInfo("BLUETOOTH", true);
        GraphInfo dataInfo = new GraphInfo("DATA", true);
        infos.addInfo(wifiInfo);
        infos.addInfo(displayInfo);
        infos.addInfo(gpsInfo);
        infos.addInfo(bluetoothInfo);
        infos.addInfo(dataInfo);
        // The theme is applied only after all graphs and the info row are initialized, since
        // setAppStyle recolors each of them.
        setAppStyle(current_theme);


        // Starts the sampling service only when it is not already running; the refresh loop reads
        // its static state either way.
        if (!isMyServiceRunning(BackGroundServiceWorker.class)) {
            Log.d("dbg", "service wasn't running");
            startService(new Intent(this, BackGroundServiceWorker.class));
        } else {
            Log.d("dbg", "service was running");
        }
        // On Android M and later, the calling thread checks every 100 ms until write-storage
        // permission is granted, so onCreate does not return before that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestReadWritePermissions();
            while (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Every 500 ms, once BackGroundServiceWorker has counted a sample, this reads the latest
        // sample and battery intent and updates the labels. It also keeps the average and
        // extremes, runs the ten-sample direction check and time estimate, enforces the free
        // recording limit and advances the graphs.
        refresh = new Runnable() {
            @Override
            public void run() {
                // Nothing is read until the service has counted at least one sample; until then
                // the loop only reschedules itself.
                if (BackGroundServiceWorker.counter > 0) {
                    appalreadystarted = true;
                    double cpuUsagePercent = 0;
                    if (BackGroundServiceWorker.canreadcpuusage) {
                        // Dividing by 10 gives the percent shown; for example, 345 becomes 34.5%.
                        cpuUsagePercent = BackGroundServiceWorker.getLastData().cpu / 10d;
                        cpuusage=cpuUsagePercent;
                        cpuusagelabel.setText(cpuUsagePercent + "%");
                    } else {
                        cpuusagelabel.setText(getString(R.string.cantreadcpu));
                    }
                    // milliVolts divided by 1000 gives volts; the current is used in mA as stored.
                    Double volt = BackGroundServiceWorker.getLastData().milliVolts / 1000d;
                    Double ampere = (double) BackGroundServiceWorker.getLastData().current;
                    // Every sample, calculating or not, feeds the ten-sample short mean.
                    shortMean += ampere;
                    shortMeanCounter++;
                    String powString = "";
                    if (!calculatingMode) {
                        // Energy step: current divided by 1000 times volts gives watts, which is
                        // multiplied by the milliseconds since the last sample and divided by
                        // 3600. For example, 500 mA at 4 V is 2 W, and 500 ms later power grows by
                        // 2 × 500 / 3600 ≈ 0.28. The first sample only stores the timestamp.
                        double timeInterval = System.currentTimeMillis() - lastTimeMeasurement;
                        double thisPowerPromill = ampere / 1000d * volt;
                        if (lastTimeMeasurement != 0) {
                            power += thisPowerPromill * (timeInterval / 3600d);

                        }
                        lastTimeMeasurement = System.currentTimeMillis();
                        NumberFormat formatter = new DecimalFormat("#0.00");
                        // Values of 1000 or more are divided by 1000 and get the W suffix; for
                        // example, 1534.2 shows as 1.53 W.
                        if (power < 1000) {
                            powString = formatter.format(power) + " mW";
                        } else if (power >= 1000) {
                            powString = formatter.format(power / 1000d) + " W";
                        }
                        power_indicator.setText(powString);

                    }
                    // The stored temperature is divided by 100; for example, 3150 shows as 31.5 C.
                    Double temp = BackGroundServiceWorker.getLastData().temp / 100d;
                    // Health, plug type and status come from the service's last battery intent. A
                    // missing health extra reads as -1 and falls to the default branch, shown as
                    // unknown.
                    int state = BackGroundServiceWorker.batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                    String statusBatteryHealt = "";
                    switch (state) {
                        case BatteryManager.BATTERY_HEALTH_COLD:
                            statusBatteryHealt = getResources().getString(R.string.cold);
                            break;
                        case BatteryManager.BATTERY_HEALTH_DEAD:
                            statusBatteryHealt = getResources().getString(R.string.dead);
                            break;
                        case BatteryManager.BATTERY_HEALTH_GOOD:
                            statusBatteryHealt = getResources().getString(R.string.good);
                            break;
                        case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                            statusBatteryHealt = getResources().getString(R.string.overheat);
                            break;
                        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                            statusBatteryHealt = getResources().getString(R.string.over_voltage);
                            break;
                        case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                            statusBatteryHealt = getResources().getString(R.string.unknown);
                            break;
                        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                            statusBatteryHealt = getResources().getString(R.string.unspec_failure);
                            break;
                        default:
                            statusBatteryHealt = getResources().getString(R.string.unknown);
                            break;
                    }

                    // Only samples taken after calculating mode ends enter the running average.
                    if (!calculatingMode) {
                        mediumCurrent += ampere;
                        counter++;
                    }

                    String batteryCharge_;
                    if (!calculatingMode) {
                        // Indicator states from the sample reach the info row only while tools are
                        // on; a size mismatch is caught and printed.
                        if (showTools) {
                            try {
                                infos.setInfos(BackGroundServiceWorker.getLastData().tools);
                            } catch (GraphInfos.NotSameAsInfosSizeException e) {
                                e.printStackTrace();
                            }

                        }
                        // Non-negative current is shown in blue and can raise maxCurrent; negative
                        // current is shown in red and can lower minCurrent.
                        if (ampere >= 0) {
                            currentBatteryLabel.setTextColor(Color.BLUE);
                            if (ampere > maxCurrent) {
                                maxCurrent = ampere.intValue();
                            }
                        } else {
                            currentBatteryLabel.setTextColor(Color.RED);
                            if (ampere < minCurrent) {
                                minCurrent = ampere.intValue();
                            }
                        }
                    } else {
                        // While calculating, the current label is red and shows the calculating
                        // text instead of a value.
                        currentBatteryLabel.setTextColor(Color.RED);
                    }
                    // The average is sum over counter, truncated to int; for example, 1500 over 4
                    // samples shows '375 mA (4)'. A zero counter shows 0 and avoids dividing by
                    // zero.
                    if (counter == 0) {
                        mediumCurrentLabel.setText(0 + " mA (" + counter + ")");
                    } else {
                        mediumCurrentLabel.setText((int) (mediumCurrent / counter) + " mA (" + counter + ")");
                    }
                    // A missing extra (-1) or any unlisted plug type is shown as not plugged.
                    int plugged = BackGroundServiceWorker.batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    switch (plugged) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            batteryCharge_ = getResources().getString(R.string.ac);
                            break;
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            batteryCharge_ = getResources().getString(R.string.wireless);
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            batteryCharge_ = getResources().getString(R.string.usb);
                            break;
                        default:
                            batteryCharge_ = getResources().getString(R.string.notplugged);
                            break;
                    }
                    // Any status outside the five known states is shown as '???'.
                    int status = BackGroundServiceWorker.batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    String statusBattery;
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            statusBattery = getResources().getString(R.string.charging);
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            statusBattery = getResources().getString(R.string.discharging);
                            break;

                        case BatteryManager.BATTERY_STATUS_FULL:
                            statusBattery = getResources().getString(R.string.full);
                            break;

                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            statusBattery = getResources().getString(R.string.notcharging);
                            break;


                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            statusBattery = getResources().getString(R.string.unknown);
                            break;
                        default:
                            statusBattery = "???";
                            break;
                    }
                    // Turns the stored charge level into a fraction for the capacity formulas; for
                    // example, 75 becomes 0.75.
                    batteryPct = BackGroundServiceWorker.getLastData().batteryPct / 100d;
                    // On every tenth sample, the sum becomes the mean of the last ten readings.
                    if (shortMeanCounter == 10) {
                        shortMean = shortMean / 10d;
                        // During calculating mode, a mean that contradicts the reported status by
                        // more than 100 mA tells the service to invert the sign of its current.
                        // This covers charging with a mean below -100 and discharging with a mean
                        // above 100.
                        if (calculatingMode) {
                            if (status == BatteryManager.BATTERY_STATUS_CHARGING && shortMean < -100) {
                                BackGroundServiceWorker.invertCurrent = true;
                            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING && shortMean > 100) {
                                BackGroundServiceWorker.invertCurrent = true;
                            }
                        }

                        String s;

                        // Charging estimate: capacity × (1 − fraction) is the charge still to add;
                        // dividing by the mean current gives hours, and × 3600 gives seconds. For
                        // example, capacity 3000 at 0.6 leaves 1200, which at 1200 mA is 3600 s.
                        if (shortMean > 10) {
                            Double doub = getBatteryCapacity() * (1 - batteryPct);
                            Double t = (doub / shortMean) * 3600d;
                            Integer time = t.intValue();
                            Integer maH = doub.intValue();
                            Integer ma = (int) shortMean;
                            s = Utils.timeToString(t.intValue());
                            timeToChargeLabel.setText(s + " (" + maH.toString() + "mAh at: " + ma.toString() + " mA).");
                            timeRemaining = time.toString() + " min";
                            chargedischargeLabel.setText(getResources().getString(R.string.chargetime) + " :");
                        } else if (shortMean < -10) {
                            // Discharging uses the charge that is left. The negative mean makes t
                            // negative, so its absolute value is shown; for example, 3000 × 0.5 =
                            // 1500 at -750 mA gives 7200 s.
                            Double doub = getBatteryCapacity() * batteryPct;
                            Double t = (doub / shortMean) * 3600d;
                            Integer time = Math.abs(t.intValue());
                            Integer maH = doub.intValue();
                            Integer ma = (int) shortMean;
                            s = Utils.timeToString(Math.abs(t.intValue()));
                            timeToChargeLabel.setText(s + " (" + maH.toString() + "mAh at: " + ma.toString() + " mA).");
                            timeRemaining = s;
                            chargedischargeLabel.setText(getResources().getString(R.string.dischargetime) + " :");
                        } else if (shortMean >= -10 && shortMean <= 10 && calculatingMode) {
                            // A mean within ±10 mA gives no estimate, and during calculating mode
                            // the user is asked to try another method.
                            timeRemaining = "???";
                            Snackbar.make(layout, getResources().getString(R.string.try_next_method_please), Snackbar.LENGTH_LONG).show();
                        } else {
                            timeRemaining = "???";
                            timeToChargeLabel.setText(getResources().getString(R.string.infinite));
                        }
                        // After the first ten samples, calculating mode ends and both short-mean
                        // values restart for the next ten.
                        calculatingMode = false;
                        shortMeanCounter = 0;
                        shortMean = 0;
                    }
                    // Halfway through a calculation (five samples), the repeat count drops to 0 so
                    // the spin ends after its current turn. icshouldstop keeps it from restarting.
                    if (shortMeanCounter == 5) {
                        if (calculatingMode) {
                            rotater.setRepeatCount(0);
                            animationInfiniteStarted = false;
                            icshouldstop = true;
                        }
                    }
                    // Both branches fill the same labels. While calculating, the current and the
                    // extremes show the calculating text, and the RAM line is not refreshed.
                    if (calculatingMode) {
                        voltageBatteryLabel.setText(volt.toString() + " V");
                        currentBatteryLabel.setText(getResources().getString(R.string.calculating));
                        batteryCapacityLabel.setText(getBatteryCapacity().toString() + " mA");
                        batteryTemperatureLabel.setText(temp.toString() + " C");
                        maxCurrentLabel.setText(getResources().getString(R.string.calculating));
                        minCurrentLabel.setText(getResources().getString(R.string.calculating));
                        healthLabel.setText(statusBatteryHealt);
                        chargeStatusLabel.setText(batteryCharge_);
                        statusLabel.setText(statusBattery);
                        modeLabel.setText(getResources().getString(R.string.mode) + ": " + CurrentReaderFactory.realMode.toString());

                        // Starts the endless spin once per calculation.
                        if ((!animationInfiniteStarted) && (!icshouldstop)) {
                            rotater.setRepeatCount(Animation.INFINITE);
                            rotater.startNow();
                            icButton.startAnimation(rotater);
                            animationInfiniteStarted = true;
                        }
                        disconnectwhilecalculatinglabel.setVisibility(View.VISIBLE);
                    } else {
                        voltageBatteryLabel.setText(volt.toString() + " V");
                        currentBatteryLabel.setText(ampere.toString() + " mA");
                        batteryCapacityLabel.setText(getBatteryCapacity().toString() + " mA");
                        batteryTemperatureLabel.setText(temp.toString() + " C");
                        maxCurrentLabel.setText(maxCurrent.toString() + " mA");
                        minCurrentLabel.setText(minCurrent.toString() + " mA");
                        healthLabel.setText(statusBatteryHealt);
                        chargeStatusLabel.setText(batteryCharge_);
                        statusLabel.setText(statusBattery);
                        modeLabel.setText(getResources().getString(R.string.mode) + ": " + CurrentReaderFactory.realMode.toString());
                        disconnectwhilecalculatinglabel.setVisibility(View.INVISIBLE);
                        // RAM line: the used percentage, then used and total memory converted from
                        // MiB to GB by dividing by 1024. For example, total 4096 with 1024
                        // available shows '75.0 % (3.0/4.0 GB)'.
                        MemoryInfo mInfo = getMemoryUsage();
                        NumberFormat formatter = new DecimalFormat("#0.0");
                        ramLabel.setText(formatter.format(mInfo.getPercMemory()) + " % (" + formatter.format((mInfo.getTotalMemory() - mInfo.getAvailableMemory()) / 1024) + "/" + formatter.format(mInfo.getTotalMemory() / 1024) + " GB)");
                    }
                    // While recording, the button shows the time elapsed since startRecDate in
                    // whole seconds.
                    if(recStarted){
                        Date d=Calendar.getInstance().getTime();
                        long diff1 = d.getTime() - startRecDate.getTime();
                        String t=Utils.timeToString((int)(diff1/1000));
                        startStopRecord.setText(getString(R.string.stop_record)+" ("+t+" )");
                        // non-premium recordings are stopped after one minute
                        if(diff1>=(1000*60) && !mIsPremium){
                            // This dialog ignores back presses and swallows touches, so only its
                            // OK button closes it. Calling onClick with the record button then
                            // stops and saves the recording, because recStarted is true.
                            final Dialog d_=new Dialog(activity){
                                public void onBackPressed() {
                                    // Do Nothing!
                                }

                                @Override
                                public boolean onTouchEvent(MotionEvent event) {
                                    return true;
                                }
                            };
                            d_.setContentView(R.layout.message);
                            d_.findViewById(R.id.img).setVisibility(View.GONE);
                            d_.findViewById(R.id.message_check).setVisibility(View.GONE);
                            TextView editText=d_.findViewById(R.id.plaintext_text);
                            editText.setText(getString(R.string.not_pro_rec));
                            d_.findViewById(R.id.button_messageok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    d_.dismiss();
                                }
                            });
                            d_.show();
                            onClick(startStopRecord);
                        }

                    }
                    // nextInt(256) gives 0 to 255 for each channel, with alpha fixed at 255.
                    if (discoMode) {
                        Random r = new Random();

                        int blacka = 255;
                        int r1 = r.nextInt((255 - 0) + 1);
                        int g1 = r.nextInt((255 - 0) + 1);
                        int b1 = r.nextInt((255 - 0) + 1);
                        int color = Color.argb(blacka, r1, g1, b1);
                        currentGraph.setBackgroundColor(color);
                        tempGraph.setBackgroundColor(color);
                        volGraph.setBackgroundColor(color);
                        cpuGraph.setBackgroundColor(color);
                        percGraph.setBackgroundColor(color);
                        if (!animationInfiniteStarted) {
                            rotater.setRepeatCount(Animation.INFINITE);
                            rotater.startNow();
                            icButton.startAnimation(rotater);
                            animationInfiniteStarted = true;
                        }
                        icshouldstop = false;
                    } else {

                        // Outside disco mode and after calculating, the repeat count is zeroed so
                        // any spin ends after its current turn.
                        if (!calculatingMode) {
                            rotater.setRepeatCount(0);
                            animationInfiniteStarted = false;
                        }
                    }
                    // Picks up the send-data thread's finish flag and re-enables the button here
                    // on the main thread.
                    if (sendDataFinished) {
                        sendDataFinished = false;
                        senddatabutton.setText(R.string.sendingbutt);
                        senddatabutton.setEnabled(true);
                    }
                    // Shifting and point preparation run on a new thread each tick, and only
                    // invalidation goes back to the UI thread. The thread starts only after
                    // calculating mode, so the graphs do not advance during the first ten samples.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {

                            currentGraph.shift(1);
                            tempGraph.shift(1);
                            volGraph.shift(1);
                            cpuGraph.shift(1);
                            percGraph.shift(1);
                            currentGraph.prepare_points();
                            tempGraph.prepare_points();
                            volGraph.prepare_points();
                            cpuGraph.prepare_points();
                            percGraph.prepare_points();
                            ScrollingActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    currentGraph.invalidate();
                                    tempGraph.invalidate();
                                    volGraph.invalidate();
                                    cpuGraph.invalidate();
                                    percGraph.invalidate();

                                }
                            });
                        }
                    };
                    Thread graphThread = new Thread(r);
                    if (!calculatingMode) {
                        graphThread.start();
                    }
                }

                // Rescheduled on every run, which gives a 500 ms cycle whether or not a sample was
                // available.
                handler.postDelayed(refresh, 500);
            }
        };
        // appalreadystarted is static and set by the first processed sample, so an activity
        // created again in the same process does not post its own loop.
        if (!appalreadystarted) {
            handler.post(refresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings menu item is consumed without any further action.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Reads the nominal battery capacity from the hidden PowerProfile class
    public Double getBatteryCapacity() {
        // The result is cached in static fields after the first call, including a 0 left by a
        // failed reflection, so later calls never read PowerProfile again.
        if (batterycapacityreaded) {
            return batterycapacity;
        }
        Object mPowerProfile = null;
        double batteryCapacity = 0;

        try {
            // PowerProfile is built with this activity as its Context, and the 'battery.capacity'
            // value is then read through getAveragePower. If construction fails, the second invoke
            // gets a null target, throws, and 0 remains.
            mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        batterycapacity = batteryCapacity;

        batterycapacityreaded = true;
        return batteryCapacity;
    }

    /**
     * Picks the action by comparing v with each registered button; a view that matches none does
     * nothing.
     */
    @Override
    public void onClick(final View v) {
        // Moves CurrentReaderFactory to its next current-reading method; the mode label follows on
        // the next refresh.
        if (v == nextMethodButton) {
            showed = false;
            CurrentReaderFactory.nextMethod();
        } else if (v == icButton) {
            // Full reset: clears the graphs, the info row and the service's data and maximum, and
            // zeroes every counter, extreme and the energy total. It also returns to calculating
            // mode, so the next ten samples redo the direction check.
            currentGraph.reset();
            cpuGraph.reset();
            percGraph.reset();
            tempGraph.reset();
            volGraph.reset();
            infos.reset();
            BackGroundServiceWorker.resetMaximum();
            BackGroundServiceWorker.reset();
            counter = 0;
            mediumCurrent = 0.0;
            maxCurrent = 0;
            minCurrent = 0;
            calculatingMode = true;
            invertCurrent = false;
            shortMean = 0;
            shortMeanCounter = 0;
            icshouldstop = false;
            power = 0;
            offsetSetted=false;

        } else if (v == licenseButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.license));
            builder.setMessage(getResources().getString(R.string.license_content));
            builder.setPositiveButton(" Ok ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (v == showRecord) {

            // The list opens only when the record folder exists; otherwise the click does nothing.
            File jsonsave = new File(Environment.getExternalStorageDirectory() + "/RalroNixData");
            if (jsonsave.exists()) {
                File[] files = jsonsave.listFiles();
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.list);
                ListView l = dialog.findViewById(R.id.listview_records);
                Button b = dialog.findViewById(R.id.cancelrecordbutton);
                ArrayList<String> names = new ArrayList<>();
                // Each .json file adds exactly one line, ending with its size. Names of the form
                // Record_yyyyMMdd_HHmmss become 'Rec of dd/MM/yyyy HH:mm:ss'; names with no
                // underscore, another prefix or an unparsable date show as the bare name.
                for (File f : files) {
                    try {
                        Wpath file_path = new Wpath(f);
                        if (file_path.getExtensionNoPoint().equals("json")) {
                            String size=Utils.sizeToString(f.length());
                            Log.d(TAG,"file found: "+f);

                            SimpleDateFormat sdff = new SimpleDateFormat("yyyyMMdd_HHmmss");

                            String[] um=file_path.getNameNoExtension().split("_");
                            String tipo=um[0];

                            if(um[0]!=null){
                                if(tipo.equals(file_path.getNameNoExtension())){
                                    names.add(file_path.getNameNoExtension()+" ("+size+")");
                                }else{

                                    if(tipo.equals("Record")){
                                        try {
                                            String daty=um[1];
                                            String timeinterval=um[2];
                                            Date date = sdff.parse(daty+"_"+timeinterval);
                                            DateFormat formatter ;
                                            formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                            names.add("Rec of " + formatter.format(date) + " ("+size+")");
                                        } catch (ParseException e) {
                                            names.add(file_path.getNameNoExtension()+" ("+size+")");
                                        }
                                    }else{
                                        names.add(file_path.getNameNoExtension()+" ("+size+")");
                                    }
                                }
                            }else{
                                names.add(file_path.getNameNoExtension()+" ("+size+")");
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
                l.setAdapter(arrayAdapter);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                            // Rebuilds the json-only list with the same filter, so the clicked
                            // position maps to the same file as long as the folder listing keeps
                            // its order.
                            File[] files=jsonsave.listFiles();
                            final ArrayList<File> files_just_json=new ArrayList<>();
                            for(File f :files){
                        try {
                            Wpath file_path = new Wpath(f);
                            if (file_path.getExtensionNoPoint().equals("json")) {
                                files_just_json.add(f);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // Guards against a position beyond the rebuilt list, for example when
                        // files were removed while the dialog was open.
                        if(position<files_just_json.size()&&position>=0){
                            File jsonRecorded=files_just_json.get(position);
                            Log.d(TAG,"showing record: "+jsonRecorded.getName());
                            try {
                                showRecord(jsonRecorded);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                });
                dialog.show();
            }
        } else if (v == startStopRecord) {
            // Start: the service begins collecting, and startRecDate marks the start for the
            // elapsed-time display and the one-minute free limit.
            if (!recStarted) {
                recStarted = true;
                startStopRecord.setText(getString(R.string.stop_record));
                BackGroundServiceWorker.startRecord();
              startRecDate=Calendar.getInstance().getTime();
            } else {
                // Stopping also waits for storage permission, checking every 100 ms, before
                // anything is written.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestReadWritePermissions();
                    while (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                startStopRecord.setText(getString(R.string.start_record));
                recStarted = false;
                final ProgressDialog progress_readfile = new ProgressDialog(this);
                progress_readfile.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress_readfile.setMessage(getString(R.string.encoding_file));
                progress_readfile.setIndeterminate(true);
                progress_readfile.setCanceledOnTouchOutside(false);
                progress_readfile.show();
                // Target path is RalroNixData/Record_yyyyMMdd_HHmmss.json on external storage, the
                // naming that the record list parses back into a date.
                final File jsonsave = new File(Environment.getExternalStorageDirectory() + "/RalroNixData");
                Date currentTime = Calendar.getInstance().getTime();
                DateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                final String dateString = "Record"+ "_"+ sdf.format(currentTime);
                final File jsonsavefile = new File(jsonsave + "/" + dateString + ".json");
                // The slow work runs on a daemon thread. stopRecord hands back the samples, which
                // are turned into JSON text ('err' if conversion throws) and then written.
                // Progress messages and the result dialog are posted to the UI thread.
                Thread t=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<AmpereData> datainput = BackGroundServiceWorker.stopRecord();
                        String jsonOuput = "err";
                        try {
                            jsonOuput = Utils.ampereDataArrayToJSON(datainput, context).toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress_readfile.setMessage(getString(R.string.saving_data));
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The folder and a spec text file are created on first use; the spec is
                        // written only when its file did not exist yet.
                        if (!jsonsave.exists()) {
                            jsonsave.mkdir();

                        }
                        File dirSpecFile = new File(jsonsave + "/amperemeterspec.txt");
                        if (!dirSpecFile.exists()) {
                            try {
                                dirSpecFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            BufferedWriter bw = null;
                            try {
                                bw = new BufferedWriter(new FileWriter(dirSpecFile.getAbsolutePath()));
                                bw.write(getString(R.string.json_spec));
                            } catch (IOException e) {
                                // write errors are ignored
                            } finally {
                                if (bw != null) {
                                    try {
                                        bw.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        try {
                            jsonsavefile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedWriter bw = null;
                        // written turns false if opening, writing or closing the file fails. It
                        // picks the success or failure text of the result dialog, which is
                        // followed by the file path.
                        boolean written = true;
                        try {
                            bw = new BufferedWriter(new FileWriter(jsonsavefile.getAbsolutePath()));
                            bw.write(jsonOuput);
                        } catch (IOException e) {
                            written = false;
                        } finally {
                            if (bw != null) {
                                try {
                                    bw.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    written = false;
                                }
                            }
                        }
                        final int savedText = written ? R.string.registration_finisher : R.string.registration_failed;
                        progress_readfile.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog mex=new Dialog(activity);
                                mex.setContentView(R.layout.message);
                                TextView text=mex.findViewById(R.id.plaintext_text);
                                mex.findViewById(R.id.img).setVisibility(View.GONE);
                                mex.findViewById(R.id.message_check).setVisibility(View.GONE);
                                text.setText(ScrollingActivity.this.getString(savedText)+jsonsavefile.getAbsolutePath());
                                mex.findViewById(R.id.openinexplorerbutton).setVisibility(View.VISIBLE);
                                // Opens a chooser for ACTION_GET_CONTENT, passing the folder path
                                // as the URI with a text/csv type.
                                mex.findViewById(R.id.openinexplorerbutton).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        Uri uri = Uri.parse(jsonsave.getAbsolutePath());
                                        intent.setDataAndType(uri, "text/csv");
                                        startActivity(Intent.createChooser(intent, "Open folder"));
                                    }
                                });
                                mex.findViewById(R.id.button_messageok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mex.dismiss();
                                    }
                                });
                                mex.show();
                            }
                        });
                    }
                });
                t.setDaemon(true);
                t.start();
            }
        } else if (v == senddatabutton) {
            // After confirmation, this waits for storage permission, disables the button, and
            // gathers and mails two /sys listings on a background thread.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Add the buttons
            builder.setMessage(R.string.sendingdatatextview)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                requestReadWritePermissions();
                                while (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            senddatabutton.setEnabled(false);
                            sendDataFinished = false;
                            senddatabutton.setText(getResources().getString(R.string.sendingbutt));
                            Thread r = new Thread() {
                                @Override
                                public void run() {
                                    ArrayList<String> f1 = new ArrayList<>();
                                    ArrayList<String> f2 = new ArrayList<>();
                                    // walkDepth is reset before each walk because walk counts
                                    // depth from this shared field.
                                    ScrollingActivity.walkDepth = 0;
                                    ArrayList<String> res1 = walk("/sys/class", new ArrayList<String>());
                                    ScrollingActivity.walkDepth = 0;
                                    ArrayList<String> res2 = walk("/sys/devices", new ArrayList<String>());
                                    Date currentTime = Calendar.getInstance().getTime();
                                    DateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                    String dateString = sdf.format(currentTime);
                                    // Both lists begin with the device name, app version,
                                    // timestamp and two blank lines, followed by the listing.
                                    f1.add(getDeviceName());
                                    f1.add("App version: " + getString(R.string.__version));
                                    f1.add("Sent: " + dateString);
                                    f1.add("");
                                    f1.add("");
                                    f1.addAll(res1);
                                    f2.add(getDeviceName());
                                    f2.add("App version: " + getString(R.string.__version));
                                    f2.add("Sent: " + dateString);
                                    f2.add("");
                                    f2.add("");
                                    f2.addAll(res2);
                                    File datas1 = new File(Environment.getExternalStorageDirectory() + "/tmpfileampereplotter.zip");
                                    // Each zip file is created only if it is missing; an existing
                                    // one is left in place for the zipping step.
                                    if (!datas1.exists()) {
                                        try {
                                            if (datas1.exists()) {
                                                datas1.delete();
                                            }
                                            datas1.createNewFile();
                                        } catch (Exception e) {
                                        }
                                    }
                                    File datas2 = new File(Environment.getExternalStorageDirectory() + "/tmpfileampereplotter2.zip");
                                    if (!datas2.exists()) {
                                        try {
                                            if (datas2.exists()) {
                                                datas2.delete();
                                            }
                                            datas2.createNewFile();
                                        } catch (Exception e) {
                                        }
                                    }
                                    copyarraytofileAndZip(f1, datas1);
                                    copyarraytofileAndZip(f2, datas2);
                                    File[] fs = new File[2];
                                    fs[0] = datas1;
                                    fs[1] = datas2;
                                    // Both zips go to Reporter.sendMail as attachments.
                                    // sendDataFinished then lets the refresh loop restore the
                                    // button.
                                    Reporter m = new Reporter();
                                    m.sendMail(null, " ", "Ampere plotter charging data from " + "\n" + getDeviceName(), fs);
                                    sendDataFinished = true;
                                }
                            };
                            r.start();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Writes the lines to temp.txt on external storage, one per line, zips that file into zipfile
     * and deletes it. Any exception stops the remaining steps and is only printed.
     */
    private void copyarraytofileAndZip(ArrayList<String> f, File zipfile) {
        FileWriter fw = null;
        try {
            File temp = new File(Environment.getExternalStorageDirectory() + "/temp.txt");
            // Creates missing parent folders before creating the file.
            if (!temp.exists()) {
                if (!temp.getParentFile().exists()) {
                    temp.getParentFile().mkdirs();
                    temp.createNewFile();
                } else {
                    temp.createNewFile();
                }
            }
            fw = new FileWriter(temp);
            for (int i = 0; i < f.size(); i++) {
                String r = f.get(i) + "\n";
                fw.append(r);
            }
            fw.flush();
            fw.close();
            Zipper.zipFile(temp.getAbsolutePath(), zipfile.getAbsolutePath());
            temp.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Lists the directory tree into target, marking directories (<), files (F) and depth-limited directories (M)
    private ArrayList<String> walk(String path, ArrayList<String> target) {
        File source = new File(path);
        walkDepth++;
        // listFiles returns null for unreadable paths or non-directories, which adds no entries.
        File[] fileList = source.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                // A directory is entered only if its name contains none of 'bus', 'dev' or ':' and
                // the depth is below maxWalkDepth. A directory filtered by name below that depth
                // adds no line at all. At the limit, directories are listed with M instead of
                // entered; for example, one at depth 5 is written as '>>>>' plus its path plus '
                // M'.
                if (fileList[i].isDirectory() && (!fileList[i].getName().contains("bus")) && !(fileList[i].getName().contains("dev")) && !(fileList[i].getName().contains(":")) && walkDepth < maxWalkDepth) {
                    target.add(spaces[walkDepth] + fileList[i].getAbsolutePath() + " <");
                    walk(fileList[i].getAbsolutePath(), target);
                } else if (!fileList[i].isDirectory() || walkDepth >= maxWalkDepth) {
                    if (fileList[i].isDirectory() && walkDepth >= maxWalkDepth) {
                        target.add(spaces[walkDepth] + fileList[i].getAbsolutePath() + " M");
                    } else if (!fileList[i].isDirectory()) {
                        target.add(spaces[walkDepth] + fileList[i].getAbsolutePath() + " F");
                    } else
                        target.add(spaces[walkDepth] + fileList[i].getAbsolutePath() + " X");
                }
            }
        }
        // Restores the depth for the caller's level before returning.
        walkDepth--;
        return target;
    }

    /**
     * Writes every persisted setting in one commit. The mode is stored only when
     * CurrentReaderFactory.realMode is set, and zoom only when it is non-null. commit writes
     * synchronously, so callers that end the process right after do not lose the values.
     */
    private void saveAppDate() {
        if (CurrentReaderFactory.realMode != null) {
            editor.putInt(getString(R.string.mode_key), CurrentReaderFactory.realMode);
        }
        editor.putBoolean(getString(R.string.notifications_box_key), showNotification);
        if (zoom != null) {
            editor.putInt(getString(R.string.zoom_key), zoom);
        }
        editor.putInt(getString(R.string._darkmodekey), current_theme);
        // mIsPremium is written here too, so any call stores the in-memory premium state.
        editor.putBoolean(getString(R.string.asdfdsa), mIsPremium);
        editor.putBoolean(getString(R.string.plot_temperature_key), tempSpaceActive);
        editor.putBoolean(getString(R.string.plot_voltage_key), voltSpaceActive);
        editor.putBoolean(getString(R.string.plot_cpu_key), cpuGraphActived);
        editor.putBoolean(getString(R.string.show_tools_key),showTools);
        editor.putBoolean(getString(R.string.plotperckey),percGraphActived);
        editor.putInt(getString(R.string.viewtimekey),current_timeinterval);
        editor.putBoolean(getString(R.string.disableallkey),disableallnot);
        editor.putBoolean(getString(R.string.widget_update_time_int_or_current_change),updateWithTimeInterval);
        editor.putBoolean(getString(R.string._firstopen),first_open_of_app);
        editor.commit();
    }

    /**
     * For example, manufacturer 'acme' and model 'X1' give 'Acme X1'. A model that already starts
     * with the manufacturer is used alone, capitalized.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character; null or empty input gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    // Listener for the Query Inventory finishing. Actions to take when the query is
    // finished are implemented within the onQueryInventoryFinished() method.
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Only logs; premium status is decided by the owned-purchases check in loadBillingInfos.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On success with the premium product, mIsPremium is set in memory only. It reaches
        // preferences the next time saveAppDate runs.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Failures return early; the already-owned response also shows a snackbar.
            if (result.isFailure()) {
                Log.d("error", "Error purchasing: " + result);
                // 7: item already owned
                if(result.getResponse()==7){
                    Snackbar.make(layout, getString(R.string.alreadyown), Snackbar.LENGTH_SHORT).show();
                }
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d("error", "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(SKU_PREMIUM)) {
                Snackbar.make(layout, getString(R.string.thankspurchase), Snackbar.LENGTH_LONG).show();
                Log.d("success", "Thank you for upgrading to premium!");
                mIsPremium = true;
            }

        }
    };

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Called by IabBroadcastReceiver when purchases change. It re-queries the inventory, and an
     * async operation already in progress is only logged.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("error", "Error querying inventory. Another async operation in progress.");
        }
    }

    // "Upgrade" button is clicked
    private void onBuyPremium() {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        String payload = "";
        if (mIsPremium) {
            Snackbar.make(layout, getString(R.string.alreadyown), Snackbar.LENGTH_SHORT).show();
        } else {
            // Any exception from launching the purchase, including one caused by an unfinished
            // helper setup, shows a message dialog with read-only text.
            try {
                mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
            } catch (Exception e) {
                Log.d("error", "Error launching purchase flow. Another async operation in progress.");
                final Dialog messageNear = new Dialog(activity);
                messageNear.setContentView(R.layout.message);
                ImageView v = (ImageView) messageNear.findViewById(R.id.img);
                v.setVisibility(View.GONE);
                CheckBox checkBox = (CheckBox) messageNear.findViewById(R.id.message_check);

                checkBox.setVisibility(View.GONE);
                Button ok = (Button) messageNear.findViewById(R.id.button_messageok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageNear.dismiss();
                    }
                });
                TextView editText = (TextView) messageNear.findViewById(R.id.plaintext_text);
                editText.setText(getString(R.string.iabhelpersetupnotdone));
                editText.setKeyListener(null);
                messageNear.show();
            }
        }
    }

    /**
     * Opens a full-screen viewer for a saved JSON record. The file is read and parsed on a daemon
     * thread into data_input, and the dialog is shown on the UI thread only after parsing
     * succeeds. Each graph loads data_input in its layout listener, which runs once the shown
     * dialog lays it out.
     */
    public void showRecord(final File record) throws FileNotFoundException, JSONException, ParseException {
        final Dialog d = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.setContentView(R.layout.record_viewer);
        final Graph_v2 graphR = d.findViewById(R.id.record_graph_curr);
        final Graph_v2 graphT = d.findViewById(R.id.record_graph_temp);
        final Graph_v2 graphC = d.findViewById(R.id.record_graph_cpu);
        final Graph_v2 graphV = d.findViewById(R.id.record_graph_volt);
        final Graph_v2 graphP = d.findViewById(R.id.record_graph_charge);
        graphR.setTitle("Curr.");
        graphP.setTitle("Charge");
        graphC.setTitle("CPU_s");
        graphT.setTitle("Temp.");
        graphV.setTitle("Volt.");

        graphR.init();
        graphT.init();
        graphC.init();
        graphV.init();
        graphP.init();

        // Record graphs take the current theme's colors; premium status is not checked here.
        if(current_theme == DARK_THEME){
            graphR.setDarkColors();
            graphT.setDarkColors();
            graphC.setDarkColors();
            graphV.setDarkColors();
            graphP.setDarkColors();
        }else if(current_theme == NORMAL_THEME){
            graphR.setNormalColors();
            graphT.setNormalColors();
            graphC.setNormalColors();
            graphV.setNormalColors();
            graphP.setNormalColors();
        }else if(current_theme == PROGRAMMER_THEME){
            graphR.setProgrammerColors();
            graphT.setProgrammerColors();
            graphC.setProgrammerColors();
            graphV.setProgrammerColors();
            graphP.setProgrammerColors();
        }else if(current_theme == PROGRAMMER_THEME_YELLOW){
            graphR.setBlackAndYellowColors();
            graphT.setBlackAndYellowColors();
            graphC.setBlackAndYellowColors();
            graphV.setBlackAndYellowColors();
            graphP.setBlackAndYellowColors();
        }else if(current_theme == WHITE_THEME){
            graphR.setWhiteColors();
            graphT.setWhiteColors();
            graphC.setWhiteColors();
            graphV.setWhiteColors();
            graphP.setWhiteColors();
        }



        final ProgressDialog progress_readfile = new ProgressDialog(this);
        progress_readfile.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress_readfile.setMessage(getString(R.string.parsing_file));
        progress_readfile.setIndeterminate(true);
        progress_readfile.setCanceledOnTouchOutside(false);
        progress_readfile.show();
        final ArrayList<AmpereData> data_input = new ArrayList<>();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String datafile_string = "";
                    // The whole file is read line by line into one string. A read error is printed
                    // and keeps whatever was read so far, which the JSON parse then checks.
                    BufferedReader br = new BufferedReader(new FileReader(record.getAbsolutePath()));
                    try {
                        StringBuilder sb = new StringBuilder();
                        String line = br.readLine();

                        while (line != null) {
                            sb.append(line);
                            sb.append(System.lineSeparator());
                            line = br.readLine();
                        }
                        datafile_string = sb.toString();
                    } catch (Exception er) {
                        er.printStackTrace();
                    } finally {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A record is a JSON object whose 'ralronix_data' array holds one object per
                    // sample, each decoded by AmpereData.fromJson.
                    JSONObject codejson = new JSONObject(datafile_string);
                    JSONArray ralronix_data = codejson.getJSONArray("ralronix_data");

                    for (int i = 0; i < ralronix_data.length(); i++) {
                        AmpereData data = new AmpereData();
                        JSONObject dash = (JSONObject) ralronix_data.get(i);
                        data.fromJson(dash);
                        data_input.add(data);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_readfile.setMessage(ScrollingActivity.this.getString(R.string.finalizing_read));
                            d.show();
                        }
                    });

                } catch (ParseException e) {
                    // On a parse or file error the spinner is dismissed and the viewer is never
                    // shown.
                    e.printStackTrace();
                    progress_readfile.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress_readfile.dismiss();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    progress_readfile.dismiss();
                }

            }
        });
        t.setDaemon(true);
        t.start();

        // Data is attached on layout, which happens only after d.show, when data_input is already
        // complete. The first graph to lay out closes the spinner.
        graphR.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                graphR.setExternalData(data_input, Graph_v2.CURRENT);
                graphR.prepare_points();
                if (progress_readfile.isShowing()) {
                    progress_readfile.dismiss();
                }
            }
        });
        graphT.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                graphT.setExternalData(data_input, Graph_v2.TEMPERATURE);
                graphT.prepare_points();
                if (progress_readfile.isShowing()) {
                    progress_readfile.dismiss();
                }

            }
        });
        graphC.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                graphC.setExternalData(data_input, Graph_v2.CPU);
                graphC.prepare_points();
                if (progress_readfile.isShowing()) {
                    progress_readfile.dismiss();
                }
            }
        });
        graphV.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                graphV.setExternalData(data_input, Graph_v2.VOLTAGE);
                graphV.prepare_points();
                if (progress_readfile.isShowing()) {
                    progress_readfile.dismiss();
                }
            }
        });
        graphP.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                graphP.setExternalData(data_input, Graph_v2.PERC);
                graphP.prepare_points();
                if (progress_readfile.isShowing()) {
                    progress_readfile.dismiss();
                }
            }
        });

    }


    /**
     * Unregisters the receiver, disposes the helper and unbinds the service, then ends the whole
     * process with System.exit(0). The billing dialogs call it directly to close the app.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
        if (mService != null) {
            unbindService(mServiceConn);
        }
        System.exit(0);
    }

    /**
     * Bound billing service; it is null until connected and again after a disconnection.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;


    /**
     * Starts two billing paths. The first is a direct bind to the billing service, whose
     * connection callback lists owned in-app items and syncs mIsPremium. The second is an
     * IabHelper whose setup registers for purchase-update broadcasts and queries the inventory.
     */
    private void loadBillingInfos() {
        Log.d(TAG, "Loading service connection");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "Service disconnected");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                Log.d(TAG, "Service connected");
                Log.d("PURCHASES", "start retreving purchases");
                mService = IInAppBillingService.Stub.asInterface(service);
                Bundle ownedItems = null;
                try {
                    // Only a response code of 0 is processed. Any other code leaves mIsPremium as
                    // loaded and finischedRetrevingPurchases false.
                    ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        //get purchases items
                        ArrayList<String> purchaseItems = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        // The three lists are parallel: entry i of items, data and signatures
                        // describe the same purchase.
                        ArrayList<String> purchaseData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                        Log.d("PURCHASES", "Having " + purchaseData.size() + " purchases");
                        boolean gasPurchased = false;
                        for (int i = 0; i < purchaseData.size(); ++i) {
                            String purchaseDatacurrent = purchaseData.get(i);
                            String purchaseSignatureCurrent = signatures.get(i);
                            String sku = purchaseItems.get(i);
                            Log.d("PURCHASES", "sku: " + sku);

                            // Finding the premium product while the stored flag was false grants
                            // premium, saves it and shows a dialog that only OK closes. OK then
                            // ends the process through onDestroy.
                            if(sku.equals(SKU_PREMIUM)){
                                Log.d(TAG, "user is PREMIUM");
                                if(!mIsPremium){
                                    mIsPremium=true;
                                    saveAppDate();
                                    final Dialog d = new Dialog(activity) {
                                        public void onBackPressed() {
                                            // Do Nothing!
                                        }

                                        @Override
                                        public boolean onTouchEvent(MotionEvent event) {
                                            return true;
                                        }

                                    };
                                    d.setContentView(R.layout.message);
                                    d.findViewById(R.id.message_check).setVisibility(View.GONE);
                                    d.findViewById(R.id.img).setVisibility(View.GONE);
                                    EditText editText = (EditText) d.findViewById(R.id.plaintext_text);
                                    editText.setText(getString(R.string.restartapptobecamepro));
                                    Button ok = (Button) d.findViewById(R.id.button_messageok);
                                    ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            d.dismiss();
                                            onDestroy();


                                        }
                                    });
                                    d.show();
                                }
                                gasPurchased=true;
                            }
                        }
                        // If no premium product is owned but the flag says premium, the flag is
                        // cleared and saved, and the process ends the same way with a different
                        // message.
                        if(!gasPurchased){
                            if(mIsPremium){
                                mIsPremium=false;
                                saveAppDate();
                                final Dialog d = new Dialog(activity) {
                                    public void onBackPressed() {
                                        // Do Nothing!
                                    }

                                    @Override
                                    public boolean onTouchEvent(MotionEvent event) {
                                        return true;
                                    }

                                };
                                d.setContentView(R.layout.message);
                                d.findViewById(R.id.message_check).setVisibility(View.GONE);
                                d.findViewById(R.id.img).setVisibility(View.GONE);
                                EditText editText = (EditText) d.findViewById(R.id.plaintext_text);
                                editText.setText(getString(R.string.restartapphacked));
                                Button ok = (Button) d.findViewById(R.id.button_messageok);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        d.dismiss();
                                        onDestroy();


                                    }
                                });
                                d.show();
                            }
                            mIsPremium=false;
                        }
                        finischedRetrevingPurchases = true;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        // Explicit bind to the billing service package; BIND_AUTO_CREATE starts the service if
        // needed.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous. If it fails, nothing is registered and mBroadcastReceiver stays
        // null.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.d("error", "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(ScrollingActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d("error", "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * First half of a CPU usage sample: opens /proc/stat and stores busy and idle totals from its
     * first line. A call within 1 s of the last completed reading does nothing but clear
     * startedReadUsage. It must come before readUsage, which reuses reader, cpu1 and idle1.
     */
    private void startReadUsage() {
        if(System.currentTimeMillis()-lastcpuusageread<1000){
            startedReadUsage=false;
            return;
        }
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            load = reader.readLine();
            // Token 4 is taken as idle, and tokens 2, 3 and 5 to 8 are summed as busy. readUsage
            // uses the same indices, so the two reads compare like with like.
            toks = load.split(" +");  // Split on one or more spaces

            idle1 = Long.parseLong(toks[4]);
            cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            startedReadUsage=true;
        } catch (IOException ex) {
            startedReadUsage=false;
            ex.printStackTrace();
        }

    }

    /**
     * Second half: rereads the first line from the same handle, closes it, and scales the busy
     * delta over the total delta by 1000. For example, busy 1000 to 1300 and idle 3000 to 3700
     * give 1000 × 300 / 1000 = 300, shown as 30.0%. It returns 0 on an I/O error.
     */
    private int readUsage() {
        try {
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" +");  // Split on one or more spaces

            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            startedReadUsage=false;
            // usage in tenths of a percent
            int usage = (int) (1000d * (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)));
            lastcpuusageread = System.currentTimeMillis();
            return usage;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns true for the three help buttons so their long press is consumed; any other view
     * returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if(v==startStopRecord){
            showHelpMessage(getString(R.string.jsonDescriptor));
            return true;
        }else if(v==senddatabutton){
            showHelpMessage(getString(R.string.notworkingtext));
            return true;
        }else if(v==nextMethodButton){
            showHelpMessage(getString(R.string.change_method));
            return true;
        }
        return false;
    }

    /**
     * Plain dialog showing one text, which closes in the usual ways.
     */
    public void showHelpMessage(String text){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.easy_message);
        ((TextView) dialog.findViewById(R.id.simple_message_text)).setText(text);
        dialog.show();
    }

    /**
     * Always starts the sequence at page 0.
     */
    private void showFirstOpenTab() {
        tabs_index=0;
        createDialogWithOkAndText();
    }

    /**
     * Shows page tabs_index of six (0 to 5). Each OK dismisses the page, advances the index and
     * calls this method again, so an index above 5 ends the chain without a dialog. Confirming
     * page 5 clears first_open_of_app and saves it. Back presses and touches outside the button
     * are swallowed.
     */
    private void createDialogWithOkAndText() {
        final Dialog d = new Dialog(activity) {
            public void onBackPressed() {
                // Do Nothing!
            }
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        d.setContentView(R.layout.message);
        TextView et = d.findViewById(R.id.plaintext_text);
        ImageView imageView = d.findViewById(R.id.img);
        Button ok = d.findViewById(R.id.button_messageok);
        CheckBox checkBox = d.findViewById(R.id.message_check);
        imageView.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        switch (tabs_index){
            case 0:
                et.setText(getString(R.string.firsttext1));
                break;
            case 1:
                et.setText(getString(R.string.firsttext2));
                break;
            case 2:
                et.setText(getString(R.string.firsttext3));
                break;
            case 3:
                et.setText(getString(R.string.firsttext4));
                break;
            case 4:
                et.setText(getString(R.string.firsttext5));
                break;
            case 5:
                et.setText(getString(R.string.firsttext6));
                break;
            default:
                return;
        }
        // Removing the key listener makes the text read-only.
        et.setKeyListener(null);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                d.dismiss();
                if(tabs_index==5){
                    first_open_of_app=false;
                    saveAppDate();
                }
                tabs_index++;
                createDialogWithOkAndText();
            }
        });
        d.show();
    }

    /**
     * Before KitKat Watch this uses PowerManager.isScreenOn. Later versions report on if any
     * display's state is not STATE_OFF, so a dozing display counts as on.
     */
    private boolean getDisplayOn() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            return  pm.isScreenOn();
        }else{
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * False when the device has no adapter or the adapter is disabled.
     */
    static public boolean getBluetoothOn() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * Calls the hidden getMobileDataEnabled method of ConnectivityManager by reflection.
     */
    public boolean getMobileDataEnabled() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            return (Boolean) cm.getClass().getMethod("getMobileDataEnabled").invoke(cm);
        } catch (Exception e) {
            // hidden API not accessible
            return false;
        }
    }

    /**
     * Requests the permission only if it is not granted yet; the callers then check repeatedly
     * until it is.
     */
    private void requestReadWritePermissions(){
  if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
    }
    }

    /**
     * Matches the fully qualified class name against the services ActivityManager reports as
     * running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts bytes to MiB by dividing by 0x100000 (1,048,576) and computes the used percentage
     * as 100 minus the available share. For example, 1 GiB free of 4 GiB gives 75.
     */
    private MemoryInfo getMemoryUsage() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

//Percentage can be calculated for API 16+
        Double aM = (double) mi.availMem / 0x100000L;
        Double tM = (double) mi.totalMem / 0x100000L;
        Double v = 100d - ((double) mi.availMem / mi.totalMem * 100d);
        return new MemoryInfo(aM, tM, v);
    }
}
