package net.fenlanix.v2007.excel.visitor;

import java.util.ArrayList;
import java.util.Observable;

import net.fenlanix.v2007.excel.util.PackageReader;
import net.fenlanix.v2007.excel.util.StyleUtil;

import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTTwoCellAnchor;

/**
 * Base of the sheet readers: they notify observers (the preview observer gets each row) and share
 * the lookup of rows and cells in a sheet table, where a row is keyed by its 1-based number and a
 * cell by its 1-based column.
 */
public abstract class AbstractReader extends Observable implements IReaderConstants {

	/**
	 * @return the row, or null when the table has none of that number
	 */
	protected tr getTr(table t, int row) {
		return (tr) t.getElement("" + row);
	}

	/**
	 * Returns the cell at the 1-based row and column. When it is missing and create is set, the row
	 * (at the default height) and an empty cell are made; otherwise null is returned. A cell that
	 * lies under an earlier anchor of the list is not made, the anchor's cell is returned instead.
	 */
	protected td getTd(table t, int row, int col, PackageReader reader, boolean create, ArrayList<CTTwoCellAnchor> anchors) {
		tr tr = getTr(t, row);
		if (tr == null) {
			if (!create) {
				return null;
			}
			tr = new tr();
			tr.setStyle("height:" + reader.getDefRowHeight() + SIZE_SUFFIX);
			t.addElement("" + row, tr);
		}
		td td = (td) tr.getElement("" + col);
		if (td == null && create) {
			if (anchors != null) {
				for (CTTwoCellAnchor anchor : anchors) {
					int fromRow = anchor.getFrom().getRow() + 1, fromCol = anchor.getFrom().getCol() + 1;
					if (fromRow == row && col >= fromCol && col <= anchor.getTo().getCol() + 1 && tr.getElement("" + fromCol) != null) {
						return (td) tr.getElement("" + fromCol);
					}
				}
			}
			td = StyleUtil.emptyCell(col, reader);
			tr.addElement("" + col, td);
		}
		return td;
	}
}
