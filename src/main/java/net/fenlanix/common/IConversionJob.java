package net.fenlanix.common;

import java.util.Observer;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;

/**
 * Entry point for one document format. transformDocument parses up front, and the returned
 * iterator writes pages lazily.
 */
public abstract class IConversionJob {
	/**
	 * Parse the document to (x)html based content (e.g. slides or sheets).
	 * 
	 * @param document the document to convert
	 * @param dpi dpi used to calculate boundaries, sizes
	 * @param createPreviewImage if true a preview image is created
	 * 
	 * @return object containing the lazy generated content computer for every requested page
	 * 
	 * @throws XHTMLConversionException
	 */
	public abstract IContentIterator transformDocument(IOUnit document, float dpi, boolean createPreviewImage) throws XHTMLConversionException;
	/**
	 * Registers a listener for this job's UpdateMessages status notifications.
	 */
	public abstract void addObserver(Observer obs);
}
