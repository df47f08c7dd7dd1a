/*
 * Turns one Word table cell into XHTML content. The cell's borders and shading become CSS on the
 * element the caller created. Each paragraph is then dispatched as a p element, or as a nested
 * table element when its table level differs from the cell's. Each child is registered in the
 * active element and made the dispatcher's current element before its adapter's accept runs, so
 * the nested reader writes into it.
 */
package net.fenlanix.v2003.word.reader;

import java.util.HashMap;

import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.ParagraphAdapter;
import net.fenlanix.v2003.word.adapter.TableAdapter;
import net.fenlanix.v2003.word.adapter.TableCellAdapter;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.p;
import org.apache.ecs.xhtml.table;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;

/**
 * Reads a cell in a table and reads its formatting
 */
public class TableCellReader extends AbstractReader {

	public void read(TableCellAdapter cellAdapter, Element activeElem,
			HashMap params, Dispatcher dispatcher) {
		
		TableCell tableCell = cellAdapter.getTableCell();
		int currTableLevel = cellAdapter.getTblLevel();
				
		// Styles come from the POI cell descriptors, which TableReader may already have blanked on
		// edges shared with a neighbour.
		applyBorders(cellAdapter.getTableCell(), (MultiPartElement) activeElem);
		
		for (int count = 0; count < tableCell.numParagraphs(); count++) {
			Paragraph para = tableCell.getParagraph(count);
			
			// Paragraphs for which isProcessed reports true against params are skipped here.
			if (isProcessed(params, para))
				continue;
			
			// A paragraph holding only its paragraph mark produces no p element.
			if ("\r".equals(para.text()))
				continue;
			
			boolean processingTable = false;
			// A differing table level marks the first paragraph of a nested table; the whole table
			// is handed to a TableAdapter at that deeper level.
			if (currTableLevel != para.getTableLevel()) {
				if (!processingTable) {
					processingTable = true;
					Table newT = getTable(para, tableCell);
					// When getTable fails, nothing is emitted for this paragraph.
					if (newT != null) {
						
						TableAdapter tAdapter = new TableAdapter(newT, para.getTableLevel());
						table table = new table();
						table.setBorder(1);
						
						activeElem.addElementToRegistry(table);
						dispatcher.setCurrentElement(table);
						tAdapter.accept(dispatcher, params);
					}
				}
			} else {
				processingTable = false;
				ParagraphAdapter pAdapter = new ParagraphAdapter(para);
				p p = new p();
				activeElem.addElementToRegistry(p);
				dispatcher.setCurrentElement(p);
				pAdapter.accept(dispatcher, params);
			}
		}
	}
	

	/**
	 * Any exception from Range.getTable is swallowed and turned into null.
	 */
	private Table getTable(Paragraph para, Range range) {
		try {
		  return range.getTable(para);
		}
		catch (Exception e) {
			return null;
		}
	}

	private void applyBorders(TableCell tCell, MultiPartElement elem) {
		StringBuffer sb = new StringBuffer();
		
		
		String color = null;
		
		if (tCell.getBrcTop().getLineWidth() != 0) {
			// Line width is divided by 8 to give points, e.g. a width of 12 becomes
			// "border-top-width:1.5pt;border-top-style:solid;".
			sb.append("border-top-width:" + tCell.getBrcTop().getLineWidth() / 8f + "pt;border-top-style:solid;");
			color = calculateTableBorderColor(tCell.getBrcTop());
			if (color != null)
				sb.append("border-top-color:" + color + ";");
		}
		
		if (tCell.getBrcBottom().getLineWidth() != 0) {
			sb.append("border-bottom-width:" + tCell.getBrcBottom().getLineWidth() / 8f + "pt;border-bottom-style:solid;");
			color = calculateTableBorderColor(tCell.getBrcBottom());
			if (color != null)
				sb.append("border-bottom-color:" + color + ";");
			
		}
		
		if (tCell.getBrcLeft().getLineWidth() != 0) {
			sb.append("border-left-width:" + tCell.getBrcLeft().getLineWidth() / 8f + "pt;border-left-style:solid;");
			color = calculateTableBorderColor(tCell.getBrcLeft());
			if (color != null)
				sb.append("border-left-color:" + color + ";");
			
		}
		
		if (tCell.getBrcRight().getLineWidth() != 0) {
			sb.append("border-right-width:" + tCell.getBrcRight().getLineWidth() / 8f + "pt;border-right-style:solid;");
			color = calculateTableBorderColor(tCell.getBrcRight());
			if (color != null)
				sb.append("border-right-color:" + color + ";");
		}
		
		if ( null != tCell.getDescriptor().getShd() ) {
			String backGroundColor = calculateTableShadingColor(tCell.getDescriptor().getShd());
			if (backGroundColor != null) {
				// This rule comes last and carries no trailing semicolon.
				sb.append("background-color:" + backGroundColor);
			}
		}
		
		
		String style = getStyle(elem);
		// New rules are appended after the element's existing style, separated by ";".
		style = style + ";" + sb.toString();
		elem.setStyle(style);
	}

	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		// A cell has no content to restart after a line break, so it returns null.
		return null;
	}
}
