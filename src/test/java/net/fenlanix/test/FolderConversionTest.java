/*
 * Checks the folder program: IntegrationTest.main converts every file of a folder, here a CSV, a
 * PDF and a Word document in both binary and XML form, each into its own subfolder of test. The
 * Word output is checked through the page links of its document.html.
 */
package net.fenlanix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenlanix.CoreJobsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderConversionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Output folder names are not known in advance, so the folder holding a copy of the input is
	 * searched for; the test fails if none holds one.
	 */
	private File outputOf(File folder, String name) {
		for (File dir : new File(folder, "test").listFiles()) {
			if (new File(dir, name).isFile()) {
				return dir;
			}
		}
		throw new AssertionError("no output folder holds " + name);
	}

	/**
	 * Collects the rel values in page order; the index page names each page's file in rel.
	 */
	private static List<String> links(File index) throws Exception {
		String html = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
		List<String> links = new ArrayList<String>();
		Matcher m = Pattern.compile("rel=\"([^\"]+)\"").matcher(html);
		while (m.find()) {
			links.add(m.group(1));
		}
		return links;
	}

	@Test
	public void eachFileOfTheFolderIsConvertedIntoAFolderOfItsOwn() throws Exception {
		File folder = tmp.getRoot();
		Files.write(new File(folder, "table.csv").toPath(), "a,b\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "pages.pdf").toPath(), CoreJobsTest.threeColourPdf());
		for (String name : new String[] { "v2003/word/sample.doc", "v2007/word/sample.docx" }) {
			File source = new File(getClass().getClassLoader().getResource(name).toURI());
			Files.copy(source.toPath(), new File(folder, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		IntegrationTest.main(new String[] { folder.getPath() });

		// Four inputs give four output folders.
		assertEquals(4, new File(folder, "test").list().length);
		assertTrue(new File(outputOf(folder, "table.csv"), "document.html").isFile());
		assertTrue(new File(outputOf(folder, "pages.pdf"), "page2.png").isFile());
		for (String word : new String[] { "sample.doc", "sample.docx" }) {
			File out = outputOf(folder, word);
			List<String> links = links(new File(out, "document.html"));
			assertTrue(word, links.size() > 1);
			// Pages are linked in order from page0.html, and each linked file exists.
			for (int i = 0; i < links.size(); i++) {
				assertEquals(word, "page" + i + ".html", links.get(i));
				assertTrue(word, new File(out, links.get(i)).isFile());
			}
			assertTrue(word, new File(out, "menu2.gif").isFile());
			assertTrue(word, Arrays.asList(out.list()).contains("preview.jpg"));
		}
	}
}
