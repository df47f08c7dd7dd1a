package net.fenlanix.exception;

/**
 * Thrown when the contents of a document cannot be read.
 */
public class DocumentContentsReadException extends XHTMLConversionException {
	private static final long serialVersionUID = 1L;

	public DocumentContentsReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
