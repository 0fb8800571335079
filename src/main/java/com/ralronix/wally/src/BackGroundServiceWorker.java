/*
 * Runs as an Android service that samples the battery about every 500 ms and publishes the results
 * to other classes through static fields. onCreate starts a background looper and fills the
 * history buffer. Each onStartCommand sends one message to ServiceHandler, which installs a
 * self-reposting runnable on `handler`; that handler is bound to the thread that created the
 * service. Each tick reads charge level, voltage, current and temperature from the sticky battery
 * intent and CPU load from /proc. It also reads the Wi-Fi, screen, GPS, Bluetooth and mobile data
 * states, stores the sample in a ring buffer, and refreshes the notification and both home-screen
 * widgets.
 */
package com.ralronix.wally.src;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

public class BackGroundServiceWorker extends Service {


    /**
     * Threshold in raw current units: once a reading's magnitude exceeds it, every later reading
     * is divided by 1000, so a raw value is then taken as microamperes.
     */
    public static final int MAX_CURRENT = 10000;

    private final String TAG = "BackGroundServiceWorker";
    String NOTIFICATION_CHANNEL_ID = "RalroNixCentralNotification";
    /**
     * Turned false when neither /proc source can be read; after that every sample stores CPU 0.
     * Being static, it keeps that value across service restarts in the same process.
     */
    public static boolean canreadcpuusage=true;
    public static boolean startedReadUsage;
    long starttime;

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    public static Boolean started=false;

    /**
     * 172800 slots; at two samples per second this holds 86400 seconds, which is 24 hours of
     * history.
     */
    public static int MAX_DATA_ARRAY_SIZE = 60*60*24*2;

    public static AmpereData[] data; // 24 hours *2
    public static AmpereData collectingData;
    /**
     * Index of the next slot to write in data; it wraps to 0 when it reaches data.length.
     */
    public static int counter=0;

    public static int maxabscurrent=1;
    public static int maxtemperature=1;
    /**
     * Extremes start at values any real reading passes, so the first sample replaces them.
     */
    public static int mintemperature=1000000;
    public static int maxvoltage=100;
    public static int minvoltage=1000000;






    /**
     * The same id is used for startForeground and for every later notify call, so each update
     * replaces the foreground notification instead of adding a new one.
     */
    private static int FOREGROUND_ID =1338;
    double cpuusage=0;
    private int shortMean;
    private int shortMeanCounter;
    long lastcpuusageread=0;
    boolean calculatingMode=false;
    double lastTimeMeasurement=0;
    Double power=0.0;
    String load;
    RandomAccessFile reader;
    String[] toks = null;
    long idle1, cpu1;

    private Handler handler = new Handler();
    private Runnable refresh = null;

    public static String notificationMainString="...";

    public static boolean invertCurrent;
    public static  boolean divide;

    public static boolean updateWithTimeInterval=true;
    public static String timeToChargeOrDischargeString="...";

    BatteryManager batteryManager;
    IntentFilter ifilter;
    public static Intent batteryStatus;

    static boolean modeSaved=false;



    /**
     * Current from the previous tick, compared against the new value to set currentChanged, which
     * drives widget updates when time-based updating is off.
     */
    int oldCurrent;
    boolean currentChanged=true;
    int lastreadusagecpu=0;
    boolean charging=false;
    /**
     * Minimum gap in milliseconds between widget refreshes when updateWithTimeInterval is true.
     */
    int timeIntervalUpdate=60000;
    /**
     * Returns the slot just before counter. When counter is 0 it returns the final slot, which is
     * either the newest sample after a wrap or an empty entry if nothing has been stored yet.
     */
    public static AmpereData getLastData(){
        if(counter>0) return data[counter-1];
        else
            return data[data.length-1];
    }

    public static ArrayList<AmpereData> savingData=new ArrayList<>();

    /**
     * Replaces the list instead of clearing it, so a list already returned by stopRecord is not
     * emptied by a new recording.
     */
    public static void startRecord(){
        recStarted=true;
        savingData=new ArrayList<>();
    }

    /**
     * Returns the live list itself; samples stop being added because recStarted is now false.
     */
    public static ArrayList<AmpereData>  stopRecord(){
        recStarted=false ;
        return savingData ;
    }

