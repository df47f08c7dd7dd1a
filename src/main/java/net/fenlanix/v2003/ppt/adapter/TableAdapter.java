/*
 * Wraps one table in a visitor object and gives the wrapped table back through its getter.
 */
package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.Table;

/**
 * Holds one table for the Dispatcher.
 */
public class TableAdapter extends VisitorObjectImpl {
	private Table table;

	public TableAdapter(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}
}
