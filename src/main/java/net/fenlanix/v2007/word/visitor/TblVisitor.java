package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;
import java.util.Stack;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.tr;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;

/**
 * Reads a table into the current table element: its properties and grid, then a tr per row.
 */
public class TblVisitor extends AbstractVisitor {

	private table table;

	private Dispatcher dispatcher;

	private boolean inCell;

	public void read(CTTbl ctTbl, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		if (!(elem instanceof table)) {
			return;
		}
		this.table = (table) elem;
		this.dispatcher = dispatcher;
		this.inCell = params.get(IWordConstants.IS_IN_TABLE) != null;
		table.setCellPadding(0);
		table.setCellSpacing(0);
		table.setStyle(getStyle(table) + "border-collapse:collapse;");

		// the table style and inside borders of this table replace those of an enclosing one
		Object outerStyle = params.remove(IWordConstants.CURRENT_TABLE_STYLE);
		Stack inLineBorders = (Stack) params.get("inLineBorders");
		int borders = inLineBorders != null ? inLineBorders.size() : 0;
		if (ctTbl.getTblPr() != null) {
			dispatcher.visit((XmlComplexContentImpl) ctTbl.getTblPr(), params);
		}
		// a table without borders of its own gives its cells no inside borders
		if (inLineBorders != null && inLineBorders.size() == borders) {
			inLineBorders.push(null);
		}
		if (ctTbl.getTblGrid() != null) {
			dispatcher.visit((XmlComplexContentImpl) ctTbl.getTblGrid(), params);
		}
		for (CTRow row : ctTbl.getTrArray()) {
			tr tr = new tr();
			table.addElementToRegistry(tr);
			dispatcher.setCurrentElement(tr);
			dispatcher.visit((XmlComplexContentImpl) row, params);
		}
		while (inLineBorders != null && inLineBorders.size() > borders) {
			inLineBorders.pop();
		}
		params.remove(IWordConstants.CURRENT_TABLE_STYLE);
		if (outerStyle != null) {
			params.put(IWordConstants.CURRENT_TABLE_STYLE, outerStyle);
		}
		dispatcher.setCurrentElement(table);
	}

	/**
	 * The table goes on in a new table of the same style on the next page: a table of the body is
	 * returned to be added back to it, one in a cell goes into the cell's new element.
	 */
	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		table next = new table();
		next.setCellPadding(0);
		next.setCellSpacing(0);
		next.setStyle(getStyle(table));
		Element parent = dispatcher.getCurrentElement();
		table = next;
		dispatcher.setCurrentElement(next);
		if (inCell) {
			((MultiPartElement) parent).addElementToRegistry(next);
			return null;
		}
		return next;
	}
}
