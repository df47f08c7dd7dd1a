package net.fenlanix.io;

import java.io.OutputStream;

/**
 * One created output: the stream to write it to and the URI that pages use to link it.
 */
public class Stream {
	private OutputStream stream;

	private String uri;

	public Stream(OutputStream stream, String uri) {
		this.stream = stream;
		this.uri = uri;
	}

	public OutputStream getStream() {
		return stream;
	}

	public String getUri() {
		return uri;
	}
}
