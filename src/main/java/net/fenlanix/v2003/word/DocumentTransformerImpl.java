/*
 * Conversion job for Word documents. It hands both transformation and observer registration to one
 * Handler, and renders a preview image from that Handler's preview contents.
 */
package net.fenlanix.v2003.word;

import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Observer;

import javax.imageio.ImageIO;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.ImageRenderer;

/**
 * Conversion job for Word documents; the transformation is delegated to a Handler.
 **/
public class DocumentTransformerImpl extends IConversionJob{
	Handler handler = new Handler();

	public DocumentTransformerImpl() {
		super();
	}

	@Override
	public IContentIterator transformDocument(IOUnit docs, float dpi,
			boolean createPreviewImage) throws XHTMLConversionException {
		return handler.transformDocument(docs, dpi, createPreviewImage);
	}

	@Override
	public void addObserver(Observer observer) {
		handler.addObserver(observer);
	}

	private RenderedImage createImage(IOUnit file, float dpi)throws Exception {
		ImageRenderer renderer = new ImageRenderer(dpi);
		// The image is rendered from the handler's stored preview contents at the given dpi, not
		// from the IOUnit argument.
		return renderer.renderPage(handler.getPreviewDocContents());
		
	}

	public String createPreviewImage(IOUnit docs, float dpi)
			throws PreviewCreationException {
		try {
			RenderedImage image = createImage(docs, dpi);
			// The JPEG is written to a temporary file first and then registered with the document
			// as "preview.jpg". The returned String comes from that registration. Any failure
			// along the way is wrapped in PreviewCreationException.
			File imageFile = File.createTempFile("pageImage", ".jpg");
			ImageIO.write(image, "jpeg", imageFile);
			return FileUtilities.addPreviewFile("preview.jpg", imageFile, docs);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PreviewCreationException("error in rendering image", e);
		} 
	}
}
