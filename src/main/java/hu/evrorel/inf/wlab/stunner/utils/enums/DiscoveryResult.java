/*
 * Ties each stored result code to the string resource that names it on screen;
 * DiscoveryThreadHandler picks the value and stores its code.
 */
package hu.evrorel.inf.wlab.stunner.utils.enums;

import hu.evrorel.inf.wlab.stunner.R;

/**
 * Outcome of a NAT discovery, each with the string resource of its text. Only real outcomes have
 * codes above 0. getByCode gives UNKNOWN for a code it does not know, never null.
 */
public enum DiscoveryResult {
    UNKNOWN(0, R.string.result_unknown),
    /**
     * The one negative code, used whenever the test threw or reported an error.
     */
    FAILED(-1, R.string.result_failed),
    OPEN_ACCESS(1, R.string.result_open_access),
    BLOCKED_UDP(2, R.string.result_blocked_udp),
    FULL_CONE(3, R.string.result_full_cone),
    RESTRICTED_CONE(4, R.string.result_restricted_cone),
    PORT_RESTRICTED_CONE(5, R.string.result_port_restricted_cone),
    SYMMETRIC(6, R.string.result_symmetric),
    SYMMETRIC_UDP_FIREWALL(7, R.string.result_symmetric_udp_firewall);

    private final int code;
    private final int resourceId;

    DiscoveryResult(int code, int resourceId) {
        this.code = code;
        this.resourceId = resourceId;
    }

    public int getCode() {
        return code;
    }

    /**
     * An R.string id, to be resolved with a Context.
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * getByCode(-1) gives FAILED, and getByCode(8) gives UNKNOWN, the same as getByCode(0).
     */
    public static DiscoveryResult getByCode(int code) {
        for (final DiscoveryResult value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
