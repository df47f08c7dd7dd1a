/*
 * Converts an HSSF workbook into per-sheet XHTML pages, one sheet per writeNextContent call. read
 * must run first: it stores the workbook, params map and dispatcher, and registers this reader
 * with the ContentIterator found in params. Each writeNextContent call takes the sheet at
 * sheetCount and skips it if it is hidden, unreadable or has no rows. Otherwise the sheet adapter
 * fills a table through the dispatcher, the rows are rebuilt behind a colgroup, and the page goes
 * to Handler.writeSheet. State passes through params keys such as PAGE_NUM, SHEETS_LIST and
 * MAX_SPAN, and observers hear of each page and of the end.
 */
package net.fenlanix.v2003.excel.reader;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.UpdateMessages;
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
 * Converts an HSSF workbook one sheet per writeNextContent call. Each visible sheet that has rows
 * is written to sheet<n>.html, n counting the written sheets from 0.
 */
public class HSSFWorkbookReader extends AbstractReader implements IContentIterable {

  /**
   * Null until read runs, so hasNext and writeNextContent must not be called before read.
   */
  private HSSFWorkbook workbook;
  /**
   * Map shared with the dispatcher and Handler; it must already hold the PackageReader,
   * ExcelPreviewObserver, ContentIterator, SHEETS_LIST and PAGE_NUM entries.
   */
  private HashMap params;
  private Dispatcher dispatcher;
  /**
   * Index of the next sheet to consider; each writeNextContent call raises it by one, whether the
   * sheet is written or skipped.
   */
  private int sheetCount;
  // Kept from sheet to sheet: the next workbook picture and the first sheet written.
  private int shapeIndex = 0;
  /**
   * Stays -1 until a sheet is written, then holds that sheet's index for the rest of the run.
   */
  private int firstVisibleSheet = -1;

  public HSSFWorkbookReader() {
    sheetCount = 0;
  }

  /**
   * Makes this reader the iterable behind the ContentIterator, so sheets are produced only when
   * the iterator asks for them.
   */
  public void read(HSSFWorkbookAdapter workbookAdapter, org.apache.ecs.Element elem, HashMap params,
          Dispatcher dispatcher) throws XHTMLConversionException {
    workbook = workbookAdapter.getWorkbook();
    ContentIterator ci = (ContentIterator) params.get(ContentIterator.class.getName());
    ci.setContentIterable(this);
    params.put("FORMULA_EVALUATOR", new HSSFFormulaEvaluator(workbook));
    this.params = params;
    this.dispatcher = dispatcher;
  }

  /**
   * Copies rows stored as ROW_0, ROW_1, … into a new table after the colgroup, stopping at the
   * first missing index; rows ROW_0, ROW_1 and ROW_3 give a two-row table.
   */
  private table processTable(table srcTbl, String tableWidth, colgroup colgroup) {
    table outTable = new table();
    outTable.setCellPadding("0.1");
    outTable.setCellSpacing("0");
    outTable.addElement(colgroup);

    int i = 0;

    tr trElem = (tr) srcTbl.getElement("ROW_" + i);
    while (trElem != null) {
      outTable.addElement(trElem);
      i = i + 1;
      trElem = (tr) srcTbl.getElement("ROW_" + i);
    }

    return outTable;
  }

