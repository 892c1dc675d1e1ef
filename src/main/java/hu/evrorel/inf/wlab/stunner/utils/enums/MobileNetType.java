/*
 * Maps the mobile network type int to a named value with display text; getName gives the text for
 * a code once getByCode has found the value.
 */
package hu.evrorel.inf.wlab.stunner.utils.enums;

import android.telephony.TelephonyManager;

/**
 * Mobile network type, coded as android.telephony.TelephonyManager's NETWORK_TYPE_* values, each
 * with a readable name. getByCode gives UNKNOWN for a code it does not know, never null.
 */
public enum MobileNetType {
    /**
     * The fallback of getByCode, so any newer network type not listed here shows as "Unknown".
     */
    UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN, "Unknown"),
    GPRS(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS"),
    EDGE(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE"),
    UMTS(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS"),
    CDMA(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA"),
    EVDO_0(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO rev. 0"),
    EVDO_A(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO rev. A"),
    /**
     * A Java name cannot start with a digit, so the constant is ONE_X_RTT while its text stays
     * "1xRTT".
     */
    ONE_X_RTT(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT"),
    HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA"),
    HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA"),
    HSPA(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA"),
    IDEN(TelephonyManager.NETWORK_TYPE_IDEN, "iDen"),
    EVDO_B(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO rev. B"),
    LTE(TelephonyManager.NETWORK_TYPE_LTE, "LTE"),
    EHRPD(TelephonyManager.NETWORK_TYPE_EHRPD, "eHRPD"),
    HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+");

    private final int code;
    private final String typeName;

    /**
     * The text is kept in typeName and returned by getName, which differs from Enum.name():
     * EVDO_0.getName() is "EVDO rev. 0", while EVDO_0.name() is "EVDO_0".
     */
    MobileNetType(int code, String name) {
        this.code = code;
        this.typeName = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return typeName;
    }

    public static MobileNetType getByCode(int code) {
        for (final MobileNetType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
