package com.netease.cc.record.http;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * A multipart entity that reports the bytes written so far and whose write can be paused
 * (the running write then stops with an InterruptedIOException, which httpclient does not retry).
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener mListener;
	private volatile boolean mPaused = false;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		mListener = listener;
	}

	public void pause() {
		mPaused = true;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	private class CountingOutputStream extends FilterOutputStream {

		private long mTransferred = 0;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			checkPaused();
			out.write(b, off, len);
			mTransferred += len;
			mListener.transferred(mTransferred);
		}

		@Override
		public void write(int b) throws IOException {
			checkPaused();
			out.write(b);
			mTransferred++;
			mListener.transferred(mTransferred);
		}

		private void checkPaused() throws IOException {
			if (mPaused) {
				throw new InterruptedIOException("upload paused");
			}
		}
	}
}
