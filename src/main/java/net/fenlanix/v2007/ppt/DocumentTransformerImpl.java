/*
 * Puts one Handler behind the conversion job: transformation and observer registration are passed
 * to it, and its preview contents are rendered into a JPEG that is attached to the IOUnit. All
 * these methods share that one handler, so the preview reflects whatever contents the handler
 * holds when createPreviewImage is called.
 */
package net.fenlanix.v2007.ppt;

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
 * This is the main class of business logic for handling OOXML and
 * XHTML conversions at a level beneath the presentation level.
 *
 */
public class DocumentTransformerImpl extends IConversionJob{

	/**
	 * A single handler per transformer instance, shared by every method below.
	 */
	Handler handler = new Handler();
	
	public IContentIterator transformDocument(IOUnit ioUnit, float dpi, boolean createPreviewImage) throws XHTMLConversionException {
		return handler.transformDocument(ioUnit, dpi, createPreviewImage);
	}	
	
	public void addObserver(Observer o) { 
		handler.addObserver(o);
	}
	
	/**
	 * The dpi value sets the renderer's resolution for the page image.
	 */
	private RenderedImage createImage(float dpi) throws Exception {
        ImageRenderer renderer = new ImageRenderer(dpi);
		RenderedImage image =  renderer.renderPage(handler.getPreviewDocContents());
		return image;
	}
	
	public String createPreviewImage(IOUnit ioUnit, float dpi) throws PreviewCreationException {
		try {
			RenderedImage image = createImage(dpi);		
			// The rendered image goes to a temporary .jpg file first and is then registered with
			// the IOUnit under the fixed name preview.jpg.
			File imageFile = File.createTempFile("pageImage", ".jpg");
			ImageIO.write(image, "jpeg", imageFile);
			
			return FileUtilities.addPreviewFile("preview.jpg", imageFile, ioUnit);
		} catch (Exception e) {
			throw new PreviewCreationException("error in rendering image", e);
		}
	}

}
