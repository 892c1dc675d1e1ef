/*
 * Returns the same id on every call within an installation. The first call writes a fresh random
 * UUID to a file, and every call then reads the whole file back as the id.
 */
package hu.evrorel.inf.wlab.stunner.utils.id;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * An id made once per installation: a random UUID kept in a file of the app's files folder.
 */
public final class Installation {

	private static final String FILE_NAME = "INSTALLATION";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private Installation() {
	}

	/**
	 * synchronized on the class, so two threads cannot both find the file missing and write
	 * different ids.
	 */
	public static synchronized String getIdentifier(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(UUID.randomUUID().toString().getBytes(UTF_8));
				} finally {
					out.close();
				}
			}
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				byte[] bytes = new byte[(int) in.length()];
				in.readFully(bytes);
				return new String(bytes, UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Unchecked, so callers get an id or an exception, never null.
			throw new IllegalStateException("failed to keep the installation id", e);
		}
	}
}
