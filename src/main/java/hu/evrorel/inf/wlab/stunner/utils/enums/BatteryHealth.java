/*
 * Maps Android's battery health ints to named values, so the app stores ints but works with enums.
 */
package hu.evrorel.inf.wlab.stunner.utils.enums;

import android.os.BatteryManager;

/**
 * Battery health, coded as android.os.BatteryManager's BATTERY_HEALTH_* values.
 * getByCode gives UNKNOWN for a code it does not know, never null.
 */
public enum BatteryHealth {
    /**
     * Also the starting value of BatteryInfoDTO's health field and the result of getByCode for
     * unmatched codes.
     */
    UNKNOWN(BatteryManager.BATTERY_HEALTH_UNKNOWN),
    GOOD(BatteryManager.BATTERY_HEALTH_GOOD),
    OVERHEAT(BatteryManager.BATTERY_HEALTH_OVERHEAT),
    DEAD(BatteryManager.BATTERY_HEALTH_DEAD),
    OVER_VOLTAGE(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE),
    UNSPECIFIED_FAILURE(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE),
    COLD(BatteryManager.BATTERY_HEALTH_COLD);

    private final int code;

    BatteryHealth(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan; each call walks values(), which builds a fresh array.
     */
    public static BatteryHealth getByCode(int code) {
        for (final BatteryHealth value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
