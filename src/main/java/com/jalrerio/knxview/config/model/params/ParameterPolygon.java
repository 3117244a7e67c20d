/*
 * A parameter whose value defaults to a new Polygon and is shown read-only as its text.
 */
package com.jalrerio.knxview.config.model.params;

import geometry.Polygon;

public class ParameterPolygon extends ParamItem {
	@Override
	protected final ParameterEditor createEditor() {
		return new LabelEditor(this);
	}

	@Override
	protected final Object defaultValue() {
		return new Polygon();
	}
}
