/*
 * Builds an XHTML table from a Word table. setTableStyle first sets the width, an evenly split
 * colgroup and merged borders; read then dispatches each row into a new tr while a ContentObserver
 * from params tracks page height. TableColspanMetaData reduces each row's cell widths to small
 * integer colspans, published under TABLE_META_DATA; ROW_NUMBER holds the row index during
 * dispatch. Border merging rewrites POI cell descriptors in place, so it must run before rows are
 * read. resetContentAfterLineBreak reuses the fields set by read.
 */
package net.fenlanix.v2003.word.reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenlanix.v2003.word.ContentObserver;
import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.TableAdapter;
import net.fenlanix.v2003.word.adapter.TableRowAdapter;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.col;
import org.apache.ecs.xhtml.colgroup;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;

public class TableReader extends AbstractReader {

	/** Contains the current table which we build with ECS */
	private table elem;
	
	/**
	 * Kept with table so resetContentAfterLineBreak can restyle a new table without the adapter.
	 */
	private HashMap params;
	private Table table;
	
	private boolean sleep;
	
	public void read(TableAdapter tAdapter, Element activeElem,
			HashMap params, Dispatcher dispatcher) {
		
		
		this.elem = (table) activeElem;
		this.params = params;
		this.table = tAdapter.getTable();
		setTableStyle(elem);
		
		for (int count = 0; count < table.numRows(); count++) {
			TableRow tableRow = table.getRow(count);
			
			ContentObserver contentObserver = (ContentObserver) params.get(ContentObserver.class.getName());
			double thisSize = 2.0;
			if(tableRow.getRowHeight() != 0){
			 	// Integer division: a row height of 480 gives 2.0, while 300 gives 1.0.
			 	thisSize = tableRow.getRowHeight() / 240 ;
			}else{
				thisSize = getTableRowHeight(tableRow);
			}
			// A row that does not fit ends the page; its height is then counted on the fresh page.
			if (!contentObserver.doesContentFit(thisSize)) {
				//row does not fit
				contentObserver.pageEndReached();
				contentObserver.reset();
				contentObserver.addToCurrentSize(thisSize);
			} else {
				//fits
				contentObserver.addToCurrentSize(thisSize);
			}
			
			// Row index is visible to row and cell readers only while this loop runs.
			params.put("ROW_NUMBER", new Integer(count));
			TableRowAdapter tableRowAdapter = new TableRowAdapter(tableRow, tAdapter.getTblLevel()); 
			tr tr = new tr();
			elem.addElementToRegistry(tr);
			dispatcher.setCurrentElement(tr);
			tableRowAdapter.accept(dispatcher, params);
		}
		params.remove("ROW_NUMBER");
	}
	
	/**
	 * Estimates a row's height as the largest per-cell sum. Each "\r"-separated piece counts
	 * ceil(length × font size of the cell's first character run / 1776). For example, 100
	 * characters at size 24 give 2400/1776, which rounds up to 2. Null cells and cells without
	 * text are skipped.
	 */
	private double getTableRowHeight(TableRow tableRow) {
		double size = 0;
		for (int count = 0; count < tableRow.numCells(); count++) {
			double _size = 0;
			TableCell tCell = tableRow.getCell(count);
			if(tCell == null || tCell.text() == null){
				continue;
			}
			String[] textPieces = tCell.text().split("\r");
			for(String piece:textPieces){
				double _d = piece.length()*tCell.getCharacterRun(0).getFontSize();
				_size += Math.ceil(_d/1776); 
			}
			if(_size > size){
				size = _size;
			}
		}
		return size;
	}

