/*
 * Finds a usable IPv4 address by walking every network interface the system reports and taking the
 * first address that is IPv4 and not loopback.
 */
package hu.evrorel.inf.wlab.stunner.screens.discovery.infobuilders;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Reads the address of the mobile data connection.
 */
public final class MobileNetworkInfoBuilder {

    private MobileNetworkInfoBuilder() {
    }

    /**
     * The device's first IPv4 address that is not a loopback one, as text, or null when it has
     * none.
     */
    public static String getIPFormatted(Context context) {
        try {
            // Interfaces and their addresses come in the platform's order, so with Wi-Fi and
            // mobile both up the result is whichever interface is listed first.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException socketException) {
            // The failure is only logged; the method then falls through to null.
            Log.e(MobileNetworkInfoBuilder.class.getSimpleName(), "failed to read the network interfaces: " + socketException);
        }
        return null;
    }
}
