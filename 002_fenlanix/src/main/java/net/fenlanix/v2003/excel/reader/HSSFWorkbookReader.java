package net.fenlanix.v2003.excel.reader;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.ImageRenderer;
import net.fenlanix.util.SheetsMetaData;
import net.fenlanix.util.Utils;
import net.fenlanix.v2003.excel.ContentIterator;
import net.fenlanix.v2003.excel.Dispatcher;
import net.fenlanix.v2003.excel.Handler;
import net.fenlanix.v2003.excel.adapter.HSSFSheetAdapter;
import net.fenlanix.v2003.excel.adapter.HSSFWorkbookAdapter;
import net.fenlanix.v2003.excel.util.PackageReader;
import net.fenlanix.v2003.excel.util.StyleUtil;

import org.apache.ecs.Element;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.colgroup;
import org.apache.ecs.xhtml.meta;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Turns each sheet of an HSSF workbook into its own XHTML file. The ContentIterator drives it
 * through hasNext and writeNextContent, and sheetCount is the cursor into the workbook's sheet
 * indexes.
 */
public class HSSFWorkbookReader extends AbstractReader implements IContentIterable {
	/*- Data Members                                                            -*/
	private int sheetCount = 0;
	private HSSFWorkbook workbook;
	private HashMap params;
	private Dispatcher dispatcher;

	/*- Method read                                                             -*/
	public void read(HSSFWorkbookAdapter workbookAdapter, Element elem,
			HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		// read writes no sheet. It only stores the workbook and registers this reader with the
		// ContentIterator found in params under its class name.
		workbook = workbookAdapter.getWorkbook();

		ContentIterator contentIterator = (ContentIterator) params.get(ContentIterator.class.getName());
		contentIterator.setContentIterable(this);

		// The evaluator goes into the shared params map, so it travels with the map that later
		// calls receive.
		params.put("FORMULA_EVALUATOR",  new HSSFFormulaEvaluator(workbook));
		this.params = params;
		this.dispatcher = dispatcher;

	}

	/**
	 * Copies the rows keyed "ROW_0", "ROW_1", and so on into a new table, with the colgroup placed
	 * first. Copying stops at the first missing index.
	 */
	private table processTable(table srcTbl, String tableWidth, colgroup colgrp) {
		table newTbl = new table();
		newTbl.setCellPadding("0.1");
		newTbl.setCellSpacing("0");
		newTbl.addElement(colgrp);
		
		int i=0;
		tr trElem = (tr) srcTbl.getElement("ROW_"+i);
		while (trElem != null) {
			newTbl.addElement(trElem);
			i++;
			trElem = (tr) srcTbl.getElement("ROW_"+i);
		}
		
		return newTbl;
	}

	@Override
	public boolean hasNext() {
		// This counts every sheet, hidden or empty ones too. Each call to writeNextContent that
		// returns normally advances sheetCount by one.
		return sheetCount < workbook.getNumberOfSheets();
	}
	@Override
	public void writeNextContent() throws XHTMLConversionException {
		int slideId = 0;
		int slideCount = -1;
		if (workbook.isSheetHidden(sheetCount)) {
			sheetCount++;
			return;
		}
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());

		HSSFSheet sheet = workbook.getSheetAt(sheetCount);

		// The call works only as a probe. A NullPointerException here means the sheet is skipped,
		// with no file and no page number.
		try {
			sheet.getDefaultColumnWidth();
		} catch (NullPointerException ne) {
			sheetCount++;
			return;
		}
		if (sheet.getPhysicalNumberOfRows() == 0) {
			sheetCount++;
			return;
		}
		//If slideCount is still unset then set it to the current (visible) sheet
		slideCount = (slideCount==-1)?sheetCount:slideCount;

		// Clears the MAX_SPAN value left in the shared map by the previous sheet.
		params.remove("MAX_SPAN");

		body tmp = new body();
		tmp.setPrettyPrint(true);
		dispatcher.setBody(tmp);

		table tbl = new table();
		tbl.setCellPadding("0.1");
		tbl.setCellSpacing("0");

		dispatcher.setCurrentElement(tbl);

		tmp.addElement(HSSFWorkbookReader.CURRENT_TABLE, tbl);

		ExcelPreviewObserver excelPreviewObserver = (ExcelPreviewObserver) params.get(ExcelPreviewObserver.class.getName());

		// slideCount is a local that starts at -1 on every call, so it equals sheetCount here and
		// preview mode is switched on for every written sheet.
		excelPreviewObserver.setPreviewMode(sheetCount == slideCount);

