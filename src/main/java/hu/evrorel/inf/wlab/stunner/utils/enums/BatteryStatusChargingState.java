/*
 * Maps the charging-status int from the battery broadcast to a named value and back;
 * BatteryInfoDTO stores the code.
 */
package hu.evrorel.inf.wlab.stunner.utils.enums;

import android.os.BatteryManager;

/**
 * Charging state, coded as android.os.BatteryManager's BATTERY_STATUS_* values.
 * getByCode gives UNKNOWN for a code it does not know, never null.
 */
public enum BatteryStatusChargingState {
    /**
     * The starting value of BatteryInfoDTO's chargingState field and the fallback of getByCode.
     */
    UNKNOWN(BatteryManager.BATTERY_STATUS_UNKNOWN),
    CHARGING(BatteryManager.BATTERY_STATUS_CHARGING),
    DISCHARGING(BatteryManager.BATTERY_STATUS_DISCHARGING),
    NOT_CHARGING(BatteryManager.BATTERY_STATUS_NOT_CHARGING),
    FULL(BatteryManager.BATTERY_STATUS_FULL);

    private final int code;

    BatteryStatusChargingState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Walks values() in declaration order; with distinct codes the order does not change the
     * answer.
     */
    public static BatteryStatusChargingState getByCode(int code) {
        for (final BatteryStatusChargingState value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