  @Override
  public boolean hasNext() {
    // Each call that finds no sheet left sends HTML_TRANSFORMATION_FINISHED again.
    boolean b = sheetCount < workbook.getNumberOfSheets();
    if (!b) {
      setChanged();
      notifyObservers(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FINISHED));
    }
    return b;
  }

  @Override
  public void writeNextContent() throws XHTMLConversionException {
    // Skipped sheets still advance sheetCount, the sheet index in the title, but not PAGE_NUM. With
    // sheet 1 hidden, sheets 0 and 2 give sheet0.html and sheet1.html.
    if (workbook.isSheetHidden(sheetCount)) {
      sheetCount++;
      return;
    }
    PackageReader reader = (PackageReader) this.params.get(PackageReader.class.getName());
    HSSFSheet sheet = workbook.getSheetAt(sheetCount);
    // A NullPointerException from this call makes the sheet count as unreadable, so it is skipped.
    try {
      sheet.getDefaultColumnWidth();
    } catch (NullPointerException e) {
      sheetCount++;
      return;
    }
    if (sheet.getPhysicalNumberOfRows() == 0) {
      sheetCount++;
      return;
    }

    firstVisibleSheet = firstVisibleSheet == -1 ? sheetCount : firstVisibleSheet;

    // Drops any MAX_SPAN left from an earlier sheet before this sheet is visited.
    params.remove("MAX_SPAN");

    body bodyElem = new body();
    bodyElem.setPrettyPrint(true);
    dispatcher.setBody(bodyElem);

    table t = new table();
    t.setCellPadding("0.1");
    t.setCellSpacing("0");
    // The dispatcher writes the visited cells into t, which is kept in the body as CURRENT_TABLE.
    dispatcher.setCurrentElement(t);
    bodyElem.addElement("CURRENT_TABLE", t);
    ExcelPreviewObserver excelPreviewObserver = (ExcelPreviewObserver) this.params
            .get(ExcelPreviewObserver.class.getName());
    // Only the first written sheet runs in preview mode.
    excelPreviewObserver.setPreviewMode(sheetCount == firstVisibleSheet);
    HSSFSheetAdapter adaptor = new HSSFSheetAdapter(sheet);
    // The picture index carries on from the previous sheet, so pictures already used are not taken
    // again.
    adaptor.setCurrentShapeIndex(shapeIndex);
    adaptor.accept(dispatcher, params);
    shapeIndex = adaptor.getCurrentShapeIndex();

    List<SheetsMetaData> sheetsList = (List<SheetsMetaData>) params.get("SHEETS_LIST");
    Integer pageNum = (Integer) params.get("PAGE_NUM");
    SheetsMetaData sheetMeta = new SheetsMetaData();
    sheetMeta.setSheetName("sheet" + pageNum);
    // A sheet named Data at index 2 gets the title Data_____2.
    sheetMeta.setSheetTitle(sheet.getSheetName() + "_____" + sheetCount);

    // PAGE_NUM grows only for written sheets.
    params.put("PAGE_NUM", new Integer(pageNum + 1));

    colgroup colgroup = StyleUtil.getColGroups(sheet, params);

    // The dispatcher's raw table is replaced by the rebuilt one before the page is written.
    bodyElem.removeElement("CURRENT_TABLE");
    bodyElem.addElement("CURRENT_TABLE", processTable(t, "", colgroup));
    Handler.writeSheet(sheetMeta, bodyElem, reader, params);
    sheetsList.add(sheetMeta);

    writePreview(bodyElem, reader, sheetCount);

    sheetCount++;
  }

  /**
   * The sheet's page is written by Handler.writeSheet; this makes the preview after the first one.
   */
  private void writePreview(body bodyElem, PackageReader reader, int count) {
    // Renders the preview only once per run, and only when CREATE_PREVIEW_IMAGE is true; any
    // exception is printed and swallowed, and PAGE_TRANSFORMATION_FINISHED is still sent.
    try {
      ExcelPreviewObserver excelPreviewObserver = (ExcelPreviewObserver) this.params
              .get(ExcelPreviewObserver.class.getName());
      Boolean createPreviewImage = (Boolean) params.get("CREATE_PREVIEW_IMAGE");
      if (createPreviewImage != null && createPreviewImage) {
        if (!excelPreviewObserver.isPreviewGenerated()) {
          // params must hold a Float under dpi when previews are on.
          float dpi = (Float) params.get("dpi");
          createPreviewImage(reader.getIOUnit(), dpi, new StringBuffer(
                  Utils.stripNonValidXMLCharacters(excelPreviewObserver.getPreviewDoc().toString())));
          excelPreviewObserver.setPreviewGenerated(true);
          excelPreviewObserver.invalidate();
        }
      }
      count++;
    } catch (Exception e) {
      e.printStackTrace();
    }
    setChanged();
    notifyObservers(UpdateMessages.createUpdateMessage(UpdateMessages.PAGE_TRANSFORMATION_FINISHED));

  }

  private RenderedImage createImage(float dpi, StringBuffer buffer) throws Exception {
    ImageRenderer renderer = new ImageRenderer(dpi);
    return renderer.renderPage(buffer);
  }

  /**
   * Renders the page at the given dpi, saves it as a JPEG temp file and returns the result of
   * adding it as preview.jpg; any failure becomes a PreviewCreationException.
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
