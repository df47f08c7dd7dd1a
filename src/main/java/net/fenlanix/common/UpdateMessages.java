package net.fenlanix.common;

/**
 * DTO class for status messages
 */
public final class UpdateMessages {

	/**
	 * The job has been started
	 */
	public static final String JOB_STARTED = "Started Transformation";
	/**
	 * Reading document content finished
	 */
	public static final String DOCUMENT_CONTENTS_READ_FINISHED = "Finished Reading Document Contents";
	/**
	 * Reading document failed
	 */
	public static final String DOCUMENT_CONTENTS_READ_FAILED = "Reading Document Contents Failed";
	/**
	 * Start html transformation
	 */
	public static final String HTML_TRANSFORMATION_STARTED = "Starting transforming Document To XHTML";
	/**
	 * Html transformation finished
	 */
	public static final String HTML_TRANSFORMATION_FINISHED = "Finished transforming Document To XHTML";

	/**
	 * Sent after each single page is written. HTML_TRANSFORMATION_FINISHED marks the whole
	 * document instead.
	 */
	public static final String PAGE_TRANSFORMATION_FINISHED = "Finished transforming Page To XHTML";

	/**
	 * Html transformation failed
	 */
	public static final String HTML_TRANSFORMATION_FAILED = "Failed To Transform Document To HTML";

	/**
	 * Preview image creation started
	 */
	public static final String PREVIEW_IMAGE_CREATION_STARTED = "Started creating preview";
	/**
	 * Preview image creation finished
	 */
	public static final String PREVIEW_IMAGE_CREATION_FINISHED = "Finished creating preview";
	/**
	 * Preview image creation failed
	 */
	public static final String PREVIEW_IMAGE_CREATION_FAILED = "Failed To create preview";

	
	/**
	 * Payload for the key, e.g. the Exception for the *_FAILED keys. It is null when created
	 * without data.
	 */
	private Object data;
	private String key;

	public Object getData() {
		return data;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Private so that instances come only from the factories. With no setters, key and data never
	 * change after creation.
	 */
	private UpdateMessages(String key, Object data) {
		this.key = key;
		this.data = data;
	}
	
	/**
	 * By convention key is one of the constants above.
	 */
	public static UpdateMessages createUpdateMessage(String key, Object data) {
		return new UpdateMessages(key, data);
	}

	public static UpdateMessages createUpdateMessage(String key) {
		return createUpdateMessage(key, null);
	}
}
