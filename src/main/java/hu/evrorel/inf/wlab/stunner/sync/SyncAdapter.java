package hu.evrorel.inf.wlab.stunner.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import hu.evrorel.inf.wlab.stunner.database.STUNnerContract;
import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;
import hu.evrorel.inf.wlab.stunner.database.dtos.WifiInfoDTO;
import hu.evrorel.inf.wlab.stunner.sync.communication.Connector;
import hu.evrorel.inf.wlab.stunner.sync.communication.request.Record;
import hu.evrorel.inf.wlab.stunner.sync.communication.request.UploadRequest;
import hu.evrorel.inf.wlab.stunner.sync.communication.response.UploadResponse;
import hu.evrorel.inf.wlab.stunner.utils.GeneralResource;
import hu.evrorel.inf.wlab.stunner.utils.id.Installation;

import java.util.ArrayList;
import java.util.List;

/**
 * SyncAdapter for discoveries.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	/**
	 * Set up the sync adapter
	 */
	@SuppressLint("NewApi")
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	/**
	 * Set up the sync adapter, allowing parallel syncs to be configured.
	 */
	@SuppressLint("NewApi")
	public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
	}

	/*
	 * Uploads pending discoveries in batches, respecting the daily upload limit.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		
		Log.i(getClass().getSimpleName(), "onPerformSync invoked - starting sync process...");
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		// A RemoteException, or an IllegalArgumentException from getColumnIndexOrThrow when a
		// column is missing, ends the whole sync with only a log line. Records batched but not yet
		// uploaded stay pending.
		try {
			// get pending-flagged records
			Cursor records = provider.query(
					STUNnerContract.Discovery.CONTENT_URI, 
					null,
					"pending=?", 
					new String[] { "1" },
					null);

			if (records !=  null && records.getCount() > 0) {
				List<Record>		theRecords	= new ArrayList<Record>();
				List<DiscoveryDTO>	usedRecords	= new ArrayList<DiscoveryDTO>();
				
				// Before each row, the stored daily count plus the current batch is checked
				// against 500. For example, 495 stored and 5 batched gives 500, so those 5 are
				// uploaded and the sync stops.
				while (records.moveToNext()) {
					// in case of limit reach, finish the job
					if (preferences.getInt("todayUploadedRecordCount", 0) + theRecords.size() >= 500) {
						// upload records first
						uploadRecords(theRecords, usedRecords, provider);
						
						// clear lists
						theRecords.clear();
						usedRecords.clear();
						
						Log.i(getClass().getSimpleName(), "Daily limit reached!");
						break;
					}
					
					// get records
					long batteryInfoId = records.getLong(records.getColumnIndexOrThrow("batteryInfoId"));
					long wifiInfoId = records.getLong(records.getColumnIndexOrThrow("wifiInfoId"));
					long mobileInfoId = records.getLong(records.getColumnIndexOrThrow("mobileInfoId"));
					long uptimeInfoId = records.getLong(records.getColumnIndexOrThrow("uptimeInfoId"));
					
					// Each info row is looked up by its _id. An empty cursor leaves that DTO unset
					// on the discovery.
					Cursor batteryInfo = provider.query(
							STUNnerContract.BatteryInfo.CONTENT_URI, 
							null, 
							"_id=?", 
							createWhereArgs(batteryInfoId),
							null);
					
					Cursor wifiInfo = provider.query(
							STUNnerContract.WifiInfo.CONTENT_URI, 
							null, 
							"_id=?", 
							createWhereArgs(wifiInfoId),
							null);
					
					Cursor mobileNetInfo = provider.query(
							STUNnerContract.MobileNetInfo.CONTENT_URI, 
							null, 
							"_id=?", 
							createWhereArgs(mobileInfoId),
							null);
					
					Cursor uptimeInfo = provider.query(
							STUNnerContract.UptimeInfo.CONTENT_URI, 
							null, 
							"_id=?", 
							createWhereArgs(uptimeInfoId),
							null);
					
					// create discovery
					DiscoveryDTO discovery = STUNnerContract.Discovery.cursorToDTO(records);
					
					// set info-dtos
					if (batteryInfo.moveToFirst()) {
						discovery.setBatteryDTO(STUNnerContract.BatteryInfo.cursorToDTO(batteryInfo));
					}
					if (wifiInfo.moveToFirst()) {
						WifiInfoDTO wifiInfoDTO = STUNnerContract.WifiInfo.cursorToDTO(wifiInfo);
						discovery.setWifiDTO(wifiInfoDTO);
						
						// hash mac and ssid
						// MAC and SSID are passed through createHashedId in the DTO only, before
						// the record is built. The database row is not changed here.
						wifiInfoDTO.setMacAddress(GeneralResource.createHashedId(wifiInfoDTO.getMacAddress()));
						wifiInfoDTO.setSsid(GeneralResource.createHashedId(wifiInfoDTO.getSsid()));
					}
					if (mobileNetInfo.moveToFirst()) {
						discovery.setMobileDTO(STUNnerContract.MobileNetInfo.cursorToDTO(mobileNetInfo));
					}
					if (uptimeInfo != null && uptimeInfo.moveToFirst()) {
						discovery.setUptimeInfoDTO(STUNnerContract.UptimeInfo.cursorToDTO(uptimeInfo));
					}
								
					// The two lists stay index-aligned: one upload record and one DTO per
					// discovery. The DTO is later used to find the rows to delete.
					theRecords.add(createRecord(discovery));
					usedRecords.add(discovery);
					
					// close cursors
					batteryInfo.close();
					wifiInfo.close();
					mobileNetInfo.close();
					uptimeInfo.close();
					
					// upload records and delete pending flag
					if (theRecords.size() >= 10) {						
						// Batches of 10 are sent. The lists are cleared even if every attempt
						// failed, and those rows keep their pending flag for a later sync.
						uploadRecords(theRecords, usedRecords, provider);
											
						// clear lists
						theRecords.clear();
						usedRecords.clear();
						
					}
					
				}// end of while()
				
				// upload the last, partial batch
				if (!theRecords.isEmpty()) {
					uploadRecords(theRecords, usedRecords, provider);
				}
			}
			if (records != null) {
				records.close();
			}
		} catch (RemoteException re) {
			Log.e(getClass().getSimpleName(), "failed to query records: " + re);
		} // catch
		catch (IllegalArgumentException e) {
			Log.e(getClass().getSimpleName(), e.toString());
		}
	}
	
	/**
	 * Upload prepared records to web-service method.
	 * @param theRecords prepared old records
	 * @param usedRecords record objects for local database deletion
	 * @param provider content provider of sync adapter
	 */
	private void uploadRecords(List<Record> theRecords, List<DiscoveryDTO> usedRecords, ContentProviderClient provider){
		// upload collected records
		for (int i = 0; i < GIVE_UP_COUNT; i++) {
			Log.i(getClass().getSimpleName(), "upload attempt #" + (i + 1));
			
			// Up to GIVE_UP_COUNT attempts, each with a new Connector. The installation identifier
			// is passed through createHashedId before sending.
			Connector connector = new Connector(getContext());
			UploadResponse response = connector.post(new UploadRequest(GeneralResource.createHashedId(Installation.getIdentifier(getContext())), theRecords));
			
			if (response.getResult().isSuccess()) {
				Log.i(getClass().getSimpleName(), "uploading records was successful.");
				
				try {
					// remove records from database
					for (int z = 0; z < usedRecords.size(); z++) {
						// Info rows are deleted for every uploaded discovery. The discovery row
						// itself is deleted only when it is not bookmarked.
						provider.delete(
								STUNnerContract.UptimeInfo.CONTENT_URI, 
								"_id=?", 
								new String[] { String.valueOf(usedRecords.get(z).getUptimeInfoId()) });
						
						provider.delete(
								STUNnerContract.WifiInfo.CONTENT_URI, 
								"_id=?", 
								new String[] { String.valueOf(usedRecords.get(z).getWifiInfoId()) });
						
						provider.delete(
								STUNnerContract.MobileNetInfo.CONTENT_URI, 
								"_id=?", 
								new String[] { String.valueOf(usedRecords.get(z).getMobileInfoId()) });
						
						provider.delete(
								STUNnerContract.BatteryInfo.CONTENT_URI, 
								"_id=?", 
								new String[] { String.valueOf(usedRecords.get(z).getBatteryInfoId()) });
						
						provider.delete(
								STUNnerContract.Discovery.CONTENT_URI, 
								"bookmarked=? AND _id=?", 
									new String[] { "0", String.valueOf(usedRecords.get(z).getIdentifier()) });
					}
										
					// remove "pending" flag from local database
					ContentValues contentVals = new ContentValues();
			        contentVals.put("pending", false);
			        
			        // Bookmarked discoveries are kept, so their pending flag is cleared instead, on
			        // this batch's rows only.
			        for (DiscoveryDTO usedRecord : usedRecords) {
			        	provider.update(STUNnerContract.Discovery.CONTENT_URI, contentVals, "bookmarked=? AND _id=?",
			        		new String[] { "1", String.valueOf(usedRecord.getIdentifier()) });
			        }
				
				} catch (RemoteException e) {
					Log.e(getClass().getSimpleName(), "error while deleting pending discoveries: " + e);
				}
				
				// increase upload number
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
				SharedPreferences.Editor editor = preferences.edit();
				// The counter grows even when the deletes above threw, since that exception is
				// caught before this point. commit() writes synchronously, so the limit check in
				// onPerformSync sees the new total.
				editor.putInt(
					"todayUploadedRecordCount", 
					preferences.getInt("todayUploadedRecordCount", 0) + theRecords.size());
				editor.commit();
				
				Log.i(getClass().getSimpleName(), "Today uploaded record count: "
						+ preferences.getInt("todayUploadedRecordCount", 0));
				
				// The first success ends the retries.
				break;
			}
			else {
				// After the last failed attempt nothing is deleted and the rows stay pending.
				Log.e(getClass().getSimpleName(), "Response contains error: " + response.getResult().getErrorCode().name());
			}
		} // retry block
	}
	
	/**
	 * Creates where argument array for id-s.
	 */
	private String[] createWhereArgs(long identifier) {
		return new String[] { Long.toString(identifier) };
	}
	
	/**
	 * Create a record object from DTO-s.
	 */
	private Record createRecord(DiscoveryDTO discovery) {
		return new Record(discovery);
	}
	
	/**
	 * Attempts to upload pending records 3 times in case of errors.
	 */
	private static final int GIVE_UP_COUNT = 3;
}
