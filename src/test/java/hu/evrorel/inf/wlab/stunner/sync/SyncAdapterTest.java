/*
 * Fills the provider with twelve pending discoveries, each with its own battery, Wi-Fi, mobile and
 * uptime rows, with the first and last bookmarked. Each test then calls SyncAdapter.onPerformSync
 * directly against an UploadServer started at the app's upload URL. The tests read the JSON the
 * server received and the rows left in the provider. They cover batches of ten, hashed
 * identifiers, deletion after upload, the "todayUploadedRecordCount" limit, retries while the
 * server is down, and an error code passed back through Connector.
 */
package hu.evrorel.inf.wlab.stunner.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import hu.evrorel.inf.wlab.stunner.R;
import hu.evrorel.inf.wlab.stunner.database.STUNnerContract;
import hu.evrorel.inf.wlab.stunner.database.dtos.BatteryInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.MobileNetInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.UptimeInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.WifiInfoDTO;
import hu.evrorel.inf.wlab.stunner.sync.communication.Connector;
import hu.evrorel.inf.wlab.stunner.sync.communication.request.Record;
import hu.evrorel.inf.wlab.stunner.sync.communication.request.UploadRequest;
import hu.evrorel.inf.wlab.stunner.sync.communication.response.ErrorCode;
import hu.evrorel.inf.wlab.stunner.utils.GeneralResource;
import hu.evrorel.inf.wlab.stunner.utils.id.Installation;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import uploadservice.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void storePendingDiscoveries() {
        for (int i = 0; i < 12; i++) {
            WifiInfoDTO wifi = new WifiInfoDTO();
            // Record i gets a MAC ending in i, so the second uploaded record can be matched to
            // ":01" when records go out in insert order.
            wifi.setMacAddress("02:00:00:00:00:0" + i);
            wifi.setSsid("\"lab\"");
            DiscoveryDTO discovery = new DiscoveryDTO();
            // Bookmarks at positions 0 and 11 land in different batches of ten, so the first and
            // the second upload each carry one.
            discovery.setBookmarked(i == 0 || i == 11);
            discovery.setBatteryInfoId(insert(STUNnerContract.BatteryInfo.CONTENT_URI, STUNnerContract.BatteryInfo.createContentValues(new BatteryInfoDTO())));
            discovery.setWifiInfoId(insert(STUNnerContract.WifiInfo.CONTENT_URI, STUNnerContract.WifiInfo.createContentValues(wifi)));
            discovery.setMobileInfoId(insert(STUNnerContract.MobileNetInfo.CONTENT_URI, STUNnerContract.MobileNetInfo.createContentValues(new MobileNetInfoDTO())));
            discovery.setUptimeInfoId(insert(STUNnerContract.UptimeInfo.CONTENT_URI, STUNnerContract.UptimeInfo.createContentValues(new UptimeInfoDTO())));
            insert(STUNnerContract.Discovery.CONTENT_URI, STUNnerContract.Discovery.createContentValues(discovery));
        }
    }

    private long insert(Uri uri, android.content.ContentValues values) {
        // The URI returned by the provider's insert ends with the new row id, which links the
        // discovery to its child rows.
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    private void sync() {
        // The client is acquired for the provider's authority and released once the sync returns.
        ContentProviderClient client = resolver.acquireContentProviderClient(STUNnerContract.AUTHORITY);
        new SyncAdapter(app, true).onPerformSync(new Account("user", app.getString(R.string.account_type)), new Bundle(), STUNnerContract.AUTHORITY, client, new SyncResult());
        client.release();
    }

    private UploadServer syncWithTheServiceUp() throws Exception {
        // The server is stopped in finally and returned afterwards, so the requests it received
        // can be read after the sync is over.
        UploadServer server = UploadServer.start(app.getString(R.string.upload_service_url));
        try {
            sync();
        } finally {
            server.stop();
        }
        return server;
    }

    private int count(Uri uri, String selection) {
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        return cursor.getCount();
    }

    @Test
    public void uploadsABatchOfTenAndDeletesAllButTheBookmarked() throws Exception {
        // Binding with the sync adapter action must return a binder, which shows that SyncService
        // hands out the adapter.
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
        UploadServer server = syncWithTheServiceUp();

        // Twelve records go out as two requests, 10 + 2.
        assertEquals(2, server.getReceived().size());
        assertEquals(2, server.getReceived().get(1).path("records").size());
        JsonNode request = server.getReceived().get(0);
        // The installation id, MAC and SSID are sent only as hashes made by
        // GeneralResource.createHashedId, and the local identifier is left out.
        assertEquals(GeneralResource.createHashedId(Installation.getIdentifier(app)), request.path("installationId").getTextValue());
        assertEquals(10, request.path("records").size());
        JsonNode wifi = request.path("records").get(1).path("discovery").path("wifiDTO");
        assertEquals(GeneralResource.createHashedId("02:00:00:00:00:01"), wifi.path("macAddress").getTextValue());
        assertEquals(GeneralResource.createHashedId("\"lab\""), wifi.path("ssid").getTextValue());
        assertTrue(request.path("records").get(1).path("discovery").path("identifier").isMissingNode());

        // Afterwards only the two bookmarked discoveries remain, no longer pending. All child rows
        // are gone, including theirs, and the daily count has risen by 12.
        assertEquals(2, count(STUNnerContract.Discovery.CONTENT_URI, null));
        assertEquals(2, count(STUNnerContract.Discovery.CONTENT_URI, "bookmarked=1 AND pending=0"));
        assertEquals(0, count(STUNnerContract.WifiInfo.CONTENT_URI, null));
        assertEquals(0, count(STUNnerContract.UptimeInfo.CONTENT_URI, null));
        assertEquals(12, preferences.getInt("todayUploadedRecordCount", 0));
    }

    @Test
    public void keepsEverythingPendingWhenTheServiceIsDown() {
        // No server is listening, so every upload fails and nothing is deleted or counted.
        sync();

        assertEquals(12, count(STUNnerContract.Discovery.CONTENT_URI, "pending=1"));
        assertEquals(12, count(STUNnerContract.BatteryInfo.CONTENT_URI, null));
        assertEquals(0, preferences.getInt("todayUploadedRecordCount", 0));
        int attempts = 0;
        // Retries are counted from the adapter's log lines; six attempts are expected before it
        // gives up.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SyncAdapter")) {
            if (item.msg.startsWith("upload attempt")) {
                attempts++;
            }
        }
        assertEquals(6, attempts);
    }

    @Test
    public void stopsAtTheDailyLimit() throws Exception {
        // With 495 already sent today and a limit of 500, only 5 records go out, in a single
        // request. That gives 495 + 5 = 500 sent, and 12 - 5 = 7 still pending.
        preferences.edit().putInt("todayUploadedRecordCount", 495).commit();
        UploadServer server = syncWithTheServiceUp();

        assertEquals(1, server.getReceived().size());
        assertEquals(5, server.getReceived().get(0).path("records").size());
        assertEquals(500, preferences.getInt("todayUploadedRecordCount", 0));
        assertEquals(7, count(STUNnerContract.Discovery.CONTENT_URI, "pending=1"));
    }

    @Test
    public void aRefusedUploadCarriesTheServicesErrorCode() throws Exception {
        UploadServer server = UploadServer.start(app.getString(R.string.upload_service_url));
        try {
            // An empty record list is refused as INVALID_REQUEST, and the server's received list
            // stays empty, so only accepted requests appear there.
            assertEquals(ErrorCode.INVALID_REQUEST, new Connector(app).post(new UploadRequest("id", new ArrayList<Record>())).getResult().getErrorCode());
        } finally {
            server.stop();
        }
        assertTrue(server.getReceived().isEmpty());
    }
}
