/*
 * Exposes the app's SQLite tables through content URIs under one authority. Each of five tables
 * has a collection route and a single-row route that ends in a numeric id. Every operation first
 * matches the URI to a route code. query and delete then use that code to pick a table and, for
 * single rows, add an "_id=?" clause before the caller's selection, and a new SelectionBuilder
 * runs the SQL against the helper's database. insert accepts only collection routes, and update
 * accepts only the discovery routes. Writes notify observers of the URI, and query cursors are
 * registered on their URI, so open cursors are told about changes. applyBatch runs a list of
 * operations inside one database transaction.
 */
package hu.evrorel.inf.wlab.stunner.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import hu.evrorel.inf.wlab.stunner.database.STUNnerContract;
import hu.evrorel.inf.wlab.stunner.database.STUNnerSqliteHelper;
import hu.evrorel.inf.wlab.stunner.database.utils.SelectionBuilder;

import java.util.ArrayList;

public class STUNnerProvider extends ContentProvider {

	/**
	 * Created in onCreate; every operation gets its readable or writable database from this
	 * helper.
	 */
	private STUNnerSqliteHelper sqliteHelper;

	/**
	 * Ends with "/" so a table name can be added directly, giving paths like "stunner/<table>" and
	 * "stunner/<table>/<id>".
	 */
	public static final String STUNNER_PATH = "stunner/";
	private static final String UNKNOWN_URI = "Unknown Uri: ";
	/**
	 * Even codes are single-row routes and the odd code after each is its collection route. The
	 * codes must stay distinct because one match result selects one switch case.
	 */
	private static final int ROUTE_DISCOVERY = 0;
	private static final int ROUTE_DISCOVERIES = 1;
	private static final int ROUTE_BATTERY_INFO = 2;
	private static final int ROUTE_BATTERY_INFOS = 3;
	private static final int ROUTE_WIFI_INFO = 4;
	private static final int ROUTE_WIFI_INFOS = 5;
	private static final int ROUTE_MOBILE_INFO = 6;
	private static final int ROUTE_MOBILE_INFOS = 7;
	private static final int ROUTE_UPTIME_INFO = 8;
	private static final int ROUTE_UPTIME_INFOS = 9;

	/**
	 * Content authority for this provider.
	 */
	private static final String AUTHORITY = "hu.evrorel.inf.wlab.stunner.provider";

	/**
	 * URIs that match no registered path return NO_MATCH, which hits the default case in every
	 * switch and throws.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// "#" matches only a numeric segment, so an id like "5" is accepted and a non-numeric last
		// segment matches nothing.
		URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH
				+ STUNnerContract.Discovery.TABLE_NAME + "/#", ROUTE_DISCOVERY);
		URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH
				+ STUNnerContract.Discovery.TABLE_NAME, ROUTE_DISCOVERIES);
		URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH
				+ STUNnerContract.BatteryInfo.TABLE_NAME + "/#",
				ROUTE_BATTERY_INFO);
		URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH
				+ STUNnerContract.BatteryInfo.TABLE_NAME,
				ROUTE_BATTERY_INFOS);
		URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH + STUNnerContract.WifiInfo.TABLE_NAME,
				ROUTE_WIFI_INFOS);
		URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH + STUNnerContract.WifiInfo.TABLE_NAME
				+ "/#", ROUTE_WIFI_INFO);
		URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH + STUNnerContract.MobileNetInfo.TABLE_NAME,
				ROUTE_MOBILE_INFOS);
		URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH + STUNnerContract.MobileNetInfo.TABLE_NAME
				+ "/#", ROUTE_MOBILE_INFO);
        URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH + STUNnerContract.UptimeInfo.TABLE_NAME,
                ROUTE_UPTIME_INFOS);
        URI_MATCHER.addURI(AUTHORITY, STUNNER_PATH + STUNnerContract.UptimeInfo.TABLE_NAME
                + "/#", ROUTE_UPTIME_INFO);
	}

	/**
	 * Provides access to the URI matcher of this ContentProvider
	 *
	 * @return the URI matcher
	 */
	public static UriMatcher getUriMatcher() {
		// Static, so every provider instance shares the routes built in the static block.
		return URI_MATCHER;
	}

	@Override
	public boolean onCreate() {
		// Keeps a helper that is already set, and returns true to report that the provider loaded.
		if (sqliteHelper == null) {
            sqliteHelper = new STUNnerSqliteHelper(getContext());
        }
        return true;
	}

