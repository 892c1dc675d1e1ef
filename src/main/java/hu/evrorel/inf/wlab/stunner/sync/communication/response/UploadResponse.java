/*
 * Holds only the Result; Connector turns a missing one into INVALID_RESPONSE.
 */
package hu.evrorel.inf.wlab.stunner.sync.communication.response;

/**
 * The upload service's JSON answer.
 */
public class UploadResponse {

	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
}
