/*
 * Int codes for what started a discovery; a discovery keeps the code, as the provider test reads
 * back USER's 1.
 */
package hu.evrorel.inf.wlab.stunner.utils.enums;

/**
 * What started a discovery.
 * getByCode gives UNKNOWN for a code it does not know, never null.
 */
public enum DiscoveryTriggerEvents {
    /**
     * The codes are what gets stored, so changing one changes the meaning of rows already saved; a
     * code from an unlisted event reads back as UNKNOWN.
     */
    UNKNOWN(0),
    USER(1),
    BOOT_OR_FIRST_START(2),
    ACTION_SHUTDOWN(3),
    CONNECTION_LOST(4),
    CONNECTION_CHANGED(5),
    CONNECTION_ESTABLISHED(6),
    BATTERY_LOW(7),
    BATTERY_POWER_CONNECTED(8),
    BATTERY_POWER_DISCONNECTED(9),
    BATTERY_SCHEDULED(10),
    SERVICE_TOGGLED(11);

    private final int code;

    DiscoveryTriggerEvents(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static DiscoveryTriggerEvents getByCode(int code) {
        for (final DiscoveryTriggerEvents value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
