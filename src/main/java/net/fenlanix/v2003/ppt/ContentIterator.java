package net.fenlanix.v2003.ppt;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.exception.XHTMLConversionException;

/**
 * Iterator returned by a transformation; the slides come from the source set through
 * setContentIterable.
 */
public class ContentIterator implements IContentIterator {

	private Handler handler;
	private IContentIterable contentIterable;

	public ContentIterator(Handler handler) {
		this.handler = handler;
	}

	public void setContentIterable(IContentIterable contentIterable) {
		this.contentIterable = contentIterable;
	}

	public boolean hasNext() {
		return contentIterable.hasNext();
	}

	public void writeNextContent() throws XHTMLConversionException {
		try {
			contentIterable.writeNextContent();
		} finally {
			// The index of the slides is written with the last slide.
			if (!contentIterable.hasNext()) {
				handler.writeIndex();
			}
		}
	}

	public void releaseData() {
		// Ends the transformation by releasing the handler's slide show data.
		handler.stop();
	}
}
