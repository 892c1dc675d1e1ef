/*
 * Maps the power-source int from the battery broadcast to a named value and back.
 */
package hu.evrorel.inf.wlab.stunner.utils.enums;

import android.os.BatteryManager;

/**
 * Power source, coded as android.os.BatteryManager's BATTERY_PLUGGED_* values; 0 is on battery.
 * getByCode gives UNKNOWN for a code it does not know, never null.
 */
public enum BatteryPluggedState {
    /**
     * -1 lies outside the codes below, so an unset state stays apart from UNPLUGGED at 0.
     */
    UNKNOWN(-1),
    UNPLUGGED(0),
    AC(BatteryManager.BATTERY_PLUGGED_AC),
    USB(BatteryManager.BATTERY_PLUGGED_USB),
    WIRELESS(BatteryManager.BATTERY_PLUGGED_WIRELESS);

    private final int code;

    BatteryPluggedState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * getByCode(0) gives UNPLUGGED; getByCode(-1) and unmatched codes give UNKNOWN.
     */
    public static BatteryPluggedState getByCode(int code) {
        for (final BatteryPluggedState value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
