package net.fenlanix.v2003.ppt.reader;

import java.util.HashMap;

import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.TableAdapter;
import net.fenlanix.v2003.ppt.adapter.TableCellAdapter;
import net.fenlanix.v2003.ppt.util.IReaderConstants;

import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.hslf.model.Table;
import org.apache.poi.hslf.model.TableCell;

/**
 * Turns a table into a positioned div holding a table of its rows, each cell read by the
 * TableCellReader.
 */
public class TableReader extends AbstractReader {

	public void read(TableAdapter tableAdapter, MultiPartElement elem,
			HashMap params, Dispatcher dispatcher) {
		Table tbl = tableAdapter.getTable();

		div div1 = new div();
		div1.setStyle(getZIndex(params, false));
		applyShapeDimensions(tbl.getAnchor(), div1, params);

		// The cells are placed by the table, so the text box readers leave out their position.
		params.put(IReaderConstants.IN_TABLE, true);
		table t = new table();
		t.setCellSpacing(0);
		t.setStyle("border-collapse:collapse;");
		for (int r = 0; r < tbl.getNumberOfRows(); r++) {
			tr row = new tr();
			for (int c = 0; c < tbl.getNumberOfColumns(); c++) {
				TableCell cell = tbl.getCell(r, c);
				// A cell covered by a merged neighbour has no shape of its own.
				if (cell == null) {
					continue;
				}
				dispatcher.setCurrentElement(row);
				new TableCellAdapter(cell).accept(dispatcher, params);
			}
			t.addElement(row);
		}
		params.remove(IReaderConstants.IN_TABLE);

		div1.addElement(t);
		elem.addElementToRegistry(div1);
	}
}
