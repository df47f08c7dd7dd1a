/*
 * Serves as the PDF conversion job by passing the arguments of transformDocument and addObserver
 * unchanged to one Handler created with the job, so observers and conversions go through the same
 * handler object.
 */
package net.fenlanix.pdf;

import java.util.Observer;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;

public class DocumentTransformerImpl extends IConversionJob {
    Handler handler = new Handler();

    /**
     * The dpi and preview flag are passed on without any checks here.
     */
    public IContentIterator transformDocument(IOUnit unit, float dpi, boolean createPreviewImage)
            throws XHTMLConversionException {
        return handler.transformDocument(unit, dpi, createPreviewImage);
    }

    public void addObserver(Observer observer) {
        handler.addObserver(observer);
    }

    public String createPreviewImage(IOUnit source, float dpi) throws PreviewCreationException {
        return null;
    }
}
