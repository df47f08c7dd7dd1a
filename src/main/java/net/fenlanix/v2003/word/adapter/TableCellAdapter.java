/*
 * Holds one TableCell with the tblLevel passed in, unchecked; Dispatcher.visit sends it to a
 * TableCellReader, which page breaks do not reset.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.TableCell;

/**
 * Wraps one TableCell for the Dispatcher.
 */
public class TableCellAdapter extends VisitorObjectImpl {
	private TableCell value;

	private int tblLevel;

	public TableCellAdapter(TableCell value, int tblLevel) {
		this.value = value;
		this.tblLevel = tblLevel;
	}

	public TableCell getTableCell() {
		return value;
	}

	public int getTblLevel() {
		return tblLevel;
	}
}
