package net.fenlanix.csv;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import net.fenlanix.io.IOUnit;

import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;

/**
 * Reads UTF-8 CSV from the unit's input and turns each record into one table row.
 */
public class PackageReader {

	private IOUnit unit = null;
	private body body;

	public PackageReader(IOUnit source) {
		this.unit = source;
	}

	public IOUnit getDocumentSource() {
		return unit;
	}


	public body getSheet() {
		return body;
	}

	public void setCurrentElement(body body) {
		this.body = body;
	}

	/**
	 * setCurrentElement must be called first, because the table is added to that body.
	 */
	public void process() {

		//Create an xhtml table element.
		table tableElem = new table();
		// Added before parsing, so input that cannot be read still leaves an empty table.
		body.addElement(tableElem);

		//Using the opencsv reader to read the contents.
		try {
			
			CSVReader reader = new CSVReader( new BufferedReader( new InputStreamReader( unit.getInFileStream(),"UTF-8")));
			// All records are held in memory. Records with different field counts give rows of
			// unequal width.
			List<String[]> data = reader.readAll();
			
			//Read all rows, for each row, read all cols and copy into xhtml table
			for (String[] cols : data) {
				tr row = new tr();
				tableElem.addElement(row);
				for (String col:cols) {
					td cell = new td();
					row.addElement(cell);
					// Escapes & and < so that the field shows as written (after addElement,
					// which hands the row's filter state on to the cell).
					cell.setFilterState(true);
					cell.addElement(col);
				}
			}

		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	public void stop() {
		try {
			unit.getInFileStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
