/*
 * Converts one worksheet into rows of an XHTML table, placing workbook pictures over cell ranges.
 * read first walks the sheet's drawing records through iterateContainer, which fills the shapes
 * map with option and anchor records per container number. Each shape then takes the next workbook
 * picture, which is written out as a file and becomes a merged cell range with a size. The sheet's
 * own merged regions join that list in the PackageReader, the column span and last non-blank row
 * go into params, and every row up to that one is handed to a row adapter through the dispatcher,
 * with registered observers told of each filled row.
 */
package net.fenlanix.v2003.excel.reader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.Stream;
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.v2003.excel.Dispatcher;
import net.fenlanix.v2003.excel.adapter.HSSFRowAdapter;
import net.fenlanix.v2003.excel.adapter.HSSFSheetAdapter;
import net.fenlanix.v2003.excel.util.PackageReader;
import net.fenlanix.v2003.excel.util.ShapeInformation;
import net.fenlanix.v2003.excel.util.StyleUtil;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherClientDataRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherDgRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.ddf.EscherSpgrRecord;
import org.apache.poi.hssf.record.EscherAggregate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.util.CellRangeAddress;

public class HSSFSheetReader extends AbstractReader {

	/**
	 * Shapes are keyed by the number of their container as a string, in the order they are met.
	 * The map is never cleared in this class, so entries from earlier reads on the same instance
	 * remain.
	 */
	private Map<String,ShapeInformation> shapes = new LinkedHashMap<String,ShapeInformation>();

	/**
	 * The number given to the last container met, so that each container gets its own.
	 */
	private int containers = 1;
		
	/**
	 * Holds the sheet of the latest read call.
	 */
	private HSSFSheet sheet;
	
