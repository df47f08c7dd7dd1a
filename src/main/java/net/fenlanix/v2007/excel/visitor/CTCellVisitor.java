package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;
import net.fenlanix.v2007.excel.util.PackageReader;

import net.fenlanix.v2007.excel.Handler;
import net.fenlanix.v2007.excel.util.StyleUtil;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCell;

/**
 * Adds the cell of column COL_ID to the row (elem): a td with its column as "index", its width
 * as "48.3pt;", its style as CSS and its value as the sheet shows it.
 */
public class CTCellVisitor extends AbstractReader {

	public Element read(CTCell cell, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		int col = ((Integer) params.get(COL_ID)).intValue();
		td td = new td();
		td.addAttribute(CELL_INDEX, "" + col);
		td.setWidth(StyleUtil.getColWidth(col, reader) + SIZE_SUFFIX);
		td.setStyle(StyleUtil.getCellStyle(cell.getS(), reader));
		String value = getValue(cell, reader);
		td.addElement(value.length() == 0 ? "&#160;" : Handler.escapeHtml(value));
		((tr) elem).addElement("" + col, td);
		if (col > ((Integer) params.get(MAX_SPAN)).intValue()) {
			params.put(MAX_SPAN, new Integer(col));
		}
		return elem;
	}

	/**
	 * By the cell type: a shared string (s), an inline string, a boolean (b) as TRUE or FALSE, a
	 * number (n) in its number format, a formula string (str) or an error (e) as written.
	 */
	private String getValue(CTCell cell, PackageReader reader) {
		String type = cell.isSetT() ? cell.getT().toString() : "n";
		if ("inlineStr".equals(type)) {
			return cell.isSetIs() ? PackageReader.getText(cell.getIs()) : "";
		}
		if (!cell.isSetV()) {
			return "";
		}
		if ("s".equals(type)) {
			return reader.getSharedString(Integer.parseInt(cell.getV()));
		}
		if ("b".equals(type)) {
			return "1".equals(cell.getV()) ? "TRUE" : "FALSE";
		}
		if ("n".equals(type)) {
			return StyleUtil.formatNumber(Double.parseDouble(cell.getV()), cell.getS(), reader);
		}
		return cell.getV();
	}
}
