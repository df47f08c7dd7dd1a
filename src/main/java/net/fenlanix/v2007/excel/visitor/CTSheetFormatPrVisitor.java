/*
 * Reads the sheet's defaults into the reader. Column and row visitors read them for entries
 * lacking their own values, so only those read afterwards see these values.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetFormatPr;

/**
 * Takes the sheet's default row height (pt) and default column width (characters, turned into pt).
 */
public class CTSheetFormatPrVisitor extends AbstractReader {

	public Element read(CTSheetFormatPr format, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		// The row height is always taken, set or not.
		reader.setDefRowHeight(format.getDefaultRowHeight());
		// Without a default width the reader keeps the one it already had.
		if (format.isSetDefaultColWidth()) {
			reader.setDefColWidth(format.getDefaultColWidth() * PackageReader.CHAR_WIDTH_TO_PT);
		}
		return elem;
	}
}
