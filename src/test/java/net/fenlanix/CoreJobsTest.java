/*
 * Tests the conversion jobs end to end through JobRun. A CSV becomes an HTML table, a PDF becomes
 * one PNG per page plus a preview, observers receive progress messages, an unreadable PDF writes
 * nothing, unknown files get no job, and the folder service converts a file dropped into it.
 * Inputs and outputs live in a JUnit temporary folder, so each test begins with an empty output
 * folder.
 */
package net.fenlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import net.fenlanix.common.ConversionJobfactory;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.util.IntegrationServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CoreJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The name matters, because JobRun passes this file to ConversionJobfactory to choose the job.
	 */
	private File write(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** A PDF of three pages, each filled with one of red, green and blue in that order. */
	public static byte[] threeColourPdf() {
		String[] colours = { "1 0 0", "0 1 0", "0 0 1" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// There are two fixed objects, the catalog and the page tree, plus a page and a content
		// stream per colour: 2 + 2*3 = 8 objects, and the xref table needs an offset for each.
		int[] offsets = new int[2 + 2 * colours.length];
		String[] objects = new String[offsets.length];
		objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
		objects[1] = "<< /Type /Pages /Kids [3 0 R 5 0 R 7 0 R] /Count 3 >>";
		for (int i = 0; i < colours.length; i++) {
			String content = colours[i] + " rg 0 0 100 100 re f";
			// Objects are numbered from 1, so page i is object 3+2i and its content is object
			// 4+2i; the pages are 3, 5 and 7, as listed in Kids.
			objects[2 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents " + (4 + 2 * i)
					+ " 0 R /Resources << >> >>";
			// Length counts characters, which equals bytes because the text is ASCII and is
			// encoded as ISO-8859-1.
			objects[3 + 2 * i] = "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
		}
		for (int i = 0; i < objects.length; i++) {
			// Taken before appending, this is the byte position where the object's header starts.
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		// The count is objects.length + 1 because entry 0 is the free head of the list.
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			// Each xref entry must be exactly 20 bytes: a 10-digit offset, a space, a 5-digit
			// generation, a space, n, a space and a newline.
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static Document parse(File f) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off loading of the external DTD, so a page with a doctype still parses without it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(f);
	}

	@Test
	public void csvBecomesOneRowPerRecordWithFieldsAsWritten() throws Exception {
		// The quoted field holds an ampersand and the other holds a '<'. The page parses and
		// returns them as plain text only if the job escaped them.
		File csv = write("people.csv", "name,value\n\"Tom & Jerry\",a<b\n".getBytes(StandardCharsets.UTF_8));
		JobRun run = new JobRun(csv, tmp.newFolder("out"), true);
		Document page = parse(new File(run.out, "document.html"));
		NodeList rows = page.getElementsByTagName("tr");
		// One header row plus one record gives two rows.
		assertEquals(2, rows.getLength());
		NodeList cells = page.getElementsByTagName("td");
		assertEquals(Arrays.asList("name", "value", "Tom & Jerry", "a<b"), Arrays.asList(cells.item(0).getTextContent(),
				cells.item(1).getTextContent(), cells.item(2).getTextContent(), cells.item(3).getTextContent()));
	}

	@Test
	public void pdfBecomesOneImagePerPageInOrderAndAPreview() throws Exception {
		File pdf = write("colours.pdf", threeColourPdf());
		JobRun run = new JobRun(pdf, tmp.newFolder("out"), true);
		int[] expected = { 0xff0000, 0x00ff00, 0x0000ff };
		for (int i = 0; i < expected.length; i++) {
			BufferedImage page = ImageIO.read(new File(run.out, "page" + i + ".png"));
			// & 0xffffff drops the alpha byte of getRGB, leaving the plain colour to compare.
			assertEquals("page " + i, expected[i], page.getRGB(50, 50) & 0xffffff);
		}
		// Pages are numbered from 0, so three pages stop at page2.png.
		assertFalse(new File(run.out, "page3.png").exists());
		assertTrue(ImageIO.read(new File(run.out, "preview.jpg")).getWidth() > 0);
	}

	@Test
	public void observersGetTheJobsMessages() throws Exception {
		File csv = write("a.csv", "x\n".getBytes(StandardCharsets.UTF_8));
		JobRun run = new JobRun(csv, tmp.newFolder("out"), false);
		assertEquals(Arrays.asList(UpdateMessages.JOB_STARTED, UpdateMessages.HTML_TRANSFORMATION_STARTED,
				UpdateMessages.HTML_TRANSFORMATION_FINISHED), run.messages);
	}

	@Test
	public void anUnreadablePdfWritesNoPage() throws Exception {
		File pdf = write("broken.pdf", "not a pdf".getBytes(StandardCharsets.UTF_8));
		JobRun run = new JobRun(pdf, tmp.newFolder("out"), true);
		// Neither pages nor a preview are written, and the last message reports the failed read.
		assertEquals(0, run.out.list().length);
		assertEquals(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED, run.messages.get(run.messages.size() - 1));
	}

	@Test
	public void noJobServesAnUnknownType() {
		assertNull(ConversionJobfactory.getTransformer(new File("notes.txt")));
		assertNull(ConversionJobfactory.getTransformer(new File("README")));
	}

	@Test
	public void theServiceConvertsEachFileDroppedInItsFolder() throws Exception {
		// The service's folder is test, relative to the working directory; it is deleted
		// afterwards only if this test created it.
		File watched = new File("test");
		boolean made = watched.mkdir();
		try {
			IntegrationServiceTest.main(new String[0]);
			// Gives the service time to start before the file appears.
			Thread.sleep(1500);
			// nanoTime makes the name unique, so output left by an earlier run cannot satisfy the
			// wait.
			File csv = new File(watched, "dropped-" + System.nanoTime() + ".csv");
			Files.write(csv.toPath(), "a,b\n".getBytes(StandardCharsets.UTF_8));
			File page = new File(watched, "out/" + csv.getName() + "/document.html");
			// Polls up to 100 times at 100 ms, about ten seconds; the extra 200 ms lets the page
			// be written completely before it is parsed.
			for (int i = 0; i < 100 && !page.exists(); i++) {
				Thread.sleep(100);
			}
			Thread.sleep(200);
			assertEquals(2, parse(page).getElementsByTagName("td").getLength());
			// A copy of the input sits next to its page in the output folder.
			assertTrue(new File(page.getParentFile(), csv.getName()).exists());
		} finally {
			if (made) {
				delete(watched);
			}
		}
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that is not empty.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}
}
