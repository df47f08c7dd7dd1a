package net.fenlanix.v2007.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import net.fenlanix.JobRun;
import net.fenlanix.common.ConversionJobfactory;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.FileStreamProvider;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.poi.xslf.usermodel.ListAutoNumber;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFShapeType;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableCell;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PptxJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File save(XMLSlideShow ppt) throws Exception {
		File f = tmp.newFile("deck.pptx");
		FileOutputStream out = new FileOutputStream(f);
		ppt.write(out);
		out.close();
		return f;
	}

	private static Document parse(String xhtml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xhtml)));
	}

	/**
	 * Two slides of the title-and-content layout: a title, two levels of bullets, a filled shape, a
	 * picture and a table each.
	 */
	private File twoSlides() throws Exception {
		XMLSlideShow ppt = new XMLSlideShow();
		XSLFSlideLayout layout = ppt.getSlideMasters()[0].getLayout(SlideLayout.TITLE_AND_CONTENT);
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		int picture = ppt.addPicture(png.toByteArray(), XSLFPictureData.PICTURE_TYPE_PNG);
		for (int n = 1; n <= 2; n++) {
			XSLFSlide slide = ppt.createSlide(layout);
			slide.getPlaceholder(0).setText("Slide title " + n);
			XSLFTextShape body = slide.getPlaceholder(1);
			body.setText("First point " + n);
			XSLFTextParagraph sub = body.addNewTextParagraph();
			sub.setLevel(1);
			sub.addNewTextRun().setText("Sub point " + n);
			XSLFAutoShape shape = slide.createAutoShape();
			shape.setShapeType(n == 1 ? XSLFShapeType.RECT : XSLFShapeType.ELLIPSE);
			shape.setAnchor(new Rectangle(500, 300, 120, 80));
			shape.setFillColor(new Color(0x33, 0x66, 0x99));
			if (n == 1) {
				XSLFAutoShape triangle = slide.createAutoShape();
				triangle.setShapeType(XSLFShapeType.TRIANGLE);
				triangle.setAnchor(new Rectangle(500, 400, 60, 60));
				triangle.setFillColor(Color.RED);
			}
			slide.createPicture(picture).setAnchor(new Rectangle(50, 380, 80, 60));
			XSLFTable table = slide.createTable();
			table.setAnchor(new Rectangle(200, 380, 200, 60));
			for (int r = 0; r < 2; r++) {
				XSLFTableRow row = table.addRow();
				row.setHeight(20);
				for (int c = 0; c < 2; c++) {
					XSLFTableCell cell = row.addCell();
					cell.setText("R" + r + "C" + c);
					cell.setBorderBottom(1);
					cell.setBorderBottomColor(Color.BLACK);
				}
			}
			table.setColumnWidth(0, 100);
			table.setColumnWidth(1, 100);
		}
		return save(ppt);
	}

	@Test
	public void jobWritesOnePagePerSlideTheirFilesTheIndexAndThePreview() throws Exception {
		File deck = twoSlides();
		File out = tmp.newFolder("out");
		DocumentTransformerImpl job = (DocumentTransformerImpl) ConversionJobfactory.getTransformer(deck);
		JobRun run = new JobRun(job, new FileInputStream(deck), out, true);

		assertEquals(2, Collections.frequency(run.messages, UpdateMessages.PAGE_TRANSFORMATION_FINISHED));
		assertEquals(UpdateMessages.HTML_TRANSFORMATION_FINISHED, run.messages.get(run.messages.size() - 1));
		for (int i = 0; i < 2; i++) {
			String page = run.read("slide" + i + ".html");
			parse(page);
			assertTrue(page.contains(">Slide title " + (i + 1) + "</span></p>"));
			assertTrue(page.contains("list-style-type:disc;"));
			assertTrue(page.contains(">First point " + (i + 1) + "</span><ul "));
			assertTrue(page.contains("list-style-image:url('dash.gif');"));
			assertTrue(page.contains("src='image1.png'"));
			assertTrue(page.contains("border-bottom:1.0pt solid #000000;'><div><p "));
			assertTrue(page.contains(">R1C1</span>"));
		}
		assertTrue(run.read("slide0.html").contains("height:80.03pt;z-index:10;background-color:#336699;'>"));
		assertTrue(run.read("slide1.html").contains("src='pict___1.png'"));
		for (String name : new String[] { "image1.png", "pict___0.png", "pict___1.png", "dash.gif" }) {
			assertTrue(name, new File(out, name).length() > 0);
		}

		String index = run.read("document.html");
		assertTrue(index.contains("rel=\"slide0.html\" title=\"Slide title 1\""));
		assertTrue(index.indexOf("rel=\"slide1.html\" title=\"Slide title 2\"") > index.indexOf("slide0.html"));
		BufferedImage preview = ImageIO.read(new File(out, "preview.jpg"));
		assertEquals(720, preview.getWidth());

		// Asked after the conversion, the job renders the first slide again.
		File other = tmp.newFolder("other");
		FileStreamProvider provider = new FileStreamProvider();
		provider.setBaseDir(other.getPath());
		IOUnit unit = new IOUnit(null);
		unit.setStreamProvider(provider);
		assertEquals("preview.jpg", job.createPreviewImage(unit, 72f));
		assertTrue(darkPixels(ImageIO.read(new File(other, "preview.jpg"))) > 100);
	}

	private static int darkPixels(BufferedImage image) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				count += (image.getRGB(x, y) & 0xff) < 100 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void placeholdersTakeTheirPlaceFromTheLayoutElseTheMaster() throws Exception {
		XMLSlideShow ppt = new XMLSlideShow();
		XSLFSlideLayout layout = ppt.getSlideMasters()[0].getLayout(SlideLayout.TITLE_AND_CONTENT);
		XSLFSlide slide = ppt.createSlide(layout);
		slide.getPlaceholder(0).setText("Title");
		slide.getPlaceholder(1).setText("Body");
		// The slide's placeholders were copied without a place; the layout gives its title one.
		layout.getPlaceholder(0).setAnchor(new Rectangle(100, 50, 500, 60));
		JobRun run = new JobRun(save(ppt), tmp.newFolder("out"), false);

		String page = run.read("slide0.html");
		assertTrue(page.contains("left:100.03pt;top:50.02pt;width:500.16pt;height:60.02pt;"));
		// The body's layout placeholder has no place either: the master's body placeholder gives it.
		assertTrue(page.contains("left:36.01pt;top:126.04pt;width:648.2pt;height:356.49pt;"));
	}

	@Test
	public void textOfPlaceholdersIsWrittenWhenTheMasterHasNoTextStyles() throws Exception {
		XMLSlideShow ppt = new XMLSlideShow();
		XSLFSlide slide = ppt.createSlide(ppt.getSlideMasters()[0].getLayout(SlideLayout.TITLE_AND_CONTENT));
		slide.getPlaceholder(0).setText("Title");
		slide.getPlaceholder(1).setText("Body");
		ppt.getSlideMasters()[0].getXmlObject().unsetTxStyles();
		JobRun run = new JobRun(save(ppt), tmp.newFolder("out"), false);

		String page = run.read("slide0.html");
		assertTrue(page.contains(">Title</span>"));
		assertTrue(page.contains(">Body</span>"));
	}

	@Test
	public void shapesInAGroupAreMovedByTheGroupOffset() throws Exception {
		XMLSlideShow ppt = new XMLSlideShow();
		XSLFGroupShape group = ppt.createSlide().createGroup();
		group.setAnchor(new Rectangle(200, 100, 100, 100));
		group.setInteriorAnchor(new Rectangle(0, 0, 100, 100));
		XSLFAutoShape shape = group.createAutoShape();
		shape.setAnchor(new Rectangle(10, 20, 50, 50));
		shape.setFillColor(Color.GREEN);
		JobRun run = new JobRun(save(ppt), tmp.newFolder("out"), false);

		assertTrue(run.read("slide0.html").contains("left:210.0pt;top:120.01pt;width:50.02pt;height:50.02pt;"));
	}

	@Test
	public void bulletsOpenNestedListsAndPlainParagraphsCloseThem() throws Exception {
		XMLSlideShow ppt = new XMLSlideShow();
		XSLFSlide slide = ppt.createSlide();
		XSLFTextBox box = slide.createTextBox();
		box.setAnchor(new Rectangle(10, 10, 400, 300));
		box.clearText();
		String[][] lines = { { "One", "0", "\u2022" }, { "Two", "1", "\u2013" }, { "Three", "1", "o" },
				{ "Four", "0", "#" }, { "Five", "0", null }, { "Six", "0", "\u00a7" } };
		for (String[] line : lines) {
			XSLFTextParagraph p = box.addNewTextParagraph();
			p.addNewTextRun().setText(line[0]);
			p.setLevel(Integer.parseInt(line[1]));
			if ("#".equals(line[2])) {
				p.setBulletAutoNumber(ListAutoNumber.ARABIC_PERIOD, 1);
			} else if (line[2] != null) {
				p.setBulletCharacter(line[2]);
			}
		}
		File out = tmp.newFolder("out");
		JobRun run = new JobRun(save(ppt), out, false);

		Document doc = parse(run.read("slide0.html"));
		Node container = doc.getElementsByTagName("ul").item(0).getParentNode();
		List<String> kinds = new ArrayList<String>();
		for (Node n = container.getFirstChild(); n != null; n = n.getNextSibling()) {
			kinds.add(n.getNodeName() + ":" + n.getTextContent());
		}
		assertEquals("[ul:OneTwoThree, ol:Four, p:Five, ul:Six]", kinds.toString());
		Element first = (Element) doc.getElementsByTagName("li").item(0);
		assertTrue(first.getAttribute("style").startsWith("list-style-type:disc;"));
		Element nested = (Element) first.getElementsByTagName("ul").item(0);
		Element two = (Element) nested.getElementsByTagName("li").item(0);
		Element three = (Element) nested.getElementsByTagName("li").item(1);
		assertTrue(two.getAttribute("style").startsWith("list-style-image:url('dash.gif');"));
		assertTrue(three.getAttribute("style").startsWith("list-style-type:circle;"));
		Element four = (Element) doc.getElementsByTagName("ol").item(0).getFirstChild();
		assertTrue(four.getAttribute("style").startsWith("list-style-type:decimal;"));
		Element six = (Element) doc.getElementsByTagName("li").item(4);
		assertTrue(six.getAttribute("style").startsWith("list-style-type:square;"));
		assertTrue(new File(out, "dash.gif").length() > 0);
	}

	@Test
	public void aSlideThatCannotBeWrittenFailsTheJobAtThatSlide() throws Exception {
		File deck = twoSlides();
		FileStreamProvider provider = new FileStreamProvider() {
			@Override
			public Stream createDocumentFile(String name) throws XHTMLConversionException {
				if (name.equals("slide0.html")) {
					throw new XHTMLConversionException("disk full");
				}
				return super.createDocumentFile(name);
			}
		};
		provider.setBaseDir(tmp.newFolder("out").getPath());
		IOUnit unit = new IOUnit(new FileInputStream(deck));
		unit.setStreamProvider(provider);
		IContentIterator iter = ConversionJobfactory.getTransformer(deck).transformDocument(unit, 72f, false);
		try {
			iter.writeNextContent();
			fail("the first slide was not written");
		} catch (XHTMLConversionException e) {
			// expected
		}
	}

	@Test
	public void aMergedChildIsMergedIntoItsMatchAndNotCopiedToo() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element dominant = factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader("<a><b><c/></b><d><c/></d></a>"))).getDocumentElement();
		Element recessive = factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader("<a><c x='1'/></a>"))).getDocumentElement();
		XMLBeansUtil.mergeDom(dominant, recessive, null);
		assertEquals(2, dominant.getElementsByTagName("c").getLength());
		assertEquals("1", ((Element) dominant.getElementsByTagName("c").item(0)).getAttribute("x"));
	}

	@Test
	public void unreadableFileGivesNoPagesAndNoPreview() throws Exception {
		File bad = tmp.newFile("bad.pptx");
		Files.write(bad.toPath(), "not a presentation".getBytes("UTF-8"));
		File out = new File(tmp.getRoot(), "out");
		DocumentTransformerImpl job = (DocumentTransformerImpl) ConversionJobfactory.getTransformer(bad);
		JobRun run = new JobRun(job, new FileInputStream(bad), out, true);

		assertTrue(run.messages.contains(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED));
		assertFalse(run.messages.contains(UpdateMessages.HTML_TRANSFORMATION_STARTED));
		assertFalse(out.exists());
		try {
			job.createPreviewImage(new IOUnit(null), 72f);
			fail("a preview of nothing");
		} catch (PreviewCreationException e) {
			// expected
		}
	}
}
