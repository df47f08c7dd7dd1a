package net.fenlanix.util;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.StringReader;

import net.fenlanix.exception.PreviewCreationException;

import org.w3c.dom.Document;
import org.xhtmlrenderer.resource.XMLResource;
import org.xhtmlrenderer.swing.Java2DRenderer;

/**
 * Renders an XHTML page into an RGB image at the given resolution, one point being dpi/72
 * pixels, on a page ten inches wide.
 */
public class ImageRenderer {
	private static final float PAGE_WIDTH_INCH = 10f;

	private float dpi;

	public ImageRenderer(float dpi) {
		this.dpi = dpi;
	}

	public RenderedImage renderPage(StringBuffer xhtml) throws PreviewCreationException {
		if (xhtml == null) {
			throw new PreviewCreationException("No page to render", null);
		}
		try {
			Document doc = XMLResource.load(new StringReader(xhtml.toString())).getDocument();
			Java2DRenderer renderer = new Java2DRenderer(doc, Math.round(PAGE_WIDTH_INCH * dpi));
			renderer.getSharedContext().setDPI(dpi);
			renderer.setBufferedImageType(BufferedImage.TYPE_INT_RGB);
			return renderer.getImage();
		} catch (Exception e) {
			throw new PreviewCreationException("Cannot render the page", e);
		}
	}
}
