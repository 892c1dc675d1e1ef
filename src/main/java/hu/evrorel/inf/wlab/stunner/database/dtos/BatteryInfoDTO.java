/*
 * Carries one battery reading between the battery broadcast, the database and the JSON upload as
 * plain ints, a Boolean and a String. The setters for charging state, health and plugged state
 * take an enum and keep only its int code, so the matching getters hand back ints, and each enum's
 * getByCode turns a code back into a value. Every enum-backed field starts at its UNKNOWN code, so
 * a reading that never set one still holds a code that getByCode knows.
 */
package hu.evrorel.inf.wlab.stunner.database.dtos;

import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryHealth;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryPluggedState;
import hu.evrorel.inf.wlab.stunner.utils.enums.BatteryStatusChargingState;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Battery state at the time of a discovery. The enum-typed setters store the enum's code, and the
 * getters return that code. identifier is kept out of the JSON.
 */
public class BatteryInfoDTO implements Serializable {

	private static final long serialVersionUID = 2810451907632520913L;

	/**
	 * Set only through setId and read by no getter; toString is its one reader here.
	 */
	private long identifier;

	private int chargingState = BatteryStatusChargingState.UNKNOWN.getCode();
	private int percentage;
	private int health = BatteryHealth.UNKNOWN.getCode();
	private int voltage;
	private int temperature;
	/**
	 * Starts at -1, BatteryPluggedState.UNKNOWN, because the int default 0 would read back as
	 * UNPLUGGED.
	 */
	private int pluggedState = BatteryPluggedState.UNKNOWN.getCode();
	/**
	 * Null while the battery broadcast has not told whether a battery is present.
	 */
	private Boolean present;
	private String technology;

	@JsonIgnore
	public void setId(long identifier) {
		this.identifier = identifier;
	}

	public int getChargingState() {
		return chargingState;
	}

	/**
	 * The enum is dereferenced, so a null argument throws NullPointerException; the same holds for
	 * setHealth and setPluggedState.
	 */
	public void setChargingState(BatteryStatusChargingState chargingState) {
		this.chargingState = chargingState.getCode();
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(BatteryHealth health) {
		this.health = health.getCode();
	}

	public int getVoltage() {
		return voltage;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getPluggedState() {
		return pluggedState;
	}

	public void setPluggedState(BatteryPluggedState pluggedState) {
		this.pluggedState = pluggedState.getCode();
	}

	public Boolean getPresent() {
		return present;
	}

	public void setPresent(Boolean present) {
		this.present = present;
	}

	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	@Override
	public String toString() {
		return "BatteryInfoDTO [identifier=" + identifier + ", chargingState=" + chargingState + ", percentage=" + percentage + ", health=" + health + ", voltage=" + voltage + ", temperature=" + temperature + ", pluggedState=" + pluggedState + ", present=" + present + ", technology=" + technology + "]";
	}
}
