package com.jalrerio.knxview.config.util;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the background images of a project being written and names them
 * "bg1.png", "bg2.png"... in the order they are met.
 */
public final class WriterContext implements BackgroundEncoder {

	private final Map<BackgroundImage, String> names = new IdentityHashMap<BackgroundImage, String>();

	private final Map<String, BackgroundImage> images = new LinkedHashMap<String, BackgroundImage>();

	public String encode(BackgroundImage image) {
		String name = names.get(image);
		if(name == null) {
			name = "bg" + (images.size() + 1) + ".png";
			names.put(image, name);
			images.put(name, image);
		}
		return name;
	}

	/**
	 * @return the collected images by file name, in the order they were met
	 */
	public Map<String, BackgroundImage> getImages() {
		return images;
	}
}
