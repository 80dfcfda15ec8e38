/*
 * Wraps a byte array as an Apache HTTP entity that gzip-compresses the bytes as they are written.
 * The compressed size is not known beforehand, so the length is reported as -1, the entity is
 * marked chunked and it carries a gzip Content-Encoding header. getContent returns the
 * uncompressed bytes.
 */
package org.android.volley.toolbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class GZIPRequestEntity implements HttpEntity {
	private byte buffer[] = null;

	public GZIPRequestEntity(byte[] body) {
		if (body == null) {
			throw new IllegalArgumentException("The content cannot be null");
		}
		buffer = body;
	}

	public long getContentLength() {
		return -1L;
	}

	public Header getContentType() {
		return null;
	}

	public InputStream getContent() {
		if (buffer != null) {
			return new ByteArrayInputStream(buffer);
		}
		return null;
	}

	/**
	 * It can be written more than once because every write compresses the same stored buffer
	 * again.
	 */
	public boolean isRepeatable() {
		return buffer != null;
	}

	public boolean isChunked() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public void consumeContent() throws IOException {

	}

	public Header getContentEncoding() {
		return new BasicHeader("Content-Encoding", "gzip");
	}

	public void writeTo(OutputStream out) throws IOException {
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		try {
			if (buffer != null) {
				gzip.write(buffer);
			} else {
				throw new IllegalStateException("Content must be set before entity is written");
			}
		} finally {
			// Closing the gzip stream writes the gzip trailer, and it also closes the caller's
			// output stream.
			gzip.close();
		}
	}
}
