package net.fenlanix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.Stream;
import net.fenlanix.io.StreamProvider;

/**
 * Writes every output as a file under the base directory. The URI of a file is its name relative
 * to that directory, so pages link their resources relatively.
 */
public class FileStreamProvider implements StreamProvider {
	private String baseDir;

	public String getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	@Override
	public Stream createDocumentFile(String name) throws XHTMLConversionException {
		return create(name);
	}

	@Override
	public Stream createFile(String name) throws XHTMLConversionException {
		return create(name);
	}

	@Override
	public Stream createPreviewFile(String name) throws XHTMLConversionException {
		return create(name);
	}

	private Stream create(String name) throws XHTMLConversionException {
		String uri = name.replaceFirst("^/+", "");
		File file = new File(baseDir, uri);
		try {
			file.getParentFile().mkdirs();
			return new Stream(new FileOutputStream(file), uri);
		} catch (IOException e) {
			throw new XHTMLConversionException("Cannot create " + file, e);
		}
	}
}
