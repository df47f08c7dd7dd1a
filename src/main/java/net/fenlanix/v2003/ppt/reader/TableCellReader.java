package net.fenlanix.v2003.ppt.reader;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;

import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.TableCellAdapter;
import net.fenlanix.v2003.ppt.adapter.TextRunAdapter;
import net.fenlanix.v2003.ppt.util.IReaderConstants;

import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.td;
import org.apache.poi.hslf.model.Line;
import org.apache.poi.hslf.model.TableCell;
import org.apache.poi.hslf.model.TextRun;

/**
 * Turns a table cell into a td of the cell's size, with its fill, borders and text.
 */
public class TableCellReader extends AbstractReader {

	public void read(TableCellAdapter tableCellAdapter, MultiPartElement elem,
			HashMap params, Dispatcher dispatcher) {
		TableCell cell = tableCellAdapter.getTableCell();

		// Each cell starts with a fresh list context, as a text box does.
		params.remove(IReaderConstants.CONTINUE_LI);
		params.remove(IReaderConstants.CONTINUE_DIV);
		endAllUls(params);

		td cellElem = new td();
		applyBackgroundFill(cell.getFill(), cellElem, isRenderingMaster(params));
		Rectangle anchor = cell.getAnchor();
		StringBuffer sb = new StringBuffer(getStyle(cellElem));
		sb.append("vertical-align:top;width:" + anchor.width + "pt;height:" + anchor.height + "pt;");
		sb.append(getBorder("left", cell.getBorderLeft()));
		sb.append(getBorder("right", cell.getBorderRight()));
		sb.append(getBorder("top", cell.getBorderTop()));
		sb.append(getBorder("bottom", cell.getBorderBottom()));
		cellElem.setStyle(sb.toString());
		elem.addElementToRegistry(cellElem);

		TextRun textRun = cell.getTextRun();
		if (textRun != null) {
			dispatcher.setCurrentElement(cellElem);
			new TextRunAdapter(textRun).accept(dispatcher, params);
		}
	}

	/**
	 * @return the CSS border of one side, e.g. "border-left:#000000 1.0pt solid;", or "" when
	 *         that side has no line
	 */
	private String getBorder(String side, Line line) {
		if (line == null || line.getLineColor() == null) {
			return "";
		}
		Color color = line.getLineColor();
		byte clr[] = { (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue() };
		return "border-" + side + ":" + calculateColor(clr) + " " + line.getLineWidth() + "pt solid;";
	}
}
