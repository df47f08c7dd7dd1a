/*
 * Reads one merge range and writes its size onto the table's top left cell, widening MAX_SPAN to
 * the range's last column so later layout covers every merged column.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.poi.ss.util.CellRangeAddress;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTMergeCell;

/**
 * Gives the top left cell of a merged range, e.g. "A1:C3", its colspan and rowspan; the cells it
 * covers are dropped when the table is adjusted.
 */
public class CTMergeCellVisitor extends AbstractReader {

	public Element read(CTMergeCell mergeCell, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		table table = (table) dispatcher.getBody().getElement(CURRENT_TABLE);
		CellRangeAddress range = CellRangeAddress.valueOf(mergeCell.getRef());
		// Example "B2:D3": 0-based first row 1 and column 1 give the cell at 2:2, with colspan 3
		// and rowspan 2; create makes the row and cell if the sheet had none.
		td td = getTd(table, range.getFirstRow() + 1, range.getFirstColumn() + 1, reader, true, null);
		// A span is set only when it exceeds 1, so a one-column range leaves no colspan, which the
		// layout reads as 1.
		if (range.getLastColumn() > range.getFirstColumn()) {
			td.setColSpan(range.getLastColumn() - range.getFirstColumn() + 1);
		}
		if (range.getLastRow() > range.getFirstRow()) {
			td.setRowSpan(range.getLastRow() - range.getFirstRow() + 1);
		}
		// D is 0-based column 3, so MAX_SPAN becomes at least 4.
		if (range.getLastColumn() + 1 > ((Integer) params.get(MAX_SPAN)).intValue()) {
			params.put(MAX_SPAN, new Integer(range.getLastColumn() + 1));
		}
		return elem;
	}
}
