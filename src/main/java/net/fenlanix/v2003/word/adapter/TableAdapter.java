/*
 * Holds one Table and its tblLevel, both stored as given; Dispatcher.visit reads it with a
 * TableReader that stays in activeReaders during the read.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.Table;

/**
 * Wraps one Table for the Dispatcher.
 */
public class TableAdapter extends VisitorObjectImpl {
	private Table value;

	private int tblLevel;

	public TableAdapter(Table value, int tblLevel) {
		this.value = value;
		this.tblLevel = tblLevel;
	}

	public Table getTable() {
		return value;
	}

	public int getTblLevel() {
		return tblLevel;
	}
}
