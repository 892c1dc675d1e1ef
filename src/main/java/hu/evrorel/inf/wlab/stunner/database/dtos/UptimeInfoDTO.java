/*
 * Plain holder filled by its setters and read through its getters for storing and uploading; it
 * does no conversion or checks.
 */
package hu.evrorel.inf.wlab.stunner.database.dtos;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Uptime since boot, with the turn-on or shut-down time when the discovery was started by one of
 * them. identifier is kept out of the JSON.
 */
public class UptimeInfoDTO implements Serializable {

	private static final long serialVersionUID = -6350338812574069432L;

	/**
	 * Written only by setIdentifier and shown only in toString; no getter exposes it.
	 */
	private long identifier;

	private long uptime;
	/**
	 * Both timestamps stay 0 unless their setter is called, so a reader cannot tell an unset
	 * timestamp from one set to 0.
	 */
	private long shutDownTimestamp;
	private long turnOnTimestamp;

	@JsonIgnore
	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}

	public long getUptime() {
		return uptime;
	}

	public void setUptime(long uptime) {
		this.uptime = uptime;
	}

	public long getShutDownTimestamp() {
		return shutDownTimestamp;
	}

	public void setShutDownTimestamp(long shutDownTimestamp) {
		this.shutDownTimestamp = shutDownTimestamp;
	}

	public long getTurnOnTimestamp() {
		return turnOnTimestamp;
	}

	public void setTurnOnTimestamp(long turnOnTimestamp) {
		this.turnOnTimestamp = turnOnTimestamp;
	}

	@Override
	public String toString() {
		return "UptimeInfoDTO [identifier=" + identifier + ", uptime=" + uptime + ", shutDownTimestamp=" + shutDownTimestamp + ", turnOnTimestamp=" + turnOnTimestamp + "]";
	}
}
