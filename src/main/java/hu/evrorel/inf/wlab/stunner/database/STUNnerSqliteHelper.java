/*
 * Opens the app's SQLite database "stunner" at schema version 7 and creates the five contract
 * tables on first open. When the stored version is older, it drops all of them and creates them
 * again.
 */
package hu.evrorel.inf.wlab.stunner.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.evrorel.inf.wlab.stunner.database.utils.DatabaseConstants;

import java.text.MessageFormat;

public class STUNnerSqliteHelper extends SQLiteOpenHelper{
    public static final String DATABASE_NAME = "stunner";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
     * discards every stored row.
     */
    public static final int DATABASE_VERSION = 7;

    public STUNnerSqliteHelper(final Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs the five CREATE TABLE statements in one try block. A SQLException is only logged, so
     * any table whose statement comes after the failing one is not created.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.i(getClass().getSimpleName(), "Creating tables");

        try {
            database.execSQL(STUNnerContract.Discovery.CREATE_TABLE);
            database.execSQL(STUNnerContract.BatteryInfo.CREATE_TABLE);
            database.execSQL(STUNnerContract.MobileNetInfo.CREATE_TABLE);
            database.execSQL(STUNnerContract.WifiInfo.CREATE_TABLE);
            database.execSQL(STUNnerContract.UptimeInfo.CREATE_TABLE);
        } catch (final SQLException sqlException) {
            Log.e(getClass().getSimpleName(), "exeption thrown while creating tables: " + sqlException);
        }
    }

    /**
     * Drops all five tables and rebuilds them through onCreate, so old rows are lost whatever the
     * two version numbers are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.i(getClass().getSimpleName(), "upgrading database from verion " + oldVersion + " to " + newVersion);

        database.execSQL(MessageFormat.format(DatabaseConstants.DROP_TABLE_PATTERN, STUNnerContract.Discovery.TABLE_NAME));
        database.execSQL(MessageFormat.format(DatabaseConstants.DROP_TABLE_PATTERN, STUNnerContract.BatteryInfo.TABLE_NAME));
        database.execSQL(MessageFormat.format(DatabaseConstants.DROP_TABLE_PATTERN, STUNnerContract.WifiInfo.TABLE_NAME));
        database.execSQL(MessageFormat.format(DatabaseConstants.DROP_TABLE_PATTERN, STUNnerContract.MobileNetInfo.TABLE_NAME));
        database.execSQL(MessageFormat.format(DatabaseConstants.DROP_TABLE_PATTERN, STUNnerContract.UptimeInfo.TABLE_NAME));

        onCreate(database);
    }
}
