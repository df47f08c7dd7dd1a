/*
 * Converts one Word table row into an XHTML tr element that holds a td for each non-null cell.
 * read works on the tr already set as the active element: it sets the row height, looks up this
 * row's column spans in the shared params map under TABLE_META_DATA and ROW_NUMBER, and for each
 * cell registers a new td, makes it the dispatcher's current element and passes the cell adapter
 * to the dispatcher so the cell's contents land inside that td.
 */
package net.fenlanix.v2003.word.reader;

import java.util.HashMap;
import java.util.List;

import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.TableCellAdapter;
import net.fenlanix.v2003.word.adapter.TableRowAdapter;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;

public class TableRowReader extends AbstractReader {

	public void read(TableRowAdapter rAdapter, Element activeElem,
			HashMap params, Dispatcher dispatcher) {
		TableRow tableRow = rAdapter.getTableRow();
		// activeElem must be a tr, or this cast throws ClassCastException.
		tr tr = (tr) activeElem;
		// The height is divided by 20 as twips to points, with integer division truncating: 290
		// gives 14pt. A zero height leaves the row unstyled.
		if (tableRow.getRowHeight() != 0)
			tr.setStyle("height:"+tableRow.getRowHeight()/20+"pt;");
		// Each int[] holds one row's colspans, indexed by cell position.
		List<int[]> nData = (List) params.get("TABLE_META_DATA");
		Integer rowNumber = (Integer) params.get("ROW_NUMBER");
		int[] colSpans = null;
		// Colspans apply only when metadata exists and has an entry for this row. ROW_NUMBER is
		// unboxed only in that case.
		if (nData != null && nData.size() > rowNumber.intValue())
			colSpans = nData.get(rowNumber);  
						
		for (int count = 0; count < tableRow.numCells(); count++) {
			TableCell tCell = tableRow.getCell(count);
			// Null cells are skipped but the index still advances, so colSpans[count] stays
			// aligned with the cell position.
			if (tCell != null) {
				TableCellAdapter tableCellAdapter = new TableCellAdapter(tCell, rAdapter.getTblLevel());
				td td = new td();
				if (colSpans != null) {
					// colSpans needs an entry for every cell index, or this throws
					// ArrayIndexOutOfBoundsException.
					td.setColSpan(colSpans[count]);							
				}
				tr.addElementToRegistry(td);
				// The td becomes current before accept, so the cell's content is written into it
				// and not into the row.
				dispatcher.setCurrentElement(td);
				tableCellAdapter.accept(dispatcher, params);
			}
		}
	}
	
	/**
	 * Sides that are null or have zero width are left out. The background comes last without a
	 * trailing ";".
	 */
	private String getBordersStyle(TableRow tableRow){
		StringBuffer brdrStyle = new StringBuffer();
		if(tableRow.getTopBorder() != null && tableRow.getTopBorder().getLineWidth() != 0 ){
			brdrStyle.append("border-top-width:"+ tableRow.getTopBorder().getLineWidth() + 
					"pt;border-top-style:solid;border-top-color:"+ calculateTableBorderColor(tableRow.getTopBorder()) 
														+ ";");
		}
		if(tableRow.getBottomBorder() != null && tableRow.getBottomBorder().getLineWidth() != 0){
			brdrStyle.append("border-bottom-width:"+ tableRow.getBottomBorder().getLineWidth() + 
					"pt;border-bottom-style:solid;border-bottom-color:" + calculateTableBorderColor(tableRow.getBottomBorder()) 
																		+ ";");
		}
		if(tableRow.getLeftBorder() != null && tableRow.getLeftBorder().getLineWidth() != 0){
			brdrStyle.append("border-left-width:"+ tableRow.getLeftBorder().getLineWidth() + 
					"pt;border-left-style:solid;border-left-color:" + calculateTableBorderColor(tableRow.getLeftBorder()) 
																		+ ";");
		}
		if(tableRow.getRightBorder() != null && tableRow.getRightBorder().getLineWidth() != 0){
			brdrStyle.append("border-right-width:"+ tableRow.getRightBorder().getLineWidth() + 
					"pt;border-right-style:solid;border-right-color:" + calculateTableBorderColor(tableRow.getRightBorder()) 
																		+ ";");
		}
		return brdrStyle.toString();
	}

	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		// A row has no content element to resume after a line break.
		return null;
	}
}
