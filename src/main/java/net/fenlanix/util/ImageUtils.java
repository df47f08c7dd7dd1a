package net.fenlanix.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.fenlanix.io.IOUnit;

import org.apache.batik.transcoder.wmf.tosvg.WMFPainter;
import org.apache.batik.transcoder.wmf.tosvg.WMFRecordStore;
import org.apache.ecs.xhtml.img;

/**
 * Writes the pictures of 97-2003 documents into a unit's resources.
 */
public class ImageUtils {
	/** The longer side of a metafile drawn as PNG, in pixels, at most. */
	private static final int MAX_METAFILE_PIXELS = 400;

	/**
	 * Writes the picture under the name and points the img at it with the given size. In preview
	 * mode (fileId set) a picture already written for that file is not written again. A Windows
	 * metafile (.wmf), which browsers do not show, is written as a PNG of the same name when it
	 * can be drawn.
	 *
	 * @return the URI of the picture, or null when it cannot be written
	 */
	public static String copyImage(InputStream is, String name, Double width, Double height, IOUnit unit,
			String fileId, img img) {
		String key = fileId != null ? fileId + "/" + name : null;
		String uri = key != null ? ImageCache.getCache().get(key) : null;
		if (uri == null) {
			try {
				if (name.toLowerCase().endsWith(".wmf")) {
					byte[] wmf = is.readAllBytes();
					byte[] png = wmfToPng(wmf);
					is = new ByteArrayInputStream(png != null ? png : wmf);
					name = png != null ? name.substring(0, name.length() - 4) + ".png" : name;
				}
				uri = FileUtilities.addFile(name, is, unit);
			} catch (Exception e) {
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

	/**
	 * Draws a Windows metafile on a transparent picture of its own size, scaled down to at most
	 * MAX_METAFILE_PIXELS on its longer side.
	 *
	 * @return the PNG, or null when the metafile cannot be drawn
	 */
	private static byte[] wmfToPng(byte[] wmf) {
		try {
			WMFRecordStore store = new WMFRecordStore();
			store.read(new DataInputStream(new ByteArrayInputStream(wmf)));
			int longer = Math.max(store.getWidthPixels(), store.getHeightPixels());
			if (longer <= 0) {
				return null;
			}
			float scale = Math.min(1f, MAX_METAFILE_PIXELS / (float) longer);
			BufferedImage image = new BufferedImage(Math.max(1, Math.round(store.getWidthPixels() * scale)),
					Math.max(1, Math.round(store.getHeightPixels() * scale)), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			new WMFPainter(store, scale).paint(g);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			return ImageIO.write(image, "png", png) ? png.toByteArray() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
