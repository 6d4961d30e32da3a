package com.pelmemex.shopalerts.helpers;

import android.os.Handler;
import android.os.Looper;

import com.pelmemex.shopalerts.core.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole file, or a bundled asset, on a background thread and hands the bytes to the
 * callback on the main thread. The bytes are null when the file is missing or cannot be read.
 */
public class AsyncFileReader {
	private final String assetPath;
	private final File file;
	private final Callback callback;

	public interface Callback {
		public void onReadComplete(byte[] data);
	}

	public AsyncFileReader(String assetPath, Callback callback) {
		this.assetPath = assetPath;
		this.file = null;
		this.callback = callback;
	}

	public AsyncFileReader(File file, Callback callback) {
		this.assetPath = null;
		this.file = file;
		this.callback = callback;
	}

	public void execute() {
		// The handler is bound to the main looper, so the callback runs on the main thread
		// whichever thread calls execute.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// A new thread for each call. Nothing cancels it, so the callback can run after the caller
		// has gone.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] data = read();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onReadComplete(data);
					}
				});
			}
		}).start();
	}

	private byte[] read() {
		try {
			InputStream in = (assetPath != null)
					? MainApplication.sharedApplication().getAssets().open(assetPath)
					: new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Reads in 8 KB chunks. toByteArray copies the buffer, so the full size is held
				// twice for a moment.
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				// Closed on every path, and a failure to close also ends in null.
				in.close();
			}
		} catch (IOException e) {
			// Missing or unreadable input gives null rather than an exception.
			return null;
		}
	}
}
