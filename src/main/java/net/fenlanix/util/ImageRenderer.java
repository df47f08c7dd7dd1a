package net.fenlanix.util;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.StringReader;

import net.fenlanix.exception.PreviewCreationException;

import org.w3c.dom.Document;
import org.xhtmlrenderer.resource.XMLResource;
import org.xhtmlrenderer.swing.Java2DRenderer;

/**
 * Renders the top of an XHTML page into an RGB image at the given resolution, one point being
 * dpi/72 pixels: a view of ten by seven and a half inches, the size of a slide.
 */
public class ImageRenderer {
	private static final float PAGE_WIDTH_INCH = 10f;

	private static final float PAGE_HEIGHT_INCH = 7.5f;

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
			Java2DRenderer renderer = new Java2DRenderer(doc, Math.round(PAGE_WIDTH_INCH * dpi),
					Math.round(PAGE_HEIGHT_INCH * dpi));
			renderer.getSharedContext().setDPI(dpi);
			renderer.setBufferedImageType(BufferedImage.TYPE_INT_RGB);
			return renderer.getImage();
		} catch (Exception e) {
			throw new PreviewCreationException("Cannot render the page", e);
		}
	}
}
