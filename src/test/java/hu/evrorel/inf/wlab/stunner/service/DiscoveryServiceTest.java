/*
 * Drives DiscoveryService under Robolectric on a faked device. setUpDevice posts a battery
 * broadcast and sets up a connected Wi-Fi network. run starts the service and idles its
 * "DiscoveryService" worker looper, and each test then reads the saved rows back through the
 * content provider. broadcast first routes a system intent through the registered receiver, so
 * trigger handling, the "prefAllowBackground" switch, the stored previous network and the
 * scheduled alarms are checked along with the record. Result codes that the service sends to the
 * "receiver" extra collect in results.
 */
package hu.evrorel.inf.wlab.stunner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import de.javawi.jstun.test.demo.StunServer;

import hu.evrorel.inf.wlab.stunner.R;
import hu.evrorel.inf.wlab.stunner.database.STUNnerContract;
import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryResult;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryTriggerEvents;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Uses a thread-safe list because the receiver below may be called on the service's worker
     * thread while the test thread reads the list.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
    /**
     * With a null handler, ResultReceiver calls onReceiveResult directly on the thread that calls
     * send, so codes arrive without the main looper being idled.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            results.add(resultCode);
        }
    };

    @Before
    public void setUpDevice() throws Exception {
        // Level 45 on a scale of 50, which the saved battery row must show as 90 percent. The
        // broadcast is sticky, so it can still be read after this call returns.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The same address the test STUN server listens on, so the saved local and public IPs can
        // both be checked against it.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiInfo).setSSID("lab");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifiNetwork(NetworkInfo.State.CONNECTED));
    }

    private static NetworkInfo wifiNetwork(NetworkInfo.State state) {
        // A connected Wi-Fi network whose extra info is the quoted SSID, the same form the tests
        // store under "prevNetworkId".
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        network.setExtraInfo("\"lab\"");
        return network;
    }

    /** Starts the service with the intent and runs its discovery thread until the record is saved. */
    private ServiceController<DiscoveryService> run(Intent intent) {
        // Start id 1 is the id the tests later expect the service to pass to stopSelf.
        ServiceController<DiscoveryService> controller = Robolectric.buildService(DiscoveryService.class, intent).create().startCommand(0, 1);
        // The worker is found by its thread name, and the liveness check skips loopers whose
        // thread has ended, such as those of earlier runs. idle() runs the queued work, and
        // idleFor moves the looper's clock three seconds on, so steps posted with a delay up to
        // that also run.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("DiscoveryService".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
                shadowOf(looper).idleFor(Duration.ofSeconds(3));
            }
        }
        return controller;
    }

    /** The broadcast goes through the manifest's receiver, which starts the service. */
    private ServiceController<DiscoveryService> broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the receiver's startService call instead of running it. The recorded
        // intent is checked to carry the broadcast's action and is then run by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(intent.getAction(), started.getAction());
        return run(started);
    }

    private Cursor discoveries() {
        return app.getContentResolver().query(STUNnerContract.Discovery.CONTENT_URI, null, null, null, null);
    }

    private DiscoveryDTO onlyDiscovery() {
        Cursor cursor = discoveries();
        // Fails the test unless exactly one discovery row exists.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return STUNnerContract.Discovery.cursorToDTO(cursor);
    }

    private Cursor child(android.net.Uri table, long id) {
        // Asserts that the row with this id exists, so a call with no further check still proves
        // that the child row was written.
        Cursor cursor = app.getContentResolver().query(table, null, "_id=?", new String[]{String.valueOf(id)}, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    @Test
    public void userDiscoveryRunsTheStunTestAndSavesIt() throws Exception {
        // Two addresses and two ports, as the classic STUN tests need for their change-address and
        // change-port requests.
        StunServer stunServer = new StunServer(3478, InetAddress.getByName("127.0.0.1"), 3479, InetAddress.getByName("127.0.0.2"));
        stunServer.start();
        ServiceController<DiscoveryService> controller;
        try {
            controller = run(new Intent(app, DiscoveryService.class).putExtra("receiver", receiver));
        } finally {
            // Stopped in finally, so the sockets are freed even when run throws.
            stunServer.stop();
        }

        assertEquals(3, results.size());
        // Three codes, 0, 1 and 3, are expected; the order they arrive in is not checked.
        assertTrue(results.containsAll(java.util.Arrays.asList(0, 1, 3)));
        DiscoveryDTO discovery = onlyDiscovery();
        assertEquals(DiscoveryTriggerEvents.USER.getCode(), discovery.getTriggerCode());
        assertEquals(DiscoveryResult.OPEN_ACCESS, discovery.getDiscoveryResult());
        assertEquals("127.0.0.1", discovery.getPublicIP());
        assertEquals("127.0.0.1", discovery.getLocalIP());
        assertEquals(1, discovery.getAppVersion());
        assertEquals(90, STUNnerContract.BatteryInfo.cursorToDTO(child(STUNnerContract.BatteryInfo.CONTENT_URI, discovery.getBatteryInfoId())).getPercentage());
        assertEquals("\"lab\"", STUNnerContract.WifiInfo.cursorToDTO(child(STUNnerContract.WifiInfo.CONTENT_URI, discovery.getWifiInfoId())).getSsid());
        // Only checks that a mobile row was stored, even though the device is on Wi-Fi.
        child(STUNnerContract.MobileNetInfo.CONTENT_URI, discovery.getMobileInfoId());
        assertTrue(STUNnerContract.UptimeInfo.cursorToDTO(child(STUNnerContract.UptimeInfo.CONTENT_URI, discovery.getUptimeInfoId())).getUptime() > 0);
        // The service stopped itself with the start id that run used.
        assertEquals(1, shadowOf(controller.get()).getStopSelfId());
    }

    @Test
    public void discoveryWithoutAStunServerIsSavedAsFailed() {
        // No STUN server is running here, yet one record is still saved and code 3 is still sent,
        // as in the successful case.
        ServiceController<DiscoveryService> controller = run(new Intent(app, DiscoveryService.class).putExtra("receiver", receiver));

        assertEquals(DiscoveryResult.FAILED, onlyDiscovery().getDiscoveryResult());
        assertTrue(results.contains(3));
        assertEquals(1, shadowOf(controller.get()).getStopSelfId());
    }

    @Test
    public void bootThroughTheReceiverSchedulesTheAlarmAndSavesABootRecord() {
        // Background work must be allowed; without this flag broadcasts save nothing, as the
        // power-connected case below shows.
        preferences.edit().putBoolean("prefAllowBackground", true).commit();

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 600000 ms is ten minutes, the repeat interval of the battery-check alarm set at boot.
        assertEquals(600000L, alarm.getIntervalMs());
        assertEquals("hu.evrorel.inf.wlab.stunner.ACTION_BATTERY_CHECK", shadowOf(alarm.operation).getSavedIntent().getAction());
        DiscoveryDTO discovery = onlyDiscovery();
        assertEquals(DiscoveryTriggerEvents.BOOT_OR_FIRST_START.getCode(), discovery.getTriggerCode());
        assertTrue(STUNnerContract.UptimeInfo.cursorToDTO(child(STUNnerContract.UptimeInfo.CONTENT_URI, discovery.getUptimeInfoId())).getTurnOnTimestamp() > 0);
    }

    @Test
    public void connectivityLostIsSavedWithoutATestAndASameWifiChangeIsIgnored() {
        // The stored previous network is the same Wi-Fi as the current one, so the CONNECTED
        // broadcast below counts as no change and saves nothing.
        preferences.edit().putBoolean("prefAllowBackground", true).putInt("prevNetworkType", ConnectivityManager.TYPE_WIFI).putString("prevNetworkId", "\"lab\"").commit();

        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiNetwork(NetworkInfo.State.CONNECTED)));
        assertEquals(0, discoveries().getCount());

        // Losing connectivity saves a CONNECTION_LOST record with result UNKNOWN and clears both
        // previous-network keys. It also reschedules the alarm to every half hour instead of every
        // ten minutes.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        DiscoveryDTO discovery = onlyDiscovery();
        assertEquals(DiscoveryTriggerEvents.CONNECTION_LOST.getCode(), discovery.getTriggerCode());
        assertEquals(DiscoveryResult.UNKNOWN, discovery.getDiscoveryResult());
        assertFalse(preferences.contains("prevNetworkType"));
        assertFalse(preferences.contains("prevNetworkId"));
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void shutdownIsSavedWithoutATestAndNothingRunsWithBackgroundOff() {
        // Background work is still off here. The receiver still starts the service, as broadcast
        // asserts, but nothing is saved.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(0, discoveries().getCount());

        preferences.edit().putBoolean("prefAllowBackground", true).commit();
        broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        DiscoveryDTO discovery = onlyDiscovery();
        assertEquals(DiscoveryTriggerEvents.ACTION_SHUTDOWN.getCode(), discovery.getTriggerCode());
        assertEquals(DiscoveryResult.UNKNOWN, discovery.getDiscoveryResult());
        assertTrue(STUNnerContract.UptimeInfo.cursorToDTO(child(STUNnerContract.UptimeInfo.CONTENT_URI, discovery.getUptimeInfoId())).getShutDownTimestamp() > 0);
    }

    @Test
    public void housekeepingResetsTheDailyCountDeletesOldRecordsAndRequestsASync() {
        // Creates eleven shutdown records, each started directly instead of through the receiver.
        // destroy() ends each service, so the next run creates a fresh one.
        for (int i = 0; i < 11; i++) {
            run(new Intent(Intent.ACTION_SHUTDOWN).putExtra("receiver", receiver)).destroy();
        }
        Cursor cursor = discoveries();
        cursor.moveToFirst();
        // The first row's uptime id is kept to show that deleting the old discovery also removes
        // its uptime row.
        long oldUptimeId = cursor.getLong(cursor.getColumnIndexOrThrow("uptimeInfoId"));
        ContentValues weekOld = new ContentValues();
        // One second past a week old, so only this one of the eleven rows falls before the cutoff,
        // and 11 - 1 leaves the 10 checked below.
        weekOld.put(STUNnerContract.Discovery.COLUMN_TIMESTAMP, System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS - 1000);
        app.getContentResolver().update(STUNnerContract.Discovery.CONTENT_URI.buildUpon().appendPath(cursor.getString(cursor.getColumnIndexOrThrow("_id"))).build(), weekOld, null, null);
        // A nonzero count and a long-past year make the stored day stale, so the first
        // housekeeping run is expected to reset the count to 0.
        preferences.edit().putInt("todayUploadedRecordCount", 42).putInt("lastRefreshYear", 2000).commit();
        // The sync request is recorded per account, so an account of the app's type must exist for
        // status below to be non-null.
        Account account = new Account("user", app.getString(R.string.account_type));
        shadowOf(AccountManager.get(app)).addAccount(account);

        // Starting the service for a low battery runs the housekeeping.
        run(new Intent(Intent.ACTION_BATTERY_LOW)).destroy();

        assertEquals(0, preferences.getInt("todayUploadedRecordCount", -1));
        assertEquals(10, discoveries().getCount());
        assertEquals(0, app.getContentResolver().query(STUNnerContract.UptimeInfo.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(oldUptimeId)}, null).getCount());
        // Robolectric's resolver records sync requests per account and authority; exactly one is
        // expected.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, STUNnerContract.AUTHORITY);
        assertNotNull(status);
        assertEquals(1, status.syncRequests);

        // The stored day is now today, so a second run on the same day leaves the count at 42.
        preferences.edit().putInt("todayUploadedRecordCount", 42).commit();
        run(new Intent(Intent.ACTION_BATTERY_LOW)).destroy();
        assertEquals("once a day", 42, preferences.getInt("todayUploadedRecordCount", -1));
    }
}
