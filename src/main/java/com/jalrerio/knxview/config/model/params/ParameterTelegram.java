/*
 * A telegram parameter whose editor is a telegram field set up with the node's dpt and, when
 * withFormat is on, its format.
 */
package com.jalrerio.knxview.config.model.params;

import app.project.tree.ConfigTreeNode;

public class ParameterTelegram extends ParameterText {
	private boolean withFormat;
	private boolean connect;

	public ParameterTelegram() {
		this(true, false);
	}

	protected ParameterTelegram(boolean withFormat, boolean connect) {
		this.withFormat = withFormat;
		this.connect = connect;
	}

	@Override
	public final ParameterEditor createEditor() {
		ParameterEditor editor;
		String dpt = null;
		String format = null;
		ConfigTreeNode node;

		// The parameter is marked connected before the editor is built.
		if (connect)
			parameter.setConnected(true);
		editor = new TelegramEditor(this);
		node = getNode();
		dpt = (String) node.getProperty("dpt");
		if (withFormat)
			format = (String) node.getProperty("format");
		// Without a dpt property the field keeps its own defaults.
		if (dpt != null)
			((widgets.TelegramField)editor.getComponent()).setDpt(dpt,
					format);
		return editor;
	}

	/**
	 * Both this method and getScaleCode need the editor already created, with a TelegramField as
	 * its component, as TelegramEditor builds it.
	 */
	public final void setDptAndFormat(String dpt, String format) {
		((widgets.TelegramField)getEditor().getComponent()).setDpt(dpt, withFormat ? format
				: null);
	}

	public final int getScaleCode() {
		return ((widgets.TelegramField)getEditor().getComponent()).getScaleCode();
	}

	@Override
	protected final Object defaultValue() {
		// The default value is the integer 0, not text.
		return 0;
	}
}
