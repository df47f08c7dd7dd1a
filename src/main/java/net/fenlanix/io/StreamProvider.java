package net.fenlanix.io;

import net.fenlanix.exception.XHTMLConversionException;

/**
 * Creates the outputs of one conversion: pages, resources such as images, and the preview.
 */
public interface StreamProvider {
	public Stream createDocumentFile(String name) throws XHTMLConversionException;

	public Stream createFile(String name) throws XHTMLConversionException;

	public Stream createPreviewFile(String name) throws XHTMLConversionException;
}
