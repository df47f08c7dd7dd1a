package net.fenlanix.v2003.excel;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.exception.XHTMLConversionException;

/**
 * Writes the workbook sheet by sheet through the reader that registers itself as the content
 * source while the workbook is visited.
 */
public class ContentIterator implements IContentIterator {

	private Handler handler = null;

	private IContentIterable contentIterable;

	public ContentIterator(Handler handler) {
		this.handler = handler;
	}

	public void setContentIterable(IContentIterable contentIterable) {
		this.contentIterable = contentIterable;
	}

	@Override
	public boolean hasNext() {
		return contentIterable.hasNext();
	}

	@Override
	public void writeNextContent() throws XHTMLConversionException {
		contentIterable.writeNextContent();
	}

	@Override
	public void releaseData() {
		handler.stop();
	}
}
