package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.col;
import org.apache.ecs.xhtml.colgroup;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableCol;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableGrid;

/**
 * Writes the table grid as a colgroup with the width of each column, and gives the table the sum
 * of them as its width.
 */
public class TblGridVisitor extends AbstractReader {

	public Element process(CTTableGrid grid, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		colgroup columns = new colgroup();
		double total = 0;
		for (CTTableCol gridCol : grid.getGridColArray()) {
			double width = getSize(gridCol.getW() / (double) EMU_TO_PT);
			col column = new col();
			column.setStyle("width:" + width + SIZE_SUFFIX);
			columns.addElement(column);
			total += width;
		}
		addTo(elem, columns);
		addStyle(elem, "table-layout:fixed;width:" + getSize(total) + SIZE_SUFFIX);
		return elem;
	}
}
