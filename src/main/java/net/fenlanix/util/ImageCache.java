package net.fenlanix.util;

import java.util.HashMap;

/**
 * Process-wide map from an image key to the URI it was written under.
 */
public class ImageCache extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	private static final ImageCache cache = new ImageCache();

	public static ImageCache getCache() {
		return cache;
	}
}
