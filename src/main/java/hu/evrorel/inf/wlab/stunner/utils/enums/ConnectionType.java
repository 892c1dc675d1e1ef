/*
 * Int codes for the link type, kept in a discovery as its connection mode.
 */
package hu.evrorel.inf.wlab.stunner.utils.enums;

/**
 * The link a discovery ran over.
 * getByCode gives UNKNOWN for a code it does not know, never null.
 */
public enum ConnectionType {
    /**
     * 0 is both UNKNOWN's code and the int default, so an int left at its default maps to UNKNOWN.
     */
    UNKNOWN(0),
    MOBILE(1),
    WIFI(2);

    private final int code;

    ConnectionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ConnectionType getByCode(int code) {
        for (final ConnectionType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
