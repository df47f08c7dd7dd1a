/*
 * Turns one workbook sheet entry into an XHTML page. read builds a fresh body and table and hands
 * them to the Dispatcher, then visits the worksheet so other visitors fill the table and the
 * params map. It then rebuilds the table with processTable, records SheetsMetaData and writes the
 * page through Handler. The params HashMap carries state between sheets and visitors: the package
 * reader, sheet list, page number, totals and preview settings. A preview image is rendered at
 * most once per ExcelPreviewObserver, through createPreviewImage.
 */
package net.fenlanix.v2007.excel.visitor;

import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.ImageRenderer;
import net.fenlanix.util.SheetsMetaData;
import net.fenlanix.util.Utils;
import net.fenlanix.v2007.excel.Dispatcher;
import net.fenlanix.v2007.excel.Handler;
import net.fenlanix.v2007.excel.util.PackageReader;
import net.fenlanix.v2007.excel.util.StyleUtil;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.colgroup;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorksheet;

public class CTSheetVisitor extends AbstractReader {

	public Element read(CTSheet ctSheet, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		String sheetName = ctSheet.getName();
		String rId = ctSheet.getId();
		
		// Stored before the visit so visitors run for this worksheet can find its relationship id.
		params.put(IReaderConstants.CURRENT_SHEET_ID, rId);
		// Cleared so a value left by an earlier sheet does not carry over; the drawing visitor
		// only raises MAX_SPAN when it is already present.
		params.remove(IReaderConstants.MAX_SPAN);
		org.apache.ecs.xhtml.body body = new org.apache.ecs.xhtml.body();
		// Visitors reached through the dispatcher get this body and current element from it, as
		// the drawing visitor does.
		dispatcher.setBody(body);
		table sheetTable = new table();
		sheetTable.setCellPadding("0.1");
		sheetTable.setCellSpacing("0");
		dispatcher.setCurrentElement(sheetTable);
		CTWorksheet wSheet = reader.getWorksheetForId(rId);
		if(wSheet != null) {
			// The table is registered under CURRENT_TABLE before the visit; the drawing visitor
			// looks it up there to add rows and cells.
			body.addElement(IReaderConstants.CURRENT_TABLE, sheetTable);
			dispatcher.visit((XmlComplexContentImpl) wSheet, params);
			
			List<SheetsMetaData> sheetsList = (List<SheetsMetaData>)params.get(IReaderConstants.SHEETS_LIST);
			
			// Runs after the visit, once all rows and cells exist.
			StyleUtil.adjustCells(body, params);
			
			colgroup colGroup = StyleUtil.getColGroups(params);
			// Read only after the visit, because visitors during it, such as the drawing visitor,
			// can grow TOTAL_HEIGHT; both totals are held as strings.
			String totalWidth = (String)params.get(TOTAL_WIDTH);
			String totalHeight = (String)params.get(TOTAL_HEIGHT);
			// A sheet with zero total height is skipped. It gets no metadata, no page and no
			// preview. A missing height does not skip the sheet.
			if(totalHeight != null && Double.parseDouble(totalHeight) == 0)
				return elem;
			SheetsMetaData sheetMetaData = new SheetsMetaData();
			Integer pageNum = (Integer)params.get(PAGE_NUM);
			// The metadata name is the prefix plus the page number, so PAGE_NUM 3 gives "sheet3",
			// while the title keeps the sheet's own name.
			sheetMetaData.setSheetName(IReaderConstants.SHEET_NAME + pageNum.intValue());
			sheetMetaData.setSheetTitle(sheetName);
			sheetsList.add(sheetMetaData);
			// The working table is swapped for the rebuilt one under the same key, so the written
			// body holds the column group and width and no cell index attributes.
			body.removeElement(IReaderConstants.CURRENT_TABLE);
			
			body.addElement(IReaderConstants.CURRENT_TABLE, processTable(sheetTable, totalWidth, colGroup));
			Handler.writeSheet(sheetMetaData,body,reader.getIOUnit(),params);
			
			//Preview image creation
			Boolean createPreviewImage = (Boolean) params.get(CREATE_PREVIEW_IMAGE);
			if(createPreviewImage != null && createPreviewImage){
				ExcelPreviewObserver excelPreviewObserver = (ExcelPreviewObserver) params.get(ExcelPreviewObserver.class.getName());
				
				// The observer's flag limits rendering to one preview; it is set even when
				// rendering fails, so a failure is not retried for later sheets.
				if (!excelPreviewObserver.isPreviewGenerated()) {

					try {
						// DPI must be present as a Float whenever previews are requested; it is
						// passed to the renderer as its zoom, and the preview document is stripped
						// of invalid XML characters first.
						float dpi = ((Float) params.get(DPI)).floatValue();
						createPreviewImage(reader.getIOUnit(), dpi, new StringBuffer(Utils.stripNonValidXMLCharacters(excelPreviewObserver.getPreviewDoc().toString())));
					} catch (PreviewCreationException e) {
						e.printStackTrace();
					}

					excelPreviewObserver.setPreviewGenerated(true);
					excelPreviewObserver.invalidate();
				}
			}
		}
		else
		{
			// Without a worksheet for the id, only the chart sheet lookup runs and no page,
			// metadata or preview is produced.
			reader.getChartSheetForId(rId);
		}
		
		return elem;
	}

	/**
	 * Copies rows into a new table that starts with the column group and the total width in
	 * points. Rows are found by the keys "1", "2", ... and copying stops at the first missing key,
	 * so rows keyed 1, 2 and 4 yield only the first two. The index attribute is dropped from every
	 * cell, and each cell must be a td.
	 */
	private table processTable(table srcTbl, String tableWidth, colgroup colgroup)
	{
		table result = new table();
		result.setCellPadding("0.1");
		result.setCellSpacing("0");
		result.setWidth(tableWidth + "pt;");
		result.addElement(colgroup);
		int rowIndex = 1;
		tr rowElem = (tr)srcTbl.getElement("" + rowIndex);
		while(rowElem != null) {
			Enumeration cells = rowElem.elements();
			while(cells.hasMoreElements()) {
				td cellElem = (td)cells.nextElement();
				cellElem.removeAttribute(IReaderConstants.CELL_INDEX);
			}
			result.addElement(rowElem);
			rowElem = (tr)srcTbl.getElement("" + ++rowIndex);
		}
		return result;
	}

	private RenderedImage createImage(float zoom,StringBuffer xhtml) throws Exception {
		ImageRenderer renderer = new ImageRenderer(zoom);
		return renderer.renderPage(xhtml);
	}
	
	
	/**
	 * Renders the XHTML at the given dpi and writes it as JPEG to a temporary file. It then
	 * registers the file with the I/O unit as "preview.jpg" and returns the URL from
	 * FileUtilities. Any failure, rendering included, is wrapped in PreviewCreationException.
	 */
	public String createPreviewImage(IOUnit iOUnit,float dpi,StringBuffer xhtml) throws PreviewCreationException {
	       try {
	              RenderedImage image = createImage(dpi, xhtml);
	              File imageFile = File.createTempFile("pageImage", ".jpg");
	              ImageIO.write(image, "jpeg", imageFile);
	              String previewImgUrl = FileUtilities.addPreviewFile("preview.jpg", imageFile, iOUnit);
	              return previewImgUrl;
	       } catch (Exception ex) {
	              throw new PreviewCreationException("error in rendering image", ex);
	       }
	}
}
