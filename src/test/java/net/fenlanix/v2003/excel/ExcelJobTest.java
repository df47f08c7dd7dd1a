/*
 * Tests the binary Excel job. Workbooks are built in memory with POI, saved with their formulas
 * evaluated and converted through JobRun, and the pages, pictures, index, messages and preview are
 * checked against exact HTML fragments. One test drives HSSFCellReader directly on single cells to
 * check value formatting and alignment.
 */
package net.fenlanix.v2003.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fenlanix.JobRun;
import net.fenlanix.common.ConversionJobfactory;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileStreamProvider;
import net.fenlanix.v2003.excel.adapter.HSSFCellAdapter;
import net.fenlanix.v2003.excel.reader.HSSFCellReader;

import org.apache.ecs.xhtml.tr;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFChildAnchor;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A one-colour 40×30 PNG. Tests compare the job's picture files with a freshly built one byte
	 * for byte.
	 */
	static byte[] png(Color color) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Anchors the picture from the top-left of cell (col1,row1) to an offset of 512,128 inside
	 * cell (col2,row2). HSSF counts these offsets in 1/1024 of a column and 1/256 of a row, so
	 * that is half of each.
	 */
	static void picture(HSSFWorkbook wb, HSSFSheet sheet, byte[] png, int col1, int row1, int col2, int row2) {
		int index = wb.addPicture(png, Workbook.PICTURE_TYPE_PNG);
		sheet.createDrawingPatriarch().createPicture(new HSSFClientAnchor(0, 0, 512, 128, (short) col1, row1, (short) col2, row2), index);
	}

	/**
	 * Sheets "Data" (text, numbers, a date, formulas, a merged cell, a styled cell, a red picture),
	 * "Hidden" (hidden) and "Notes" (text, a number, a blue picture).
	 */
	static File workbook(File dir) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet data = wb.createSheet("Data");
		HSSFCellStyle header = wb.createCellStyle();
		HSSFFont bold = wb.createFont();
		bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		bold.setColor(HSSFColor.RED.index);
		header.setFont(bold);
		header.setFillForegroundColor(HSSFColor.YELLOW.index);
		header.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		header.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		HSSFRow row = data.createRow(0);
		String[] heads = { "Name", "Amount", "Date" };
		for (int i = 0; i < heads.length; i++) {
			HSSFCell cell = row.createCell(i);
			cell.setCellValue(heads[i]);
			cell.setCellStyle(header);
		}
		HSSFCellStyle date = wb.createCellStyle();
		// Built-in data format 14 is a date format, so the cell shows as a date rather than as a
		// number.
		date.setDataFormat((short) 14);
		row = data.createRow(1);
		row.createCell(0).setCellValue("Apples");
		row.createCell(1).setCellValue(12);
		Calendar day = Calendar.getInstance();
		// clear() drops the time of day and the milliseconds, so the cell holds a whole day.
		day.clear();
		day.set(2024, Calendar.MARCH, 15);
		row.createCell(2).setCellValue(day.getTime());
		row.getCell(2).setCellStyle(date);
		row = data.createRow(2);
		row.createCell(0).setCellValue("Pears & <Plums>");
		row.createCell(1).setCellValue(3.5);
		// B2*B3 is 12*3.5 = 42, the value the expected page shows.
		row.createCell(2).setCellFormula("B2*B3");
		row = data.createRow(3);
		row.createCell(0).setCellValue("Total");
		// The merge spans A4:B4, which becomes colspan='2' on the Total cell.
		data.addMergedRegion(new CellRangeAddress(3, 3, 0, 1));
		HSSFCellStyle twoPlaces = wb.createCellStyle();
		twoPlaces.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
		// (12 + 3.5) * 100 = 1550, shown as 1,550.00 under #,##0.00.
		row.createCell(2).setCellFormula("SUM(B2:B3)*100");
		row.getCell(2).setCellStyle(twoPlaces);
		picture(wb, data, png(Color.RED), 4, 1, 6, 3);

		wb.createSheet("Hidden").createRow(0).createCell(0).setCellValue("secret");
		// Sheet 1 is Hidden; it must get neither a page nor an index entry.
		wb.setSheetHidden(1, true);

		HSSFSheet notes = wb.createSheet("Notes");
		notes.createRow(0).createCell(0).setCellValue("Second sheet");
		notes.createRow(1).createCell(0).setCellValue(7);
		notes.createRow(2).createCell(1).setCellValue("end");
		picture(wb, notes, png(Color.BLUE), 1, 0, 2, 1);

		return save(wb, dir);
	}

	static File save(HSSFWorkbook wb, File dir) throws Exception {
		// Stores computed results in the formula cells before the file is written.
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		File file = new File(dir, "book.xls");
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	/** The text of each td of a page, tags left out. */
	static String cells(String page) {
		StringBuilder text = new StringBuilder();
		// DOTALL lets a cell span lines. Each cell's text is prefixed with '|', so empty cells
		// still count, and entities stay as written because only tags are stripped.
		Matcher m = Pattern.compile("<td[^>]*>(.*?)</td>", Pattern.DOTALL).matcher(page);
		while (m.find()) {
			text.append('|').append(m.group(1).replaceAll("<[^>]*>", "").trim());
		}
		return text.toString();
	}

	@Test
	public void aWorkbookBecomesOnePagePerVisibleSheetWithIndexPicturesAndPreview() throws Exception {
		File xls = workbook(tmp.getRoot());
		DocumentTransformerImpl job = (DocumentTransformerImpl) ConversionJobfactory.getTransformer(xls);
		JobRun run = new JobRun(job, new FileInputStream(xls), tmp.newFolder("out"), true);

		// Picture numbers run across sheets, and there is one page per visible sheet, plus the
		// index, menu2.gif and the preview.
		assertEquals(Arrays.asList("IMG_0.png", "IMG_1.png", "document.html", "menu2.gif", "preview.jpg",
				"sheet0.html", "sheet1.html"), Arrays.asList(run.out.list()).stream().sorted().toList());
		String data = run.read("sheet0.html");
		// The two formula cells show their results: 42, and 1,550.00 in the two-place format.
		assertEquals("|Name|Amount|Date|&nbsp;|&nbsp;|&nbsp;|Apples|12|3/15/24|&nbsp;|&nbsp;"
				+ "|Pears &amp; &lt;Plums&gt;|3.5|42|&nbsp;|Total|1,550.00|&nbsp;", cells(data));
		assertTrue(data.contains("<td colspan='2' style=\"font-family:'Arial';font-size:10pt;vertical-align:bottom;\">Total"));
		assertTrue(data.contains("font-weight:bold;color:#ff0000;background-color:#ffff00;border-bottom:1px solid #000000;"));
		assertTrue(data.contains("<td colspan='2' rowspan='3'>&nbsp;<img style='width:126pt;height:25pt;' alt='IMG_0.png' src='IMG_0.png'/>"));
		String notes = run.read("sheet1.html");
		assertEquals("|Second sheet|&nbsp;|7|&nbsp;|end", cells(notes));
		assertTrue(notes.contains("src='IMG_1.png'"));
		// split yields one more piece than there are matches, so the page holds exactly one meta
		// tag.
		assertEquals(1, notes.split("<meta ").length - 1);
		assertArrayEquals(png(Color.RED), Files.readAllBytes(new File(run.out, "IMG_0.png").toPath()));
		assertArrayEquals(png(Color.BLUE), Files.readAllBytes(new File(run.out, "IMG_1.png").toPath()));

		String index = run.read("document.html");
		assertTrue(index.contains("<li><a href=\"#\" rel=\"sheet0.html\" title=\"Data\" onclick=\"loadit(this)\">Data</a></li>\n"
				+ "\t\t<li><a href=\"#\" rel=\"sheet1.html\" title=\"Notes\" onclick=\"loadit(this)\">Notes</a></li>"));
		assertFalse(index.contains("Hidden"));
		// There are two PAGE_TRANSFORMATION_FINISHED messages, one for each visible sheet.
		assertEquals(Arrays.asList(UpdateMessages.JOB_STARTED, UpdateMessages.DOCUMENT_CONTENTS_READ_FINISHED,
				UpdateMessages.HTML_TRANSFORMATION_STARTED, UpdateMessages.PAGE_TRANSFORMATION_FINISHED,
				UpdateMessages.PAGE_TRANSFORMATION_FINISHED, UpdateMessages.HTML_TRANSFORMATION_FINISHED), run.messages);

		// the preview shows the first sheet: its yellow header row
		assertTrue(hasYellow(ImageIO.read(new File(run.out, "preview.jpg"))));
		// and is made again on request after the conversion
		IOUnit unit = new IOUnit(null);
		// The second preview uses an IOUnit with no input and a new folder, so it is made from the
		// workbook the job has already read.
		FileStreamProvider provider = new FileStreamProvider();
		provider.setBaseDir(tmp.newFolder("again").getPath());
		unit.setStreamProvider(provider);
		assertEquals("preview.jpg", job.createPreviewImage(unit, 72f));
		assertTrue(hasYellow(ImageIO.read(new File(provider.getBaseDir(), "preview.jpg"))));
	}

	/**
	 * A pixel with strong red and green and weak blue counts as yellow; the tolerance is needed
	 * because JPEG does not keep exact colours.
	 */
	static boolean hasYellow(BufferedImage image) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				Color c = new Color(image.getRGB(x, y));
				if (c.getRed() > 200 && c.getGreen() > 200 && c.getBlue() < 80) {
					return true;
				}
			}
		}
		return false;
	}

	/** The td that the cell reader makes for the cell. */
	static String td(HSSFCell cell) throws Exception {
		// The reader is given a formula evaluator under FORMULA_EVALUATOR and a null dispatcher.
		HashMap params = new HashMap();
		params.put("FORMULA_EVALUATOR", new HSSFFormulaEvaluator(cell.getSheet().getWorkbook()));
		tr row = new tr();
		new HSSFCellReader().read(new HSSFCellAdapter(cell, cell.getColumnIndex()), row, params, null);
		// The reader adds the td to the row, and removing </tr> leaves the td at the end of the
		// string, where endsWith can check it.
		return row.toString().replace("</tr>", "");
	}

	@Test
	public void valuesShowAsTheirFormatsAndKindsGiveTheAlignment() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow row = wb.createSheet("s").createRow(0);
		String[] formats = { "General", "General", "0.00", "#,##0", "0%", "d-mm-yy", "0.00E+00" };
		// Each number pairs with the format at the same index and the text in shown: 0.25 under 0%
		// gives 25%, 3.14159 under 0.00 gives 3.14, and 1234567 under #,##0 gives 1,234,567.
		double[] numbers = { 42, 2.5, 3.14159, 1234567, 0.25, 45366, 1234.5 };
		String[] shown = { "42", "2.5", "3.14", "1,234,567", "25%", "15-03-24", "1234.5" };
		for (int i = 0; i < formats.length; i++) {
			HSSFCell cell = row.createCell(i);
			cell.setCellValue(numbers[i]);
			HSSFCellStyle style = wb.createCellStyle();
			style.setDataFormat(wb.createDataFormat().getFormat(formats[i]));
			cell.setCellStyle(style);
			// Numbers are right-aligned when their style sets no alignment.
			assertTrue(formats[i] + ": " + td(cell), td(cell).endsWith("text-align:right;vertical-align:bottom;\">" + shown[i] + "</td>"));
		}
		// The text formula joins a and <b>; the result is checked escaped as a&lt;b&gt; and
		// without text-align, like plain text.
		row.createCell(10).setCellFormula("\"a\"&\"<b>\"");
		row.createCell(11).setCellFormula("6*7");
		row.createCell(12).setCellValue(true);
		row.createCell(13).setCellValue("x & y");
		HSSFCellStyle left = wb.createCellStyle();
		left.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		row.getCell(11).setCellStyle(left);
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		assertTrue(td(row.getCell(10)).endsWith("font-size:10pt;vertical-align:bottom;\">a&lt;b&gt;</td>"));
		// An explicit left alignment replaces the right alignment numbers get by default.
		assertTrue(td(row.getCell(11)).endsWith("text-align:left;vertical-align:bottom;\">42</td>"));
		// A boolean shows as TRUE and is centred.
		assertTrue(td(row.getCell(12)).endsWith("text-align:center;vertical-align:bottom;\">TRUE</td>"));
		assertTrue(td(row.getCell(13)).endsWith("font-size:10pt;vertical-align:bottom;\">x &amp; y</td>"));
	}

	@Test
	public void hiddenAndEmptySheetsGetNoPageAndThePreviewShowsTheFirstPage() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("Hidden").createRow(0).createCell(0).setCellValue("secret");
		wb.createSheet("Empty");
		wb.createSheet("Shown").createRow(0).createCell(0).setCellValue("first shown");
		wb.createSheet("Last").createRow(0).createCell(0).setCellValue("last shown");
		// Sheet 0 is hidden and sheet 1 has no rows, so pages are numbered over the two remaining
		// sheets only.
		wb.setSheetHidden(0, true);
		File xls = save(wb, tmp.getRoot());
		DocumentTransformerImpl job = (DocumentTransformerImpl) ConversionJobfactory.getTransformer(xls);
		JobRun run = new JobRun(job, new FileInputStream(xls), tmp.newFolder("out"), false);

		assertEquals("|first shown", cells(run.read("sheet0.html")));
		assertEquals("|last shown", cells(run.read("sheet1.html")));
		assertFalse(new File(run.out, "sheet2.html").exists());
		// With preview false no preview file is written, yet the handler still keeps the first
		// page's content for one.
		assertFalse(new File(run.out, "preview.jpg").exists());
		String index = run.read("document.html");
		assertTrue(index.contains("rel=\"sheet0.html\" title=\"Shown\""));
		assertTrue(index.contains("rel=\"sheet1.html\" title=\"Last\""));
		assertFalse(index.contains("Hidden") || index.contains("Empty"));
		assertEquals("|first shown", cells(job.handler.getPreviewDocContents().toString()));
	}

	@Test
	public void eachPictureLandsOnItsOwnCells() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet row = wb.createSheet("Row");
		row.createRow(0).createCell(0).setCellValue("eight pictures");
		// Eight pictures, one column wide each, must come out in creation order, IMG_0 to IMG_7.
		for (int i = 0; i < 8; i++) {
			picture(wb, row, png(new Color(30 * i, 0, 0)), i + 1, 0, i + 2, 1);
		}
		HSSFSheet group = wb.createSheet("Group");
		for (int i = 0; i < 9; i++) {
			group.createRow(i).createCell(0).setCellValue("row " + i);
		}
		// The group spans columns 3 to 5 and rows 1 to 4, and its child anchor 0,0 to 1023,255
		// makes the picture fill the whole group.
		HSSFShapeGroup shapes = group.createDrawingPatriarch().createGroup(new HSSFClientAnchor(0, 0, 0, 0, (short) 3, 1, (short) 5, 4));
		shapes.createPicture(new HSSFChildAnchor(0, 0, 1023, 255), wb.addPicture(png(Color.GREEN), Workbook.PICTURE_TYPE_PNG));
		picture(wb, group, png(Color.BLUE), 1, 6, 2, 8);
		JobRun run = new JobRun(save(wb, tmp.getRoot()), tmp.newFolder("out"), false);

		Matcher src = Pattern.compile("src='IMG_(\\d)").matcher(run.read("sheet0.html"));
		StringBuilder order = new StringBuilder();
		while (src.find()) {
			order.append(src.group(1));
		}
		assertEquals("01234567", order.toString());
		// The grouped picture takes the group's cells, hence rowspan='4'. It is IMG_8 because
		// numbering continues after the first sheet's eight pictures.
		assertTrue(run.read("sheet1.html").contains("<td colspan='2' rowspan='4'>&nbsp;<img style='width:126pt;height:38pt;' alt='IMG_8.png' src='IMG_8.png'/>"));
	}

	@Test
	public void anUnreadableFileWritesNothingAndSaysSo() throws Exception {
		// The upper-case extension still gets the Excel job; an unreadable stream stops after
		// JOB_STARTED with a failed read, and nothing is written.
		JobRun run = new JobRun(ConversionJobfactory.getTransformer(new File("broken.XLS")),
				new ByteArrayInputStream("not a workbook".getBytes()), tmp.newFolder("out"), true);
		assertEquals(0, run.out.list().length);
		assertEquals(Arrays.asList(UpdateMessages.JOB_STARTED, UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED), run.messages);
	}
}
