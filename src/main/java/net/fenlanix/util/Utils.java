package net.fenlanix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.fenlanix.exception.XHTMLConversionException;

import net.fenlanix.io.IOUnit;
import net.fenlanix.v2007.ppt.util.BulletedImagesCache;

/**
 * Stream, classpath resource and text helpers shared by all formats.
 */
public class Utils {
	private BulletedImagesCache bullets = new BulletedImagesCache();

	/**
	 * Copies the bullet image of that name from the classpath folder bullets into the unit's
	 * resources, once per name.
	 */
	public void copyBulletImage(String name, IOUnit unit) {
		bullets.copyImage(name, unit);
	}

	/**
	 * Copies all of in to out, then closes both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Copies a classpath resource into the unit's resource file of that name.
	 *
	 * @return its URI, or null when the resource is missing or cannot be written
	 */
	public static String copyImage(String resource, IOUnit unit, String name) {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (is == null) {
			return null;
		}
		try {
			return FileUtilities.addFile(name, is, unit);
		} catch (XHTMLConversionException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return a classpath resource read as UTF-8 text, or null when it is missing
	 */
	public static String getContents(String resource) throws IOException {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(is, out);
		return out.toString("UTF-8");
	}

	/**
	 * Tidies a hyperlink target for an attribute value: trimmed, with the characters that XML
	 * markup or the attribute's quote would take escaped.
	 */
	public static String cleanText(String text) {
		return text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	/**
	 * Drops the characters that XML 1.0 does not allow in a document.
	 */
	public static String stripNonValidXMLCharacters(String in) {
		if (in == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(in.length());
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xFFFD)) {
				out.append(c);
			}
		}
		return out.toString();
	}
}
