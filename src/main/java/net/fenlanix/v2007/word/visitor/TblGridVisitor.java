/*
 * Turns a table grid into a colgroup on the table element, with one col per grid column and its
 * width converted from twentieths of a point to whole points.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.col;
import org.apache.ecs.xhtml.colgroup;
import org.apache.ecs.xhtml.table;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;

/**
 * The grid of a table becomes its colgroup, a col per grid column with its width in points.
 */
public class TblGridVisitor extends AbstractVisitor {

	public void read(CTTblGrid grid, Element elem, HashMap params, Dispatcher dispatcher) {
		// Any other element, or a grid without columns, adds nothing, so an empty colgroup is
		// never made.
		if (!(elem instanceof table) || grid.sizeOfGridColArray() == 0) {
			return;
		}
		colgroup colgroup = new colgroup();
		for (CTTblGridCol gridCol : grid.getGridColArray()) {
			col col = new col();
			if (gridCol.getW() != null) {
				// Integer division truncates, so a column of 1450 twips gives width:72pt rather
				// than 72.5pt.
				col.setStyle("width:" + gridCol.getW().intValue() / 20 + "pt;");
			}
			colgroup.addElement(col);
		}
		((table) elem).addElement(colgroup);
	}
}
