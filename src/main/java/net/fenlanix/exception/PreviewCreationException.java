package net.fenlanix.exception;

/**
 * Thrown when a preview image cannot be rendered or written.
 */
public class PreviewCreationException extends Exception {
	private static final long serialVersionUID = 1L;

	public PreviewCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
