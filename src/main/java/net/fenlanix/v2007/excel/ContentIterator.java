/*
 * Adapts an IContentIterable to the IContentIterator the converter drives, passing
 * writeNextContent straight through. On the first hasNext that finds nothing left, it asks the
 * Handler to write the sheet index. setContentIterable must run before either call, because the
 * constructor takes only the Handler.
 */
package net.fenlanix.v2007.excel;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.exception.XHTMLConversionException;

public class ContentIterator  implements IContentIterator {
    
    private Handler             handler             =   null;

    public void setContentIterable(IContentIterable contentIterable) {
        this.contentIterable = contentIterable;
    }

    private IContentIterable contentIterable;

    /**
     * Keeps the index from being written again when hasNext is called after the end.
     */
    private boolean documentWritten = false;

    public ContentIterator(Handler handler)
    {
        this.handler    =   handler;
    }
    

    @Override
    public boolean hasNext() {
        boolean hasNext = contentIterable.hasNext();
        // The index of the sheets is written once, when the last sheet is.
        if (!hasNext && !documentWritten) {
            documentWritten = true;
            try {
                handler.writeDocument();
            } catch (XHTMLConversionException e) {
                // A failed index write is printed, and hasNext still returns false.
                e.printStackTrace();
            }
        }
        return hasNext;
    }

    @Override
    public void writeNextContent() throws XHTMLConversionException {
        contentIterable.writeNextContent();
    }


    @Override
    public void releaseData() {
        // Handler.stop closes the reader's input stream.
        handler.stop();
    }

}
