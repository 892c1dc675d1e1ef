/*
 * Wraps a single DiscoveryDTO so that Jackson writes it under a "discovery" key, taken from
 * getDiscovery, inside the upload's records list.
 */
package hu.evrorel.inf.wlab.stunner.sync.communication.request;

import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;

/**
 * One uploaded discovery with its battery, Wi-Fi, mobile and uptime data. What the DTOs mark with
 * @JsonIgnore is not sent.
 */
public class Record {

	private final DiscoveryDTO discovery;

	public Record(DiscoveryDTO discovery) {
		this.discovery = discovery;
	}

	public DiscoveryDTO getDiscovery() {
		return discovery;
	}
}
