/*
 * Describes the on-device SQLite schema and content URIs for five tables (uptime, battery, mobile
 * network, Wi-Fi and discovery), and maps each table's rows to and from its DTO. Each nested class
 * holds a table name, directory and item MIME types and a URI built from the shared base, and a
 * CREATE TABLE statement assembled from the DatabaseConstants fragments. Each also has a
 * createContentValues method that flattens a DTO into column values for writing, and a cursorToDTO
 * method that rebuilds a DTO from the cursor's current row. A discovery row points at battery,
 * Wi-Fi, mobile and uptime rows by storing their _ID values, so those ids come from inserting the
 * linked rows. Enums and booleans are stored as integer codes and converted back on read.
 */
package hu.evrorel.inf.wlab.stunner.database;

import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.AUTOINCREMENT;
import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.COMMA_SEPARATOR;
import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.CREATE_TABLE_PATTERN;
import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.FOREIGN_KEY_REFERENCES_PATTERN;
import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.INTEGER;
import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.NOT_NULL;
import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.PRIMARY_KEY;
import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.REAL;
import static hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants.TEXT;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.DateUtils;
import android.util.Log;

import hu.evrorel.inf.wlab.stunner.database.dtos.BatteryInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.MobileNetInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.UptimeInfoDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.WifiInfoDTO;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryHealth;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryPluggedState;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryStatusChargingState;
import hu.evrorel.inf.wlab.stunner.utils.enums.ConnectionType;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryTriggerEvents;

import java.text.MessageFormat;
import java.util.TimeZone;

/**
 * Static holder only: all members are constants and nested table classes, and the private
 * constructor below stops instantiation.
 */
