/*
 * Holds one TableRow with the tblLevel passed in, unchecked; Dispatcher.visit sends it to a
 * TableRowReader, which page breaks do not reset.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.TableRow;

/**
 * Wraps one TableRow for the Dispatcher.
 */
public class TableRowAdapter extends VisitorObjectImpl {
	private TableRow value;

	private int tblLevel;

	public TableRowAdapter(TableRow value, int tblLevel) {
		this.value = value;
		this.tblLevel = tblLevel;
	}

	public TableRow getTableRow() {
		return value;
	}

	public int getTblLevel() {
		return tblLevel;
	}
}
