package com.jalrerio.knxview.config.model.params;

/**
 * Editor that re-reads its state once it has been laid out.
 */
public interface RefreshableParam {
	void update();
}
