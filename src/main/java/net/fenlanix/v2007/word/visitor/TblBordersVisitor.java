package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;
import java.util.Stack;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.table;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;

/**
 * Table borders: the outer ones become the CSS borders of the table; the borders are pushed on
 * the inLineBorders stack, where the cells find the inside ones.
 */
public class TblBordersVisitor extends AbstractVisitor {

	public void read(CTTblBorders borders, Element elem, HashMap params, Dispatcher dispatcher) {
		if (!(elem instanceof table)) {
			return;
		}
		table t = (table) elem;
		t.setStyle(getStyle(t) + getBorderStyle(borders.getTop(), "top") + getBorderStyle(borders.getLeft(), "left")
				+ getBorderStyle(borders.getBottom(), "bottom") + getBorderStyle(borders.getRight(), "right"));
		Stack inLineBorders = (Stack) params.get("inLineBorders");
		if (inLineBorders != null) {
			inLineBorders.push(borders);
		}
	}
}
