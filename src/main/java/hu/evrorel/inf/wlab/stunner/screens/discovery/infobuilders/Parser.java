/*
 * Static text conversions; the private constructor keeps it from being instantiated.
 */
package hu.evrorel.inf.wlab.stunner.screens.discovery.infobuilders;

/**
 * Turns the raw values Android reports into readable text.
 */
public final class Parser {

    private Parser() {
    }

    /**
     * Wi-Fi reports its IPv4 address as an int with the lowest byte first, so 0x0100007F gives
     * "127.0.0.1".
     */
    public static String parseIp(int ipAddress) {
        // The & 0xFF keeps each byte in 0..255 after the sign-extending >>, so a top byte of 0xC0
        // prints as 192, not as a negative number.
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
    }
}
