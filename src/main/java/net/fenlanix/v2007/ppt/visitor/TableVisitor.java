/*
 * Builds an HTML table from a table element, first adding it to elem and then dispatching the grid
 * visitor into it so that the column widths come before the rows. Each row gets its height, and
 * each cell that no merge covers gets a td carrying its spans and a style built by getCellStyle
 * and getBorder. Each cell's text body is then dispatched into that td.
 */
package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableCell;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableCellProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableRow;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTable;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

/**
 * Writes a table: its grid as columns, one tr per row and one td per cell that is not covered by
 * a merge, with the cell's spans, margins, fill and borders, holding the cell's text.
 */
public class TableVisitor extends AbstractReader {

	public Element process(CTTable ctTable, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		table table = new table();
		// Zero spacing and collapsed borders let the borders of neighbouring cells merge into one
		// line.
		table.setCellSpacing(0);
		table.setStyle("border-collapse:collapse;");
		addTo(elem, table);
		if (ctTable.getTblGrid() != null) {
			// The grid visitor writes its colgroup into the current element, so the table must be
			// current first.
			dispatcher.setCurrentElement(table);
			dispatcher.visit((XmlComplexContentImpl) ctTable.getTblGrid(), params);
		}
		for (CTTableRow row : ctTable.getTrArray()) {
			tr tr = new tr();
			// Row heights in EMU are turned into points; with EMU_TO_PT at 12696, a height of
			// 253920 gives 20pt.
			tr.setStyle("height:" + getSize(row.getH() / (double) EMU_TO_PT) + SIZE_SUFFIX);
			table.addElement(tr);
			for (CTTableCell cell : row.getTcArray()) {
				// A cell covered by a horizontal or vertical merge writes no td, because the
				// spanning cell's colSpan or rowSpan already takes its space.
				if (cell.getHMerge() || cell.getVMerge()) {
					continue;
				}
				td td = new td();
				if (cell.getGridSpan() > 1) {
					td.setColSpan(cell.getGridSpan());
				}
				if (cell.getRowSpan() > 1) {
					td.setRowSpan(cell.getRowSpan());
				}
				td.setStyle(getCellStyle(cell.getTcPr(), params));
				tr.addElement(td);
				if (cell.getTxBody() != null) {
					dispatcher.setCurrentElement(td);
					dispatcher.visit((XmlComplexContentImpl) cell.getTxBody(), params);
				}
			}
		}
		return elem;
	}

	private String getCellStyle(CTTableCellProperties tcPr, HashMap params) {
		StringBuffer sb = new StringBuffer();
		// Unset margins default to 0.1in left and right and 0.05in top and bottom.
		int left = tcPr != null && tcPr.isSetMarL() ? tcPr.getMarL() : 91440;
		int right = tcPr != null && tcPr.isSetMarR() ? tcPr.getMarR() : 91440;
		int top = tcPr != null && tcPr.isSetMarT() ? tcPr.getMarT() : 45720;
		int bottom = tcPr != null && tcPr.isSetMarB() ? tcPr.getMarB() : 45720;
		// CSS padding shorthand order is top, right, bottom, left.
		sb.append("padding:" + getSize(top / (double) EMU_TO_PT) + "pt " + getSize(right / (double) EMU_TO_PT) + "pt "
				+ getSize(bottom / (double) EMU_TO_PT) + "pt " + getSize(left / (double) EMU_TO_PT) + "pt;");
		// Without cell properties only the default padding is written, with no vertical-align,
		// fill or borders.
		if (tcPr == null) {
			return sb.toString();
		}
		if (STTextAnchoringType.CTR.equals(tcPr.getAnchor())) {
			sb.append("vertical-align:middle;");
		} else if (STTextAnchoringType.B.equals(tcPr.getAnchor())) {
			sb.append("vertical-align:bottom;");
		} else {
			// Any anchor other than centre or bottom, including none, aligns to the top.
			sb.append("vertical-align:top;");
		}
		if (tcPr.getSolidFill() != null) {
			String color = getColor(tcPr.getSolidFill().getSrgbClr(), tcPr.getSolidFill().getSchemeClr(), params);
			if (color != null) {
				sb.append("background-color:" + color + ";");
			}
		}
		sb.append(getBorder("left", tcPr.getLnL(), params));
		sb.append(getBorder("right", tcPr.getLnR(), params));
		sb.append(getBorder("top", tcPr.getLnT(), params));
		sb.append(getBorder("bottom", tcPr.getLnB(), params));
		return sb.toString();
	}

	private String getBorder(String side, CTLineProperties ln, HashMap params) {
		// A side is drawn only with a solid-filled line whose colour resolves; every other case
		// writes nothing for that side.
		if (ln == null || ln.getSolidFill() == null) {
			return "";
		}
		String color = getColor(ln.getSolidFill().getSrgbClr(), ln.getSolidFill().getSchemeClr(), params);
		if (color == null) {
			return "";
		}
		// Thin lines are raised to 0.5pt. For example, a 3174 EMU line divides to about 0.25 and
		// is written as 0.5pt.
		double width = Math.max(getSize(ln.getW() / (double) EMU_TO_PT), 0.5);
		return "border-" + side + ":" + width + "pt solid " + color + ";";
	}
}
