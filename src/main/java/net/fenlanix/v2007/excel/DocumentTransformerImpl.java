/*
 * Runs an Excel 2007 conversion job by passing transformDocument and addObserver straight to the
 * Handler each instance creates, so all conversion state lives in that Handler.
 */
package net.fenlanix.v2007.excel;

import java.util.Observer;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;

public class    DocumentTransformerImpl    extends IConversionJob{

    Handler     handler     =   new Handler();

    @Override
    public IContentIterator transformDocument(IOUnit unit, float dpi, boolean createPreviewImage) throws XHTMLConversionException {
        return handler.transformDocument(unit, dpi, createPreviewImage);
    }

    @Override
    public void addObserver(Observer observer) {
        handler.addObserver(observer);
    }
}
