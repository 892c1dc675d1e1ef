/*
 * Does no work of its own: each broadcast becomes one start command for DiscoveryService.
 */
package hu.evrorel.inf.wlab.stunner.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system broadcasts that start a discovery (boot, connectivity change, shutdown,
 * battery low, power connected or disconnected) and hands each to DiscoveryService with its action
 * and extras.
 */
public class DiscoveryTriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copying the broadcast keeps its action and extras; setClass then makes the copy
        // explicit, so it reaches DiscoveryService alone.
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, DiscoveryService.class);
        context.startService(serviceIntent);
    }
}
