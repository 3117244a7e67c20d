package com.jalrerio.knxview.config.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * A background image of the panel, stored as PNG.
 */
public final class BackgroundImage {

	private final BufferedImage image;

	public BackgroundImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Reads an image.
	 * @param input the image data (PNG)
	 * @return the image
	 * @throws IOException when the data is not a readable image
	 */
	public static BackgroundImage read(InputStream input) throws IOException {
		BufferedImage image = ImageIO.read(input);
		if(image == null)
			throw new IOException("Not an image");
		return new BackgroundImage(image);
	}

	/**
	 * Writes the image as PNG.
	 * @param output where the image goes
	 */
	public void write(OutputStream output) throws IOException {
		if(!ImageIO.write(image, "png", output))
			throw new IOException("No PNG writer");
	}
}
