package net.fenlanix.util;

import java.io.InputStream;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;

import org.apache.ecs.xhtml.img;

/**
 * Writes the pictures of 97-2003 documents into a unit's resources.
 */
public class ImageUtils {

	/**
	 * Writes the picture under the name and points the img at it with the given size. In preview
	 * mode (fileId set) a picture already written for that file is not written again.
	 *
	 * @return the URI of the picture, or null when it cannot be written
	 */
	public static String copyImage(InputStream is, String name, Double width, Double height, IOUnit unit,
			String fileId, img img) {
		String key = fileId != null ? fileId + "/" + name : null;
		String uri = key != null ? ImageCache.getCache().get(key) : null;
		if (uri == null) {
			try {
				uri = FileUtilities.addFile(name, is, unit);
			} catch (XHTMLConversionException e) {
				e.printStackTrace();
				return null;
			}
			if (key != null) {
				ImageCache.getCache().put(key, uri);
			}
		}
		if (img != null) {
			img.setSrc(uri);
			if (width != null && width > 0) {
				img.setWidth(String.valueOf(width.intValue()));
			}
			if (height != null && height > 0) {
				img.setHeight(String.valueOf(height.intValue()));
			}
		}
		return uri;
	}
}
