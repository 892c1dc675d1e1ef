package hu.evrorel.inf.wlab.stunner.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import hu.evrorel.inf.wlab.stunner.R;
import hu.evrorel.inf.wlab.stunner.database.STUNnerContract;
import hu.evrorel.inf.wlab.stunner.database.dtos.BatteryInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.MobileNetInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.UptimeInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.WifiInfoDTO;
import hu.evrorel.inf.wlab.stunner.screens.discovery.infobuilders.MobileNetworkInfoBuilder;
import hu.evrorel.inf.wlab.stunner.screens.discovery.infobuilders.Parser;
import hu.evrorel.inf.wlab.stunner.service.handler.DiscoveryThreadHandler;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryHealth;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryPluggedState;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryStatusChargingState;
import hu.evrorel.inf.wlab.stunner.utils.enums.ConnectionType;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryTriggerEvents;
import hu.evrorel.inf.wlab.stunner.utils.enums.MobileNetType;

import java.util.Calendar;
import java.util.Random;

/**
 * Started once per trigger intent. onCreate holds a partial wake lock and a location listener, and
 * onDestroy releases both. Each start either ends through stopSelf(startId) or hands a bundle to
 * DiscoveryThreadHandler, which calls back onTestFinished.
 */
public class DiscoveryService extends Service implements DiscoveryThreadHandler.TestFinishedListener {

