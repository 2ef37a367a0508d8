/*
 * Wraps a stream and, after each read that returns data, adds the byte count to a running total
 * and hands that total with the fixed max to the callback.
 */
package com.ralretia.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports the bytes read so far against an expected total.
 */
public class ProgressInputStream extends FilterInputStream {

	public interface ProgressCallback {
		void update(int value, int max);
	}

	private final ProgressCallback fCallback;
	private final int fMax;
	private int fRead;

	public ProgressInputStream(InputStream in, int max, ProgressCallback callback) {
		super(in);
		fMax = max;
		fCallback = callback;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// End of stream (-1) is not counted and does not call back.
		if (b >= 0) {
			progress(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// A zero-length read or end of stream (-1) leaves the total and the callback alone.
		if (n > 0) {
			progress(n);
		}
		return n;
	}

	private void progress(int n) {
		fRead += n;
		// With a null callback the stream still counts but tells no one.
		if (fCallback != null) {
			fCallback.update(fRead, fMax);
		}
	}

}
