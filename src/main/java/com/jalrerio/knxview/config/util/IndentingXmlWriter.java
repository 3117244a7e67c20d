package com.jalrerio.knxview.config.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Streaming XML writer: each element on its own line, children indented by
 * two spaces. The start tag of the current element stays open for
 * attributes until a child is opened or the element is closed.
 */
public final class IndentingXmlWriter {

	private final Writer out;

	private final Deque<String> elements = new ArrayDeque<String>();

	private boolean started;

	private boolean startTagOpen;

	public IndentingXmlWriter(Writer out) {
		this.out = out;
	}

	/**
	 * Starts an element as a child of the current one.
	 * @param tag the tag name
	 */
	public void open(String tag) throws IOException {
		if(!started) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			started = true;
		}
		if(startTagOpen)
			out.write(">\n");
		indent();
		out.write('<');
		out.write(tag);
		elements.push(tag);
		startTagOpen = true;
	}

	/**
	 * Adds an attribute to the element just opened; a null value writes nothing.
	 * @param name the attribute name
	 * @param value the attribute value, escaped
	 */
	public void attribute(String name, String value) throws IOException {
		if(value == null)
			return;
		if(!startTagOpen)
			throw new IllegalStateException("No start tag for attribute " + name);
		out.write(' ');
		out.write(name);
		out.write("=\"");
		out.write(escape(value));
		out.write('"');
	}

	/**
	 * Ends the current element; the end of the outermost element flushes the
	 * underlying writer.
	 */
	public void close() throws IOException {
		String tag = elements.pop();
		if(startTagOpen) {
			out.write("/>\n");
			startTagOpen = false;
		} else {
			indent();
			out.write("</");
			out.write(tag);
			out.write(">\n");
		}
		if(elements.isEmpty())
			out.flush();
	}

	private void indent() throws IOException {
		for(int i = elements.size(); i > 0; i--)
			out.write("  ");
	}

	private static String escape(String value) {
		StringBuilder text = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
			case '&': text.append("&amp;"); break;
			case '<': text.append("&lt;"); break;
			case '>': text.append("&gt;"); break;
			case '"': text.append("&quot;"); break;
			case '\n': text.append("&#10;"); break;
			case '\r': text.append("&#13;"); break;
			case '\t': text.append("&#9;"); break;
			default: text.append(c);
			}
		}
		return text.toString();
	}
}
