/*
 * Holds fixed SQLite text fragments: column type names, constraint keywords, a separator,
 * statement templates with placeholders, and the " AS " keyword that SelectionBuilder uses to
 * build column aliases.
 */
package hu.evrorel.inf.wlab.stunner.database.utils;

public final class DatabaseConstants {

    public static final String AUTOINCREMENT = "autoincrement";
    public static final String INTEGER = "integer";
    public static final String TEXT = "text";
    public static final String REAL = "real";
    public static final String PRIMARY_KEY = "primary key";
    public static final String COMMA_SEPARATOR = ", ";
    public static final String NOT_NULL = "not null";
    /**
     * The {0}, {1} and {2} markers are positional slots for table and column names and must be
     * filled in before the SQL is run.
     */
    public static final String CREATE_TABLE_PATTERN = "create table if not exists {0}";
    public static final String DROP_TABLE_PATTERN = " drop table if exists {0} ";
    public static final String FOREIGN_KEY_REFERENCES_PATTERN = "foreign key({0}) references {1}({2})";
    public static final String AS_ALIAS_LITERAL = " AS ";

    /**
     * Disallow instantiation
     */
    private DatabaseConstants() {
    }
}
