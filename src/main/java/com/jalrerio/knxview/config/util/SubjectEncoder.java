package com.jalrerio.knxview.config.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes e-mail subjects as RFC 2047 encoded words when they are not plain
 * ASCII. TextCodec decodes them.
 */
public final class SubjectEncoder {

	/**
	 * @param subject the subject, may be null
	 * @return "=?UTF-8?B?...?=" when the subject has non-ASCII characters (or
	 *         already looks like an encoded word), else the subject unchanged
	 */
	public static String encode(String subject) {
		if(subject == null || !needsEncoding(subject))
			return subject;
		return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(
				subject.getBytes(StandardCharsets.UTF_8)) + "?=";
	}

	private static boolean needsEncoding(String subject) {
		if(subject.contains("=?"))
			return true;
		for(int i = 0; i < subject.length(); i++)
			if(subject.charAt(i) > 127)
				return true;
		return false;
	}
}
