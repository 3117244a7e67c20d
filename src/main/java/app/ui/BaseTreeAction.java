/*
 * Abstract action whose label is applied through StringUtils.setActionName. The controller
 * argument is not kept, and the icon form also sets SMALL_ICON.
 */
package app.ui;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import util.StringUtils;

/**
 * Action whose name is set through {@link StringUtils#setActionName}.
 */
abstract class BaseTreeAction extends AbstractAction {
  BaseTreeAction(MainWindow controller, String name) {
    super();
    StringUtils.setActionName(this, name);
  }

  BaseTreeAction(MainWindow controller, String name, Icon icon) {
    this(controller, name);
    putValue(Action.SMALL_ICON, icon);
  }
}
