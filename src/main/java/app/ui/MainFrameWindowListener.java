/*
 * Forwards the window-closing event to the frame's onClose method.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainFrameWindowListener extends WindowAdapter {
	private MainFrame frame;

	MainFrameWindowListener(MainFrame frame) {
		super();
		this.frame = frame;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		frame.onClose();
	}
}
