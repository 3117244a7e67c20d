package com.jalrerio.knxview.config.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes an RFC 2047 "B" encoded word (as SubjectEncoder writes it) back to
 * its text.
 */
public final class TextCodec {

	private static final Pattern ENCODED_WORD = Pattern.compile(
			"=\\?([^?]+)\\?[bB]\\?([A-Za-z0-9+/=]*)\\?=");

	/**
	 * @param text an encoded word or plain text, may be null
	 * @return the decoded text; other text unchanged
	 * @throws UnsupportedEncodingException when the word names an unknown charset
	 */
	public static String decode(String text) throws UnsupportedEncodingException {
		if(text == null)
			return null;
		Matcher matcher = ENCODED_WORD.matcher(text);
		// Only a string that is exactly one "B" encoded word is decoded; text with an encoded word
		// inside, or a "Q" word, is returned unchanged.
		if(!matcher.matches())
			return text;
		byte[] bytes = Base64.getDecoder().decode(matcher.group(2));
		return new String(bytes, matcher.group(1));
	}
}