    public  static boolean recStarted=false;



    @Override
    public void onCreate() {
        // The background looper created here only receives the start messages; the sampling
        // runnable itself is posted to `handler`.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
               Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Every slot is filled with an empty AmpereData, so readers of data and getLastData never
        // meet a null entry.
        data=new AmpereData[MAX_DATA_ARRAY_SIZE];
        for (int i = 0; i < data.length; i++) {
            data[i]=new AmpereData();

        }
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor         editor = sharedPref.edit();
        // Chooses between periodic widget refreshes (the default) and refreshes on current change
        // only.
        updateWithTimeInterval=sharedPref.getBoolean(getString(R.string.widget_update_time_int_or_current_change),true);

        editor.apply();


    }


    /**
     * Besides the extremes, this clears invertCurrent and divide, so the next reading above
     * MAX_CURRENT switches microampere division back on.
     */
    public static void resetMaximum(){
         maxabscurrent=1;
         maxtemperature=1;
         maxvoltage=1;
         mintemperature=1000000;
         minvoltage=10000000;
         invertCurrent=false;
         divide=false;
    }




    // Handler that receives messages from the thread
    final class ServiceHandler extends Handler {
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A further start command leaves the running loop in place, so there is one loop.
            if (refresh != null) return;

            // One tick: builds a fresh collectingData, fills it from every source, stores it,
            // updates the displays and reposts itself.
            refresh = new Runnable() {
                @Override
                public void run() {
                    collectingData=new AmpereData();
                    collectingData.tools=new ArrayList<>();
                    collectingData.time=Calendar.getInstance().getTime();


                    // CPU load is measured in two phases. startReadUsage takes the first snapshot,
                    // and readUsage takes the second on a later tick. Ticks in between repeat
                    // lastreadusagecpu. The stored value is in tenths of a percent, so 253 becomes
                    // cpuusage 25.3.
                    if(startedReadUsage && canreadcpuusage){
                        collectingData.cpu= readUsage();
                        lastreadusagecpu = collectingData.cpu;
                        cpuusage=  collectingData.cpu / 10d;

                    }
                    else  if(canreadcpuusage){
                        startReadUsage();
                        collectingData.cpu=lastreadusagecpu;
                    }
                    else {
                        collectingData.cpu=0;
                    }





                    batteryManager = (BatteryManager)getSystemService(BATTERY_SERVICE);


                    ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // Registering a null receiver for ACTION_BATTERY_CHANGED does not register
                    // anything; it returns the last sticky battery intent.
                    batteryStatus = registerReceiver(null, ifilter);

                    // =============================
                    // level
                    int levelOfBattery       = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scaleOfBattery       = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    //battery status
                    int statusOfBattery       = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                    // For example, level 45 and scale 100 give 0.45, so batteryPct is 45. The
                    // fraction is also used below for the remaining-capacity estimate.
                    double chargeFraction = (float) levelOfBattery / (float) scaleOfBattery;

                    collectingData. batteryPct=(int) (chargeFraction*100f);

                    //get voltage
                    Integer voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                    // EXTRA_VOLTAGE is in millivolts: 4012 becomes 4.012 V for the power
                    // calculation.
                    Double volts = voltage / 1000d;
                    collectingData.milliVolts=voltage;

                    if(collectingData.milliVolts>maxvoltage) maxvoltage=collectingData.milliVolts;
                    if(collectingData.milliVolts<minvoltage) minvoltage=collectingData.milliVolts;







                    // get milliamper
                    Long current=0L;


                    // If the reader returns null, current stays 0 for the rest of this tick.
                    if(CurrentReaderFactory.getValue(batteryManager )!=null){
                        current += CurrentReaderFactory.getValue(batteryManager);

                    }else{
                        collectingData.current=-1;
                    }



                    // Writes the reader mode that CurrentReaderFactory settled on to preferences
                    // once per process; modeSaved is static, so later ticks skip the write.
                    if(CurrentReaderFactory.hasMemorizedMode && !modeSaved){
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                        SharedPreferences.Editor         editor = sharedPref.edit();
                        editor.putInt(getString(R.string.mode_key),
                                CurrentReaderFactory.realMode);
                        editor.apply(); // save
                        modeSaved=true;
                    }






                    // values above the limit are taken as microampere from now on
                    if(Math.abs(current)>MAX_CURRENT)
                    {
                        // divide is sticky: only resetMaximum clears it. For example, a raw value
                        // of -450000 sets it and is stored as -450 mA.
                        divide=true;
                    }

                    if(invertCurrent)
                        current=-current;

                    if(divide)
                        current=current/1000;


                    if(oldCurrent==current.intValue() )
                        currentChanged=false;
                    else {
                        currentChanged=true;
                        oldCurrent = current.intValue();
                    }


                    collectingData.current= current.intValue();


                    // Sums ten ticks (about five seconds). The sign of the sum decides charging
                    // versus discharging before the sum is turned into the mean shown in the
                    // texts.
                    shortMean+=current;
                    shortMeanCounter++;
                    if(shortMeanCounter>=10){
                        if(shortMean>0)
                            charging=true;
                        else
                            charging=false;
                        shortMean/=10;
                        // Charging estimates the capacity still to be filled, and discharging
                        // estimates the capacity left. Example: 3000 mAh at 0.45 while discharging
                        // gives 1350 mAh.
                        Double remains= ScrollingActivity.batterycapacity;
                        if(charging){
                            remains= remains * (1.0-chargeFraction);
                        }
                        else {
                            remains= remains * chargeFraction;
                        }
                        if(current!=0){
                            // Uses this tick's current, not the mean. 1350 mAh at -600 mA gives
                            // 2.25 h, which is 8100 seconds passed to Utils.timeToString.
                            timeToChargeOrDischargeString= Utils.timeToString((int) (Math.abs(remains / current)
                                    * 3600d));

                        }else
                            timeToChargeOrDischargeString=getString(R.string.infinite);

                        // Notification text is the time estimate plus the mean, and the longer
                        // string also carries the remaining mAh.
                        notificationMainString=timeToChargeOrDischargeString;
                        notificationMainString+=" @ "+shortMean+" mA";
                        timeToChargeOrDischargeString+=" ("+remains.intValue()
                                +"mAh @ "+shortMean+" mA)";
                        shortMeanCounter=0;
                        shortMean=0;
                    }









                    int abscurr=Math.abs(current.intValue());
                    if(abscurr>maxabscurrent) maxabscurrent=abscurr;


                    if(!calculatingMode){

                        // Integrates current times voltage over elapsed milliseconds. mA times V
                        // is mW, and mW times ms divided by 3600 gives microwatt-hours. Example:
                        // -500 mA at 4.0 V over 500 ms adds about -277.8. The first tick only
                        // records the timestamp because lastTimeMeasurement is still 0.
                        double time=System.currentTimeMillis();
                        time=time-lastTimeMeasurement;
                        Double p=current*volts;
                        if(lastTimeMeasurement!=0){
                            power=power+p*(time/3600d);
                        }
                        lastTimeMeasurement=System.currentTimeMillis();

                        collectingData.powerUpToNow=power.intValue();

                    }
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius; multiplying by 10 stores
                    // hundredths, so 315 becomes 3150 and is shown as 31.5 C. A missing extra
                    // yields -10.
                    Double temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)*10d;
                    collectingData.temp=temp.intValue();


                    if(collectingData.temp>maxtemperature) maxtemperature=collectingData.temp;
                    if(collectingData.temp<mintemperature) mintemperature=collectingData.temp;


                    if(!calculatingMode){

                        // Builds tools in a fixed order of five 0/1 flags: Wi-Fi, screen, GPS,
                        // Bluetooth, mobile data. Readers depend on each flag's position.
                        WifiManager wifiManager=null;
                        try {
                            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if(wifiManager != null && wifiManager.isWifiEnabled()){
                            collectingData.tools.add(1)  ;
                        }
                        else {
                            collectingData.tools.add(0)  ;
                        }


                        if( getDisplayOn() ){
                            collectingData.tools.add(1) ;
                        }
                        else {
                            collectingData.tools.add(0)   ;
                        }


                         LocationManager manager = null;
                         try {
                             manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                             if ( manager != null && manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
                             {
                                 collectingData.tools.add(1) ;
                             }
                             else {
                                 collectingData.tools.add(0)   ;
                             }
                         }catch (Exception e){
                             // A failing location lookup still adds a 0, so the list keeps its
                             // five positions.
                             collectingData.tools.add(0)   ;
                             e.printStackTrace();
                         }






                        if(getBluetoothOn()){
                            collectingData.tools.add(1)   ;
                        }
                        else {
                            collectingData.tools.add(0)  ;
                        }




                        if(getMobileDataEnabled()){
                            collectingData.tools.add(1) ;
                        }
                        else {
                            collectingData.tools.add(0)  ;
                        }





                    }


                    // synchronise data
                    if(!calculatingMode)
                    {
                        // Ring buffer: after slot 172799 the next sample overwrites slot 0, and
                        // the oldest history is lost.
                        if(counter>=data.length){
                            counter=0;
                        }

                        data[counter] = collectingData.copy();
                        if(recStarted)
                            savingData.add(collectingData.copy());
                        counter++;

                    }




                    // Shows the detailed notification (estimate, temperature, voltage, current)
                    // when enabled. Otherwise it shows the generic one, and nothing at all when
                    // every notification is disabled.
                    if(ScrollingActivity.showNotification &&
                            !ScrollingActivity.disableallnot){
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mNotifyMgr.notify(FOREGROUND_ID, buildForegroundNotification(
                                notificationMainString,
                                 temp/100d +" C"+" | "
                                +volts.toString()+" V"+" | "+collectingData.current+" mA"
                                ));
                    }
                    else if(!ScrollingActivity.disableallnot){
                        NotificationManager   mNotifyMgr =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mNotifyMgr.notify(FOREGROUND_ID, buildForegroundNotification(
                                getResources().getString(R.string.app_name),
                                getResources().getString(R.string.serviceactived)));
                    }

                     // With time-based updates, starttime begins at 0, so the first tick refreshes
                     // the widgets and later ones wait at least timeIntervalUpdate ms. Otherwise a
                     // refresh happens only when the current value moved.
                     if(updateWithTimeInterval)
                     {
                        long now = System.currentTimeMillis();
                         // 60000 = 1 minutes
                         if(now-starttime>timeIntervalUpdate)
                         {
                             starttime=now;
                             updateWidget();
                         }
                     }else {

                         if(currentChanged) {
                      updateWidget();

                         }
                     }
                    // Reposting keeps the loop going; onDestroy removes the pending runnable to
                    // stop it.
                    handler.postDelayed(refresh, 500);
                }
            };
            handler.post(refresh);
        }
    }

