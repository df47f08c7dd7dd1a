package net.fenlanix.common;

import java.io.File;

/**
 * Picks the conversion job for a file by its extension, ignoring case.
 */
public class ConversionJobfactory {

	/**
	 * @return a new job for the file's type, or null when no job serves it
	 */
	public static IConversionJob getTransformer(File file) {
		String name = file.getName().toLowerCase();
		String type = name.substring(name.lastIndexOf('.') + 1);
		if (type.equals("csv")) {
			return new net.fenlanix.csv.DocumentTransformerImpl();
		}
		if (type.equals("pdf")) {
			return new net.fenlanix.pdf.DocumentTransformerImpl();
		}
		if (type.equals("xlsx")) {
			return new net.fenlanix.v2007.excel.DocumentTransformerImpl();
		}
		if (type.equals("ppt")) {
			return new net.fenlanix.v2003.ppt.DocumentTransformerImpl();
		}
		if (type.equals("xls")) {
			return new net.fenlanix.v2003.excel.DocumentTransformerImpl();
		}
		if (type.equals("pptx")) {
			return new net.fenlanix.v2007.ppt.DocumentTransformerImpl();
		}
		if (type.equals("docx")) {
			return new net.fenlanix.v2007.word.DocumentTransformerImpl();
		}
		if (type.equals("doc")) {
			return new net.fenlanix.v2003.word.DocumentTransformerImpl();
		}
		return null;
	}
}
