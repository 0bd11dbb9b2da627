/*
 * Multipart request body that wraps the target stream inside writeTo, so every write passes
 * through a byte counter. After each write the running total goes to the listener, on whichever
 * thread writes the entity.
 */
package com.belvenix.mobile.zs.ntclient.model.ugc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/** 报告已写出字节数的multipart请求体 */
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			// Counts only within one writeTo call; writing the entity again starts again from
			// zero.
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writes the whole chunk to the wrapped stream at once, avoiding
				// FilterOutputStream's byte-by-byte default. It then reports the cumulative total:
				// chunks of 4096 and 100 bytes report 4096, then 4196.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				// Pre-increment, so the reported count includes this byte.
				listener.transferred(++transferred);
			}
		});
	}
}
