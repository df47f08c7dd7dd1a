/*
 * Adapts an IContentIterable to the IContentIterator interface by forwarding hasNext and
 * writeNextContent to it, then asks the shared Handler to write the document right after the last
 * piece is written. setContentIterable must be called before either forwarding method is used.
 */
package net.fenlanix.v2007.ppt;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.exception.XHTMLConversionException;

public class ContentIterator implements IContentIterator {

	private Handler handler;
	private  IContentIterable contentIterable;
	

	public void setContentIterable(IContentIterable contentIterable) {
		this.contentIterable = contentIterable;
	}


	public ContentIterator(Handler handler) {
		this.handler = handler;
	}
	
	public boolean hasNext() {

		return contentIterable.hasNext();
	}

 	public void writeNextContent() throws XHTMLConversionException  {
		contentIterable.writeNextContent();
		// The index of the slides is written once the last slide is.
		if (!contentIterable.hasNext()) {
			handler.writeDocument();
		}
	}

	/**
	 * Releasing data is delegated entirely to stopping the handler.
	 */
	public void releaseData() {
		handler.stop();
	}
}
