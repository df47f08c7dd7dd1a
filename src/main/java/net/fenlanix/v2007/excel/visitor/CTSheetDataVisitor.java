package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;
import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.tr;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRow;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetData;

/**
 * Reads the rows into the sheet table (elem) under the keys "1", "2" and so on, with no gap: a row
 * the sheet leaves out becomes an empty row of the default height. Rows past MAX_SHEET_ROWS are
 * left out. Each row is handed to the observers (the preview observer) once read. Sets LAST_ROW,
 * TOTAL_HEIGHT (pt) and MAX_SPAN (the columns used) of the sheet.
 */
public class CTSheetDataVisitor extends AbstractReader {

	public Element read(CTSheetData sheetData, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		table table = (table) elem;
		params.put(MAX_SPAN, new Integer(0));
		int rowNum = 0;
		double totalHeight = 0;
		for (CTRow row : sheetData.getRowArray()) {
			int r = row.isSetR() ? (int) row.getR() : rowNum + 1;
			if (r > MAX_SHEET_ROWS) {
				break;
			}
			while (rowNum < r) {
				rowNum++;
				if (rowNum < r) {
					tr empty = new tr();
					empty.setStyle("height:" + reader.getDefRowHeight() + SIZE_SUFFIX);
					table.addElement("" + rowNum, empty);
					totalHeight += reader.getDefRowHeight();
				} else {
					params.put(ROW_ID, new Integer(rowNum));
					dispatcher.setCurrentElement(table);
					dispatcher.visit((XmlComplexContentImpl) row, params);
					totalHeight += row.isSetHt() ? row.getHt() : reader.getDefRowHeight();
				}
				setChanged();
				notifyObservers(getTr(table, rowNum));
			}
		}
		params.put(LAST_ROW, "" + rowNum);
		params.put(TOTAL_HEIGHT, String.valueOf(totalHeight));
		return elem;
	}
}