	/**
	 * Requires params to hold a PackageReader under its class name and elem to be a table, since
	 * both are cast without checks; it writes MAX_SPAN, LAST_ROW and CURRENT_ROW back into params
	 * for the row adapters.
	 */
	public void read(HSSFSheetAdapter sheetAdapter, Element elem, HashMap params, Dispatcher dispatcher) {
		HSSFSheet sheet = sheetAdapter.getWorksheet();
		this.sheet = sheet;
		
		PackageReader reader = (PackageReader)params.get(PackageReader.class.getName());
		// Cleared first so that ranges from a previously read sheet do not apply to this one.
		reader.getMergeEntries().clear();	
		List<HSSFPictureData> pctList = sheet.getWorkbook().getAllPictures();
		EscherAggregate escherAggregate = sheet.getDrawingEscherAggregate();
		
		EscherContainerRecord escherContainer;
		
		if (escherAggregate != null) {
			escherContainer = escherAggregate.getEscherContainer();
			if (null != escherContainer) {
				// The top container is numbered 1, matching the start value of containers.
				iterateContainer(escherContainer,1);	
			}
		}
		
		Set<String> keys = shapes.keySet();
		Iterator<String> keyIterator = keys.iterator();
		// The picture index runs across the whole workbook and is carried between sheets by the
		// adapter. Shapes take pictures in the order they were met, and the loop stops once the
		// pictures run out.
		int shapeIndex = sheetAdapter.getCurrentShapeIndex();
		Map<CellRangeAddress,ShapeInformation> picInfoMap = new HashMap<CellRangeAddress,ShapeInformation>();
		
		while(keyIterator.hasNext()) {
			String key = keyIterator.next();
			ShapeInformation shape = shapes.get(key);
			

			// Stops once no picture is left for the index; with three pictures, index 3 exceeds 2
			// and ends the loop.
			if (shapeIndex > pctList.size() - 1) {
				break;
			}

			HSSFPictureData picData = pctList.get(shapeIndex);

			String ext = picData.suggestFileExtension();
			// For example, index 2 with a png extension gives IMG_2.png.
			String imgName = "IMG_" + shapeIndex + "." + ext;
			byte[] data = picData.getData();
			try {
				Stream stream = reader.getDocumentSource().getStreamProvider().createFile(imgName);
							
				OutputStream out = stream.getStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
				// The provider's URI is used when it gives one; if writing fails, the error is
				// printed and the shape keeps the bare file name.
				imgName = (stream.getUri() != null) ? stream.getUri() : imgName;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XHTMLConversionException e) {
				e.printStackTrace();
			}
			
			int width = 0;
			// Columns run from col1 through col2 inclusive, while rows stop before row2, so row1 2
			// and row2 4 sum rows 2 and 3; a missing row counts at the default height.
			for (int i = shape.getCol1(); i <= shape.getCol2();i++) {
				width+= sheet.getColumnWidth(i);
			}

			int height = 0;
			for (int i = shape.getRow1(); i < shape.getRow2();i++) {
				height+= (sheet.getRow(i) != null) ?  sheet.getRow(i).getHeight() : sheet.getDefaultRowHeight();
			}
			
			// Covers rows row1 to row2 and columns col1 to col2 - 1, so an anchor on columns 1 to
			// 4 covers columns 1 to 3; adding it to the merge list makes the cells under the
			// picture one block.
			CellRangeAddress range = new CellRangeAddress(shape.getRow1(), shape.getRow2(), shape.getCol1(), shape.getCol2() -1);
			reader.getMergeEntries().add(range);
			
			shape.setImageName(imgName);
			// Row heights are in twips, so two rows of 300 give 600 / 20 = 30 points; column widths
			// are turned into points by StyleUtil.
			shape.setWidth(StyleUtil.toPoints(width));
			shape.setHeight(height/20);
			
			// The row adapters look up pictures in this map by their range.
			picInfoMap.put(range, shape);

			shapeIndex ++;
		}
		
		// Stored back so the next sheet's shapes continue with the following picture.
		sheetAdapter.setCurrentShapeIndex(shapeIndex);
		
		for (int j = 0; j < sheet.getNumMergedRegions(); j++) {
			CellRangeAddress range = sheet.getMergedRegion(j);
			reader.getMergeEntries().add(range);
		}
	
		// POI's getLastCellNum is one past the last cell index, so lastCol is a column count; a
		// row with no cells gives -1 and does not raise it.
		int lastCol = 0;
		for (int j = sheet.getLastRowNum(); j >= 0; j-- ) {
			HSSFRow row = sheet.getRow(j);
			if ( null != row ) {
				lastCol = ( row.getLastCellNum() > lastCol ) ? row.getLastCellNum() : lastCol;
			}
		}
		
		// The columns reach as far as the pictures do.
		for (CellRangeAddress range : picInfoMap.keySet()) {
			// Adding 1 turns the last column index into a count, in the same terms as
			// getLastCellNum.
			lastCol = Math.max(lastCol, range.getLastColumn() + 1);
		}
		params.put("MAX_SPAN", new Integer(lastCol));

		int lastRow = 0;
		// Scans upward from the bottom and stops at the first row holding a cell whose text is not
		// blank; row 0 is never tested, so a result of 0 means either nothing was found or only
		// row 0 has content, and both render row 0 alone.
		for (int j = sheet.getLastRowNum(); j > 0; j-- ) {
			HSSFRow row = sheet.getRow(j);
			if (null != row) {
				for(int k = row.getLastCellNum(); k >= 0; k--) {
					HSSFCell cell = row.getCell(k);
					if ( cell != null ) {
						String cellValue = "";
						try {
							cellValue = cell.toString();
							if (cell != null && cellValue.trim().length() != 0) {
								lastRow = row.getRowNum();
								break;
							}
						} catch (Exception e) {
							continue; // skip cells whose text cannot be read
						}
					}
				}
				if (lastRow != 0 ) {
					break;
				}
			}
		}
		
		// MAX_SHEET_ROWS comes from AbstractReader and bounds how many rows are rendered.
		lastRow = (lastRow > MAX_SHEET_ROWS )? MAX_SHEET_ROWS : lastRow;
		
		params.put("LAST_ROW", String.valueOf(lastRow));
		
		table table = (table)elem;
		// Every row from 0 through lastRow gets a tr, missing ones included, so empty rows keep
		// their place in the table.
		for (int i = 0; i < lastRow + 1; i++) {
			HSSFRow row = sheet.getRow(i);
			tr tr = new tr();
			// Set before the adapter runs so the row's cells are added to this tr.
			dispatcher.setCurrentElement(tr);
			if ( row != null ) {
				params.put("CURRENT_ROW", row.getRowNum());
				HSSFRowAdapter rowAdapter = new HSSFRowAdapter(row);
				rowAdapter.setLastCol(lastCol);
				rowAdapter.setPicInfoMap(picInfoMap);
				rowAdapter.accept(dispatcher, params);
				// setChanged must come first, otherwise notifyObservers sends nothing; missing
				// rows send no notice.
				setChanged();
				notifyObservers(tr);
			}
			table.addElement("ROW_"+i, tr);
		}
	}
	
