/*
 * Passes iteration calls on to an IContentIterable set after construction, and stops the Handler
 * given at construction when data is released.
 */
package net.fenlanix.v2007.word;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.exception.XHTMLConversionException;

public class ContentIterator extends Thread implements IContentIterator{

	private Handler handler;

	private IContentIterable contentIterable;

	public void setContentIterable(IContentIterable iterable) {
		this.contentIterable = iterable;
	}

	private int pageCount = 0;

	public ContentIterator(Handler handler) {

		this.handler = handler;

	}

	/**
	 * setContentIterable must be called first, as contentIterable starts null and this call would
	 * throw otherwise.
	 */
	public boolean hasNext(){
		return contentIterable.hasNext();
	}

	public void writeNextContent() throws XHTMLConversionException{

		contentIterable.writeNextContent();
	            
	}

	public void releaseData() {
		handler.stop();
	}

}
