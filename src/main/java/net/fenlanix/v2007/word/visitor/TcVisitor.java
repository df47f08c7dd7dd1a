/*
 * Turns a table cell into CSS on its td and then reads the cell's paragraphs and tables into it.
 * The style string is built in a fixed order: inside borders from the top of the shared
 * inLineBorders stack, then the table style's formatting picked by the cell's cnfStyle mask, then
 * that style's cell borders, then the cell's own width, borders and vertical alignment. Because
 * later declarations of the same CSS property win, each layer overrides the one before.
 * IS_IN_TABLE is set while the content is read.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;
import java.util.Stack;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.td;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

/**
 * Reads a table cell into the current td: its borders (the table's inside borders, those of the
 * table style's conditions, then its own), background, width and vertical alignment, then its
 * paragraphs and tables.
 */
public class TcVisitor extends AbstractVisitor {

	/**
	 * The td being filled. resetContentAfterLineBreak replaces it, and getBlockContainer returns
	 * it, so content after a break goes into the continuation td.
	 */
	private td cell;

	/**
	 * Kept for resetContentAfterLineBreak, which attaches the new td to the dispatcher's current
	 * element.
	 */
	private Dispatcher dispatcher;

	public void read(CTTc tc, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		if (!(elem instanceof td)) {
			return;
		}
		this.cell = (td) elem;
		this.dispatcher = dispatcher;
		CTTcPr tcPr = tc.getTcPr();
		CTStyle tblStyle = (CTStyle) params.get(IWordConstants.CURRENT_TABLE_STYLE);
		// The cnfStyle mask is passed to both table-style lookups; it is null when the cell
		// carries none.
		String mask = tcPr != null && tcPr.getCnfStyle() != null ? tcPr.getCnfStyle().getVal() : null;
		StringBuffer sb = new StringBuffer(getStyle(cell));
		Stack inLineBorders = (Stack) params.get("inLineBorders");
		// TblVisitor pushes null for a table without borders of its own, so that table's cells get
		// no inside borders even when an enclosing table has some.
		if (inLineBorders != null && !inLineBorders.isEmpty() && inLineBorders.peek() != null) {
			CTTblBorders borders = (CTTblBorders) inLineBorders.peek();
			// Inside borders bound every cell: insideH gives top and bottom, insideV gives left
			// and right, and the table's border-collapse merges the borders of neighbouring cells
			// into one line.
			sb.append(getBorderStyle(borders.getInsideH(), "top") + getBorderStyle(borders.getInsideH(), "bottom")
					+ getBorderStyle(borders.getInsideV(), "left") + getBorderStyle(borders.getInsideV(), "right"));
		}
		if (tblStyle != null) {
			sb.append(getTableStyle(mask, tblStyle, TC, params));
			CTTcPr styleTcPr = getTcPrFromTableStyle(mask, tblStyle);
			if (styleTcPr != null) {
				sb.append(getBorders(styleTcPr.getTcBorders()));
			}
		}
		if (tcPr != null) {
			// Width uses the same units as table widths: a tcW of 2880 dxa gives width:144pt, and
			// 2500 of type pct gives width:50%.
			sb.append(TblPrVisitor.getWidth("width", tcPr.getTcW()));
			sb.append(getBorders(tcPr.getTcBorders()));
			if (tcPr.getVAlign() != null) {
				STVerticalJc.Enum align = tcPr.getVAlign().getVal();
				// Only center and bottom are mapped; every other value falls back to top.
				sb.append("vertical-align:" + (align == STVerticalJc.CENTER ? "middle" : align == STVerticalJc.BOTTOM ? "bottom" : "top") + ";");
			}
		}
		// With nothing collected, the td keeps no style attribute.
		if (sb.length() > 0) {
			cell.setStyle(sb.toString());
		}
		// Shading is visited only after setStyle, so any style it gives the cell is not
		// overwritten by that call.
		if (tcPr != null && tcPr.getShd() != null) {
			dispatcher.setCurrentElement(cell);
			dispatcher.visit((XmlComplexContentImpl) tcPr.getShd(), params);
		}
		// put returns the earlier value. A cell of a nested table already finds TRUE, so the key
		// is removed only by the call that added it.
		Object inTable = params.put(IWordConstants.IS_IN_TABLE, Boolean.TRUE);
		readBlockContent(tc, cell, params, dispatcher);
		if (inTable == null) {
			params.remove(IWordConstants.IS_IN_TABLE);
		}
		// the table style's text properties hold for this cell only
		params.remove("CURRENT_TABLE_STYLE_RPR");
		// Reading the content may leave a paragraph or nested table current, so the cell is made
		// current again for whoever continues after it.
		dispatcher.setCurrentElement(cell);
	}

	private String getBorders(CTTcBorders borders) {
		if (borders == null) {
			return "";
		}
		return getBorderStyle(borders.getTop(), "top") + getBorderStyle(borders.getLeft(), "left")
				+ getBorderStyle(borders.getBottom(), "bottom") + getBorderStyle(borders.getRight(), "right");
	}

	/**
	 * Ignores the container passed in and returns the current cell, which after a break is the
	 * continuation td.
	 */
	@Override
	protected MultiPartElement getBlockContainer(MultiPartElement container) {
		return cell;
	}

	/**
	 * The cell goes on in a new td of the same style in the row's new element (current by now).
	 */
	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		td next = new td();
		// The continuation copies the style attribute, so borders, width and alignment carry over.
		if (cell.getAttribute("style") != null) {
			next.setStyle(cell.getAttribute("style"));
		}
		((MultiPartElement) dispatcher.getCurrentElement()).addElementToRegistry(next);
		cell = next;
		dispatcher.setCurrentElement(next);
		// Null means the td is already placed, unlike TblVisitor, which returns its new table when
		// the table sits in the body.
		return null;
	}
}
