package knx.model.params;

import com.jalrerio.knxview.config.model.params.ParamItem;

/**
 * Behavior that can be applied to a {@link ParamItem}.
 *
 */
public abstract class Behavior {

  /**
   * Defaults to enabled; notifyBehavior skips apply when this returns false.
   */
  public boolean isEnabled() {
    return true;
  }

  public abstract void apply(final ParamItem source);
}
