/*
 * Holds the mobile network details of one discovery: carrier, network type, roaming flag and SIM
 * country ISO code, with a numeric identifier. writeToParcel and the Parcel constructor move these
 * five values in the same order, and CREATOR lets Android rebuild an instance from a Parcel. The
 * identifier's accessors carry @JsonIgnore, so a getter-based JSON mapping sees only the four
 * network properties.
 */
package hu.evrorel.inf.wlab.stunner.database.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MobileNetInfoDTO implements Serializable, Parcelable {

	private static final long serialVersionUID = -4409783520450685706L;

	public static final Creator<MobileNetInfoDTO> CREATOR = new Creator<MobileNetInfoDTO>() {
		@Override
		public MobileNetInfoDTO createFromParcel(Parcel source) {
			return new MobileNetInfoDTO(source);
		}

		@Override
		public MobileNetInfoDTO[] newArray(int size) {
			return new MobileNetInfoDTO[size];
		}
	};
	
	/**
	 * A primitive long, unlike the nullable ids in DiscoveryDTO, so an unset identifier reads as
	 * 0, not null.
	 */
	private long identifier;

	private String carrier;
	private String networkType;
	private boolean roaming;
	private String simCountryIso;
	
	public MobileNetInfoDTO() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them, so changing either method alone shifts
	 * every later value; strings written as null come back as null.
	 */
	public MobileNetInfoDTO(Parcel parcel) {
		identifier = parcel.readLong();
		carrier = parcel.readString();
		networkType = parcel.readString();
		// Only the exact value 1 reads as true, which matches the 0 or 1 that writeToParcel
		// writes.
		roaming = 1 == parcel.readInt();
		simCountryIso = parcel.readString();
	}

	public String getSimCountryIso() {
		return simCountryIso;
	}

	public void setSimCountryIso(String simCountryIso) {
		this.simCountryIso = simCountryIso;
	}
	
	@JsonIgnore
	public long getIdentifier() {
		return identifier;
	}

	@JsonIgnore
	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public boolean isRoaming() {
		return roaming;
	}

	public void setRoaming(boolean roaming) {
		this.roaming = roaming;
	}

	@Override
	public String toString() {
		return "MobileNetInfoDTO [identifier=" + identifier + ", carrier=" + carrier + ", networkType=" + networkType + ", isRoaming=" + roaming + ", simCountryIso=" + simCountryIso + "]";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor.
		dest.writeLong(identifier);
		dest.writeString(carrier);
		dest.writeString(networkType);
		dest.writeInt(roaming ? 1 : 0);
		dest.writeString(simCountryIso);
	}
	
}
