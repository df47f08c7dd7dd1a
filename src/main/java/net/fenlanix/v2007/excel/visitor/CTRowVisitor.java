/*
 * Creates the tr under its ROW_ID key, then gives each cell its 1-based column and visits it with
 * the tr as the current element so the cell visitor adds its td there.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;
import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.ss.util.CellReference;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRow;

/**
 * Adds the row ROW_ID to the table (elem) with its height, "height:15.0pt;", and reads its cells
 * into it, each with its 1-based column under COL_ID.
 */
public class CTRowVisitor extends AbstractReader {

	public Element read(CTRow row, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		tr tr = new tr();
		// The row's own height when set, else the sheet default.
		tr.setStyle("height:" + (row.isSetHt() ? row.getHt() : reader.getDefRowHeight()) + SIZE_SUFFIX);
		((table) elem).addElement("" + params.get(ROW_ID), tr);
		int col = 0;
		for (CTCell cell : row.getCArray()) {
			// With a reference, e.g. "C5" gives 0-based column 2, so 3; without one, one past the
			// previous cell, starting at 1.
			col = cell.isSetR() ? new CellReference(cell.getR()).getCol() + 1 : col + 1;
			params.put(COL_ID, new Integer(col));
			// Set again for every cell, since a cell visit could leave another element current.
			dispatcher.setCurrentElement(tr);
			dispatcher.visit((XmlComplexContentImpl) cell, params);
		}
		return elem;
	}
}