public final class STUNnerContract {
    /**
     * Authority carried by every content URI below; a content resolver routes these URIs to the
     * provider registered under this same string.
     */
    public static final String AUTHORITY = "hu.evrorel.inf.wlab.stunner.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/stunner");
    /**
     * Shared MIME subtype prefix. A table name is appended to it, e.g. "vnd.android.cursor.dir" +
     * this + "wifiinfo" gives "vnd.android.cursor.dir/vnd.hu.evrorel.inf.wlab.wifiinfo".
     */
    public static final String BASE_TABLE_MIME_TYPE = "/vnd.hu.evrorel.inf.wlab.";
    /**
     * Message shared by the cursorToDTO guards of all five tables, used when the cursor is empty
     * or not on a row.
     */
    private static final String CURSOR_POSITION_ERROR = "Cursor should be properly positioned!";

    /**
     * Private so the contract is reached only through its static members.
     */
    private STUNnerContract(){
    }

    //<editor-fold desc="DB Classes">
    /**
     * Uptime
     */
    public static final class UptimeInfo implements BaseColumns{
        /**
         * Used in CREATE_TABLE and as the last segment of CONTENT_URI and of both MIME types, so
         * renaming it changes the schema and every address together.
         */
        public final static String TABLE_NAME = "uptimeInformation";
        /**
         * MIME type for a set of rows, here
         * "vnd.android.cursor.dir/vnd.hu.evrorel.inf.wlab.uptimeInformation"; the item variant on
         * the next line differs only in its "item" prefix.
         */
        public final static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public final static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final String COLUMN_UPTIME = "uptime";
        public static final String COLUMN_SHUT_DOWN_TIMESTAMP = "shutdown";
        public static final String COLUMN_TURN_ON_TIMESTAMP = "turnon";

        /**
         * Fills the table name into the create pattern. It then declares _id, inherited from
         * BaseColumns, as an autoincrementing integer key, plus three nullable INTEGER columns for
         * the uptime and the shutdown and turn-on timestamps.
         */
        public static final String CREATE_TABLE =
                MessageFormat.format(CREATE_TABLE_PATTERN, TABLE_NAME) + "("
                        + _ID + " " + INTEGER + " " + PRIMARY_KEY + " " + AUTOINCREMENT + COMMA_SEPARATOR
                        + COLUMN_UPTIME + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_SHUT_DOWN_TIMESTAMP + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_TURN_ON_TIMESTAMP + " " + INTEGER + ");";

        private UptimeInfo() {
        }

        /**
         * Copies the three DTO values but not _ID, so inserting the result lets the AUTOINCREMENT
         * key assign a new id.
         */
        public static ContentValues createContentValues(final UptimeInfoDTO uptimeInfoDTO) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_UPTIME, uptimeInfoDTO.getUptime());
            contentValues.put(COLUMN_SHUT_DOWN_TIMESTAMP, uptimeInfoDTO.getShutDownTimestamp());
            contentValues.put(COLUMN_TURN_ON_TIMESTAMP, uptimeInfoDTO.getTurnOnTimestamp());

            return contentValues;
        }

        /**
         * Reads the cursor's current row into a new DTO, with _ID as its identifier. The caller
         * owns the cursor and must already have moved it onto a row. Each getColumnIndexOrThrow
         * call throws IllegalArgumentException if the query's projection left out that column.
         */
        public static UptimeInfoDTO cursorToDTO(final Cursor cursor) {
            // Rejects an empty cursor and one positioned before the first or after the last row,
            // because column reads fail there; only this table's guard also logs, under the tag
            // "upload", before throwing.
            if (cursor.getCount() <= 0 || cursor.isBeforeFirst() || cursor.isAfterLast()) {
                Log.e("upload", CURSOR_POSITION_ERROR);
                throw new IllegalStateException(CURSOR_POSITION_ERROR);
            }

            final UptimeInfoDTO uptimeInfoDTO = new UptimeInfoDTO();

            // All four values are read with getLong, matching the INTEGER column types.
            uptimeInfoDTO.setUptime(cursor.getLong(cursor
                    .getColumnIndexOrThrow(COLUMN_UPTIME)));
            uptimeInfoDTO.setShutDownTimestamp(cursor.getLong(cursor
                    .getColumnIndexOrThrow(COLUMN_SHUT_DOWN_TIMESTAMP)));
            uptimeInfoDTO.setTurnOnTimestamp(cursor.getLong(cursor
                    .getColumnIndexOrThrow(COLUMN_TURN_ON_TIMESTAMP)));
            // The row id becomes the identifier, the value a discovery row keeps in its
            // uptimeInfoId column.
            uptimeInfoDTO.setIdentifier(cursor.getLong(cursor
                    .getColumnIndexOrThrow(_ID)));

            return uptimeInfoDTO;
        }
    }


    /**
     * Battery Info
     */
    public static final class BatteryInfo implements BaseColumns{
        /**
         * Table name; also the last path segment of CONTENT_URI, giving ".../stunner/batteryinfo",
         * and the suffix of both MIME types.
         */
        public final static String TABLE_NAME = "batteryinfo";
        public final static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public final static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final String COLUMN_CHARGING_STATE = "chargingState";
        public static final String COLUMN_PERCENTAGE = "percentage";
        public static final String COLUMN_HEALTH = "health";
        public static final String COLUMN_VOLTAGE = "voltage";
        public static final String COLUMN_TEMPERATURE = "temperature";
        public static final String COLUMN_PLUGGED_STATE = "pluggedState";
        public static final String COLUMN_PRESENT = "isPresent";
        public static final String COLUMN_TECHNOLOGY = "technology";

        /**
         * Only chargingState is NOT NULL, so SQLite rejects an insert whose values carry no
         * charging state. The other readings are nullable INTEGER columns, and technology is the
         * only TEXT column.
         */
        public static final String CREATE_TABLE =
                MessageFormat.format(CREATE_TABLE_PATTERN, TABLE_NAME) + "("
                        + _ID + " " + INTEGER + " " + PRIMARY_KEY + " "
                        + AUTOINCREMENT + COMMA_SEPARATOR + COLUMN_CHARGING_STATE + " "
                        + INTEGER + " " + NOT_NULL + COMMA_SEPARATOR
                        + COLUMN_PERCENTAGE + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_HEALTH + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_VOLTAGE + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_TEMPERATURE + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_PLUGGED_STATE + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_PRESENT + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_TECHNOLOGY + " " + TEXT + ");";

        private BatteryInfo() {
        }

        /**
         * Flattens the DTO for an insert or update; like the other tables it leaves out _ID, so
         * new rows get a generated key.
         */
        public static ContentValues createContentValues(final BatteryInfoDTO batteryInfoDTO) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CHARGING_STATE, batteryInfoDTO.getChargingState());
            contentValues.put(COLUMN_HEALTH, batteryInfoDTO.getHealth());
            contentValues.put(COLUMN_PERCENTAGE, batteryInfoDTO.getPercentage());
            contentValues.put(COLUMN_TEMPERATURE, batteryInfoDTO.getTemperature());
            contentValues.put(COLUMN_VOLTAGE, batteryInfoDTO.getVoltage());
            contentValues.put(COLUMN_PLUGGED_STATE, batteryInfoDTO.getPluggedState());
            // SQLite has no boolean type, so presence is stored as 1 or 0; a null flag counts as
            // absent and is written as 0 rather than NULL.
            contentValues.put(COLUMN_PRESENT,
                    (batteryInfoDTO.getPresent() != null && batteryInfoDTO.getPresent()) ? 1 : 0);
            contentValues.put(COLUMN_TECHNOLOGY, batteryInfoDTO.getTechnology());

            return contentValues;
        }

        /**
         * Rebuilds a DTO from the current row after the same positioning guard the other tables
         * use; integer code columns are turned back into enums through each enum's getByCode.
         */
        public static BatteryInfoDTO cursorToDTO(final Cursor cursor) {
            if (cursor.getCount() <= 0 || cursor.isBeforeFirst() || cursor.isAfterLast()) {
                throw new IllegalStateException(CURSOR_POSITION_ERROR);
            }

            final BatteryInfoDTO batteryInfoDTO = new BatteryInfoDTO();

            batteryInfoDTO.setPercentage(cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_PERCENTAGE)));
            batteryInfoDTO.setVoltage(cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_VOLTAGE)));
            // Charging state, health and plugged state round-trip as integer codes: the stored
            // code goes through getByCode to get the enum value back.
            batteryInfoDTO.setChargingState(BatteryStatusChargingState.getByCode(cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_CHARGING_STATE))));
            batteryInfoDTO.setHealth(BatteryHealth.getByCode(cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_HEALTH))));
            batteryInfoDTO.setTemperature(cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_TEMPERATURE)));
            // The battery DTO takes its row id through setId, where the other DTOs use
            // setIdentifier.
            batteryInfoDTO.setId(cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));
            batteryInfoDTO.setPluggedState(BatteryPluggedState.getByCode(cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_PLUGGED_STATE))));
            // Only a stored 1 reads back as present; 0, or any other value, gives false, mirroring
            // the 1/0 encoding in createContentValues.
            batteryInfoDTO.setPresent(cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_PRESENT)) == 1);
            batteryInfoDTO.setTechnology(cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_TECHNOLOGY)));

            return batteryInfoDTO;
        }
    }

    /**
     * Mobile Network Info
     */
    public static final class MobileNetInfo implements BaseColumns{
        /**
         * Table name used in the schema, in both MIME types and in CONTENT_URI
         * ".../stunner/mobilenetinfo".
         */
        public final static String TABLE_NAME = "mobilenetinfo";
        public final static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public final static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final String COLUMN_CARRIER = "carrier";
        public static final String COLUMN_ISROAMING = "isroaming";
        public static final String COLUMN_NETWORKTYPE = "networktype";
        public static final String COLUMN_SIM_COUNTRY_ISO="simCountryIso";

        /**
         * Roaming is an INTEGER flag; carrier, network type and SIM country ISO code are nullable
         * TEXT columns.
         */
        public static final String CREATE_TABLE =
                MessageFormat.format(CREATE_TABLE_PATTERN, TABLE_NAME) + "("
                        + _ID + " " + INTEGER + " " + PRIMARY_KEY + " "
                        + AUTOINCREMENT + COMMA_SEPARATOR
                        + COLUMN_CARRIER + " " + TEXT + COMMA_SEPARATOR
                        + COLUMN_ISROAMING + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_NETWORKTYPE + " " + TEXT + COMMA_SEPARATOR
                        + COLUMN_SIM_COUNTRY_ISO + " " + TEXT + ");";

        private MobileNetInfo() {
        }

        /**
         * Writes the four mobile network values without _ID; roaming becomes 1 or 0 because SQLite
         * stores no booleans.
         */
        public static ContentValues createContentValues(final MobileNetInfoDTO mobileNetInfoDTO) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CARRIER, mobileNetInfoDTO.getCarrier());
            contentValues.put(COLUMN_ISROAMING, mobileNetInfoDTO.isRoaming() ? 1 : 0);
            contentValues.put(COLUMN_NETWORKTYPE, mobileNetInfoDTO.getNetworkType());
            contentValues.put(COLUMN_SIM_COUNTRY_ISO, mobileNetInfoDTO.getSimCountryIso());

            return contentValues;
        }

        /**
         * Maps the current row back to a DTO once the cursor is confirmed to be on a row; roaming
         * is true only when the stored flag equals 1.
         */
        public static MobileNetInfoDTO cursorToDTO(final Cursor cursor){
            if (cursor.getCount() <= 0 || cursor.isBeforeFirst() || cursor.isAfterLast()) {
                throw new IllegalStateException(CURSOR_POSITION_ERROR);
            }
            final MobileNetInfoDTO mobileNetInfoDTO = new MobileNetInfoDTO();

            mobileNetInfoDTO.setCarrier(cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_CARRIER)));
            mobileNetInfoDTO.setNetworkType(cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_NETWORKTYPE)));
            mobileNetInfoDTO.setRoaming(cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_ISROAMING)) == 1);
            mobileNetInfoDTO.setSimCountryIso(cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_SIM_COUNTRY_ISO)));
            // This _ID is the value that Discovery's mobileInfoId foreign key refers to.
            mobileNetInfoDTO.setIdentifier(cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));

            return mobileNetInfoDTO;
        }

    }

    /**
     * Wifi Info
     */
    public static final class WifiInfo implements BaseColumns{
        /**
         * Table name, shared by CREATE_TABLE, both MIME types and CONTENT_URI
         * ".../stunner/wifiinfo".
         */
        public final static String TABLE_NAME = "wifiinfo";
        public final static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public final static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final String COLUMN_SSID = "ssid";
        public static final String COLUMN_BANDWIDTH = "bandwidth";
        public static final String COLUMN_RSSI = "rssi";
        public static final String COLUMN_MACADDRESS = "macaddress";

        /**
         * Bandwidth is stored as TEXT while rssi is an INTEGER; SSID and MAC address are TEXT, and
         * every column except _id accepts NULL.
         */
        public static final String CREATE_TABLE =
                MessageFormat.format(CREATE_TABLE_PATTERN, TABLE_NAME) + "("
                        + _ID + " " + INTEGER + " " + PRIMARY_KEY + " "
                        + AUTOINCREMENT + COMMA_SEPARATOR
                        + COLUMN_SSID + " " + TEXT + COMMA_SEPARATOR
                        + COLUMN_BANDWIDTH + " " + TEXT + COMMA_SEPARATOR
                        + COLUMN_RSSI + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_MACADDRESS + " " + TEXT + ");";

        private WifiInfo() {
        }

        /**
         * Puts SSID, RSSI, bandwidth and MAC address, leaving _ID to the AUTOINCREMENT key on
         * insert.
         */
        public static ContentValues createContentValues(final WifiInfoDTO wifiInfoDTO) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_SSID,wifiInfoDTO.getSsid());
            contentValues.put(COLUMN_RSSI,wifiInfoDTO.getRssi());
            contentValues.put(COLUMN_BANDWIDTH,wifiInfoDTO.getBandwidth());
            contentValues.put(COLUMN_MACADDRESS,wifiInfoDTO.getMacAddress());

            return contentValues;
        }

        /**
         * Reads the row under the cursor into a WifiInfoDTO. The order of columns in the query
         * does not matter, because each index is looked up by name.
         */
        public static WifiInfoDTO cursorToDTO(final Cursor cursor){
            if (cursor.getCount() <= 0 || cursor.isBeforeFirst() || cursor.isAfterLast()) {
                throw new IllegalStateException(CURSOR_POSITION_ERROR);
            }

            final WifiInfoDTO wifiInfoDTO = new WifiInfoDTO();

            wifiInfoDTO.setSsid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SSID)));
            wifiInfoDTO.setBandwidth(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BANDWIDTH)));
            wifiInfoDTO.setRssi(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RSSI)));
            wifiInfoDTO.setMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MACADDRESS)));
            wifiInfoDTO.setIdentifier(cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));

            return wifiInfoDTO;
        }
    }

    /**
     * Discovery
     */
    public static final class Discovery implements BaseColumns{
        /**
         * Table name for discovery results; also the last segment of CONTENT_URI
         * ".../stunner/discovery".
         */
        public final static String TABLE_NAME = "discovery";
        public final static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public final static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item" + BASE_TABLE_MIME_TYPE + TABLE_NAME;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final String COLUMN_TIMESTAMP = "timestamp";
        public static final String COLUMN_TIMEZONE = "timezone";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";
        public static final String COLUMN_PUBLIC_IP = "publicip";
        public static final String COLUMN_LOCAL_IP = "localip";
        public static final String COLUMN_RESULT = "result";
        public static final String COLUMN_BOOKMARKED = "bookmarked";
        public static final String COLUMN_PENDING = "pending";
        /**
         * These four columns hold _ID values of rows in the battery, Wi-Fi, mobile network and
         * uptime tables.
         */
        public static final String COLUMN_BATTERY_INFO_ID = "batteryInfoId";
        public static final String COLUMN_WIFI_INFO_ID = "wifiInfoId";
        public static final String COLUMN_MOBILE_INFO_ID = "mobileInfoId";
        public static final String COLUMN_UPTIME_INFO_ID = "uptimeInfoId";
        /**
         * Connection mode and trigger hold integer codes of ConnectionType and
         * DiscoveryTriggerEvents, decoded back to enums in cursorToDTO.
         */
        public static final String COLUMN_CONNECTION_MODE = "connectionMode";
        public static final String COLUMN_TRIGGER = "triggerCode";
        public static final String COLUMN_APPVERSION = "appVersion";

        /**
         * Timestamp, timezone and result are NOT NULL; location is REAL, the IPs and app version
         * are TEXT, and flags, link ids and enum codes are INTEGER. Three
         * FOREIGN_KEY_REFERENCES_PATTERN clauses tie batteryInfoId, wifiInfoId and mobileInfoId to
         * the _ID of their tables; uptimeInfoId is a plain INTEGER with no such clause.
         */
        public static final String CREATE_TABLE =
                MessageFormat.format(CREATE_TABLE_PATTERN, TABLE_NAME) + "("
                        + _ID + " " + INTEGER + " " + PRIMARY_KEY + " "
                        + AUTOINCREMENT + COMMA_SEPARATOR
                        + COLUMN_TIMESTAMP + " " + INTEGER + " " + NOT_NULL + COMMA_SEPARATOR
                        + COLUMN_TIMEZONE + " " + INTEGER + " " + NOT_NULL + COMMA_SEPARATOR
                        + COLUMN_LATITUDE + " " + REAL + COMMA_SEPARATOR
                        + COLUMN_LONGITUDE + " " + REAL + COMMA_SEPARATOR
                        + COLUMN_LOCAL_IP + " " + TEXT + COMMA_SEPARATOR
                        + COLUMN_PUBLIC_IP + " " + TEXT + COMMA_SEPARATOR
                        + COLUMN_PENDING + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_RESULT + " " + INTEGER + " " + NOT_NULL + COMMA_SEPARATOR
                        + COLUMN_BOOKMARKED + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_BATTERY_INFO_ID + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_WIFI_INFO_ID + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_MOBILE_INFO_ID + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_UPTIME_INFO_ID + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_CONNECTION_MODE + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_TRIGGER + " " + INTEGER + COMMA_SEPARATOR
                        + COLUMN_APPVERSION + " " + TEXT + COMMA_SEPARATOR
                        + MessageFormat.format(
                        FOREIGN_KEY_REFERENCES_PATTERN, COLUMN_BATTERY_INFO_ID, BatteryInfo.TABLE_NAME, BatteryInfo._ID) + COMMA_SEPARATOR
                        + MessageFormat.format(
                        FOREIGN_KEY_REFERENCES_PATTERN, COLUMN_WIFI_INFO_ID, WifiInfo.TABLE_NAME, WifiInfo._ID) + COMMA_SEPARATOR
                        + MessageFormat.format(
                        FOREIGN_KEY_REFERENCES_PATTERN, COLUMN_MOBILE_INFO_ID, MobileNetInfo.TABLE_NAME, MobileNetInfo._ID)
                        + ");";

        private Discovery() {
        }

        /**
         * Builds the values for writing a discovery. The timestamp and timezone come from the
         * device clock at call time, not from the DTO, so values built for an update also carry a
         * fresh timestamp.
         */
        public static ContentValues createContentValues(final DiscoveryDTO discoveryDTO) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_LATITUDE, discoveryDTO.getLatitude());
            contentValues.put(COLUMN_LONGITUDE, discoveryDTO.getLongitude());
            contentValues.put(COLUMN_RESULT, discoveryDTO.getDiscoveryResultCode());
            contentValues.put(COLUMN_LOCAL_IP, discoveryDTO.getLocalIP());
            contentValues.put(COLUMN_PUBLIC_IP, discoveryDTO.getPublicIP());
            contentValues.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
            contentValues.put(COLUMN_BOOKMARKED, discoveryDTO.isBookmarked());
            contentValues.put(COLUMN_BATTERY_INFO_ID, discoveryDTO.getBatteryInfoId());
            contentValues.put(COLUMN_WIFI_INFO_ID, discoveryDTO.getWifiInfoId());
            contentValues.put(COLUMN_MOBILE_INFO_ID, discoveryDTO.getMobileInfoId());
            contentValues.put(COLUMN_UPTIME_INFO_ID, discoveryDTO.getUptimeInfoId());
            contentValues.put(COLUMN_PENDING, discoveryDTO.isPending());
            contentValues.put(COLUMN_CONNECTION_MODE, discoveryDTO.getConnectionMode());
            contentValues.put(COLUMN_TRIGGER, discoveryDTO.getTriggerCode());
            contentValues.put(COLUMN_APPVERSION, discoveryDTO.getAppVersion());
            // Stores the current UTC offset in whole hours: getOffset returns milliseconds, and
            // long division by HOUR_IN_MILLIS drops any remainder. So UTC+2 gives 7200000 /
            // 3600000 = 2, and UTC+5:30 gives 19800000 / 3600000 = 5.
            contentValues.put(COLUMN_TIMEZONE, TimeZone.getDefault().getOffset(System.currentTimeMillis())/DateUtils.HOUR_IN_MILLIS);

            // _ID is added only when the DTO already has an identifier; a null identifier leaves
            // the key out, so an insert gets a fresh AUTOINCREMENT value.
            if (discoveryDTO.getIdentifier() != null) {
                contentValues.put(_ID, discoveryDTO.getIdentifier());
            }

            return contentValues;
        }

        /**
         * Rebuilds a DTO from the current row once the cursor is confirmed to be on a row. It
         * reads the link ids as longs and turns flags and enum codes back into booleans and enums.
         */
        public static DiscoveryDTO cursorToDTO(final Cursor cursor) {
            if (cursor.getCount() <= 0 || cursor.isBeforeFirst() || cursor.isAfterLast()) {
                throw new IllegalStateException(CURSOR_POSITION_ERROR);
            }

            final DiscoveryDTO discoveryDTO = new DiscoveryDTO();

            // Bookmarked, and pending below, are true only when the stored value is exactly 1.
            discoveryDTO.setBookmarked(1 == cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_BOOKMARKED)));
            discoveryDTO.setDiscoveryResultCode(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RESULT)));
            discoveryDTO.setIdentifier(cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));
            discoveryDTO.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_LATITUDE)));
            discoveryDTO.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_LONGITUDE)));
            discoveryDTO.setPublicIP(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PUBLIC_IP)));
            discoveryDTO.setLocalIP(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_IP)));
            discoveryDTO.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP)));
            discoveryDTO.setBatteryInfoId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_BATTERY_INFO_ID)));
            discoveryDTO.setMobileInfoId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_MOBILE_INFO_ID)));
            discoveryDTO.setWifiInfoId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_WIFI_INFO_ID)));
            discoveryDTO.setPending(1 == cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PENDING)));
            // Connection mode and trigger codes are mapped back to enum values with getByCode.
            discoveryDTO.setConnectionMode(ConnectionType.getByCode(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CONNECTION_MODE))));
            discoveryDTO.setTriggerCode(DiscoveryTriggerEvents.getByCode(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TRIGGER))));
            discoveryDTO.setAppVersion(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APPVERSION)));
            // The timezone comes back as the whole-hour offset written by createContentValues, not
            // as a zone id.
            discoveryDTO.setTimeZone(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TIMEZONE)));
            discoveryDTO.setUptimeInfoId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPTIME_INFO_ID)));

            return discoveryDTO;
        }
    }
    //</editor-fold>
}
