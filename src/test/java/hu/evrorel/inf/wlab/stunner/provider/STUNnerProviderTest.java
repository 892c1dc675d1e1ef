/*
 * Exercises the content provider through a Robolectric ContentResolver: it inserts a discovery
 * with its battery, Wi-Fi, mobile and uptime rows, reads each back, and updates and deletes by row
 * URI. It also checks the DTO rule for mandatory data. Other tests cover SelectionBuilder's
 * table-qualified projections, refusal of unknown URIs and of updates to child tables, row-id
 * selections combined with caller selections, MIME types and batch rollback. The count assertions
 * assume every test starts with empty tables.
 */
package hu.evrorel.inf.wlab.stunner.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import hu.evrorel.inf.wlab.stunner.database.STUNnerContract;
import hu.evrorel.inf.wlab.stunner.database.STUNnerSqliteHelper;
import hu.evrorel.inf.wlab.stunner.database.dtos.BatteryInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.MobileNetInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.UptimeInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.WifiInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.utils.SelectionBuilder;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryHealth;
import hu.evrorel.inf.wlab.stunner.utils.enums.ConnectionType;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryResult;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryTriggerEvents;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class STUNnerProviderTest {

    /**
     * Resolves the app's provider inside Robolectric's application, so calls run in-process and
     * provider exceptions reach the test directly.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes the new row's id from the last segment of the returned URI; a null URI fails the test
     * with NullPointerException.
     */
    private long insertId(Uri uri, ContentValues values) {
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    @Test
    public void storesADiscoveryWithItsChildRows() {
        BatteryInfoDTO battery = new BatteryInfoDTO();
        battery.setPercentage(80);
        battery.setHealth(BatteryHealth.GOOD);
        WifiInfoDTO wifi = new WifiInfoDTO();
        // The quotes are part of the value and must come back unchanged.
        wifi.setSsid("\"lab\"");
        MobileNetInfoDTO mobile = new MobileNetInfoDTO();
        mobile.setCarrier("carrier");
        mobile.setRoaming(true);
        UptimeInfoDTO uptime = new UptimeInfoDTO();
        uptime.setUptime(1234L);

        DiscoveryDTO discovery = new DiscoveryDTO();
        discovery.setDiscoveryResultCode(DiscoveryResult.FULL_CONE.getCode());
        // The setters take enums, but the stored values come back as codes, hence the getCode
        // comparisons below.
        discovery.setConnectionMode(ConnectionType.WIFI);
        discovery.setTriggerCode(DiscoveryTriggerEvents.USER);
        discovery.setLatitude(47.5);
        discovery.setLongitude(19.0);
        // Child rows are inserted first, so their ids can be set on the discovery before it is
        // inserted.
        discovery.setBatteryInfoId(insertId(STUNnerContract.BatteryInfo.CONTENT_URI, STUNnerContract.BatteryInfo.createContentValues(battery)));
        discovery.setWifiInfoId(insertId(STUNnerContract.WifiInfo.CONTENT_URI, STUNnerContract.WifiInfo.createContentValues(wifi)));
        discovery.setMobileInfoId(insertId(STUNnerContract.MobileNetInfo.CONTENT_URI, STUNnerContract.MobileNetInfo.createContentValues(mobile)));
        discovery.setUptimeInfoId(insertId(STUNnerContract.UptimeInfo.CONTENT_URI, STUNnerContract.UptimeInfo.createContentValues(uptime)));
        Uri discoveryUri = resolver.insert(STUNnerContract.Discovery.CONTENT_URI, STUNnerContract.Discovery.createContentValues(discovery));

        Cursor all = resolver.query(STUNnerContract.Discovery.CONTENT_URI, null, null, null, null);
        assertTrue(all.moveToFirst());
        DiscoveryDTO stored = STUNnerContract.Discovery.cursorToDTO(all);
        // Exactly one discovery, which relies on the table being empty when the test starts.
        assertEquals(1, all.getCount());
        assertEquals(DiscoveryResult.FULL_CONE, stored.getDiscoveryResult());
        assertEquals(ConnectionType.WIFI.getCode(), stored.getConnectionMode());
        assertEquals(DiscoveryTriggerEvents.USER.getCode(), stored.getTriggerCode());
        // A discovery that was inserted and never changed reads back as pending.
        assertTrue(stored.isPending());
        // It has a result, coordinates and a battery id; the next test shows the battery id is
        // required.
        assertTrue(stored.hasAllMandatoryData());

        // Appending the id to a collection URI addresses one row.
        Cursor one = resolver.query(STUNnerContract.BatteryInfo.CONTENT_URI.buildUpon().appendPath(String.valueOf(stored.getBatteryInfoId())).build(), null, null, null, null);
        assertTrue(one.moveToFirst());
        BatteryInfoDTO storedBattery = STUNnerContract.BatteryInfo.cursorToDTO(one);
        assertEquals(80, storedBattery.getPercentage());
        assertEquals(BatteryHealth.GOOD.getCode(), storedBattery.getHealth());
        // present was never set, so the DTO held null, yet it reads back as false; assertFalse
        // unboxes, so a null here would throw.
        assertFalse(storedBattery.getPresent());
        // Selects a row by _id on the collection URI instead of using a row URI.
        Cursor mobiles = resolver.query(STUNnerContract.MobileNetInfo.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(stored.getMobileInfoId())}, null);
        assertTrue(mobiles.moveToFirst());
        assertTrue(STUNnerContract.MobileNetInfo.cursorToDTO(mobiles).isRoaming());
        // No selection is needed: this test inserted only one Wi-Fi row.
        Cursor wifis = resolver.query(STUNnerContract.WifiInfo.CONTENT_URI, null, null, null, null);
        assertTrue(wifis.moveToFirst());
        assertEquals("\"lab\"", STUNnerContract.WifiInfo.cursorToDTO(wifis).getSsid());

        ContentValues bookmark = new ContentValues();
        bookmark.put(STUNnerContract.Discovery.COLUMN_BOOKMARKED, true);
        // Updating through the row URI touches only that discovery.
        assertEquals(1, resolver.update(discoveryUri, bookmark, null, null));
        Cursor byId = resolver.query(discoveryUri, null, null, null, null);
        assertTrue(byId.moveToFirst());
        assertTrue(STUNnerContract.Discovery.cursorToDTO(byId).isBookmarked());

        // Deleting the row leaves the table empty; the child rows are not checked.
        assertEquals(1, resolver.delete(discoveryUri, null, null));
        assertEquals(0, resolver.query(STUNnerContract.Discovery.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void mandatoryDataTakesAnyHemisphereAndNeedsABatteryId() {
        DiscoveryDTO discovery = new DiscoveryDTO();
        discovery.setDiscoveryResultCode(DiscoveryResult.OPEN_ACCESS.getCode());
        discovery.setLatitude(47.5);
        discovery.setLongitude(19.0);
        // Result and coordinates are set, but there is no battery id yet.
        assertFalse(discovery.hasAllMandatoryData());
        discovery.setBatteryInfoId(3L);
        // Negative coordinates, south and west, count as present.
        discovery.setLatitude(-33.9);
        discovery.setLongitude(-70.6);
        assertTrue(discovery.hasAllMandatoryData());
    }

    @Test
    public void queriesAColumnMappedToItsTableUnderTheDotFreeAlias() {
        WifiInfoDTO wifi = new WifiInfoDTO();
        wifi.setSsid("\"lab\"");
        resolver.insert(STUNnerContract.WifiInfo.CONTENT_URI, STUNnerContract.WifiInfo.createContentValues(wifi));
        String table = STUNnerContract.WifiInfo.TABLE_NAME;

        // Queries the database directly through SelectionBuilder, not through the provider. The
        // column is mapped to its table, the projection asks for the table-qualified name from
        // addQualifierPrefix, and the cursor column is then found under the name that getAliasName
        // gives.
        Cursor cursor = new SelectionBuilder().setTable(table).mapToTable(STUNnerContract.WifiInfo.COLUMN_SSID, table)
                .query(new STUNnerSqliteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(),
                        new String[]{SelectionBuilder.addQualifierPrefix(table, STUNnerContract.WifiInfo.COLUMN_SSID)}, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("\"lab\"", cursor.getString(cursor.getColumnIndexOrThrow(SelectionBuilder.getAliasName(table, STUNnerContract.WifiInfo.COLUMN_SSID))));
    }

    @Test
    public void refusesUnknownUrisAndUpdatesOfChildTables() {
        // The right authority, but a path the provider does not handle, as the expected exceptions
        // show.
        Uri unknown = Uri.parse("content://" + STUNnerContract.AUTHORITY + "/stunner/nothing");
        try {
            resolver.insert(unknown, new ContentValues());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.insert(rowUri(STUNnerContract.Discovery.CONTENT_URI), new ContentValues());
            fail("a single-row URI takes no insert");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Child tables refuse updates, even with empty values.
            resolver.update(STUNnerContract.WifiInfo.CONTENT_URI, new ContentValues(), null, null);
            fail("only discoveries are updated");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    private static Uri rowUri(Uri collection) {
        // Row 1 need not exist: the URI is only used to test refusal and its MIME type.
        return collection.buildUpon().appendPath("1").build();
    }

    @Test
    public void combinesTheRowIdWithTheCallersSelection() {
        // A new DiscoveryDTO is stored unbookmarked, which the selections below rely on.
        Uri row = resolver.insert(STUNnerContract.Discovery.CONTENT_URI, STUNnerContract.Discovery.createContentValues(new DiscoveryDTO()));

        // The row id is ANDed with the caller's selection: the row exists but is not bookmarked,
        // so nothing is deleted.
        assertEquals(0, resolver.delete(row, "bookmarked=?", new String[]{"1"}));
        assertEquals(1, resolver.query(row, null, "bookmarked=?", new String[]{"0"}, null).getCount());
        try {
            // Arguments without a selection are refused rather than ignored.
            resolver.delete(row, null, new String[]{"1"});
            fail("arguments need a selection");
        } catch (IllegalArgumentException expected) {
        }
        // With a matching selection, the same row is deleted.
        assertEquals(1, resolver.delete(row, "bookmarked=?", new String[]{"0"}));
    }

    @Test
    public void reportsMimeTypesOfCollectionsAndRows() {
        // Collection URIs give the DIR type and row URIs the ITEM type.
        assertEquals(STUNnerContract.Discovery.CONTENT_TYPE_DIR, resolver.getType(STUNnerContract.Discovery.CONTENT_URI));
        assertEquals(STUNnerContract.UptimeInfo.CONTENT_TYPE_ITEM, resolver.getType(rowUri(STUNnerContract.UptimeInfo.CONTENT_URI)));
        assertEquals(STUNnerContract.MobileNetInfo.CONTENT_TYPE_DIR, resolver.getType(STUNnerContract.MobileNetInfo.CONTENT_URI));
    }

    @Test
    public void rollsBackTheWholeBatchWhenAnOperationFails() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // This first operation alone would succeed.
        operations.add(ContentProviderOperation.newInsert(STUNnerContract.UptimeInfo.CONTENT_URI)
                .withValue(STUNnerContract.UptimeInfo.COLUMN_UPTIME, 5L).build());
        // Updates of a child table are refused, so the batch fails on this second operation.
        operations.add(ContentProviderOperation.newUpdate(STUNnerContract.UptimeInfo.CONTENT_URI)
                .withValue(STUNnerContract.UptimeInfo.COLUMN_UPTIME, 6L).build());
        try {
            resolver.applyBatch(STUNnerContract.AUTHORITY, operations);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // The insert made before the failure was rolled back.
        assertEquals(0, resolver.query(STUNnerContract.UptimeInfo.CONTENT_URI, null, null, null, null).getCount());

        // Without the refused update the batch applies, giving one result for its one operation.
        operations.remove(1);
        assertEquals(1, resolver.applyBatch(STUNnerContract.AUTHORITY, operations).length);
        Cursor cursor = resolver.query(STUNnerContract.UptimeInfo.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The stored row holds the value from the insert.
        assertEquals(5L, STUNnerContract.UptimeInfo.cursorToDTO(cursor).getUptime());
    }
}