	private void setTableStyle(table tbl) {
		// Clears colspans left by an earlier table so a failed normalize publishes none.
		params.remove("TABLE_META_DATA");
		tbl.setCellPadding(0);
		tbl.setCellSpacing(0);
		
		TableColspanMetaData tmd = new TableColspanMetaData();
		
		if (table.numRows() == 0)
			return;
		
		for (int count = 0; count < table.numRows(); count++) {
			TableRow tr = table.getRow(count);
			int[] cols = new int[tr.numCells()];
			for (int x = 0; x < tr.numCells(); x++) {
				TableCell tCell = tr.getCell(x);
				cols[x] = tCell.getWidth();
			}
			// Collection stops at the first row whose total width differs; the metadata is then
			// invalidated and no colgroup is made.
			if (!tmd.addRow(cols))
				break;
		}
		
		if (table.numRows() > 0) { 
			TableRow tr = table.getRow(0);
			int w = 0;
			for (int x = 0; x < tr.numCells(); x++) {
				TableCell tCell = tr.getCell(x);
				// Each first-row cell width is divided by 20 separately, e.g. 2880 and 1440 give
				// "216pt;".
				w = w + tCell.getWidth() / 20;
			}
			tbl.setWidth(w + "pt;");
		}
		
		if (!tmd.isInvalidated()) {
			
			List<int[]> colspans = tmd.normalize();

			if (colspans != null) {
				params.put("TABLE_META_DATA", colspans);
				colgroup cg = new colgroup();
				tbl.addElement(cg);
				
				int[] first = colspans.get(0);
				int tot = tmd.getLength(first);
				// Integer division before the float: with 3 columns each col gets "33.0%".
				float size = 100 / tot;
				
				for (int count = 0; count < tot; count++) {
					col col = new col();
					col.setWidth(size +  "%");
					cg.addElement(col);
				}
			}
			else
				debugFailedNormalize(table);
		}
		
		if (table.numRows() > 1) {
			mergeBorders(table);
		}
		else if (table.numRows() == 1) {
			mergeCellBorders(table.getRow(0));
		}
	}

	private void mergeBorders(Table table) {
		// Each adjacent pair is visited once, and row 0 gets its cell merge only on the first
		// pass.
		for (int count = 0; count < table.numRows() - 1; count++) {
			TableRow row1 = table.getRow(count);
			TableRow row2 = table.getRow(count + 1);
			
			mergeRowBorders(row1, row2);
			if (count == 0)
				mergeCellBorders(row1);
			mergeCellBorders(row2);
		}
		
	}
	
	private void mergeCellBorders(TableRow row) {
		if (row.numCells() < 2)
			return;
		
		for (int count = 0; count < row.numCells() - 1; count++) {
			TableCell cell1 = row.getCell(count);
			TableCell cell2 = row.getCell(count + 1);
			
			if(cell2.getBrcLeft() != null && cell2.getBrcLeft().getLineWidth() > 0) {
				// The left cell's right border is replaced by a blank BorderCode, so the shared
				// edge is styled once, from the right-hand cell.
				cell1.getDescriptor().setBrcRight(new BorderCode());
			}
		}
		
	}

	private void mergeRowBorders(TableRow row1, TableRow row2) {
		// When the upper row has a bottom border, every cell below has its top border blanked.
		if (row1.getBottomBorder() != null 
				&& row1.getBottomBorder().getLineWidth() > 0) {
			for (int count = 0; count < row2.numCells(); count++) {
				TableCell cell2 = row2.getCell(count);
				cell2.getDescriptor().setBrcTop(new BorderCode());
			}
		}
	}

	private void debugFailedNormalize(Table table) {
		System.out.println("failed for table with text \n\n");
		System.out.println(table.text() + "\n\n");
	}

	class TableColspanMetaData {

		List<int[]> rows = new ArrayList<int[]>();
		private int thisWidth = 0;
		private boolean invalidate = false;
		private static final int STATIC_COLSPAN_MAX = 25;
		
		
		private boolean isInvalidated() {
			return invalidate;
		}

		/**
		 * Rejects any row whose total width differs from the first accepted row. While the stored
		 * total is 0, every row is accepted and resets it.
		 */
		public boolean addRow(int[] i) {
			if (this.thisWidth == 0) {
				thisWidth = getLength(i);
				rows.add(i);
				return true;
			}
			else {
				if (this.thisWidth != getLength(i)) {
					invalidate = true;
					return false;
				}
				else {
					rows.add(i);
					return true;
				}
			}
		}
		
