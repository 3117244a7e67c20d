package com.jalrerio.knxview.config.model.params;

import java.util.List;

/**
 * View of a parameter, told when its value, its state or its options change.
 */
public interface ParameterView {
	void setValue(Object value);

	void setDisabled(boolean disabled);

	void refresh(List changedItems);
}
