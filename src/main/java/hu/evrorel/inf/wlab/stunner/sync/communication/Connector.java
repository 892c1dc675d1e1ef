/*
 * Sends one UploadRequest per call over HTTP and reads back an UploadResponse, mapping both to and
 * from JSON with a shared Jackson ObjectMapper. Every outcome, including network errors and
 * malformed answers, is folded into an UploadResponse, so callers only look at its Result.
 */
package hu.evrorel.inf.wlab.stunner.sync.communication;

import android.content.Context;
import android.util.Log;

import hu.evrorel.inf.wlab.stunner.R;
import hu.evrorel.inf.wlab.stunner.sync.communication.request.UploadRequest;
import hu.evrorel.inf.wlab.stunner.sync.communication.response.ErrorCode;
import hu.evrorel.inf.wlab.stunner.sync.communication.response.Result;
import hu.evrorel.inf.wlab.stunner.sync.communication.response.UploadResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Posts upload requests as JSON to the upload service named by R.string.upload_service_url.
 */
public class Connector {

	/**
	 * Milliseconds, used for both connecting and each read, so a silent service stalls a call for
	 * about 10 seconds per phase.
	 */
	private static final int TIMEOUT = 10000;
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Context context;

	public Connector(Context context) {
		this.context = context;
	}

	/**
	 * Never null: when the service can't be reached or its answer can't be read, the response's
	 * result is a failure with the error code that says so.
	 */
	public UploadResponse post(UploadRequest request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(context.getString(R.string.upload_service_url)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			// The body is sent here, before getResponseCode asks for the answer.
			MAPPER.writeValue(connection.getOutputStream(), request);

			// A refused request comes back with an error status and its answer in the error stream.
			InputStream answer = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
					? connection.getInputStream() : connection.getErrorStream();
			UploadResponse response = MAPPER.readValue(answer, UploadResponse.class);
			// Keeps the promise that a returned response is either a success or carries an error
			// code; for example {"result":{"success":false}} becomes INVALID_RESPONSE.
			if (response.getResult() == null || (!response.getResult().isSuccess() && response.getResult().getErrorCode() == null)) {
				return failure(ErrorCode.INVALID_RESPONSE);
			}
			return response;
		} catch (JsonProcessingException jsonException) {
			Log.e(getClass().getSimpleName(), "unreadable answer: " + jsonException);
			return failure(ErrorCode.INVALID_RESPONSE);
		} catch (IOException ioException) {
			Log.e(getClass().getSimpleName(), "upload service unreachable: " + ioException);
			return failure(ErrorCode.CONNECTION_FAILED);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * success stays false by default, so the built Result is a failure.
	 */
	private UploadResponse failure(ErrorCode errorCode) {
		Result result = new Result();
		result.setErrorCode(errorCode);
		UploadResponse response = new UploadResponse();
		response.setResult(result);
		return response;
	}
}
