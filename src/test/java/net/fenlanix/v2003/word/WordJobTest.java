/*
 * Converts a fixture Word 97-2003 document and checks the HTML pages, pictures, lists, table
 * borders, index and preview that come out. The class converts sample.doc once in convert() and
 * parses every pageN.html into pages, which most tests read. Other tests start their own jobs in
 * separate folders of the shared temporary directory: a preview made after conversion, an
 * unreadable file, a re-indented copy of the sample, an early release of the content iterator and
 * a preview that cannot be written.
 */
package net.fenlanix.v2003.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import net.fenlanix.JobRun;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileStreamProvider;
import net.fenlanix.v2003.word.util.HyperLinkProps;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * sample.doc (made with LibreOffice) holds a header, three Heading 1 paragraphs, a bordered 2x2
 * table, a bulleted list, a two-level numbered list, an inline 48x32 PNG, an inline Windows metafile,
 * the PNG again as a floating (drawing layer) picture, a paragraph of thirty lines split by manual
 * line breaks and enough text for four pages.
 */
public class WordJobTest {
	/**
	 * One temporary folder serves the whole class, so each test must create its output folder
	 * under a name no other test uses.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File sample;

	private static JobRun run;

	/**
	 * The entry at index i is the parsed page i.html, starting from page0.
	 */
	private static List<Document> pages = new ArrayList<Document>();

	@BeforeClass
	public static void convert() throws Exception {
		sample = new File(WordJobTest.class.getResource("/v2003/word/sample.doc").toURI());
		run = new JobRun(sample, tmp.newFolder("out"), true);
		// Stops at the first missing page number, so pages holds only pages numbered without a gap
		// from 0.
		for (int i = 0; new File(run.out, "page" + i + ".html").exists(); i++) {
			pages.add(parse(new File(run.out, "page" + i + ".html")));
		}
	}

