/*
 * An editor for a background image: a scaled preview sits above Choose and Clear buttons. setValue
 * shows either a preview 120 pixels wide or a "none" text. Clear sets the parameter to null.
 * Choose asks for a PNG file, reads it through BackgroundImage.read and stores the result, and any
 * read failure is reported in an error dialog.
 */
package com.jalrerio.knxview.config.model.params;

import i18n.Messages;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import app.ui.FileDialogs;
import com.jalrerio.knxview.config.util.BackgroundImage;

/**
 * Shows a background image and lets the user choose another one (PNG) or remove it.
 */
final class ImageEditor extends ParameterEditor implements ActionListener {
	private static final int PREVIEW_WIDTH = 120;
	private JPanel panel;
	private JLabel preview;
	private JButton chooseButton;
	private JButton clearButton;

	public ImageEditor(ParameterImage parent) {
		super(parent);
		preview = new JLabel();
		chooseButton = new JButton(Messages.get("image.choose"));
		clearButton = new JButton(Messages.get("image.clear"));
		chooseButton.addActionListener(this);
		clearButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttons.add(chooseButton);
		buttons.add(clearButton);
		panel = new JPanel(new BorderLayout(0, 4));
		panel.add(preview, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
	}

	@Override
	public final JComponent getComponent() {
		return panel;
	}

	@Override
	public final void setValue(Object value) {
		if (value == null) {
			preview.setIcon(null);
			preview.setText(Messages.get("image.none"));
		} else {
			Image image = ((BackgroundImage) value).getImage();
			// This keeps the aspect ratio at 120 pixels wide: an 800x480 image gives 480*120/800 =
			// 72. Both max(1, ...) calls keep the divisor positive and the height at least 1,
			// including when getWidth or getHeight return -1 for an unknown size.
			int height = Math.max(1, image.getHeight(null) * PREVIEW_WIDTH / Math.max(1, image.getWidth(null)));
			preview.setIcon(new ImageIcon(image.getScaledInstance(PREVIEW_WIDTH, height, Image.SCALE_SMOOTH)));
			preview.setText(null);
		}
		// Clear is enabled only when there is an image and Choose is enabled, so a disabled editor
		// keeps Clear disabled too.
		clearButton.setEnabled(value != null && chooseButton.isEnabled());
	}

	@Override
	public final void setDisabled(boolean disabled) {
		chooseButton.setEnabled(!disabled);
		clearButton.setEnabled(!disabled && parent.getValue() != null);
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == clearButton) {
			parent.setValue(null);
			return;
		}
		File file = FileDialogs.chooseOpenFile(panel, "png");
		if (file != null && FileDialogs.checkReadable(panel, file)) {
			try {
				// The stream closes in finally whether reading succeeds or throws. An IOException
				// from the read or from the close lands in the catch.
				InputStream input = new FileInputStream(file);
				try {
					parent.setValue(BackgroundImage.read(input));
				} finally {
					input.close();
				}
			} catch (IOException ex) {
				FileDialogs.showError(panel, Messages.get("image.error"));
			}
		}
	}
}
