/*
 * Exposes a content source through the IContentIterator interface. hasNext and writeNextContent
 * are handed to the IContentIterable supplied through setContentIterable, and releaseData stops
 * the Handler. Because that field starts as null, setContentIterable has to be called before
 * either iteration method.
 */
package net.fenlanix.v2003.word;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.exception.XHTMLConversionException;

/**
 * Iterates over the converted contents by delegating to an IContentIterable
 */
public class ContentIterator extends Thread implements IContentIterator {
	private Handler handler;
	private IContentIterable contentIterable;
	
	private int pageCount=0;

	public void setContentIterable(IContentIterable contentIterable) {
		this.contentIterable = contentIterable;
	}

	public ContentIterator(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean hasNext() {
		return this.contentIterable.hasNext();
	}
	

	@Override
	public void writeNextContent() throws XHTMLConversionException {
		this.contentIterable.writeNextContent();
	}

	@Override
	public void releaseData() {
		handler.stop();		
	}

}
