/*
 * Immutable holder whose two getters give Jackson the "installationId" and "records" keys; the
 * list is kept as passed, not copied.
 */
package hu.evrorel.inf.wlab.stunner.sync.communication.request;

import java.util.List;

/**
 * The body that Connector posts to the upload service as JSON.
 */
public class UploadRequest {

	private final String installationId;
	private final List<Record> records;

	public UploadRequest(String installationId, List<Record> records) {
		this.installationId = installationId;
		this.records = records;
	}

	public String getInstallationId() {
		return installationId;
	}

	public List<Record> getRecords() {
		return records;
	}
}
