package net.fenlanix.util;

import net.fenlanix.common.IContentIterator;

/**
 * Iterator with no content, returned when a document cannot be read.
 */
public class EmptyContentIterator implements IContentIterator {
	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public void writeNextContent() {
	}

	@Override
	public void releaseData() {
	}
}