	@Override
	public String getType(Uri uri) {
		final String mimeType;
		// Single-row routes give the item MIME type and collection routes give the directory type
		// for the same table.
		switch (URI_MATCHER.match(uri)) {
			case ROUTE_DISCOVERIES:
				mimeType = STUNnerContract.Discovery.CONTENT_TYPE_DIR;
				break;
			case ROUTE_DISCOVERY:
				mimeType = STUNnerContract.Discovery.CONTENT_TYPE_ITEM;
				break;
			case ROUTE_BATTERY_INFO:
				mimeType = STUNnerContract.BatteryInfo.CONTENT_TYPE_ITEM;
				break;
			case ROUTE_BATTERY_INFOS:
				mimeType = STUNnerContract.BatteryInfo.CONTENT_TYPE_DIR;
				break;
            case ROUTE_WIFI_INFO:
                mimeType = STUNnerContract.WifiInfo.CONTENT_TYPE_ITEM;
                break;
            case ROUTE_WIFI_INFOS:
                mimeType = STUNnerContract.WifiInfo.CONTENT_TYPE_DIR;
                break;
            case ROUTE_MOBILE_INFO:
                mimeType = STUNnerContract.MobileNetInfo.CONTENT_TYPE_ITEM;
                break;
            case ROUTE_MOBILE_INFOS:
                mimeType = STUNnerContract.MobileNetInfo.CONTENT_TYPE_DIR;
                break;
            case ROUTE_UPTIME_INFO:
                mimeType = STUNnerContract.UptimeInfo.CONTENT_TYPE_ITEM;
                break;
            case ROUTE_UPTIME_INFOS:
                mimeType = STUNnerContract.UptimeInfo.CONTENT_TYPE_DIR;
                break;
            default:
                throw new UnsupportedOperationException(UNKNOWN_URI + uri);
		}

		return mimeType;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A fresh builder on each call keeps selections from one call out of the next.
		final SelectionBuilder builder = new SelectionBuilder();
		final int uriMatch = getUriMatcher().match(uri);

		switch (uriMatch) {
			// Each single-row case falls through into its collection case on purpose: the id
			// clause is added first, then the table is set and the caller's selection is ANDed on.
			// For ".../stunner/<table>/5" with selection "x=?" and args ["a"], the result is
			// "(_id=?) AND (x=?)" with args ["5", "a"].
			case ROUTE_DISCOVERY:
				builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
			case ROUTE_DISCOVERIES:
				builder.setTable(STUNnerContract.Discovery.TABLE_NAME).where(selection, selectionArgs);
				break;
			case ROUTE_BATTERY_INFO:
				builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
			case ROUTE_BATTERY_INFOS:
				builder.setTable(STUNnerContract.BatteryInfo.TABLE_NAME)
						.where(selection, selectionArgs);
				break;
			case ROUTE_WIFI_INFO:
                builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
            case ROUTE_WIFI_INFOS:
                builder.setTable(STUNnerContract.WifiInfo.TABLE_NAME)
                        .where(selection, selectionArgs);
                break;
            case ROUTE_MOBILE_INFO:
                builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
            case ROUTE_MOBILE_INFOS:
                builder.setTable(STUNnerContract.MobileNetInfo.TABLE_NAME)
                        .where(selection, selectionArgs);
                break;
            case ROUTE_UPTIME_INFO:
                builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
            case ROUTE_UPTIME_INFOS:
                builder.setTable(STUNnerContract.UptimeInfo.TABLE_NAME)
                        .where(selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException(UNKNOWN_URI + uri);
		}
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// Returns the number of rows removed, which is also logged.
		int count = builder.delete(db);
		Log.i(getClass().getSimpleName(), "delete: " + count + " records was removed during the operation.");
		Context context = getContext();
		assert context != null;
		// Notifies observers even when no rows were removed; the false argument asks for no sync
		// to the network.
		context.getContentResolver().notifyChange(uri, null, false);
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only collection URIs are handled; a single-row URI matches none of the checks below, so
		// result stays null and the call throws.
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		Uri result = null;
		// Each check calls match() again; because the route codes are distinct, at most one of
		// these blocks runs.
		if (ROUTE_DISCOVERIES == getUriMatcher().match(uri)) {
			// CONFLICT_REPLACE deletes any existing row that conflicts with the new values on a
			// unique or primary key before inserting the new row. The returned row id is added to
			// the table's content URI.
			long id = db.insertWithOnConflict(STUNnerContract.Discovery.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			result = Uri.parse(STUNnerContract.Discovery.CONTENT_URI + "/" + id);
			Log.i(getClass().getSimpleName(), "insert: successfully inserted new discovery record: " + result.toString());
		}
		if (ROUTE_BATTERY_INFOS == getUriMatcher().match(uri)) {
			long id = db.insertWithOnConflict(STUNnerContract.BatteryInfo.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			result = Uri.parse(STUNnerContract.BatteryInfo.CONTENT_URI + "/" + id);
			Log.i(getClass().getSimpleName(), "insert: successfully inserted new batteryInfo record: " + result.toString());
		}
        if (ROUTE_MOBILE_INFOS == getUriMatcher().match(uri)) {
            long id = db.insertWithOnConflict(STUNnerContract.MobileNetInfo.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            result = Uri.parse(STUNnerContract.MobileNetInfo.CONTENT_URI + "/" + id);
            Log.i(getClass().getSimpleName(), "insert: successfully inserted new mobile net info record: " + result.toString());
        }
        if (ROUTE_WIFI_INFOS == getUriMatcher().match(uri)) {
            long id = db.insertWithOnConflict(STUNnerContract.WifiInfo.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            result = Uri.parse(STUNnerContract.WifiInfo.CONTENT_URI + "/" + id);
            Log.i(getClass().getSimpleName(), "insert: successfully inserted new wifi info record: " + result.toString());
        }
        if (ROUTE_UPTIME_INFOS == getUriMatcher().match(uri)) {
            long id = db.insertWithOnConflict(STUNnerContract.UptimeInfo.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            result = Uri.parse(STUNnerContract.UptimeInfo.CONTENT_URI + "/" + id);
            Log.i(getClass().getSimpleName(), "insert: successfully inserted new uptime info record: " + result.toString());
        }
		// A null result means the URI was not a collection route of a known table.
		if (result == null){
			throw new UnsupportedOperationException(
					UNKNOWN_URI + uri);
		}
		Context context = getContext();
		assert context != null;
		context.getContentResolver().notifyChange(uri, null, false);
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		// The switch only picks the table and, for single rows, the id clause; the caller's
		// selection is added once after the switch for every route.
		final SelectionBuilder builder = new SelectionBuilder();
		int uriMatch = getUriMatcher().match(uri);

		switch (uriMatch) {
			case ROUTE_DISCOVERY:
				builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
			case ROUTE_DISCOVERIES:
				builder.setTable(STUNnerContract.Discovery.TABLE_NAME);
				break;
			case ROUTE_BATTERY_INFO:
				builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
			case ROUTE_BATTERY_INFOS:
				builder.setTable(STUNnerContract.BatteryInfo.TABLE_NAME);
				break;
			case ROUTE_WIFI_INFO:
                builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
            case ROUTE_WIFI_INFOS:
                builder.setTable(STUNnerContract.WifiInfo.TABLE_NAME);
                break;
            case ROUTE_MOBILE_INFO:
                builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
            case ROUTE_MOBILE_INFOS:
                builder.setTable(STUNnerContract.MobileNetInfo.TABLE_NAME);
                break;
            case ROUTE_UPTIME_INFO:
                builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
            case ROUTE_UPTIME_INFOS:
                builder.setTable(STUNnerContract.UptimeInfo.TABLE_NAME);
                break;
            default:
                throw new UnsupportedOperationException(
                        UNKNOWN_URI + uri);
		}
		// Added after the id clause, so the id's argument comes before the caller's arguments,
		// matching the order of the placeholders.
		builder.where(selection, selectionArgs);

		// The three-argument builder query adds " AS " aliases to the projection before running
		// it.
		Cursor cursor = builder.query(sqliteHelper.getReadableDatabase(),
				projection, sortOrder);
		Context context = getContext();
		assert context != null;
		// Registers the cursor on the request URI, so notifyChange calls from insert, update and
		// delete can reach its observers.
		cursor.setNotificationUri(context
				.getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		// Only the discovery table can be updated; URIs for any other table reach the default case
		// and throw.
		final SelectionBuilder builder = new SelectionBuilder();
		final int uriMatch = getUriMatcher().match(uri);

		switch (uriMatch) {
			case ROUTE_DISCOVERY:
				// Falls through into the empty collection case, so both routes share the table and
				// selection setup after the switch.
				builder.where(BaseColumns._ID + "=?", uri.getLastPathSegment());
			case ROUTE_DISCOVERIES:
				break;
			default:
				throw new UnsupportedOperationException(
						UNKNOWN_URI + uri);
		}
		builder.setTable(STUNnerContract.Discovery.TABLE_NAME).where(selection, selectionArgs);
		// Returns the number of rows changed, which is also logged and reported even when it is
		// zero.
		int count = builder.update(sqliteHelper.getWritableDatabase(), values);
		Log.i(getClass().getSimpleName(), "update: successfully updated " + count + " records.");
		Context context = getContext();
		assert context != null;
		context.getContentResolver().notifyChange(uri, null, false);
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// Each operation's apply() calls back into this provider's insert, update or delete. Those
		// calls get the writable database from the same helper, so they run inside the transaction
		// begun here.
		final SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// The results array is passed in so a later operation can read values produced by
				// earlier ones in the same batch.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// Reached only if every operation succeeded. If any operation throws, the transaction
			// ends without this mark and its changes are rolled back.
			db.setTransactionSuccessful();
			return results;
		} finally {
			// Runs on both success and failure, so the transaction is always closed.
			db.endTransaction();
		}
	}
}
