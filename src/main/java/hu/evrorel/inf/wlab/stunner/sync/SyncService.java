/*
 * Creates one SyncAdapter in onCreate and gives every bind its binder.
 */
package hu.evrorel.inf.wlab.stunner.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the sync framework binds to run SyncAdapter.
 */
public class SyncService extends Service {

	private SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built with the application context before any onBind, so onBind never sees a null
		// adapter.
		syncAdapter = new SyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