	/**
	 * Only preview observers with a row count of at most 100 are registered; any other observer is
	 * dropped without error.
	 */
	@Override
	public synchronized void addObserver(Observer o) {
		if (o instanceof ExcelPreviewObserver) {
			ExcelPreviewObserver observer = (ExcelPreviewObserver)o;
			if ( observer.isPreviewMode() && observer.getRowCount() <= 100) {
				super.addObserver(o);
			}
		} 
	}
	

	/**
	 * level is the number given to this container, not its depth; nested containers are numbered
	 * depth-first in the order they are met.
	 */
	private void iterateContainer(EscherContainerRecord escherContainer, int level) {		
		List childRecords = escherContainer.getChildRecords();
		
		Iterator listIterator = null;
		
		EscherSpgrRecord  spgrRecord = null;
		EscherSpRecord spRecord = null;
		EscherOptRecord optRecord = null;
		EscherClientAnchorRecord anchrRecord = null;
		EscherClientDataRecord dataRecord = null;
		EscherDgRecord dgRecord = null;
		
		Object next = null;
			listIterator = childRecords.iterator();  
			while(listIterator.hasNext()){
				next = listIterator.next();
				if(next instanceof EscherContainerRecord){
					// Each child container gets a number no other container has, nested ones
					// included.
					iterateContainer((EscherContainerRecord)next,++containers);	
				} else if(next instanceof EscherSpgrRecord){
					spgrRecord = (EscherSpgrRecord)next;
				} else if(next instanceof EscherSpRecord)
				{
					spRecord = (EscherSpRecord)next;
				} else if(next instanceof EscherOptRecord){
					// A container's option and anchor records fill one ShapeInformation, created
					// by whichever of the two comes first.
					optRecord = (EscherOptRecord)next;
					String key = String.valueOf(level);
					if (shapes.containsKey(key)) {
						shapes.get(key).setOptRecord(optRecord);
					} else {
						ShapeInformation shape = new ShapeInformation(level);
						shape.setOptRecord(optRecord);
						shapes.put(key,shape); 
					}
				} else if(next instanceof EscherClientAnchorRecord){
					anchrRecord = (EscherClientAnchorRecord)next;
					String key = String.valueOf(level);
					if (shapes.containsKey(key)) {
						shapes.get(key).setAnchorRecord(anchrRecord);
					} else {
						ShapeInformation shape = new ShapeInformation(level); 
						shape.setAnchorRecord(anchrRecord);
						shapes.put(key,shape); 
					}
				} else if(next instanceof EscherClientDataRecord){
					dataRecord = (EscherClientDataRecord)next;
				} else if(next instanceof EscherDgRecord){
					dgRecord = (EscherDgRecord)next;
				}
			} 
	}
}
