package com.jalrerio.knxview.config.model.params;

/**
 * Listener of the value, options and state of a parameter.
 */
public interface SourceListener {
	void onSourceChanged(Object newValue);

	void onEnabledChanged(boolean enabled);
}
