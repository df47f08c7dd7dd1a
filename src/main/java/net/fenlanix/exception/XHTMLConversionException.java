package net.fenlanix.exception;

/**
 * Thrown when a document cannot be converted or its output cannot be written.
 */
public class XHTMLConversionException extends Exception {
	private static final long serialVersionUID = 1L;

	public XHTMLConversionException(String message) {
		super(message);
	}

	public XHTMLConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