		HSSFSheetAdapter adaptor = new HSSFSheetAdapter(sheet);
		adaptor.setCurrentShapeIndex(slideId);

		adaptor.accept(dispatcher, params);
		slideId = adaptor.getCurrentShapeIndex();


		List<SheetsMetaData> sheetsList = (List<SheetsMetaData>) params
				.get("SHEETS_LIST");
		Integer pageNum = (Integer) params.get("PAGE_NUM");

		SheetsMetaData sheetMeta = new SheetsMetaData();
		// PAGE_NUM counts only written sheets and must already be in params. For example, PAGE_NUM
		// 3 gives "sheet3", while the title uses the workbook index, as in "Data_____5".
		sheetMeta.setSheetName("sheet" + pageNum);
		sheetMeta.setSheetTitle(sheet.getSheetName() + HSSFWorkbookReader.SHEET_NAME_SEPARATOR
				+ sheetCount);
		Handler.writeSheet(sheetMeta, tmp, reader, params);
		sheetsList.add(sheetMeta);
		params.put("PAGE_NUM", new Integer(pageNum + 1));
		// The column groups are built after the adaptor has filled tbl. The table is then rebuilt
		// with the colgroup first and put back under the same key.
		colgroup colgroup = StyleUtil.getColGroups(sheet, params);
		tmp.removeElement("CURRENT_TABLE");
		tmp.addElement("CURRENT_TABLE", processTable(tbl, "", colgroup));
		// The file is named after the workbook index, for example slide5.html, so numbers skip
		// hidden and empty sheets.
		writeSlide(tmp, reader, sheetCount);
		sheetCount++;
	}

	/**
	 * Writes the body as a UTF-8 XHTML file with an XML declaration in front. Any exception is
	 * printed and swallowed, so iteration goes on with the next sheet.
	 */
	private void writeSlide(body tmp, PackageReader reader, int slideId) {
		List networks = new ArrayList();
		meta meta = new meta();
		meta.addAttribute("charset", "utf-8");
		org.apache.ecs.XhtmlDocument doc = new XhtmlDocument();
		doc.getHead().addElementToRegistry(meta);

		tmp.setPrettyPrint(true);

		doc.setBody(tmp);

		try {
			IOUnit ioUnit = reader.getIOUnit();
			Stream outputStream = ioUnit.getStreamProvider()
					.createDocumentFile("slide" + slideId + "." + "html");
			OutputStream os = outputStream.getStream();
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			doc.setDoctype(new net.fenlanix.v2007.ppt.Handler.MyXHtml10Strict());
			doc.setCodeset("UTF-8");
			String docContents = doc.toString();
			buffer.append(docContents);
			out.write(buffer.toString());
			out.close();

			ExcelPreviewObserver excelPreviewObserver = (ExcelPreviewObserver) params.get(ExcelPreviewObserver.class.getName()); 

			Boolean createPreviewImage = (Boolean)params.get(
					CREATE_PREVIEW_IMAGE);

			if(null != createPreviewImage && createPreviewImage){
				if(!excelPreviewObserver.isPreviewGenerated()){
					//Generate preview and then invalidate it. 
					//Keep previewGenerated itself true such that if any data is drawn outside 
					//the preview will not be generated again. 
					float dpi = (Float)params.get(
							DPI);  
					createPreviewImage(reader.getIOUnit()
							, dpi, new StringBuffer(Utils.stripNonValidXMLCharacters(excelPreviewObserver.getPreviewDoc()
									.toString())));
					excelPreviewObserver.setPreviewGenerated(true);
					excelPreviewObserver.invalidate();
				}
			}
			slideId++;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private RenderedImage createImage(float dpi, StringBuffer htmlDoc) throws Exception {
		ImageRenderer renderer = new ImageRenderer(dpi);
		return renderer.renderPage(htmlDoc);
	}

	/**
	 * Renders the HTML to a temporary JPEG and adds it as "preview.jpg". Any failure is wrapped in
	 * a PreviewCreationException.
	 */
	public String createPreviewImage(IOUnit source, float dpi, StringBuffer buffer) throws PreviewCreationException {
		try {
			RenderedImage image = createImage(dpi, buffer);
			File imageFile = File.createTempFile("pageImage", ".jpg");
			ImageIO.write(image, "jpeg", imageFile);
			return FileUtilities.addPreviewFile("preview.jpg", imageFile, source);
		} catch (Exception e) {
			throw new PreviewCreationException("error in rendering image", e);
		}
	}
}
