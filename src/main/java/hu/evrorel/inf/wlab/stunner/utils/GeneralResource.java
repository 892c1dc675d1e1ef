/*
 * Holds static helpers; the only one here hashes text for upload.
 */
package hu.evrorel.inf.wlab.stunner.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared across the app.
 */
public final class GeneralResource {

	private GeneralResource() {
	}

	/**
	 * A one-way SHA-256 hash of the text as lower-case hex, so that ids and network names leave
	 * the device unreadable. A null text gives null.
	 */
	public static String createHashedId(String text) {
		if (text == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")))) {
				// A byte prints as two hex digits even when it is negative, so -1 gives "ff" and
				// the result is always 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Made unchecked so callers need no catch for the hash algorithm lookup.
			throw new IllegalStateException(e);
		}
	}
}