		/**
		 * Returns the greatest common divisor for all the rows
		 */
		private int getGCD() {
			
			// One entry per row, holding that row's divisor or -1.
			int[] temp = new int[rows.size()];
			
			int pos = 0;
			for (int[] colData:rows) {
				int gcd = getGCD(colData);
				temp[pos++] = gcd;
			}
			
			// A single row's gcd is used as is; one that is not positive is taken as 1.
			if (temp.length == 1)
				return temp[0] > 0 ? temp[0] : 1;
			
			return getGCD(temp); 
			
		}
		
		/**
		 * Returns the colspans of each row, or null if the rows end up with
		 * different colspan totals. If a colspan gets too large, the widths
		 * are scaled so that each row sums to STATIC_COLSPAN_MAX.
		 */
		public List<int[]> normalize() {
			
			int gcd = getGCD();
			
			
			List<int[]> ret = new ArrayList<int[]>();
			
			for (int[] colData:rows) {
				
				int[] _data = new int[colData.length];
				int count = 0;
				
				for (int col:colData) {
					// For example, widths 1440 and 2880 with divisor 1440 become colspans 1 and 2.
					int colSpan = col / gcd;
					if (colSpan > 20)
						return redo();
					_data[count++] = colSpan;
				}
				ret.add(_data);
			}
			
			return sanityCheck(ret);
		}

		/**
		 * Scales each width to a share of 25 using integer arithmetic, and gives the last cell the
		 * remainder so every row sums to exactly 25. For example, with widths 1000 and 3001 (total
		 * 4001), the first cell gets 25*1000/4001 = 6 and the last gets 19.
		 */
		private List<int[]> redo() {
			List<int[]> ret = new ArrayList<int[]>();
			for (int[] colData:rows) {
				
				int[] _data = new int[colData.length];
				int count = 0;
				
				for (int col:colData) {
					
					int colSpan;
					if (count == colData.length - 1) {
						int existingColspans = getLength(_data);
						colSpan = STATIC_COLSPAN_MAX - existingColspans;
						_data[count++] = colSpan;
					}
					else {
						
						colSpan = (STATIC_COLSPAN_MAX * col / this.thisWidth);
						_data[count++] = colSpan;
					}
				}
				ret.add(_data);
			}
			return ret;
		}

		private List<int[]> sanityCheck(List<int[]> ret) {
			if (ret.size() == 0) {//impossible
				System.out.println("ret.size is 0");
				return null;
			}
			
			// Every row must share the first row's colspan total, or the result is null.
			int first = getLength(ret.get(0));
			
			if (ret.size() == 1)
				return ret;
			
			for (int count = 1; count < ret.size(); count++) {
				int _size = getLength(ret.get(count));
				if (first != _size) {
					System.out.println("different cospans "+first+" , "+_size);
					return null;
				}
			}
			
			return ret;
		}

		private int getLength(int[] in) {
			int sum = 0;
			for (int i:in)
				sum +=i;
			return sum;
		}
		
		private int greatestCommonDivisorFor2(int m, int n) 
		{
		   int x, y;
		   // Euclid's remainder loop. A zero n would throw ArithmeticException, which is why
		   // getGCD(int[]) screens out zeros first. With -1 as either argument, the loop ends on a
		   // non-positive n, so the result is 1.
		   while( (m%n) != 0)
		   {
		       x = n;
		       y = m%n;
		       m = x;
		       n = y;
		   }
		   return (n > 0 ? n : 1);
		    
		}
		
		private int getGCD(int[] in) {
			
			for (int i:in) {
				// Returns -1 for a zero-width cell or a single-cell row; combining that -1 with
				// other row values yields 1.
				if (i == 0)
					return -1;
			}
			
			if (in.length == 1)
				return -1;
			else if (in.length == 2)
				return greatestCommonDivisorFor2(in[0], in[1]);
			else {
				int gcd = greatestCommonDivisorFor2(in[0], in[1]);
				for (int y = 2; y < in.length; y++) 
					gcd = greatestCommonDivisorFor2(gcd, in[y]);
				return gcd;
			}
		}
	}

	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		// Starts a continuation table with the same style. setTableStyle runs again on the stored
		// table and params, repeating the border merge on descriptors already edited.
		elem = new table();
		setTableStyle(elem);
		return elem;
	}

	@Override
	public void continueProcessing() {
		this.sleep = false;
	}
}
