package net.fenlanix.common;

import net.fenlanix.exception.XHTMLConversionException;

/**
 * Pull-style content source: each true from hasNext calls for one writeNextContent, writing one
 * page or sheet.
 */
public interface IContentIterable {
	/**
	 * Hook to ask if more content must be written.
	 * @return true if at least one more call to writeNextContent must be performed to fullfill.
	 */
	public boolean hasNext();

	/**
	 * 	if hasNext returns true this call will write exactly one page/sheet
	 * 
	 * @throws XHTMLConversionException
	 */
	public void writeNextContent() throws XHTMLConversionException;
}