    private void startReadUsage(){
        // Refuses a new first snapshot within one second of the last completed reading, which
        // leaves startedReadUsage false so the tick reuses the old value.
        if(System.currentTimeMillis()-lastcpuusageread<1000){
            startedReadUsage=false;
            return;
        }

        try {
            // The first line of /proc/stat is "cpu" followed by user, nice, system, idle, iowait,
            // irq, softirq and steal counters. Idle time is idle plus iowait, and busy time is the
            // other six. The reader stays open for readUsage.
            reader = new RandomAccessFile("/proc/stat", "r");
            load = reader.readLine();
            toks = load.split(" +");
            idle1 = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
            cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            startedReadUsage=true;
        } catch (IOException ex) {
            canreadcpuusage=false;
            startedReadUsage=false;
            ex.printStackTrace();
        }

        // Fallback source, parsed with the same token positions; success turns canreadcpuusage
        // back on.
        if(!canreadcpuusage){
            try{
                reader = new RandomAccessFile("/proc/self/stat", "r");
                load = reader.readLine();
                toks = load.split(" +");
                idle1 = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
                cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                        + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
                startedReadUsage=true;
                canreadcpuusage=true;
            } catch (Exception ex) {
                canreadcpuusage=false;
                startedReadUsage=false;
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rereads the same open file and closes it. It returns busy delta over total delta in per
     * mille: for example, busy +300 out of +1200 ticks gives 250, which is 25.0%. It returns 0
     * when reading fails.
     */
    private int readUsage() {
        try {
            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(" +");  // Split on one or more spaces

            long idle2 = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            // Clearing the flag makes the next tick take a fresh first snapshot.
            startedReadUsage=false;
            int cpu= (int) (1000 * (cpu2 - cpu1) / (double) ((cpu2 + idle2) - (cpu1 + idle1)));


            lastcpuusageread=System.currentTimeMillis();
            return cpu;


        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    private boolean getDisplayOn(){
        boolean isScreenOn;

        // Before KitKat Watch it asks PowerManager. Later versions count the screen as on if any
        // display is in a state other than STATE_OFF, so dozing or dimmed displays count as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
            //noinspection deprecation
            isScreenOn = pm.isScreenOn();



        } else {
            DisplayManager dm = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
            isScreenOn=false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn=true;
                }
            }
        }

        return isScreenOn;
    }

    /**
     * Every start sends a message, but handleMessage returns early once refresh exists, so
     * repeated starts never add a second loop. START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Constants.service_started=true;


        started=true;
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        if(!ScrollingActivity.disableallnot)
            startForeground(FOREGROUND_ID,
                    buildForegroundNotification(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.serviceactived)));
        return START_STICKY;
    }

    /**
     * Stops the sampling loop and the background looper, and clears the shared started flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refresh);
        mServiceLooper.quit();
        Constants.service_started=false;
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A device with no Bluetooth adapter reports false.
     */
    public static boolean getBluetoothOn(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return  false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
           return false;
        }
        return  true;
    }


    /**
     * Calls getMobileDataEnabled on ConnectivityManager by reflection; any failure, such as the
     * method being absent, reports false.
     */
    public          boolean getMobileDataEnabled(){
        try{
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            Method method = cm.getClass().getMethod("getMobileDataEnabled");
            return (Boolean)method.invoke(cm);


    } catch (Exception e) {
        return false;
    }
    }

    /**
     * Pushes the newest sample to two widget providers. The first shows current only. The second
     * also shows temperature in degrees and the energy counter divided by 1000.
     */
    public void updateWidget() {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Build the widget update
        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_1);
        ComponentName thisWidget  = new ComponentName(context, Widget_1.class);

        String currentTV ="...";
        // The try blocks keep the "..." placeholders when collectingData has not been created yet.
        try {

            currentTV = Integer.toString(collectingData.current) + " mA";


        } catch (Exception e) {
            e.printStackTrace();
        }

        views.setTextViewText(R.id.widget1_current_text, currentTV);

        // Update the widget
        appWidgetManager.updateAppWidget(thisWidget, views);



        // 2
        AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
        // Build the widget update
        RemoteViews views2 = new RemoteViews(context.getPackageName(),R.layout.widget_2);
        ComponentName thisWidget2  = new ComponentName(context, Widget_2.class);
        String currentTV2="...", temperature ="...", power ="..." ;

            try {

                currentTV2 = Integer.toString(collectingData.current) + " mA";
                temperature=Double.toString(collectingData.temp / 100d)+" C";
                power=Double.toString((int)(collectingData.powerUpToNow/1000d))+" mW";
            } catch (Exception e) {
                e.printStackTrace();
            }


        views2.setTextViewText(R.id.widget2_current_text, currentTV2);
        views2.setTextViewText(R.id.widget2_temperature_text, temperature );
        views2.setTextViewText(R.id.widget2_power_text, power );

        // Update the widget
        appWidgetManager2.updateAppWidget(thisWidget2, views2);



    }

    /**
     * resets the counter and refills the data array with empty entries
     */
    public static void reset(){

        // Clears the history and restarts writing at slot 0. It allocates the buffer if onCreate
        // has not run, but leaves the recorded extremes unchanged.
        counter=0;
        if(data==null)
            data=new AmpereData[MAX_DATA_ARRAY_SIZE];

        for (int i = 0; i < data.length; i++) {
            data[i]=new AmpereData();
        }

    }

    private Notification buildForegroundNotification(String title, String description) {
         return showNotification(title,description);
    }

    /**
     * On Android O and later, notifications need a channel. It is registered on every call with
     * low importance, no sound and no vibration, and the builder is tied to the same channel id.
     */
    private  Notification showNotification(String contentTitle, String contentText) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Ampere Plotter", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(getString(R.string.notificationdescription));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null,null);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }



        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID)
                .setSound(null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setChannelId(NOTIFICATION_CHANNEL_ID)


                ;

        return  builder.build();

    }
}
