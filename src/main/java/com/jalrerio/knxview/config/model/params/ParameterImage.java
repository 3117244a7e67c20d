package com.jalrerio.knxview.config.model.params;

/**
 * A background image; its value is a BackgroundImage, or null.
 */
public class ParameterImage extends ParamItem {
	@Override
	protected final ParameterEditor createEditor() {
		return new ImageEditor(this);
	}
}
