/*
 * Wraps one table cell in a visitor object; the constructor stores it without checks and the
 * getter returns it.
 */
package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.TableCell;

/**
 * Holds one table cell for the Dispatcher.
 */
public class TableCellAdapter extends VisitorObjectImpl {
	private TableCell tableCell;

	public TableCellAdapter(TableCell tableCell) {
		this.tableCell = tableCell;
	}

	public TableCell getTableCell() {
		return tableCell;
	}
}
