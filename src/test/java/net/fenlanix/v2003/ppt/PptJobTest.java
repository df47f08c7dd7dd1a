/*
 * Builds PowerPoint presentations in memory with the HSLF API, runs the conversion job on each
 * one, and checks the HTML, pictures, index and progress messages it writes. Every test writes its
 * slides to bytes through bytes(ppt) and passes them to run(), which saves them as slides.ppt and
 * starts a JobRun. The written pages are parsed as XML, and the helpers texts, first and style
 * pick out the list items, elements and positioned divs the assertions compare. One test builds a
 * shape tag by hand from raw Escher records, and another feeds in bytes that are not a
 * presentation at all.
 */
package net.fenlanix.v2003.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import net.fenlanix.JobRun;
import net.fenlanix.common.UpdateMessages;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.UnknownEscherRecord;
import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.ShapeGroup;
import org.apache.poi.hslf.model.ShapeTypes;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.Table;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.RichTextRun;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.util.LittleEndian;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PptJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two slides: the first with a title, three bulleted lines, a red ellipse and a blue picture;
	 * the second with a title and a table of two rows and two columns.
	 */
	static byte[] presentation() throws Exception {
		// Coordinates in the anchors below are in points, and the test later expects them back as
		// top/left values in pt.
		SlideShow ppt = new SlideShow();
		Slide first = ppt.createSlide();
		first.addTitle().setText("Fruit");
		TextBox list = new TextBox();
		// Each \r starts a new paragraph, giving three lines. Only rich text run 0 gets the
		// bullet, yet the test expects all three lines as items of one ul.
		list.setText("Apple\rPear\rPlum");
		list.getTextRun().getRichTextRuns()[0].setBullet(true);
		list.setAnchor(new Rectangle(40, 150, 250, 120));
		first.addShape(list);
		AutoShape ellipse = new AutoShape(ShapeTypes.Ellipse);
		ellipse.setFillColor(Color.RED);
		ellipse.setAnchor(new Rectangle(350, 150, 120, 80));
		first.addShape(ellipse);
		// Fills every pixel of the 40x30 image with blue, so the pixel the test samples at the
		// centre (20, 15) must be blue after the round trip.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, Color.BLUE.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Picture picture = new Picture(ppt.addPicture(png.toByteArray(), Picture.PNG));
		picture.setAnchor(new Rectangle(500, 300, 160, 120));
		first.addShape(picture);

		Slide second = ppt.createSlide();
		second.addTitle().setText("Prices");
		Table table = new Table(2, 2);
		String[][] texts = { { "Apple", "1.20" }, { "Pear", "0.90" } };
		for (int r = 0; r < 2; r++) {
			for (int c = 0; c < 2; c++) {
				table.getCell(r, c).setText(texts[r][c]);
			}
		}
		second.addShape(table);
		// The table is moved only after it has been added to the slide.
		table.moveTo(100, 200);
		return bytes(ppt);
	}

	/**
	 * Serialises the slide show into a byte array, which run() then writes to disk.
	 */
	private static byte[] bytes(SlideShow ppt) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ppt.write(out);
		return out.toByteArray();
	}

	/** Runs the job on the presentation, with a preview. */
	private JobRun run(byte[] ppt) throws Exception {
		// The input always gets the same name in the test's own temporary root. Because
		// newFolder("out") fails when that folder already exists, run() can be called at most once
		// per test.
		File in = new File(tmp.getRoot(), "slides.ppt");
		Files.write(in.toPath(), ppt);
		return new JobRun(in, tmp.newFolder("out"), true);
	}

	private static Document parse(File f) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Stops the parser from loading the external DTD, so pages that declare a doctype parse
		// without fetching it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(f);
	}

	/** The text of each child element of that name, spaces collapsed. */
	private static List<String> texts(Node parent, String name) {
		// Looks only at direct children, not deeper descendants. Each text is trimmed and its
		// whitespace runs collapsed, so "Red\n  apple" becomes "Red apple".
		List<String> texts = new ArrayList<String>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals(name)) {
				texts.add(n.getTextContent().trim().replaceAll("\\s+", " "));
			}
		}
		return texts;
	}

	private static Element first(Document doc, String name) {
		// Searches the whole document in document order and returns null when no element has that
		// name.
		return (Element) doc.getElementsByTagName(name).item(0);
	}

	/** The style of the innermost div whose style holds the given text. */
	private static String style(Document doc, String part) {
		// getElementsByTagName lists divs in document order, where a nested div follows its
		// ancestor. Keeping the last match therefore favours the deepest one; the result is null
		// when no style matches.
		NodeList divs = doc.getElementsByTagName("div");
		String found = null;
		for (int i = 0; i < divs.getLength(); i++) {
			String style = ((Element) divs.item(i)).getAttribute("style");
			if (style.contains(part)) {
				found = style;
			}
		}
		return found;
	}

	@Test
	public void aPresentationBecomesOnePagePerSlideWithPicturesIndexAndPreview() throws Exception {
		JobRun run = run(presentation());

		Document first = parse(new File(run.out, "slide1.html"));
		assertTrue(first.getDocumentElement().getTextContent().contains("Fruit"));
		assertEquals(Arrays.asList("Apple", "Pear", "Plum"), texts(first(first, "ul"), "li"));
		BufferedImage picture = ImageIO.read(new File(run.out, first(first, "img").getAttribute("src")));
		assertEquals(Color.BLUE.getRGB(), picture.getRGB(20, 15));
		String ellipse = style(first, "background-image");
		// The ellipse's anchor (350, 150) has to reappear as fixed-position top and left offsets,
		// each written with one decimal.
		assertTrue(ellipse, ellipse.contains("position:fixed") && ellipse.contains("top:150.0pt;left:350.0pt;"));
		// Extracts the file name from the url('…') in the style. For example,
		// "background-image:url('pict___0.png')" gives "pict___0.png".
		String drawing = ellipse.replaceAll(".*url\\('([^']*)'\\).*", "$1");
		BufferedImage shape = ImageIO.read(new File(run.out, drawing));
		// Samples the centre of the rendered drawing, which lies inside the filled ellipse.
		assertEquals(Color.RED.getRGB(), shape.getRGB(shape.getWidth() / 2, shape.getHeight() / 2));

		Document second = parse(new File(run.out, "slide2.html"));
		assertTrue(second.getDocumentElement().getTextContent().contains("Prices"));
		NodeList rows = second.getElementsByTagName("tr");
		assertEquals(Arrays.asList("Apple", "1.20"), texts(rows.item(0), "td"));
		assertEquals(Arrays.asList("Pear", "0.90"), texts(rows.item(1), "td"));

		String index = run.read("document.html");
		// (?s) lets .* cross line breaks. The pattern also requires the slide1 link to come before
		// the slide2 link, each titled with its slide's title.
		assertTrue(index, index.matches("(?s).*rel=\"slide1.html\" title=\"Fruit\".*rel=\"slide2.html\" title=\"Prices\".*"));
		assertNotNull(ImageIO.read(new File(run.out, "preview.jpg")));
		// There is one PAGE_TRANSFORMATION_FINISHED for each of the two slides, between the start
		// and end of the HTML transformation.
		assertEquals(Arrays.asList(UpdateMessages.JOB_STARTED, UpdateMessages.DOCUMENT_CONTENTS_READ_FINISHED,
				UpdateMessages.HTML_TRANSFORMATION_STARTED, UpdateMessages.PAGE_TRANSFORMATION_FINISHED,
				UpdateMessages.PAGE_TRANSFORMATION_FINISHED, UpdateMessages.HTML_TRANSFORMATION_FINISHED), run.messages);
	}

	@Test
	public void aBulletedLineGoesOnOverRunsAndADeeperLevelNests() throws Exception {
		SlideShow ppt = new SlideShow();
		Slide slide = ppt.createSlide();
		TextBox box = new TextBox();
		box.setText("Red ");
		box.setAnchor(new Rectangle(40, 40, 300, 200));
		// appendText returns the new run, so only "apple" and the second line become bold. "Red "
		// and "apple" sit in separate runs but must come out as one item, "Red apple".
		box.getTextRun().appendText("apple\rGreen pear\r").setBold(true);
		RichTextRun deeper = box.getTextRun().appendText("Pip");
		for (RichTextRun r : box.getTextRun().getRichTextRuns()) {
			r.setBullet(true);
		}
		// Indent level 1 on the last run is what the test expects to appear as a ul nested inside
		// the outer list.
		deeper.setIndentLevel(1);
		slide.addShape(box);

		Document page = parse(new File(run(bytes(ppt)).out, "slide1.html"));
		Element list = first(page, "ul");
		assertEquals(Arrays.asList("Red apple", "Green pear"), texts(list, "li"));
		assertEquals(Arrays.asList("Pip"), texts(first(list, "ul"), "li"));
	}

	/**
	 * Unlike the Document overload, this searches only below the given element.
	 */
	private static Element first(Element parent, String name) {
		return (Element) parent.getElementsByTagName(name).item(0);
	}

	@Test
	public void theShapesOfAGroupArePlacedWhereTheyAreOnTheSlide() throws Exception {
		SlideShow ppt = new SlideShow();
		Slide slide = ppt.createSlide();
		ShapeGroup group = new ShapeGroup();
		// The group and its children are anchored in slide coordinates. The text box starts at the
		// group's own corner (300, 50), and the box sits at (450, 200) inside it.
		group.setAnchor(new Rectangle(300, 50, 300, 200));
		slide.addShape(group);
		TextBox text = new TextBox(group);
		text.setText("In group");
		text.setAnchor(new Rectangle(300, 50, 100, 40));
		group.addShape(text);
		AutoShape box = new AutoShape(ShapeTypes.Rectangle, group);
		box.setFillColor(Color.GREEN);
		box.setAnchor(new Rectangle(450, 200, 100, 50));
		group.addShape(box);

		Document page = parse(new File(run(bytes(ppt)).out, "slide1.html"));
		String textStyle = style(page, "left:300pt");
		assertTrue(textStyle, textStyle.contains("position:fixed") && textStyle.contains("top:50pt"));
		// Color.GREEN is written as #00ff00, which identifies the rectangle's div.
		String boxStyle = style(page, "background-color:#00ff00");
		assertTrue(boxStyle, boxStyle.contains("position:fixed") && boxStyle.contains("top:200.0pt;left:450.0pt;"));
	}

	@Test
	public void aParallelogramIsDrawnOutlinedAndFilled() throws Exception {
		SlideShow ppt = new SlideShow();
		AutoShape shape = new AutoShape(ShapeTypes.Parallelogram);
		shape.setFillColor(Color.RED);
		shape.setAnchor(new Rectangle(50, 50, 200, 100));
		ppt.createSlide().addShape(shape);

		// The job writes the first drawn shape as pict___0.png in the output folder.
		BufferedImage drawing = ImageIO.read(new File(run(bytes(ppt)).out, "pict___0.png"));
		int w = drawing.getWidth(), h = drawing.getHeight();
		// A point at 90% of the width and 20% of the height lies inside the parallelogram and must
		// be red.
		assertEquals(Color.RED.getRGB(), drawing.getRGB(w * 9 / 10, h / 5));
		// A point at 5% of the width and half the height is expected outside the shape. Its alpha,
		// the top 8 bits of the ARGB value, must be 0, meaning transparent.
		assertEquals(0, drawing.getRGB(w / 20, h / 2) >>> 24);
	}

	@Test
	public void aNumberedListAfterATableKeepsItsNumbering() throws Exception {
		SlideShow ppt = new SlideShow();
		Slide slide = ppt.createSlide();
		Table table = new Table(1, 1);
		table.getCell(0, 0).setText("Cell");
		slide.addShape(table);
		TextBox box = new TextBox();
		box.setText("One\rTwo");
		box.getTextRun().getRichTextRuns()[0].setBullet(true);
		// The numbering scheme 3 (1., 2., ...) sits in the shape's "___PPT9" tag, as in a saved file.
		byte[] scheme = { 0, 0, (byte) 0xAC, 0x0F, 18, 0, 0, 0, 0, 0, 0, 3, 1, 0, 3, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// Nests three containers (data, then tags, then tag) and attaches them to the text box's
		// shape container, so the scheme bytes travel with the shape when the slide show is
		// written.
		EscherContainerRecord data = new EscherContainerRecord(), tags = new EscherContainerRecord(),
				tag = new EscherContainerRecord();
		data.setRecordId((short) 0xF011);
		tags.setRecordId((short) 5000);
		tag.setRecordId((short) 5002);
		// The tag's first child holds its name as UTF-16LE bytes, and the second child holds the
		// scheme bytes.
		tag.addChildRecord(record(0x0FBA, "___PPT9".getBytes("UTF-16LE")));
		tag.addChildRecord(record(0x138B, scheme));
		tags.addChildRecord(tag);
		data.addChildRecord(tags);
		// All three containers get the same options value.
		for (EscherContainerRecord c : new EscherContainerRecord[] { data, tags, tag }) {
			c.setOptions((short) 0xF);
		}
		box.getSpContainer().addChildRecord(data);
		slide.addShape(box);

		Element item = first(parse(new File(run(bytes(ppt)).out, "slide1.html")), "li");
		assertTrue(item.getAttribute("style"), item.getAttribute("style").contains("list-style-type:decimal;"));
	}

	private static UnknownEscherRecord record(int type, byte[] data) {
		// An Escher record is an 8-byte header followed by its data. Bytes 0-1 stay zero, bytes
		// 2-3 hold the type and bytes 4-7 the data length, both little-endian. The 26 scheme
		// bytes, for example, yield a 34-byte array whose length field reads 26.
		byte[] bytes = new byte[8 + data.length];
		LittleEndian.putShort(bytes, 2, (short) type);
		LittleEndian.putInt(bytes, 4, data.length);
		System.arraycopy(data, 0, bytes, 8, data.length);
		UnknownEscherRecord record = new UnknownEscherRecord();
		// Parses the assembled bytes back into the record's fields, starting at offset 0.
		record.fillFields(bytes, 0, null);
		return record;
	}

	@Test
	public void anUnreadableFileWritesNothingAndTellsTheReadFailed() throws Exception {
		JobRun run = run("not a presentation".getBytes(StandardCharsets.UTF_8));
		// The read failure leaves the output folder empty, and only two messages are sent.
		assertEquals(0, run.out.list().length);
		assertEquals(Arrays.asList(UpdateMessages.JOB_STARTED, UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED),
				run.messages);
	}
}
