/*
 * Holds one discovery record: when and where it ran, its result, the local and public addresses,
 * bookmark and pending flags, and the ids of the related battery, Wi-Fi, mobile and uptime
 * records. It can also hold those related records as nested objects. The result, trigger and
 * connection type are stored as int codes: the trigger and connection setters take the enum and
 * keep its code, and getDiscoveryResult turns the stored code back into an enum. Instances travel
 * between Android components as a Parcel, through writeToParcel and the Parcel constructor, and
 * Jackson annotations mark the properties a JSON mapper skips.
 */
package hu.evrorel.inf.wlab.stunner.database.dtos;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import hu.evrorel.inf.wlab.stunner.utils.enums.ConnectionType;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryResult;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryTriggerEvents;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class DiscoveryDTO implements Serializable, Parcelable {

	/**
	 * Java serialization checks this value, so changing it makes instances serialized earlier fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 7943538191200263542L;

	/**
	 * Android looks up this static field to rebuild instances from a Parcel, and every read goes
	 * through the Parcel constructor, which sets the field order.
	 */
	public static final Creator<DiscoveryDTO> CREATOR = new Creator<DiscoveryDTO>() {
		@Override
		public DiscoveryDTO createFromParcel(Parcel source) {
			return new DiscoveryDTO(source);
		}

		@Override
		public DiscoveryDTO[] newArray(int size) {
			return new DiscoveryDTO[size];
		}
	};

	private long timeStamp;

	/**
	 * Kept as a raw code so JSON and the Parcel carry an int, with the enum built only on demand
	 * in getDiscoveryResult.
	 */
	private int discoveryResult;

	private double latitude;
    private double longitude;

	/**
	 * Exposed only as getTimeZone and setTimeZone, so any getter-based mapping sees it under that
	 * name, not the field name.
	 */
	private int timeZoneUTCOffset;

	@JsonIgnore
	private Long identifier;

    private Long batteryInfoId;

    /**
     * The "N/A" defaults hold only until a value is set; the Parcel constructor replaces them with
     * whatever was written, including null.
     */
    private String localIP = "N/A";
    private String publicIP = "N/A";
    private boolean bookmarked = false;
    private String location = "N/A";

	private Long wifiInfoId;

	private Long mobileInfoId;

	private int appVersion;

	private Long uptimeInfoId;
	/**
	 * A new record counts as pending until setPending(false) is called.
	 */
	private boolean pending = true;
    private int connectionMode = ConnectionType.UNKNOWN.getCode();
    private int triggerCode;
	/**
	 * The nested records are never written to the Parcel and only travel through the id fields, so
	 * a parcelled copy must be reloaded by id.
	 */
	private WifiInfoDTO wifiDTO;
	private MobileNetInfoDTO mobileDTO;
	private BatteryInfoDTO batteryDTO;
	private UptimeInfoDTO uptimeInfoDTO;
	
	/**
	 * These defaults apply only to this constructor: the Parcel constructor skips it and takes
	 * every one of these values from the parcel.
	 */
	public DiscoveryDTO() {
		triggerCode = DiscoveryTriggerEvents.UNKNOWN.getCode();
		appVersion = -1;
		discoveryResult = DiscoveryResult.UNKNOWN.getCode();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on one side only shifts every later value. The nested DTOs are not in the parcel, so
	 * they come back null, and so do the ids that were null when written.
	 */
	public DiscoveryDTO(Parcel parcel) {
		timeStamp = parcel.readLong();
		discoveryResult = parcel.readInt();
		latitude = parcel.readDouble();
		longitude = parcel.readDouble();
		identifier = (Long) parcel.readValue(null);
		localIP = parcel.readString();
		publicIP = parcel.readString();
		// Only the exact value 1 reads as true, which matches the 0 or 1 that writeToParcel
		// writes.
		bookmarked = 1 == parcel.readInt();
		location = parcel.readString();
		batteryInfoId = (Long) parcel.readValue(null);
		wifiInfoId = (Long) parcel.readValue(null);
		mobileInfoId = (Long) parcel.readValue(null);
		uptimeInfoId = (Long) parcel.readValue(null);
		pending = 1 == parcel.readInt();
		connectionMode = parcel.readInt();
		triggerCode = parcel.readInt();
		appVersion = parcel.readInt();
		timeZoneUTCOffset = parcel.readInt();
	}

	public int getTriggerCode() {
		return triggerCode;
	}

	/**
	 * Takes the enum but stores its code, so passing null throws a NullPointerException here.
	 */
	public void setTriggerCode(DiscoveryTriggerEvents discoveryTrigger) {
		this.triggerCode = discoveryTrigger.getCode();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getTimeZone() {
		return timeZoneUTCOffset;
	}

	public void setTimeZone(int timeZone) {
		this.timeZoneUTCOffset = timeZone;
	}
	
	/**
	 * Ignored for JSON so that only the int code, through getDiscoveryResultCode, is sent.
	 */
	@JsonIgnore
	public DiscoveryResult getDiscoveryResult() {
		return DiscoveryResult.getByCode(discoveryResult);
	}
	
	public int getDiscoveryResultCode() {
		return discoveryResult;
	}

	public void setDiscoveryResultCode(int discoveryResultCode) {
		this.discoveryResult = discoveryResultCode;
	}

	public Long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Long id) {
		this.identifier = id;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public String getPublicIP() {
		return publicIP;
	}

	public void setPublicIP(String publicIP) {
		this.publicIP = publicIP;
	}

	@JsonIgnore
	public boolean isBookmarked() {
		return bookmarked;
	}

	@JsonIgnore
	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	@JsonIgnore
	public String getLocation() {
		return location;
	}

	@JsonIgnore
	public void setLocation(String location) {
		this.location = location;
	}

	@JsonIgnore
	public Long getBatteryInfoId() {
		return batteryInfoId;
    }
 
	@JsonIgnore
    public void setBatteryInfoId(Long batteryInfoId) {
	    this.batteryInfoId = batteryInfoId;
    }
	
	/**
	 * True only for a result code above 0, coordinates other than the default 0.0, 0.0 (either
	 * hemisphere counts), and a battery id above 0. A null battery id gives false.
	 */
	@JsonIgnore
	public boolean hasAllMandatoryData(){
		// Example: result code 2, latitude 0.0, longitude 19.0 and battery id 5 give true, while
		// the same record with both coordinates at 0.0 gives false.
		return discoveryResult > 0 && (0 != latitude || 0 != longitude) && batteryInfoId != null && 0 < batteryInfoId;
	}

	@JsonIgnore
    public Long getWifiInfoId() {
	    return wifiInfoId;
    }

	@JsonIgnore
    public void setWifiInfoId(Long wifiInfoId) {
	    this.wifiInfoId = wifiInfoId;
    }

	@JsonIgnore
    public Long getMobileInfoId() {
	    return mobileInfoId;
    }
 
	@JsonIgnore
    public void setMobileInfoId(Long mobileInfoId) {
	    this.mobileInfoId = mobileInfoId;
    }

	@JsonIgnore
    public boolean isPending() {
		return pending;
	}

	@JsonIgnore
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public WifiInfoDTO getWifiDTO() {
		return wifiDTO;
	}

	public void setWifiDTO(WifiInfoDTO wifiDTO) {
		this.wifiDTO = wifiDTO;
	}

	public MobileNetInfoDTO getMobileDTO() {
		return mobileDTO;
	}

	public void setMobileDTO(MobileNetInfoDTO mobileDTO) {
		this.mobileDTO = mobileDTO;
	}

	public BatteryInfoDTO getBatteryDTO() {
		return batteryDTO;
	}

	public void setBatteryDTO(BatteryInfoDTO batteryDTO) {
		this.batteryDTO = batteryDTO;
	}

	/**
	 * Not a stored field: it reads the SDK level of the device running the call, has no setter and
	 * is not parcelled.
	 */
	public int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

    public int getConnectionMode() {
	    return connectionMode;
    }

    public void setConnectionMode(ConnectionType connectionType) {
	    this.connectionMode = connectionType.getCode();
    }
	
	@JsonIgnore
	public Long getUptimeInfoId() {
		return uptimeInfoId;
	}

	@JsonIgnore
	public void setUptimeInfoId(Long uptimeInfoId) {
		this.uptimeInfoId = uptimeInfoId;
	}

	public UptimeInfoDTO getUptimeInfoDTO() {
		return uptimeInfoDTO;
	}

	public void setUptimeInfoDTO(UptimeInfoDTO uptimeInfoDTO) {
		this.uptimeInfoDTO = uptimeInfoDTO;
	}
	
	@Override
	public int describeContents() {
		// Returning 0 tells Android that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public String toString() {
		// Nested records print through their own toString, and the Android version is left out
		// because it is not stored.
		return "DiscoveryDTO [latitude=" + latitude + ", longitude=" + longitude + ", timeStamp=" + timeStamp + ", timeZoneUTCOffset=" + timeZoneUTCOffset + ", discoveryResult=" + discoveryResult + ", bookmarked=" + bookmarked + ", pending=" + pending + ", connectionMode=" + connectionMode + ", identifier=" + identifier + ", batteryInfoId=" + batteryInfoId + ", localIP=" + localIP + ", publicIP=" + publicIP + ", location=" + location + ", wifiInfoId=" + wifiInfoId + ", mobileInfoId=" + mobileInfoId + ", uptimeInfoId=" + uptimeInfoId + ", wifiDTO=" + wifiDTO + ", mobileDTO=" + mobileDTO + ", batteryDTO=" + batteryDTO + ", uptimeInfoDTO=" + uptimeInfoDTO + ", triggerCode=" + triggerCode + ", appVersion=" + appVersion + "]";
	}

	/**
	 * The order here must match the Parcel constructor. identifier and the four info ids are
	 * written as values, so each may be null: a discovery on Wi-Fi has no mobile id, and an
	 * unsaved one no identifier.
	 */
	@Override
	public void writeToParcel(Parcel destination, int flags) {
		destination.writeLong(timeStamp);
		destination.writeInt(discoveryResult);
		destination.writeDouble(latitude);
		destination.writeDouble(longitude);
		// writeValue puts a type tag before the value, which lets a null Long be written and read
		// back as null.
		destination.writeValue(identifier);
		destination.writeString(localIP);
		destination.writeString(publicIP);
		// Booleans are written as ints 1 or 0, and the constructor reads them back with 1 ==
		// readInt.
		destination.writeInt(bookmarked ? 1 : 0);
		destination.writeString(location);
		destination.writeValue(batteryInfoId);
		destination.writeValue(wifiInfoId);
		destination.writeValue(mobileInfoId);
		destination.writeValue(uptimeInfoId);
		destination.writeInt(pending ? 1 : 0);
		destination.writeInt(connectionMode);
		destination.writeInt(triggerCode);
		destination.writeInt(appVersion);
		destination.writeInt(timeZoneUTCOffset);
	}

}