	private static Document parse(File f) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(f);
	}

	private static String text(Document page) {
		// Turns non-breaking spaces into ordinary spaces so the expected texts can use plain
		// spaces.
		return page.getDocumentElement().getTextContent().replace('\u00a0', ' ');
	}

	private static void assertInOrder(String text, String... parts) {
		int at = 0;
		for (String part : parts) {
			// Each part is searched from the end of the previous match. For example, in "abb" the
			// parts "ab" then "b" match at 0 and then 2, while "b" then "ab" fail.
			int found = text.indexOf(part, at);
			assertTrue(part + " after position " + at, found >= 0);
			at = found + part.length();
		}
	}

	@Test
	public void aDocBecomesPagesWithItsContentInOrderAPictureAndAPreview() throws Exception {
		assertTrue(pages.size() >= 3);
		StringBuilder all = new StringBuilder();
		for (Document page : pages) {
			// Every page must carry exactly one meta element.
			assertEquals(1, page.getElementsByTagName("meta").getLength());
			all.append(text(page));
		}
		assertTrue(text(pages.get(0)).trim().startsWith("Header Line Text"));
		assertInOrder(all.toString(), "Alpha Heading", "bold words", "Cell A1", "Cell B2", "Bullet one", "Bullet two",
				"Number one", "Number three", "Picture:", "end of picture line", "Metafile:", "after the metafile", "beside a drawn picture", "Section 1 text", "Broken line 1 ",
				"Broken line 30 ", "Beta Heading", "Gamma Heading", "Section 16 text", "Closing paragraph.");
		// the paragraph of lines crosses a page end and loses none of them
		String[] lines = new String[30];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = "Broken line " + (i + 1) + " of";
		}
		assertInOrder(all.toString(), lines);
		assertFalse(text(pages.get(0)).contains("Broken line 2 "));

		Element img = (Element) pages.get(0).getElementsByTagName("img").item(0);
		BufferedImage picture = ImageIO.read(new File(run.out, img.getAttribute("src")));
		// Checks the decoded file size and the img width and height attributes together, comparing
		// the attributes as strings.
		assertEquals(Arrays.asList(48, 32, "48", "32"), Arrays.asList(picture.getWidth(), picture.getHeight(),
				img.getAttribute("width"), img.getAttribute("height")));
		// the metafile is written as a PNG, which browsers show
		img = (Element) pages.get(0).getElementsByTagName("img").item(1);
		assertTrue(img.getAttribute("src").endsWith(".png"));
		assertTrue(ImageIO.read(new File(run.out, img.getAttribute("src"))).getWidth() > 0);
		// the floating picture is found in the drawing layer
		img = (Element) pages.get(0).getElementsByTagName("img").item(2);
		assertEquals(48, ImageIO.read(new File(run.out, img.getAttribute("src"))).getWidth());
		assertTrue(ImageIO.read(new File(run.out, "preview.jpg")).getWidth() > 0);
	}

	@Test
	public void thePreviewCanBeMadeAfterTheConversion() throws Exception {
		// The same job instance converts first without a preview and then makes the preview from a
		// fresh stream of the sample.
		DocumentTransformerImpl job = new DocumentTransformerImpl();
		File out = tmp.newFolder("later");
		new JobRun(job, new FileInputStream(sample), out, false);
		assertFalse(new File(out, "preview.jpg").exists());
		IOUnit unit = new IOUnit(new FileInputStream(sample));
		FileStreamProvider provider = new FileStreamProvider();
		provider.setBaseDir(out.getPath());
		unit.setStreamProvider(provider);
		// createPreviewImage returns the preview's file name relative to the provider's base
		// folder.
		assertEquals("preview.jpg", job.createPreviewImage(unit, 72f));
		assertTrue(ImageIO.read(new File(out, "preview.jpg")).getWidth() > 0);
	}

	@Test
	public void bulletsKeepTheirMarkerAndNumbersAreWrittenPerLevel() {
		NodeList items = pages.get(0).getElementsByTagName("li");
		List<String> bullets = new ArrayList<String>();
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < items.getLength(); i++) {
			Element li = (Element) items.item(i);
			// Bullets keep a disc marker. Numbered items use list-style none and carry their
			// number in the text, with the parent's number before a sub-level, as in "2.1.".
			if (li.getAttribute("style").contains("list-style-type:disc")) {
				bullets.add(li.getTextContent());
			} else {
				assertTrue(li.getAttribute("style").contains("list-style-type:none"));
				numbers.add(li.getTextContent().replace('\u00a0', ' '));
			}
		}
		assertEquals(Arrays.asList("Bullet one", "Bullet two"), bullets);
		assertEquals(Arrays.asList("1. Number one", "2. Number two", "2.1. Number two sub one",
				"2.2. Number two sub two", "3. Number three"), numbers);
	}

	@Test
	public void aTableKeepsItsCellsColumnsAndOneBorderPerSharedEdge() {
		Element table = (Element) pages.get(0).getElementsByTagName("table").item(0);
		assertEquals(2, table.getElementsByTagName("col").getLength());
		NodeList rows = table.getElementsByTagName("tr");
		assertEquals(2, rows.getLength());
		NodeList cells = ((Element) rows.item(0)).getElementsByTagName("td");
		assertEquals(Arrays.asList("Cell A1", "Cell B1"),
				Arrays.asList(cells.item(0).getTextContent(), cells.item(1).getTextContent()));
		String left = ((Element) cells.item(0)).getAttribute("style");
		String right = ((Element) cells.item(1)).getAttribute("style");
		// An edge shared by two cells is drawn once. The left cell has a left border but no right
		// one, while the right cell has both.
		assertTrue(left.contains("border-left-width:0.5pt") && !left.contains("border-right"));
		assertTrue(right.contains("border-left-width:0.5pt") && right.contains("border-right-width:0.5pt"));
	}

	@Test
	public void anUnreadableDocWritesNoPage() throws Exception {
		File doc = new File(tmp.getRoot(), "broken.doc");
		Files.write(doc.toPath(), "not a word file".getBytes(StandardCharsets.UTF_8));
		JobRun broken = new JobRun(doc, tmp.newFolder("broken"), true);
		assertTrue(broken.messages.contains(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED));
		assertEquals(0, broken.out.list().length);
	}

	@Test
	public void aHangingIndentKeepsTheLeftMarginAndABookmarkLinkIsRead() throws Exception {
		HWPFDocument doc = new HWPFDocument(new FileInputStream(sample));
		Range range = doc.getRange();
		for (int i = 0; i < range.numParagraphs(); i++) {
			Paragraph para = range.getParagraph(i);
			if (para.text().startsWith("Closing paragraph.")) {
				// 720 twips at 20 twips per point is 36pt. Pulling the first line back by the same
				// amount makes a hanging indent, and the body must keep margin-left 36pt.
				para.setIndentFromLeft(720);
				para.setFirstLineIndent(-720);
			}
		}
		File indented = new File(tmp.getRoot(), "indented.doc");
		FileOutputStream os = new FileOutputStream(indented);
		doc.write(os);
		os.close();
		JobRun out = new JobRun(indented, tmp.newFolder("indented"), false);
		// This uses the last page number of the class conversion, so the re-indented copy is
		// expected to produce the same number of pages.
		assertTrue(out.read("page" + (pages.size() - 1) + ".html")
				.matches("(?s).*margin-left:36pt;'><span[^>]*>Closing paragraph\\..*"));

		HyperLinkProps link = new HyperLinkProps();
		// In a HYPERLINK field the \l switch names a bookmark, so the link is expected to begin
		// with "#intro".
		link.setHyperlinkText("HYPERLINK \\l \"intro\"");
		assertTrue(link.getHyperlinkText().startsWith("#intro"));
	}

	// no timeout: a timed test runs on a daemon thread, and the threads it starts are daemons too
	@Test
	public void aRunnerLeftWaitingByAnEarlyReleaseDoesNotKeepTheJvmAlive() throws Exception {
		IOUnit unit = new IOUnit(new FileInputStream(sample));
		FileStreamProvider provider = new FileStreamProvider();
		provider.setBaseDir(tmp.newFolder("first").getPath());
		unit.setStreamProvider(provider);
		// Writes only the first content item and then releases the iterator while the conversion
		// still has work left.
		IContentIterator iter = new DocumentTransformerImpl().transformDocument(unit, 72f, false);
		iter.writeNextContent();
		iter.releaseData();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// Every thread with a Dispatcher frame on its stack must be a daemon, so none of
				// them can keep the JVM running.
				assertFalse(frame.getClassName().equals(Dispatcher.class.getName()) && !thread.getKey().isDaemon());
			}
		}
	}

	@Test
	public void aFailedPreviewKeepsTheFirstPageAndTheIndexLinksEveryPage() throws Exception {
		File out = tmp.newFolder("nopreview");
		// A directory named preview.jpg makes writing the preview file fail.
		new File(out, "preview.jpg").mkdir();
		DocumentTransformerImpl job = new DocumentTransformerImpl();
		JobRun failed = new JobRun(job, new FileInputStream(sample), out, true);
		assertTrue(failed.messages.contains(UpdateMessages.PREVIEW_IMAGE_CREATION_FAILED));
		assertEquals(text(pages.get(0)), text(parse(new File(out, "page0.html"))));
		// Writes the index for the page count of the class conversion, and every page must then be
		// linked from document.html.
		job.handler.writeDocument(pages.size());
		for (int i = 0; i < pages.size(); i++) {
			assertTrue(failed.read("document.html").contains("rel=\"page" + i + ".html\""));
		}
	}
}
