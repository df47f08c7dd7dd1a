package net.fenlanix.v2003.ppt;

import java.util.Observer;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;

/**
 * Conversion job for PowerPoint 97-2003 presentations; the transformation is delegated to a
 * Handler, and the preview is made from the first slide while the slides are written.
 */
public class DocumentTransformerImpl extends IConversionJob {

	Handler handler = new Handler();

	@Override
	public IContentIterator transformDocument(IOUnit ioUnit, float dpi, boolean createPreviewImage)
			throws XHTMLConversionException {
		return handler.transformDocument(ioUnit, dpi, createPreviewImage);
	}

	@Override
	public void addObserver(Observer o) {
		handler.addObserver(o);
	}
}
