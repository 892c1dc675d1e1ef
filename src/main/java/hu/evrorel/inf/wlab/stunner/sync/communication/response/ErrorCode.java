package hu.evrorel.inf.wlab.stunner.sync.communication.response;

/**
 * Why an upload failed.
 */
public enum ErrorCode {
	/** The upload service could not be reached. */
	CONNECTION_FAILED,
	/** The upload service's answer could not be read. */
	INVALID_RESPONSE,
	/** The upload service refused the request. */
	INVALID_REQUEST
}
