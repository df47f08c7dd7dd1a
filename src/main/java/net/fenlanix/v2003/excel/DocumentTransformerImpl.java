package net.fenlanix.v2003.excel;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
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
 * This class implements methods declared abstract in {@link IConversionJob}.
 * It delegates the transformation and the preview document generation to {@link Handler}
 * */
public class DocumentTransformerImpl extends IConversionJob {
	/**
	 * One Handler per transformer. The preview image is rendered from the preview document this
	 * handler built, so the conversion must have written its first sheet before createPreviewImage.
	 */
	Handler handler  = new Handler(); 
	@Override
	public IContentIterator transformDocument(IOUnit unit, float imagePreviewResolution, boolean createPreviewImage) throws XHTMLConversionException {  
		return handler.transformDocument(unit, imagePreviewResolution, createPreviewImage);
	}
	
	@Override
	public void addObserver(Observer o) {
		// Observers registered here receive the handler's progress messages.
		handler.addObserver(o);
	}
	
	private  RenderedImage createImage(IOUnit unit, float imagePreviewResolution) throws PreviewCreationException { 
		ImageRenderer renderer = new ImageRenderer(imagePreviewResolution);
		
		return renderer.renderPage(handler.getPreviewDocContents());	
	}
	
	
	public  String createPreviewImage(IOUnit unit, float imagePreviewResolution) throws PreviewCreationException { 

		try { 
			RenderedImage image = createImage(unit, imagePreviewResolution);
			// The image is written to a temp file first and then handed to FileUtilities under the
			// name preview.jpg. That call's result is returned.
			File newImage = File.createTempFile("pageImage", ".jpg"); 
			ImageIO.write( image, "jpeg", newImage);   
			return FileUtilities.addPreviewFile("preview.jpg", newImage, unit);
		} catch (PreviewCreationException e) {
			throw new PreviewCreationException("Failed To create preview",e);
		} catch (IOException e) {
			throw new PreviewCreationException("Failed To create preview",e);
		} catch (XHTMLConversionException e) {
			throw new PreviewCreationException("Failed To create preview",e);
		}
	}  
	

}
