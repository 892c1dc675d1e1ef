/*
 * Performs the STUN exchange off the caller's thread: whoever owns the looper posts messages, and
 * each is handled in turn on that looper's thread, so two tests never overlap. handleMessage reads
 * the local IP from the DTO, runs the test and turns the answer into a DiscoveryResult code
 * through getResult. It then adds the receiver to the bundle and hands the bundle to the listener.
 */
package hu.evrorel.inf.wlab.stunner.service.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;

import de.javawi.jstun.test.DiscoveryInfo;
import de.javawi.jstun.test.DiscoveryTest;

import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryResult;

import java.net.InetAddress;

/**
 * Runs the NAT discovery of each message on its own looper's thread. The message's obj is the
 * bundle built by DiscoveryService: "serverAddress", "serverPort" and the DiscoveryDTO in "data".
 * The outcome is put on that DTO and the bundle goes back through onTestFinished, also when the
 * test failed.
 */
public class DiscoveryThreadHandler extends Handler {

    /**
     * Called on the handler's thread once the discovery of a bundle is over.
     */
    public interface TestFinishedListener {
        void onTestFinished(Bundle bundle);
    }

    /**
     * May be null; it is then left out of the bundle.
     */
    private final ResultReceiver receiver;
    private final TestFinishedListener testFinishedListener;

    public DiscoveryThreadHandler(Looper looper, ResultReceiver receiver, TestFinishedListener testFinishedListener) {
        super(looper);
        this.receiver = receiver;
        this.testFinishedListener = testFinishedListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // obj must be the Bundle; anything else throws ClassCastException outside the try.
        Bundle bundle = (Bundle) msg.obj;
        DiscoveryDTO discovery = bundle.getParcelable("data");

        try {
            // Port 0 lets the system pick the local port.
            DiscoveryInfo info = new DiscoveryTest(InetAddress.getByName(discovery.getLocalIP()), 0,
                    bundle.getString("serverAddress"), bundle.getInt("serverPort")).test();
            // test() has returned by now, having held this thread for the whole exchange;
            // getResult reduces its flags to one code.
            discovery.setDiscoveryResultCode(getResult(info).getCode());
            // With no public address found, publicIP keeps whatever the DTO already held.
            if (info.getPublicIP() != null) {
                discovery.setPublicIP(info.getPublicIP().getHostAddress());
            }
        } catch (Exception exception) {
            Log.e(getClass().getSimpleName(), "discovery failed: " + exception);
            discovery.setDiscoveryResultCode(DiscoveryResult.FAILED.getCode());
        }

        // persistResults sends the saved record to the receiver found here, without a null check.
        if (receiver != null) {
            bundle.putParcelable("receiver", receiver);
        }
        testFinishedListener.onTestFinished(bundle);
    }

    /**
     * Checks the flags in a fixed order and returns the first one that is set. An error wins over
     * everything, so an info with isError true gives FAILED whatever else it holds. With no flag
     * set the result is UNKNOWN.
     */
    private DiscoveryResult getResult(DiscoveryInfo info) {
        if (info.isError()) {
            return DiscoveryResult.FAILED;
        } else if (info.isOpenAccess()) {
            return DiscoveryResult.OPEN_ACCESS;
        } else if (info.isBlockedUDP()) {
            return DiscoveryResult.BLOCKED_UDP;
        } else if (info.isFullCone()) {
            return DiscoveryResult.FULL_CONE;
        } else if (info.isRestrictedCone()) {
            return DiscoveryResult.RESTRICTED_CONE;
        } else if (info.isPortRestrictedCone()) {
            return DiscoveryResult.PORT_RESTRICTED_CONE;
        } else if (info.isSymmetric()) {
            return DiscoveryResult.SYMMETRIC;
        } else if (info.isSymmetricUDPFirewall()) {
            return DiscoveryResult.SYMMETRIC_UDP_FIREWALL;
        }
        return DiscoveryResult.UNKNOWN;
    }
}
