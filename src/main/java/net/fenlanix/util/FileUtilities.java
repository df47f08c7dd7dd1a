package net.fenlanix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;

/**
 * Copies files into a unit's outputs and hands out one output directory per input file.
 */
public class FileUtilities {
	private static String outDir;

	private static String currentOutDir;

	private static int outDirCount = 0;

	/**
	 * Sets the directory under which getNextOutDir numbers the output directories, and makes it.
	 */
	public static void setOutDir(String dir) {
		outDir = dir;
		currentOutDir = dir;
		new File(dir).mkdirs();
	}

	/**
	 * @return the current output directory: the last one getNextOutDir gave
	 */
	public static String getOutDir() {
		return currentOutDir;
	}

	/**
	 * @return a fresh directory name under the output directory, which becomes the current one
	 */
	public static String getNextOutDir() {
		File dir;
		do {
			dir = new File(outDir, String.valueOf(outDirCount++));
		} while (dir.exists());
		currentOutDir = dir.getPath();
		return currentOutDir;
	}

	/**
	 * Copies the stream into the unit's resource file of that name and closes both.
	 *
	 * @return the URI of the written file
	 */
	public static String addFile(String name, InputStream is, IOUnit unit) throws XHTMLConversionException {
		Stream stream = unit.getStreamProvider().createFile(name);
		copy(is, stream, name);
		return stream.getUri() != null ? stream.getUri() : name;
	}

	/**
	 * Copies the file into the unit's preview file of that name, then deletes it.
	 *
	 * @return the URI of the preview
	 */
	public static String addPreviewFile(String name, File file, IOUnit unit) throws XHTMLConversionException {
		Stream stream = unit.getStreamProvider().createPreviewFile(name);
		try {
			copy(new FileInputStream(file), stream, name);
		} catch (java.io.FileNotFoundException e) {
			throw new XHTMLConversionException("Cannot read " + file, e);
		}
		file.delete();
		return stream.getUri() != null ? stream.getUri() : name;
	}

	private static void copy(InputStream is, Stream stream, String name) throws XHTMLConversionException {
		OutputStream os = stream.getStream();
		try {
			Utils.copy(is, os);
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot write " + name, e);
		}
	}

	/**
	 * A metafile picture of a Word document may carry a foreign word where a metafile begins with
	 * its type: the first n bytes are set to the type of a memory metafile (1, little-endian), unless
	 * the data starts with the key of a placeable metafile.
	 */
	public static byte[] initFirstWMFBytes(byte[] content, int n) {
		boolean placeable = content.length >= 4 && (content[0] & 0xff) == 0xd7 && (content[1] & 0xff) == 0xcd
				&& (content[2] & 0xff) == 0xc6 && (content[3] & 0xff) == 0x9a;
		if (!placeable && content.length >= n) {
			for (int i = 0; i < n; i++) {
				content[i] = (byte) (i == 0 ? 1 : 0);
			}
		}
		return content;
	}
}