    /**
     * Minimum distance in metres between location updates. The minimum time passed with it is 0.
     */
    private static final int DISTANCE_CRITERIA = 100;
    private static final int HUNDRED_PERCENT = 100;
    private Location location;
    private PowerManager.WakeLock wakeLock;
    private ConnectionType connectionType;
    private MobileNetInfoDTO mobileInfoDTO;
    private WifiInfoDTO wifiInfoDTO;
    private String localIp;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location changedLocation) {
            DiscoveryService.this.location = changedLocation;
            Log.v(getClass().getSimpleName(), "Location update arrived!");

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(getClass().getSimpleName(), "onCreate");

        // persistResults reads location unconditionally, so a 0.0/0.0 placeholder is set here.
        // Records written before the first fix carry these coordinates.
        if (location == null) {
            location = new Location("dummy");
            location.setLatitude(0.0d);
            location.setLongitude(0.0d);
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested only when at least one provider is enabled. Otherwise the
        // placeholder location stays in use.
        if (locationManager.getProviders(true).size() > 0) {
            // location.getLatitude() is only available if network or gps is enabled
            // if both are disabled, force STUNner to just skip gathering location info
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, DISTANCE_CRITERIA, locationListener);
        }

        //request a partial wakelock so that the service can keep the CPU running but
        //the screen can be still off
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Released in onDestroy. Every acquire here must be paired with that release, or the CPU
        // stays awake.
        wakeLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(getClass().getSimpleName(), "onStartCommand - startId=" + startId);
        // Stays START_NOT_STICKY unless a discovery is queued or persisted below.
        int returnVal = START_NOT_STICKY;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //if service is explicitly started (by pressing the big start button)
        //but the background preference is turned off, discovery should take place
        //we don't want to interrupt the data collection if the user turns off
        //background data collection while the service is running in the background
        //if intent is sent with the discovery receiver, the discovery should take place as well
        //if any of the above cases fulfills the condition
        //otherwise it checks the preference if tests are allowed be happening in the background
        if ((intent.getAction() != null && intent.getAction().equals("hu.evrorel.inf.wlab.stunner.ACTION_SERVICE_TOGGLED"))
                || preferences.getBoolean("prefAllowBackground", false)
                || (intent.getExtras() != null && intent.getExtras().containsKey("receiver"))) {

            Log.i(getClass().getSimpleName(), "running background service");

            Bundle outBundle = new Bundle();
            // stopSelf(int) stops the service only if this is the most recent start id. Carrying
            // the id through the bundle keeps an older finishing test from killing a newer start.
            outBundle.putInt("startId", startId); // pass the start id to send it back later

            DiscoveryDTO discovery = new DiscoveryDTO();

            try {
                discovery.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                Log.e(getClass().getSimpleName(), "failed to get packageInfo!" + nameNotFoundException.toString());
            }

            //get battery info
            //in PersistResults the dto is persisted in the database
            discovery.setBatteryDTO(getBatteryDTO());

            //get uptime info
            UptimeInfoDTO uptimeInfoDTO = new UptimeInfoDTO();
            uptimeInfoDTO.setUptime(SystemClock.uptimeMillis());
            discovery.setUptimeInfoDTO(uptimeInfoDTO);

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // Null when the start came without a UI receiver. sendResult skips null receivers.
            ResultReceiver receiver = intent.getParcelableExtra("receiver");

            //executed when no explicit action was set in the intent
            //hence the test sequence was triggered with the user interface
            if (intent.getAction() == null) {
                discovery.setTriggerCode(DiscoveryTriggerEvents.USER);
            }
            //should run when new network connects, changes, disconnects, or some more NetworkInfo events
            else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                //in case of network interruption, it asks alarmmanager to schedule test
                //in every half hour, as this signals possible iffy network connection
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    Log.i(getClass().getSimpleName(), "connectivity lost");
                    SharedPreferences.Editor editor = preferences.edit();
                    // Clearing both keys makes the next connected CONNECTIVITY_ACTION take the
                    // "connection established" branch, which tests only for "prevNetworkType".
                    editor.remove("prevNetworkType");
                    editor.remove("prevNetworkId");
                    editor.commit();

                    //cancel regular alarms
                    AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Intent startIntent = new Intent(this, DiscoveryService.class);
                    startIntent.setAction("hu.evrorel.inf.wlab.stunner.ACTION_BATTERY_CHECK");
                    // Request code 0 with this action yields the same PendingIntent in all three
                    // alarm blocks. That is why cancel() and the reschedule here replace the
                    // earlier alarm instead of adding one.
                    PendingIntent pendingIntent = PendingIntent.getService(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    alarmMgr.cancel(pendingIntent); //cancel previous alarm
                    // First run half an hour from now, then every half hour, while there is no
                    // connectivity.
                    alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent); //reschedule alarm with extended time to skip battery check if possible

                    discovery.setTriggerCode(DiscoveryTriggerEvents.CONNECTION_LOST);
                    outBundle.putParcelable("data", discovery);
                    // The record is saved without tests. persistResults calls stopSelf with the
                    // start id from outBundle.
                    persistResults(outBundle);
                    //fill up the tables, but can't send any request to server
                    return returnVal;
                } else { //this code block runs when connection is established or networkinfo changes to a valid connected network state
                    Log.i(getClass().getSimpleName(), "connectivity changed");

                    discovery.setTriggerCode(DiscoveryTriggerEvents.CONNECTION_CHANGED);

                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        //if active network has changed, but there is  no previous network type saved, it means that the connection has been established
                        if (!preferences.contains("prevNetworkType")) {
                            Log.i(getClass().getSimpleName(), "connection established");

                            //schedule 10-minute alarm
                            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent startIntent = new Intent(this, DiscoveryService.class);
                            startIntent.setAction("hu.evrorel.inf.wlab.stunner.ACTION_BATTERY_CHECK");
                            PendingIntent pendingIntent = PendingIntent.getService(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            alarmMgr.cancel(pendingIntent); //cancel previous alarm
                            // 600000 ms = 10 minutes for both the first delay and the repeat
                            // interval.
                            alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600000L, 600000L, pendingIntent);

                            // Overrides CONNECTION_CHANGED set just above.
                            discovery.setTriggerCode(DiscoveryTriggerEvents.CONNECTION_ESTABLISHED);
                            //if previous info exists, active network state has changed, so it is required to check if the change demands to run discovery service or not
                        } else {
                            // From here on, a change is ignored when any of the three flags below
                            // is true.
                            NetworkInfo changedNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                            //if active and changed infos are/were connected to mobile network and are/were the same type of network and also the same carrier
                            boolean isEqualNetworkType = false;
                            if (isMobileNetwork(activeNetworkInfo.getType())
                                    && isMobileNetwork(changedNetwork.getType())
                                    && changedNetwork.getSubtype() == activeNetworkInfo.getSubtype()) {
                                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                // getConnectionData stores the operator name as "prevNetworkId"
                                // for mobile links. Same subtype plus same operator counts as no
                                // real change.
                                isEqualNetworkType = tm.getNetworkOperatorName().equals(preferences.getString("prevNetworkId", ""));
                            }

                            //only if the active network info represents a different type of connection or different network e.g.: different SSID
                            //or changed subtype within a network type
                            //changed connection network state has to be contemplated
                            boolean isDisconnected = false;
                            if (NetworkInfo.State.DISCONNECTED == changedNetwork.getState()) {
                                isDisconnected = true;
                            }

                            //if active and previous connections are wifi and SSIDs are the same
                            boolean isSameSsid = false;
                            if (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()
                                    && !TextUtils.isEmpty(preferences.getString("prevNetworkId", ""))
                                    && preferences.getString("prevNetworkId", "")
                                    .equals(activeNetworkInfo.getExtraInfo())) {
                                isSameSsid = true;
                            }

                            if (isEqualNetworkType || isDisconnected || isSameSsid) {
                                Log.i(getClass().getSimpleName(), "irrelevant changes - ignoring data collection. stopSelf(" + startId + ")");
                                stopSelf(startId);
                                //do not create any data collection, if connection change is irrelevant
                                return START_NOT_STICKY;
                            }
                        }
                    }
                    /*
                    if the connection is not available stop the service
                    otherwise it gathers the information from connection, records and sends
                     */
                    else {
                        // Connectivity changed but nothing is connected. The UI gets result code 2
                        // and no record is written.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("connectionReady", false);
                        sendResult(receiver, 2, bundle); //send connection info to UI
                        Log.i(getClass().getSimpleName(), "connection changed, but still there is no active connection. stopSelf(" + startId + ")");
                        stopSelf(startId);
                        return START_NOT_STICKY;
                    }
                }
            }
            //if it was the alarm service or boot completed, then start the battery check scheduler
            else if ("hu.evrorel.inf.wlab.stunner.ACTION_REGISTER_ALARM".equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                //schedule 10-minute alarm if connection is available, and if there is no connection then schedule half-hour alarm
                AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent startIntent = new Intent(this, DiscoveryService.class);
                startIntent.setAction("hu.evrorel.inf.wlab.stunner.ACTION_BATTERY_CHECK");
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // 10 minutes when connected, 30 minutes (1800000 ms) when not. The first run is
                // always 10 minutes away.
                long intervalTime = 600000;
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    intervalTime = AlarmManager.INTERVAL_HALF_HOUR;
                }
                alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600000L, intervalTime, pendingIntent);

                discovery.setTriggerCode(DiscoveryTriggerEvents.BOOT_OR_FIRST_START);

                Calendar calendar = Calendar.getInstance();
                // Wall-clock time, unlike the uptime set above, which counts from boot.
                discovery.getUptimeInfoDTO().setTurnOnTimestamp(calendar.getTimeInMillis());
            } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                Calendar calendar = Calendar.getInstance();
                discovery.getUptimeInfoDTO().setShutDownTimestamp(calendar.getTimeInMillis());
                discovery.setTriggerCode(DiscoveryTriggerEvents.ACTION_SHUTDOWN);
            }
            //executed when battery has too low charging state
            else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                discovery.setTriggerCode(DiscoveryTriggerEvents.BATTERY_LOW);
                //PowerConnected
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                discovery.setTriggerCode(DiscoveryTriggerEvents.BATTERY_POWER_CONNECTED);
            }
            //executed when battery disconnected from power
            else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                discovery.setTriggerCode(DiscoveryTriggerEvents.BATTERY_POWER_DISCONNECTED);
            } else if ("hu.evrorel.inf.wlab.stunner.ACTION_BATTERY_CHECK".equals(intent.getAction())) {
                discovery.setTriggerCode(DiscoveryTriggerEvents.BATTERY_SCHEDULED);
            } else if ("hu.evrorel.inf.wlab.stunner.ACTION_SERVICE_TOGGLED".equals(intent.getAction())) {
                discovery.setTriggerCode(DiscoveryTriggerEvents.SERVICE_TOGGLED);
            } else {
                // Only the actions listed above produce a record.
                Log.i(getClass().getSimpleName(), "unknown trigger, stopSelf(" + startId + ")");
                stopSelf(startId);
                return START_NOT_STICKY;
            }

            Random r = new Random();
            // nextInt(length) yields 0 to length-1, so an empty servers array throws here.
            // Example: 3 servers give index 0, 1 or 2.
            int serverIndex = r.nextInt(getResources().getStringArray(R.array.servers).length);

            String server = getResources().getStringArray(R.array.servers)[serverIndex];
            // servers and ports are parallel arrays indexed by the same value. ports needs at
            // least as many entries as servers.
            int port = getResources().getIntArray(R.array.ports)[serverIndex];

            outBundle.putString("serverAddress", server);
            outBundle.putInt("serverPort", port);

            // getConnectionData has not run yet for this start. localIp here is whatever an
            // earlier call in this service instance left, or null.
            outBundle.putString("ipAddress", localIp);
            sendResult(receiver, 0, outBundle); //send connection info to UI

            // With no active network or at shutdown the record is persisted directly and no tests
            // run.
            if (activeNetworkInfo == null || Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("connectionEnabled", false);
                sendResult(receiver, 2, bundle); //send connection info to UI
                outBundle.putParcelable("data", discovery);
                persistResults(outBundle);
            } else {
                // Must run before the setters below, because it refreshes connectionType, localIp,
                // mobileInfoDTO and wifiInfoDTO.
                getConnectionData(receiver, activeNetworkInfo);

                // A new background thread is started for each queued test.
                HandlerThread thread = new HandlerThread("DiscoveryService", Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                DiscoveryThreadHandler discoveryThreadHandler = new DiscoveryThreadHandler(thread.getLooper(), receiver, this);

                discovery.setConnectionMode(connectionType);
                discovery.setLocalIP(localIp);
                discovery.setMobileDTO(mobileInfoDTO);
                discovery.setWifiDTO(wifiInfoDTO);
                outBundle.putParcelable("data", discovery);

                Message msg = discoveryThreadHandler.obtainMessage();
                msg.obj = outBundle;
                discoveryThreadHandler.sendMessage(msg);
            }

            // Once a record is persisted or a test is queued, the system redelivers this intent if
            // the process is killed before stopSelf.
            returnVal = START_REDELIVER_INTENT;
        } else {
            Log.i(getClass().getSimpleName(), "background tests are not allowed");
            stopSelf(startId);
        }
        return returnVal;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the collected battery info
     *
     * @return batteryInfoDTO or null
     */
    private BatteryInfoDTO getBatteryDTO() {
        // With a null receiver this only returns the sticky ACTION_BATTERY_CHANGED intent, and
        // nothing stays registered.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryIntent != null) {
            Log.i(getClass().getSimpleName(), "updateBatteryDTO");
            BatteryInfoDTO batteryInfoDTO = new BatteryInfoDTO();
            Bundle extras = batteryIntent.getExtras();

            batteryInfoDTO.setChargingState(BatteryStatusChargingState.getByCode(extras.getInt(BatteryManager.EXTRA_STATUS, -1)));
            batteryInfoDTO.setPluggedState(BatteryPluggedState.getByCode(extras.getInt(BatteryManager.EXTRA_PLUGGED, -1)));
            // level / scale * 100, truncated by the int cast. Example: level 45, scale 50 gives
            // 90.
            batteryInfoDTO.setPercentage(
                    (int) (extras.getInt(BatteryManager.EXTRA_LEVEL, -1) / (double) extras.getInt(BatteryManager.EXTRA_SCALE, -1)
                            * HUNDRED_PERCENT)
            );
            batteryInfoDTO.setHealth(BatteryHealth.getByCode(extras.getInt(BatteryManager.EXTRA_HEALTH, -1)));
            batteryInfoDTO.setTemperature(extras.getInt(BatteryManager.EXTRA_TEMPERATURE, -1));
            batteryInfoDTO.setVoltage(extras.getInt(BatteryManager.EXTRA_VOLTAGE, -1));
            // EXTRA_PRESENT is copied only when the broadcast carries it. Otherwise the DTO keeps
            // its default.
            if (extras.containsKey(BatteryManager.EXTRA_PRESENT)) {
                batteryInfoDTO.setPresent(extras.getBoolean(BatteryManager.EXTRA_PRESENT));
            }
            batteryInfoDTO.setTechnology(extras.getString(BatteryManager.EXTRA_TECHNOLOGY));
            return batteryInfoDTO;
        }

        return null;
    }

    /**
     * Checks connection parameters, logs the results in shared preferences, sends results back to UI
     *
     * @param receiver      to update UI
     * @param networkInfo   to check connected interface
     */
    private void getConnectionData(ResultReceiver receiver, NetworkInfo networkInfo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Reset so that a link that is neither mobile nor Wi-Fi leaves localIp and networkId null
        // and the type UNKNOWN.
        localIp = null;
        String networkId = null;
        connectionType = ConnectionType.UNKNOWN;

        int activeNetType = networkInfo.getType();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mobileInfoDTO = new MobileNetInfoDTO();
        if (isMobileNetwork(activeNetType)) {
            localIp = MobileNetworkInfoBuilder.getIPFormatted(this);
            networkId = tm.getNetworkOperatorName();
            connectionType = ConnectionType.MOBILE;
            // The subtype is kept only while on mobile and removed for every other link type.
            editor.putInt("prefNetworkSubType", networkInfo.getSubtype());
        } else {
            editor.remove("prefNetworkSubType");
        }

        // Filled from TelephonyManager whatever the active link is, so a Wi-Fi record still
        // carries carrier data.
        mobileInfoDTO.setNetworkType(MobileNetType.getByCode(tm.getNetworkType()).getName());
        mobileInfoDTO.setCarrier(tm.getNetworkOperatorName());
        mobileInfoDTO.setSimCountryIso(tm.getSimCountryIso());

        wifiInfoDTO = new WifiInfoDTO();
        WifiInfo wifiInfo = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        wifiInfoDTO.setMacAddress(wifiInfo.getMacAddress());
        if (activeNetType == ConnectivityManager.TYPE_WIFI) {
            localIp = Parser.parseIp(wifiInfo.getIpAddress());
            wifiInfoDTO.setBandwidth(wifiInfo.getLinkSpeed() + " " + WifiInfo.LINK_SPEED_UNITS);
            wifiInfoDTO.setRssi(wifiInfo.getRssi());
            wifiInfoDTO.setSsid(wifiInfo.getSSID());

            networkId = wifiInfo.getSSID();
            connectionType = ConnectionType.WIFI;
        }

        editor.putInt("prevNetworkType", activeNetType);

        String prevNetworkId = preferences.getString("prevNetworkId", "");
        // networkId may be null here. prevNetworkId comes from getString with default "" and is
        // never null, so this call cannot throw.
        if (!prevNetworkId.equals(networkId)) {
            Log.i(getClass().getSimpleName(), "network id changed: previous=" + prevNetworkId + ", current=" + networkId);
            // A null networkId removes the key, because SharedPreferences treats putString(key,
            // null) as remove.
            editor.putString("prevNetworkId", networkId);
        }

        editor.commit();

        Bundle bundle = new Bundle();
        bundle.putString("ipAddress", localIp);
        bundle.putParcelable("wifiDTO", wifiInfoDTO);
        bundle.putParcelable("mobileDTO", mobileInfoDTO);
        // Result code 1 carries connection details. 0 is server info, 2 is connection state and 3
        // is the persisted record.
        sendResult(receiver, 1, bundle); //send connection info to UI
    }

    /**
     * Send message to receiver
     *
     * @param receiver to send back the result
     * @param result   informational value
     * @param data     content to pass along
     */
    private void sendResult(ResultReceiver receiver, int result, Bundle data) {
        if (receiver != null) {
            receiver.send(result, data);
        }
    }

    /**
     * Triggers manual sync adapter synchronization if there are at least 10 pending discovery records
     */
    private void triggerSync() {
        // Counts rows with pending=1. Only the count is used, so only "_id" is projected.
        Cursor cursor = getContentResolver().query(STUNnerContract.Discovery.CONTENT_URI, new String[]{"_id"}, "pending=?", new String[]{"1"}, null);
        if (cursor != null) {
            if (cursor.getCount() >= 10) {
                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean(
                        ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(
                        ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                Account[] accountArr = accountManager.getAccountsByType(getString(R.string.account_type));
                // A sync is requested only when exactly one account of the app's type exists.
                if (accountArr != null && accountArr.length == 1) {
                    ContentResolver.requestSync(accountArr[0], "hu.evrorel.inf.wlab.stunner.provider", settingsBundle);
                }
            }
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(getClass().getSimpleName(), "onDestroy");
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar cal = Calendar.getInstance();
        // Compares the stored date with today. Calendar.MONTH is zero-based on both sides. The 0
        // defaults make the first run always match this branch.
        if (preferences.getInt("lastRefreshYear", 0) != cal.get(Calendar.YEAR)
                || preferences.getInt("lastRefreshMonth", 0) != cal.get(Calendar.MONTH)
                || preferences.getInt("lastRefreshDay", 0) != cal.get(Calendar.DAY_OF_MONTH)) {
            //reset "todayUploadedRecordCount" at every day
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("lastRefreshYear", cal.get(Calendar.YEAR));
            editor.putInt("lastRefreshMonth", cal.get(Calendar.MONTH));
            editor.putInt("lastRefreshDay", cal.get(Calendar.DAY_OF_MONTH));
            editor.putInt("todayUploadedRecordCount", 0);
            editor.commit();

            //delete one week old records from db
            deleteOldRecords();
        }

        triggerSync();
        // Released after the database work and sync request, so the CPU stays awake through them.
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public void onTestFinished(Bundle initialBundle) {
        // -1 if the handler's bundle lacks the id.
        int startId = initialBundle.getInt("startId", -1);
        Log.i(getClass().getSimpleName(), "onTestFinished: startId=" + startId);

        initialBundle.putInt("startId", startId);

        // wait for a possible location change, as location handling is async
        //once the max wait time passed, results are sent to persisting
        //so that location is included in lat and long
        if (location == null) {
            persistResults(initialBundle);
        } else {
            new DiscoveryCountdownTimer(initialBundle).start();
        }
    }

    /**
     * Checks if network is mobile
     *
     * @param activeNetType connectivity type to check
     * @return true if it is a mobile connectivity type, otherwise false
     */
    private boolean isMobileNetwork(int activeNetType) {
        // Every TYPE_MOBILE* variant listed here counts as mobile. Wi-Fi and all other types
        // return false.
        boolean isMobile = false;
        switch (activeNetType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                isMobile = true;
                break;
        }
        return isMobile;
    }

    /**
     * Deletes one week old records from the database
     */
    private void deleteOldRecords() {
        try {
            ContentResolver resolver = getContentResolver();
            // Cut-off is now minus seven days. The child rows of each old discovery are deleted
            // first, then the discovery rows themselves.
            Cursor cursor = resolver.query(STUNnerContract.Discovery.CONTENT_URI, null, "timestamp<" + (System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS), null, null);
            while (cursor.moveToNext()) {
                long batteryPkId = cursor.getLong(cursor.getColumnIndexOrThrow("batteryInfoId"));
                long wifiPkId = cursor.getLong(cursor.getColumnIndexOrThrow("wifiInfoId"));
                long mobilePkId = cursor.getLong(cursor.getColumnIndexOrThrow("mobileInfoId"));
                long uptimePkId = cursor.getLong(cursor.getColumnIndexOrThrow("uptimeInfoId"));

                //delete battery
                resolver.delete(STUNnerContract.BatteryInfo.CONTENT_URI, "_id=?", createWhereArgs(batteryPkId));
                //delete wifi
                resolver.delete(STUNnerContract.WifiInfo.CONTENT_URI, "_id=?", createWhereArgs(wifiPkId));
                //delete mobile
                resolver.delete(STUNnerContract.MobileNetInfo.CONTENT_URI, "_id=?", createWhereArgs(mobilePkId));
                //delete uptime
                resolver.delete(STUNnerContract.UptimeInfo.CONTENT_URI, "_id=?", createWhereArgs(uptimePkId));
            }
            // The cut-off is computed again, so it can be a few milliseconds later than the one
            // used in the query.
            resolver.delete(STUNnerContract.Discovery.CONTENT_URI, "timestamp<" + (System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS), null);
            cursor.close();
        } catch (IllegalArgumentException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * Persists the test results in the database and notifies the receiver
     *
     * @param bundle result of tests
     */
    private void persistResults(Bundle bundle) {
        Log.i(getClass().getSimpleName(), "persistResults");
        if (bundle != null) {
            // A missing "data" entry still yields a record, with an empty DTO and connection mode
            // UNKNOWN.
            DiscoveryDTO discoveryDTO = bundle.getParcelable("data");

            if (discoveryDTO == null) {
                discoveryDTO = new DiscoveryDTO();
                discoveryDTO.setConnectionMode(ConnectionType.UNKNOWN);
            }

            ContentResolver resolver = getContentResolver();

            // Child rows are inserted first, because the discovery row stores their ids. Each id
            // is the last path segment of the returned URI.
            if (discoveryDTO.getBatteryDTO() != null) {
                Uri newObj = resolver.insert(STUNnerContract.BatteryInfo.CONTENT_URI, STUNnerContract.BatteryInfo.createContentValues(discoveryDTO.getBatteryDTO()));
                discoveryDTO.setBatteryInfoId(Long.valueOf(newObj.getLastPathSegment()));
            }

            if (discoveryDTO.getWifiDTO() != null) {
                Uri newObj = resolver.insert(STUNnerContract.WifiInfo.CONTENT_URI, STUNnerContract.WifiInfo.createContentValues(discoveryDTO.getWifiDTO()));
                discoveryDTO.setWifiInfoId(Long.valueOf(newObj.getLastPathSegment()));
            }

            if (discoveryDTO.getMobileDTO() != null) {
                Uri newObj = resolver.insert(STUNnerContract.MobileNetInfo.CONTENT_URI, STUNnerContract.MobileNetInfo.createContentValues(discoveryDTO.getMobileDTO()));
                discoveryDTO.setMobileInfoId(Long.valueOf(newObj.getLastPathSegment()));
            }

            if (discoveryDTO.getUptimeInfoDTO() != null) {
                Uri newObj = resolver.insert(STUNnerContract.UptimeInfo.CONTENT_URI, STUNnerContract.UptimeInfo.createContentValues(discoveryDTO.getUptimeInfoDTO()));
                discoveryDTO.setUptimeInfoId(Long.valueOf(newObj.getLastPathSegment()));
            }

            // Takes whatever location is current at save time, either the 0.0/0.0 placeholder or
            // the latest fix.
            discoveryDTO.setLatitude(location.getLatitude());
            discoveryDTO.setLongitude(location.getLongitude());

            Uri newObj = resolver.insert(STUNnerContract.Discovery.CONTENT_URI, STUNnerContract.Discovery.createContentValues(discoveryDTO));
            discoveryDTO.setIdentifier(Long.valueOf(newObj.getLastPathSegment()));

            Bundle notifyBundle = new Bundle();
            notifyBundle.putParcelable("data", discoveryDTO);
            if (bundle.containsKey("receiver")) {
                ((ResultReceiver) bundle.getParcelable("receiver")).send(3, notifyBundle);
            }

            // The service stops only when this id is the latest start id.
            int startId = bundle.getInt("startId", -1);
            Log.i(getClass().getSimpleName(), "stopSelf(" + startId + ")");
            stopSelf(startId); // stop service when persisting finished
        }
    }

    /**
     * Creates string array containing table name 'id' based where argument
     *
     * @param pkIdentifier is the wanted id
     * @return string array consisting the where statement
     */
    private String[] createWhereArgs(long pkIdentifier) {
        return new String[]{Long.toString(pkIdentifier)};
    }

    /*
    This measure is needed in order to send the results after a brief waiting time after the location update
    is over, waiting times are milliseconds
     */
    private class DiscoveryCountdownTimer extends CountDownTimer {

        private static final int COUNTDOWN_INTERVAL = 1000;
        private static final int MAX_WAIT_TIME = 3000;
        private final Bundle discoveryBundle;

        /**
         * @param result bundled results from discoveryservice
         */
        public DiscoveryCountdownTimer(Bundle result) {
            super(MAX_WAIT_TIME, COUNTDOWN_INTERVAL);
            this.discoveryBundle = result;
        }

        @Override
        public void onFinish() {
            persistResults(discoveryBundle);
            //util method for cancelling the countdown timer
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (location == null) {
                persistResults(discoveryBundle);
                //util method for cancelling the countdown timer
                cancel();
            }
        }
    }
}
