/*
 * A multi-line text editor: a monospaced text area in a scroll pane with fixed preferred and
 * minimum sizes, whose document listener copies every edit to the item.
 */
package com.jalrerio.knxview.config.model.params;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class TextAreaEditor extends ParameterEditor {
	private static final Dimension PREFERRED_SIZE = new Dimension(320, 160);
	private static final Font FONT = new Font("Courier", Font.PLAIN, 12);
	protected JTextArea textArea;
	private JScrollPane scroll;

	public TextAreaEditor(ParameterTextArea parent) {
		super(parent);
		textArea = new JTextArea(0, 0);
		textArea.setFont(FONT);
		scroll = new JScrollPane(textArea);
		scroll.setPreferredSize(PREFERRED_SIZE);
		// Setting the minimum as well keeps layouts from shrinking the area below 320 by 160.
		scroll.setMinimumSize(PREFERRED_SIZE);
		textArea.getDocument().addDocumentListener(new TextAreaDocumentListener(this));
	}

	@Override
	public final JComponent getComponent() {
		return scroll;
	}

	@Override
	public final void setValue(Object value) {
		// The value must be a String; setting the text fires the document listener, which writes
		// back to the item.
		textArea.setText((String) value);
	}

	@Override
	public final void setDisabled(boolean disabled) {
		textArea.setEnabled(!disabled);
	}

}
