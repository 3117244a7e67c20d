package util;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Helpers for texts, actions, HTML panes and DOM elements.
 */
public final class StringUtils {

	/**
	 * Sets the name of an action; an '&amp;' before a letter marks that letter
	 * as the mnemonic and is removed from the name.
	 * @param action the action
	 * @param name the name, null for no name
	 */
	public static void setActionName(Action action, String name) {
		// A null name clears NAME and sets no mnemonic.
		if(name != null) {
			int index = name.indexOf('&');
			// An '&' that ends the name or is not followed by a letter is skipped and kept. In
			// "Save & &Exit", the first '&' stays and 'E' becomes the mnemonic.
			while(index >= 0 && (index + 1 >= name.length()
					|| !Character.isLetter(name.charAt(index + 1))))
				index = name.indexOf('&', index + 1);
			if(index >= 0) {
				char mnemonic = name.charAt(index + 1);
				// Only that '&' is removed, so the letter moves to the same index. "Save & &Exit"
				// becomes "Save & Exit" with the mnemonic at index 7.
				name = name.substring(0, index) + name.substring(index + 1);
				action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(
						KeyEvent.getExtendedKeyCodeForChar(mnemonic)));
				action.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY,
						Integer.valueOf(index));
			}
		}
		action.putValue(Action.NAME, name);
	}

	/**
	 * @return true when the text is null or ""
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * @return true when the text is null or holds only whitespace
	 */
	public static boolean isBlank(String text) {
		// trim removes every character up to ' ', control characters included.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Creates a read-only, transparent HTML pane that uses the dialog font.
	 * @param html the HTML text
	 * @return the pane
	 */
	public static JEditorPane createHtmlPane(String html) {
		JEditorPane pane = new JEditorPane();
		pane.setContentType("text/html");
		// Makes the HTML use the pane's font and foreground instead of the HTML defaults.
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.setFont(UIManager.getFont("Label.font").deriveFont(Font.PLAIN));
		pane.setEditable(false);
		// Not opaque, so the parent's background shows through.
		pane.setOpaque(false);
		pane.setText(html);
		return pane;
	}

	/**
	 * Removes from a text every character listed.
	 * @param text the text
	 * @param chars the characters to remove
	 * @return the text without them
	 */
	public static String removeAll(String text, String chars) {
		// Each character is looked up in chars, so an empty chars gives back an equal copy.
		StringBuilder result = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(chars.indexOf(c) < 0)
				result.append(c);
		}
		return result.toString();
	}

	/**
	 * Parses an XML document; external entities and DTDs are not loaded.
	 * @param input the document
	 * @return the parsed document
	 */
	public static Document parseDocument(InputStream input)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setExpandEntityReferences(false);
		// Each setFeature throws ParserConfigurationException when the parser does not support the
		// feature.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This is a feature of the Apache parser family, which the JDK's built-in parser belongs
		// to.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(input);
	}

	/**
	 * Returns the first direct child element with a tag name.
	 * @param parent the parent element
	 * @param tag the tag name
	 * @param mandatory whether a missing child is an error
	 * @return the child, null when absent and not mandatory
	 */
	public static Element findChild(Element parent, String tag, boolean mandatory) {
		// Only direct children are searched, not deeper descendants. The tag is compared with the
		// full tag name, prefix included.
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if(node instanceof Element && tag.equals(((Element) node).getTagName()))
				return (Element) node;
		if(mandatory)
			throw new RuntimeException("Element not found: " + tag);
		return null;
	}

	/**
	 * Returns the direct child elements with a tag name.
	 * @param parent the parent element
	 * @param tag the tag name, "*" for every child element
	 * @return the child elements in document order
	 */
	public static List<Element> getChildren(Element parent, String tag) {
		List<Element> children = new ArrayList<Element>();
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if(node instanceof Element && ("*".equals(tag)
					|| tag.equals(((Element) node).getTagName())))
				children.add((Element) node);
		return children;
	}

	/**
	 * @return the value of the attribute, null when it is absent
	 */
	public static String getAttribute(Element element, String name) {
		// The attribute node is read so an absent attribute (null) differs from an empty one (""),
		// which Element.getAttribute does not tell apart.
		Attr attribute = element.getAttributeNode(name);
		return attribute == null ? null : attribute.getValue();
	}

	/**
	 * @return the value of the attribute as an Integer, null when it is absent
	 */
	public static Integer getInteger(Element element, String name) {
		String value = getAttribute(element, name);
		// Surrounding spaces are allowed. A non-numeric value throws NumberFormatException.
		return value == null ? null : Integer.valueOf(value.trim());
	}
}
