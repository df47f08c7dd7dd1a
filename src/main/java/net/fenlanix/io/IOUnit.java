package net.fenlanix.io;

import java.io.InputStream;

/**
 * One input document and the provider of the streams its output is written to.
 */
public class IOUnit {
	private InputStream inFileStream;

	private StreamProvider streamProvider;

	public IOUnit(InputStream inFileStream) {
		this.inFileStream = inFileStream;
	}

	public InputStream getInFileStream() {
		return inFileStream;
	}

	public StreamProvider getStreamProvider() {
		return streamProvider;
	}

	public void setStreamProvider(StreamProvider streamProvider) {
		this.streamProvider = streamProvider;
	}
}
