package com.jalrerio.knxview.config.util;

import java.io.InputStream;
import java.util.Base64;

/**
 * Reading side of PrettyWriter: decodes the MIME Base64 text back to the
 * original bytes.
 */
public final class CipherStreams {

	/**
	 * @param in the encoded data
	 * @return a stream of the decoded bytes
	 */
	public static InputStream wrap(InputStream in) {
		return Base64.getMimeDecoder().wrap(in);
	}
}
