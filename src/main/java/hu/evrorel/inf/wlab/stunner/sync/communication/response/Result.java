/*
 * Jackson fills it from the answer's JSON, and Connector builds failures by hand.
 */
package hu.evrorel.inf.wlab.stunner.sync.communication.response;

/**
 * Whether an upload succeeded and, when it did not, why.
 */
public class Result {

	/**
	 * false until set, so a Result that lacks this key reads as a failure.
	 */
	private boolean success;
	private ErrorCode errorCode;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}
}
