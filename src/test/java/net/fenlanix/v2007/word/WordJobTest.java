package net.fenlanix.v2007.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.fenlanix.JobRun;
import net.fenlanix.common.ConversionJobfactory;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileStreamProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The .docx job on a document of three pages (LibreOffice made it): headings, styled runs, a
 * table, a numbered list, a picture, a header and a footer.
 */
public class WordJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void inOrder(String page, String... parts) {
		int at = -1;
		for (String part : parts) {
			int next = page.indexOf(part, at + 1);
			assertTrue(part + " after " + at + " in " + page, next > at);
			at = next;
		}
	}

	@Test(timeout = 60000)
	public void convertsTheDocumentIntoPagesWithItsPictureAndPreview() throws Exception {
		File docx = new File("src/test/resources/v2007/word/sample.docx");
		DocumentTransformerImpl job = (DocumentTransformerImpl) ConversionJobfactory.getTransformer(docx);
		JobRun run = new JobRun(job, new FileInputStream(docx), tmp.getRoot(), true);

		assertEquals(Arrays.asList(UpdateMessages.JOB_STARTED, UpdateMessages.DOCUMENT_CONTENTS_READ_FINISHED,
				UpdateMessages.HTML_TRANSFORMATION_STARTED, UpdateMessages.HTML_TRANSFORMATION_FINISHED), run.messages);
		assertFalse(new File(tmp.getRoot(), "page3.html").exists());
		String header = ">Fenlanix sample header<", footer = ">Fenlanix sample footer<";
		inOrder(run.read("page0.html"), "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"",
				"font-family:Liberation Serif;font-size:12pt;margin-left:72pt;", header,
				"<p style='font-weight:bold;font-size:18.0pt;text-align:left;'>First Heading</p>",
				"Plain text with <span style='font-weight:bold;'>bold words</span>, <span style='font-style:italic;'>italic words</span>",
				"<span style='text-decoration:underline;color:#c00000;'>red underlined words</span>", "A Table",
				"<table", "<col style='width:144pt;'/>", "<tr><td style='width:144pt;border-top-style:solid;", ">Name<",
				">Kind<", ">Count<", "</tr><tr>", ">Apple<", ">Leek<", ">Vegetable<", ">7<", "</table>", footer);
		inOrder(run.read("page1.html"), header, ">Second Heading<", ">Steps to follow:<", "<ol><li",
				"list-style-type:decimal;'>Open the box</li>", ">Take the tool</li>", ">Close the box</li></ol>",
				">After the list.<", footer);
		inOrder(run.read("page2.html"), header, ">Third Heading<", ">A picture follows:<",
				"<img width='90' height='60' alt='' src='wordImage0.png'/>", ">The end.<", footer);
		assertEquals(120, ImageIO.read(new File(tmp.getRoot(), "wordImage0.png")).getWidth());

		File preview = new File(tmp.getRoot(), "preview.jpg");
		assertEquals(720, ImageIO.read(preview).getWidth());
		assertTrue(preview.delete());
		// after the conversion the preview can be made again from the first page
		IOUnit unit = new IOUnit(null);
		FileStreamProvider provider = new FileStreamProvider();
		provider.setBaseDir(tmp.getRoot().getPath());
		unit.setStreamProvider(provider);
		assertEquals("preview.jpg", job.createPreviewImage(unit, 72f));
		assertEquals(720, ImageIO.read(preview).getWidth());
	}
}
