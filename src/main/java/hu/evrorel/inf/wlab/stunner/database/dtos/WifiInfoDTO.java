/*
 * Carries a Wi-Fi connection's details both as a Java Serializable and as an Android Parcelable,
 * so it can travel in Bundles and Intents as well as be stored and turned into JSON. Parcelling
 * goes through writeToParcel, and CREATOR rebuilds an instance through the Parcel constructor,
 * which reads the fields back in the same order.
 */
package hu.evrorel.inf.wlab.stunner.database.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Network details of a Wi-Fi connection. identifier is kept out of the JSON.
 */
public class WifiInfoDTO implements Serializable, Parcelable {

	private static final long serialVersionUID = 5106934214570939347L;

	/**
	 * Android looks up this public static field by name to unparcel the class; newArray only sizes
	 * an array of nulls.
	 */
	public static final Creator<WifiInfoDTO> CREATOR = new Creator<WifiInfoDTO>() {
		@Override
		public WifiInfoDTO createFromParcel(Parcel source) {
			return new WifiInfoDTO(source);
		}

		@Override
		public WifiInfoDTO[] newArray(int size) {
			return new WifiInfoDTO[size];
		}
	};

	/**
	 * Travels in the parcel, unlike the JSON, so an unparcelled copy keeps its database id.
	 */
	private long identifier;

	private String ssid;
	private String bandwidth;
	private int rssi;
	private String macAddress;

	public WifiInfoDTO() {
	}

	/**
	 * Reads in the same order writeToParcel writes. The two must change together.
	 */
	public WifiInfoDTO(Parcel parcel) {
		identifier = parcel.readLong();
		ssid = parcel.readString();
		bandwidth = parcel.readString();
		rssi = parcel.readInt();
		macAddress = parcel.readString();
	}

	@JsonIgnore
	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	@Override
	public String toString() {
		return "WifiInfoDTO [identifier=" + identifier + ", ssid=" + ssid + ", bandwidth=" + bandwidth + ", rssi=" + rssi + ", macAddress=" + macAddress + "]";
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * The order must match the Parcel constructor. The strings may be null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(identifier);
		dest.writeString(ssid);
		dest.writeString(bandwidth);
		dest.writeInt(rssi);
		dest.writeString(macAddress);
	}
}
