/*
 * Builds SQLite statements step by step, then runs them as a query, update or delete on a given
 * database. Calls to where() are joined with AND into one selection string, and their arguments
 * are appended to one list in call order, so each "?" lines up with its argument. A table must be
 * set before query, update or delete runs, or assertTable throws. For the three-argument query,
 * each projection entry is given an " AS " alias and then rewritten through projectionMap, which
 * mapToTable fills. Static helpers build qualified names, dot-free alias names and LEFT JOIN
 * clauses.
 */
package hu.evrorel.inf.wlab.stunner.database.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionBuilder {

    /**
     * Null until setTable is called, and reset() sets it to ""; assertTable rejects both.
     */
    private String tables = null;
    /**
     * Keys are qualified "table.column" names; values are the full "table.column AS alias" text
     * that replaces a matching projection entry.
     */
    private final Map<String, String> projectionMap = new HashMap<>();

    private final StringBuilder selectionString = new StringBuilder();

    private final List<String> selectionArguments = new ArrayList<>();

    /**
     * Clears the table, the selection, the arguments and the projection map so one instance can
     * build a new statement.
     */
    public SelectionBuilder reset() {
        tables = "";
        selectionString.setLength(0);
        selectionArguments.clear();
        projectionMap.clear();
        return this;
    }

    /**
     * Appends one parenthesised clause with AND. For where("a=?", "1") followed by where("b=?",
     * "2"), the selection is "(a=?) AND (b=?)" and the arguments are ["1", "2"]. An empty or null
     * selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            // Arguments without a selection would have no "?" to bind to, so the call fails at
            // once.
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments=");
            }
        } else {
            if (selectionString.length() > 0) {
                selectionString.append(" AND ");
            }

            // The parentheses keep an OR inside one clause from binding across the AND that joins
            // it to the other clauses.
            selectionString.append("(").append(selection).append(")");
            if (selectionArgs != null) {
                Collections.addAll(selectionArguments, selectionArgs);
            }
        }

        return this;
    }

    public SelectionBuilder setTable(String table) {
        tables = table;
        return this;
    }

    private void assertTable() {
        if (TextUtils.isEmpty(tables)) {
            throw new IllegalStateException("Table not specified");
        }
    }

    /**
     * Merge a {@link Map} linking some additional got projections to the actual table which it is created for. The exact queriable alias format is {table_name}.{projection_name}.
     *
     * @param fromColumn the column to map
     * @param toTable the table owning the column
     * @return an {@link SelectionBuilder} instance in order to support method chaining.
     */
    public SelectionBuilder mapToTable(String fromColumn, String toTable) {
        // For mapToTable("ssid", "wifiinfo"), the key "wifiinfo.ssid" maps to "wifiinfo.ssid AS
        // wifiinfossid", the dot-free alias of getAliasName.
        final String mappedValue = addQualifierPrefix(toTable, fromColumn);
        // A second mapping for the same column and table replaces the first, because both give the
        // same key.
        projectionMap.put(mappedValue, new StringBuilder(mappedValue).append(DatabaseConstants.AS_ALIAS_LITERAL).append(getAliasName(toTable, fromColumn)).toString());
        return this;
    }

    public String getSelection() {
        return selectionString.toString();
    }

    public String[] getSelectionArgs() {
        // Builds a new array on each call, so changing the result does not change the builder.
        return selectionArguments.toArray(new String[selectionArguments.size()]);
    }

    /**
     * Rewrites the caller's array in place. Only entries that exactly match a projectionMap key
     * are replaced; all others stay as they are.
     */
    private void mapColumns(String[] columns) {
        for (int i = 0; i < columns.length; i++) {
            final String target = projectionMap.get(columns[i]);
            if (target != null) {
                columns[i] = target;
            }
        }
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + tables + ", selection=" + getSelection() + ", selectionArgs=" + Arrays.toString(getSelectionArgs()) + "]";
    }

    /**
     * Adds aliases to the projection first; the aliased array is a new array, so mapColumns never
     * changes the caller's projection.
     */
    public Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
        return query(db, createProjectionAliases(projection), null, null, sortOrder, null);
    }

    /**
     * A null columns array is passed through to SQLiteDatabase.query unchanged, and mapColumns is
     * skipped for it.
     */
    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having, String sortOrder, String limit) {
        assertTable();
        if (columns != null) {
            mapColumns(columns);
        }
        return db.query(tables, columns, getSelection(), getSelectionArgs(), groupBy, having, sortOrder, limit);
    }

    /**
     * Returns the number of rows changed, using the where() clauses gathered so far.
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        return db.update(tables, values, getSelection(), getSelectionArgs());
    }

    /**
     * Returns the number of rows removed, using the where() clauses gathered so far.
     */
    public int delete(SQLiteDatabase db) {
        assertTable();
        return db.delete(tables, getSelection(), getSelectionArgs());
    }

    /**
     * Generating projection aliases based on the given projection names
     *
     * @param projections the incoming projections
     * @return String[] generated and mapped aliases
     */
    private String[] createProjectionAliases(String[] projections) {
        // A null or empty projection is returned as is, without aliases.
        if (projections == null || projections.length <= 0) {
            return projections;
        }

        final String[] mappedProjection = new String[projections.length];

        for (int i = 0; i < projections.length; i++) {
            final String projectionName = projections[i];
            // An entry that already contains " AS " is copied unchanged.
            if (!projectionName.contains(DatabaseConstants.AS_ALIAS_LITERAL)) {
                // Any name ending in "_id" gets the alias "_id". For example, "discovery._id"
                // becomes "discovery._id AS _id".
                if (projectionName.endsWith("_id")) {
                    mappedProjection[i] = projectionName.concat(DatabaseConstants.AS_ALIAS_LITERAL + "_id");
                } else {
                    // Other names get their own text without dots as the alias. For example,
                    // "wifiinfo.ssid" becomes "wifiinfo.ssid AS wifiinfossid", and "ssid" becomes
                    // "ssid AS ssid".
                    mappedProjection[i] = projectionName.concat(DatabaseConstants.AS_ALIAS_LITERAL + projectionName.replace(".", ""));
                }
            } else {
                mappedProjection[i] = projections[i];
            }
        }

        return mappedProjection;
    }

    /**
     * The leading space lets the result be added straight after a table name. For ("discovery",
     * "wifi_id", "wifiinfo", "_id") it gives " LEFT JOIN wifiinfo ON wifiinfo._id =
     * discovery.wifi_id".
     */
    public static String createLeftJoinStatement(String tableName, String fieldName, String toJoinTableName, String fieldToJoinName) {
        return " LEFT JOIN " + toJoinTableName + " ON " + addQualifierPrefix(toJoinTableName, fieldToJoinName) + " = " + addQualifierPrefix(tableName, fieldName);
    }

    public static String addQualifierPrefix(String tableName, String fieldName) {
        return tableName + "." + fieldName;
    }

    /**
     * Joins the two names with no separator, so ("wifiinfo", "ssid") gives "wifiinfossid".
     */
    public static String getAliasName(String tableName, String fieldName) {
        return tableName.concat(fieldName);
    }
}
