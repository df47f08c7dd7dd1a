/*
 * Serves as the CSV conversion job by passing the arguments of transformDocument and addObserver
 * unchanged to one Handler created with the job, so observers and conversions go through the same
 * handler object.
 */
package net.fenlanix.csv;

import java.util.Observer;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;

public class DocumentTransformerImpl extends IConversionJob {
	
	/**
	 * A new Handler is built for each job instance.
	 */
	Handler handler = new Handler();

	@Override
	public IContentIterator transformDocument(final IOUnit unit,final float dpi, final boolean createPreviewImage)
			throws XHTMLConversionException {
		return handler.transformDocument(unit,dpi,createPreviewImage);
	}

	@Override
	public void addObserver(final Observer observer) {
		handler.addObserver(observer);

	}

	public String createPreviewImage(IOUnit source, float dpi)
			throws PreviewCreationException {
		return null;
	}

}
