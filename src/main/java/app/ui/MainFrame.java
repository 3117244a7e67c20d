/*
 * Frame whose close button calls onClose, which exits the JVM unless a subclass overrides it.
 */
package app.ui;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class MainFrame extends JFrame {
  public MainFrame() {
    setIconImages(IconRegistry.frameImages);
    // Disabling the default close leaves closing to the listener added below.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new MainFrameWindowListener(this));
  }

  protected void onClose() {
    System.exit(0);
  }
}
