/*
 * Builds XLSX workbooks with XSSF, saves them to the temporary folder, runs the conversion job and
 * checks the sheetN.html pages, pictures, index and messages it writes. fixture() makes the
 * two-sheet workbook for the full run. Smaller workbooks go through convertOneSheet, which
 * converts without a preview and parses only sheet1.html. The texts helper collects td or p texts
 * in document order, and the assertions pick cells by their position in that flat list.
 */
package net.fenlanix.v2007.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import net.fenlanix.JobRun;
import net.fenlanix.common.UpdateMessages;

import org.apache.poi.common.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STCellType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XlsxJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sheet "Fruit": a bold header on yellow with a border, text, numbers, a date, a formula, a
	 * merged title and a hyperlink. Sheet "Picture": a line of text and a red picture over B2:D6.
	 */
	static XSSFWorkbook fixture() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet fruit = wb.createSheet("Fruit");
		// One style is shared by all four header cells: bold font, solid yellow fill and a thin
		// bottom border.
		XSSFCellStyle header = wb.createCellStyle();
		XSSFFont bold = wb.createFont();
		bold.setBold(true);
		header.setFont(bold);
		header.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		header.setFillPattern(CellStyle.SOLID_FOREGROUND);
		header.setBorderBottom(CellStyle.BORDER_THIN);
		XSSFRow row = fruit.createRow(0);
		String[] heads = { "Name", "Amount", "When", "Link" };
		for (int i = 0; i < heads.length; i++) {
			row.createCell(i).setCellValue(heads[i]);
			row.getCell(i).setCellStyle(header);
		}
		XSSFCellStyle date = wb.createCellStyle();
		date.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		Calendar when = Calendar.getInstance();
		// clear() zeroes every calendar field before the date is set, so the cell holds a whole
		// day with no time part.
		when.clear();
		when.set(2024, Calendar.JANUARY, 15);
		row = fruit.createRow(1);
		row.createCell(0).setCellValue("Apples & <pears>");
		row.createCell(1).setCellValue(12.5);
		row.createCell(2).setCellValue(when);
		row.getCell(2).setCellStyle(date);
		row.createCell(3).setCellValue("site");
		XSSFHyperlink link = wb.getCreationHelper().createHyperlink(Hyperlink.LINK_URL);
		// The address contains an ampersand, and the test expects it back unchanged in the href.
		link.setAddress("http://example.com/?a=1&b=2");
		row.getCell(3).setHyperlink(link);
		row = fruit.createRow(2);
		row.createCell(0).setCellValue("Sum");
		row.createCell(1).setCellFormula("B2*2");
		fruit.createRow(4).createCell(0).setCellValue("Merged title");
		// Row 4 is merged over columns 0 to 2, which must come out as colspan 3.
		fruit.addMergedRegion(new CellRangeAddress(4, 4, 0, 2));
		// Stores a computed value for every formula cell. Here B2*2 gives 12.5 × 2 = 25, which the
		// test reads back as "25".
		XSSFFormulaEvaluator.evaluateAllFormulaCells(wb);

		XSSFSheet picture = wb.createSheet("Picture");
		picture.createRow(0).createCell(0).setCellValue("Picture below");
		picture.getRow(0).setHeightInPoints(30);
		XSSFHyperlink back = wb.getCreationHelper().createHyperlink(Hyperlink.LINK_DOCUMENT);
		// A document link to a cell, expected as href "#'Fruit'!A1" on the second page.
		back.setAddress("'Fruit'!A1");
		picture.getRow(0).getCell(0).setHyperlink(back);
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		int index = wb.addPicture(png.toByteArray(), XSSFWorkbook.PICTURE_TYPE_PNG);
		XSSFDrawing drawing = picture.createDrawingPatriarch();
		// The anchor spans columns 1 to 4 and rows 1 to 6 with zero end offsets, so the picture
		// ends where column E and row 7 begin and covers B2:D6.
		drawing.createPicture(new XSSFClientAnchor(0, 0, 0, 0, 1, 1, 4, 6), index);
		// This text box is the only shape text on the sheet, so the test expects it as the page's
		// only p.
		drawing.createTextbox(new XSSFClientAnchor(0, 0, 0, 0, 5, 1, 7, 3)).setText(new XSSFRichTextString("Shape note"));
		return wb;
	}

	private File save(XSSFWorkbook wb, String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// The stream is closed right after writing so the job can read a complete file.
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	private static Document parse(File f) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(f);
	}

	private static List<String> texts(Document page, String tag) {
		List<String> texts = new ArrayList<String>();
		// Collects descendants anywhere in the page in document order, trimming each text.
		NodeList nodes = page.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent().trim());
		}
		return texts;
	}

	@Test
	public void xlsxBecomesOnePagePerSheetWithIndexPictureAndPreview() throws Exception {
		JobRun run = new JobRun(save(fixture(), "book.xlsx"), tmp.newFolder("out"), true);

		Document fruit = parse(new File(run.out, "sheet1.html"));
		List<String> cells = texts(fruit, "td");
		assertEquals("Name", cells.get(0));
		assertEquals(4, fruit.getElementsByTagName("col").getLength());
		assertEquals(5, fruit.getElementsByTagName("tr").getLength());
		assertEquals("Apples & <pears>", cells.get(4));
		// Every row is written with four td, so row 1 begins at index 4, row 2 at index 8, and the
		// formula result in B3 is at index 9.
		assertEquals("12.5", cells.get(5));
		assertEquals("2024-01-15", cells.get(6));
		assertEquals("25", cells.get(9));
		Element header = (Element) fruit.getElementsByTagName("td").item(0);
		assertTrue(header.getAttribute("style"), header.getAttribute("style").contains("font-weight:bold;"));
		assertTrue(header.getAttribute("style").contains("background-color:#ffff00;"));
		assertTrue(header.getAttribute("style").contains("border-bottom:1px solid"));
		assertEquals("http://example.com/?a=1&b=2", ((Element) fruit.getElementsByTagName("a").item(0)).getAttribute("href"));
		// Rows 0 to 3 give 4 × 4 = 16 cells, including the empty row 3, so the merged title is td
		// index 16.
		Element merged = (Element) fruit.getElementsByTagName("td").item(16);
		assertEquals("Merged title", merged.getTextContent().trim());
		assertEquals("3", merged.getAttribute("colspan"));

		Document picture = parse(new File(run.out, "sheet2.html"));
		assertEquals("Picture below", texts(picture, "td").get(0));
		assertEquals("#'Fruit'!A1", ((Element) picture.getElementsByTagName("a").item(0)).getAttribute("href"));
		Element img = (Element) picture.getElementsByTagName("img").item(0);
		assertEquals("image1.png", img.getAttribute("src"));
		// The height attribute is expected with "pt;" attached.
		assertEquals("90pt;", img.getAttribute("height"));
		assertEquals(Color.RED.getRGB(), ImageIO.read(new File(run.out, "image1.png")).getRGB(5, 5));
		assertEquals(Arrays.asList("Shape note"), texts(picture, "p"));

		String index = run.read("document.html");
		assertTrue(index, index.contains("rel=\"sheet1.html\" title=\"Fruit\""));
		assertTrue(index.contains("rel=\"sheet2.html\" title=\"Picture\""));
		assertNotNull(ImageIO.read(new File(run.out, "preview.jpg")));
		assertEquals(UpdateMessages.HTML_TRANSFORMATION_FINISHED, run.messages.get(run.messages.size() - 1));
		// There is one PAGE_TRANSFORMATION_FINISHED for each of the two sheets.
		assertEquals(2, run.messages.stream().filter(UpdateMessages.PAGE_TRANSFORMATION_FINISHED::equals).count());
	}

	private Document convertOneSheet(XSSFWorkbook wb) throws Exception {
		// The folder is always named "one", so this can be called only once per test. The preview
		// is switched off and its absence is checked.
		JobRun run = new JobRun(save(wb, "one.xlsx"), tmp.newFolder("one"), false);
		assertFalse(new File(run.out, "preview.jpg").exists());
		return parse(new File(run.out, "sheet1.html"));
	}

	@Test
	public void cellsShowTheirValueByType() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFRow row = wb.createSheet("Types").createRow(0);
		row.createCell(0).setCellValue(true);
		row.createCell(1).setCellValue(false);
		row.createCell(2).setCellFormula("1/0");
		row.createCell(3).setCellFormula("\"a\"&\"b\"");
		row.createCell(4).setCellValue(0.25);
		XSSFCellStyle percent = wb.createCellStyle();
		percent.setDataFormat(wb.createDataFormat().getFormat("0%"));
		row.getCell(4).setCellStyle(percent);
		// Builds an inline-string cell directly in the underlying XML, a cell type the API setters
		// never produce.
		row.createCell(5).getCTCell().setT(STCellType.INLINE_STR);
		row.getCell(5).getCTCell().addNewIs().setT("inline");
		row.createCell(6).setCellStyle(percent);
		row.createCell(8).setCellValue(1234.5);
		XSSFFormulaEvaluator.evaluateAllFormulaCells(wb);

		List<String> cells = texts(convertOneSheet(wb), "td");
		// 0.25 with the "0%" format shows as 25%. Column 6 has a style but no value, and column 7
		// was never created, yet both come out as a non-breaking space so that 1234.5 keeps its
		// place in column 8.
		assertEquals(Arrays.asList("TRUE", "FALSE", "#DIV/0!", "ab", "25%", "inline", "\u00a0", "\u00a0", "1234.5"), cells);
	}

	@Test
	public void mergedCellsSpanAndCoverTheirNeighbours() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet("Merges");
		sheet.createRow(0).createCell(0).setCellValue("block");
		sheet.getRow(0).createCell(2).setCellValue("right");
		sheet.createRow(2).createCell(0).setCellValue("below");
		sheet.addMergedRegion(new CellRangeAddress(0, 1, 0, 1));
		sheet.addMergedRegion(new CellRangeAddress(2, 2, 2, 4));

		Document page = convertOneSheet(wb);
		// The C3:E3 merge reaches column index 4, giving five columns.
		assertEquals(5, page.getElementsByTagName("col").getLength());
		NodeList rows = page.getElementsByTagName("tr");
		int[] cellsPerRow = new int[rows.getLength()];
		for (int i = 0; i < cellsPerRow.length; i++) {
			cellsPerRow[i] = ((Element) rows.item(i)).getElementsByTagName("td").getLength();
		}
		// Row 0 has the A1:B2 block plus C1, D1 and E1, making 4 cells. Row 1 loses A2 and B2 to
		// the block, leaving 3. Row 2 has A3, B3 and the C3:E3 merge, also 3.
		assertArrayEquals(new int[] { 4, 3, 3 }, cellsPerRow);
		Element block = (Element) page.getElementsByTagName("td").item(0);
		assertEquals("2", block.getAttribute("rowspan"));
		assertEquals("2", block.getAttribute("colspan"));
		// The third td of row 2 is the C3:E3 merge and must span three columns.
		assertEquals("3", ((Element) rows.item(2)).getElementsByTagName("td").item(2).getAttributes().getNamedItem("colspan").getNodeValue());
	}

	@Test
	public void unreadableFileGivesNoPagesAndTellsTheFailure() throws Exception {
		File bad = new File(tmp.getRoot(), "bad.xlsx");
		Files.write(bad.toPath(), "no spreadsheet".getBytes(StandardCharsets.UTF_8));
		JobRun run = new JobRun(bad, tmp.newFolder("bad"), true);
		// Passing the messages as the assertion text shows what was sent if the failure message is
		// missing.
		assertTrue(run.messages.toString(), run.messages.contains(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED));
		assertEquals(0, run.out.list().length);
	}
}
