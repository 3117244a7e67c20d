package com.jalrerio.knxview.config.util;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Writer that keeps its text and, on flush or close, writes it to the
 * wrapped writer as MIME Base64 of its UTF-8 bytes. CipherStreams reads it
 * back; the text written between two flushes forms one block, so a document
 * is flushed once, at its end.
 */
public final class PrettyWriter extends Writer {

	private final Writer out;

	private final StringBuilder pending = new StringBuilder();

	private PrettyWriter(Writer out) {
		this.out = out;
	}

	/**
	 * @param out the writer that receives the encoded text
	 * @return the encoding writer
	 */
	public static Writer wrap(Writer out) {
		return new PrettyWriter(out);
	}

	public void write(char[] buffer, int offset, int length) {
		pending.append(buffer, offset, length);
	}

	public void flush() throws IOException {
		if(pending.length() > 0) {
			byte[] bytes = pending.toString().getBytes(StandardCharsets.UTF_8);
			pending.setLength(0);
			out.write(Base64.getMimeEncoder().encodeToString(bytes));
			out.write("\r\n");
		}
		out.flush();
	}

	public void close() throws IOException {
		flush();
		out.close();
	}
}
