/*
 * Builds one td for a cell and appends it to the tr passed as elem. The cell's type decides both
 * the displayed text and an alignment hint, which StyleUtil turns into the cell's CSS. The range
 * and picture set on the adapter add the spans and an img.
 */
package net.fenlanix.v2003.excel.reader;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2003.excel.Dispatcher;
import net.fenlanix.v2003.excel.adapter.HSSFCellAdapter;
import net.fenlanix.v2003.excel.util.FormatUtil;
import net.fenlanix.v2003.excel.util.ShapeInformation;
import net.fenlanix.v2003.excel.util.StyleUtil;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.img;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Adds a cell's td to the current row: its value as the cell's format shows it, its style as CSS,
 * the span of the range it starts and the picture placed on it.
 */
public class HSSFCellReader extends AbstractReader {

	public void read(HSSFCellAdapter cellAdapter, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		HSSFCell cell = cellAdapter.getCell();
		td td = new td();
		// Starts empty, so a null cell or a type not listed below, such as a blank cell, shows as
		// &nbsp;. A null cell also gets no style.
		String value = "";
		if (cell != null) {
			// Collects the alignment hint. The formula case lets parseFormula append to it, and
			// string cells leave it empty, so they get no text-align unless their style sets one.
			StringBuffer align = new StringBuffer();
			switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				align.append(RIGHT_ALIGN);
				value = FormatUtil.getNumberFormattedString(cell.getNumericCellValue(), cell);
				break;
			case HSSFCell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			case HSSFCell.CELL_TYPE_FORMULA:
				value = FormatUtil.parseFormula(cell, (FormulaEvaluator) params.get("FORMULA_EVALUATOR"), align);
				break;
			case HSSFCell.CELL_TYPE_BOOLEAN:
				align.append(CENTER_ALIGN);
				// Gives TRUE or FALSE.
				value = String.valueOf(cell.getBooleanCellValue()).toUpperCase();
				break;
			case HSSFCell.CELL_TYPE_ERROR:
				align.append(CENTER_ALIGN);
				value = cell.toString();
				break;
			}
			td.setStyle(StyleUtil.getCellStyle(cell, align.toString()));
		}
		// FormatUtil gives "&nbsp;" for an empty formula result; any other text is escaped.
		td.addElement("&nbsp;".equals(value) || value.length() == 0 ? "&nbsp;" : escape(value));
		CellRangeAddress range = cellAdapter.getRange();
		if (range != null) {
			// Spans are set only when the range covers more than one column or row; columns 2 to 4
			// give colspan 3.
			if (range.getLastColumn() > range.getFirstColumn()) {
				td.setColSpan(range.getLastColumn() - range.getFirstColumn() + 1);
			}
			if (range.getLastRow() > range.getFirstRow()) {
				td.setRowSpan(range.getLastRow() - range.getFirstRow() + 1);
			}
		}
		ShapeInformation shape = cellAdapter.getShapeInformation();
		if (shape != null) {
			img img = new img(shape.getImageName());
			img.setAlt(shape.getImageName());
			img.setStyle("width:" + shape.getWidth() + "pt;height:" + shape.getHeight() + "pt;");
			td.addElement(img);
		}
		((tr) elem).addElement(td);
	}

	private static String escape(String text) {
		// The ampersand is replaced first so the entities added after it are not escaped twice:
		// a<b&c gives a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
