package com.jalrerio.knxview.config.util;

import java.io.IOException;

/**
 * Stores the background images of a project being written.
 */
public interface BackgroundEncoder {

	/**
	 * Stores an image and returns the file name under which it is kept.
	 * @param image the image
	 * @return the file name written in the configuration
	 */
	String encode(BackgroundImage image) throws IOException;
}
