package net.fenlanix.common;

import net.fenlanix.exception.XHTMLConversionException;

/**
 * Pull-style content source with cleanup. Callers loop hasNext and writeNextContent until hasNext
 * is false, then may call releaseData.
 */
public interface IContentIterator {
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
	
	/**
	 * Release all binary data. After this call no further conversion request will be performed
	 * by this instance. the instance will be reinitialed by converison call
	 */
	public void releaseData();
	
}
