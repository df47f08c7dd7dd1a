package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;

/**
 * Reads a table row into the current tr: its height and the row style of the table style, then a
 * td per cell. A cell spanning grid columns gets a colspan; a vertically merged cell a rowspan on
 * its first row, and no td on the rows it covers.
 */
public class RowVisitor extends AbstractVisitor {

	private tr row;

	private Dispatcher dispatcher;

	public void read(CTRow ctRow, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		if (!(elem instanceof tr)) {
			return;
		}
		this.row = (tr) elem;
		this.dispatcher = dispatcher;
		CTStyle tblStyle = (CTStyle) params.get(IWordConstants.CURRENT_TABLE_STYLE);
		StringBuffer sb = new StringBuffer(getStyle(row));
		CTTrPr trPr = ctRow.getTrPr();
		if (trPr != null && trPr.sizeOfTrHeightArray() > 0 && trPr.getTrHeightArray(0).getVal() != null) {
			sb.append("height:" + trPr.getTrHeightArray(0).getVal().intValue() / 20 + "pt;");
		}
		if (trPr != null && trPr.sizeOfCnfStyleArray() > 0 && tblStyle != null) {
			sb.append(getTableStyle(trPr.getCnfStyleArray(0).getVal(), tblStyle, TR, params));
		}
		if (sb.length() > 0) {
			row.setStyle(sb.toString());
		}
		int column = 0;
		for (CTTc tc : ctRow.getTcArray()) {
			int span = getGridSpan(tc);
			boolean merged = tc.getTcPr() != null && tc.getTcPr().getVMerge() != null;
			if (merged && tc.getTcPr().getVMerge().getVal() != STMerge.RESTART) {
				column += span;
				continue;
			}
			td td = new td();
			if (span > 1) {
				td.setColSpan(span);
			}
			if (merged) {
				td.setRowSpan(getRowSpan(ctRow, column));
			}
			row.addElementToRegistry(td);
			dispatcher.setCurrentElement(td);
			dispatcher.visit((XmlComplexContentImpl) tc, params);
			column += span;
		}
		params.remove(IWordConstants.TABLE_ROW_TEXT_STYLE);
		dispatcher.setCurrentElement(row);
	}

	private int getGridSpan(CTTc tc) {
		if (tc.getTcPr() == null || tc.getTcPr().getGridSpan() == null) {
			return 1;
		}
		return tc.getTcPr().getGridSpan().getVal().intValue();
	}

	/**
	 * @return the number of rows, from this one on, that the merged cell at the grid column covers
	 */
	private int getRowSpan(CTRow ctRow, int column) {
		int rows = 1;
		XmlCursor cursor = ctRow.newCursor();
		while (cursor.toNextSibling() && cursor.getObject() instanceof CTRow) {
			CTTc below = null;
			int at = 0;
			for (CTTc tc : ((CTRow) cursor.getObject()).getTcArray()) {
				if (at == column) {
					below = tc;
				}
				at += getGridSpan(tc);
			}
			if (below == null || below.getTcPr() == null || below.getTcPr().getVMerge() == null
					|| below.getTcPr().getVMerge().getVal() == STMerge.RESTART) {
				break;
			}
			rows++;
		}
		cursor.dispose();
		return rows;
	}

	/**
	 * The row goes on in a new tr of the same style in the table's new element (current by now).
	 */
	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		tr next = new tr();
		if (row.getAttribute("style") != null) {
			next.setStyle(row.getAttribute("style"));
		}
		((MultiPartElement) dispatcher.getCurrentElement()).addElementToRegistry(next);
		row = next;
		dispatcher.setCurrentElement(next);
		return null;
	}
}
