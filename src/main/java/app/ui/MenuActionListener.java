/*
 * Dispatches main-menu selections to the main window by matching each event's action command
 * string against four fixed commands.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action listener.
 */
final class MenuActionListener implements ActionListener {
  /**
   * Controller.
   */
  private MainWindow controller;

  MenuActionListener(MainWindow controller) {
    this.controller = controller;
  }

  /**
   * Performs an action when user selects main menu entries.
   */
  @Override
  public final void actionPerformed(ActionEvent actionEvent) {
    final String command = actionEvent.getActionCommand();
    // These strings must equal the action commands set on the menu items. Any other command is
    // ignored.
    if (command.equals("menu.program.program")) {
      controller.uploadProject();
    } else if (command.equals("menu.program.physical_address")) {
      controller.showPhysicalAddress();
    } else if (command.equals("menu.program.install_login")) {
      controller.installLogin();
    } else if (command.equals("menu.program.firmware")) {
      controller.uploadFirmware();
    }
  }
}
