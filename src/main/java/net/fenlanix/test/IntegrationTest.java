/*
 * Runs the document conversion over every regular file in a directory and, for Word documents,
 * writes an index page linking the generated HTML pages. doTest takes the path from the first
 * argument or the default. testTransformation(String) gives each file its own output folder and a
 * copy of the source, then runs the job the factory picks through testTransformation(IOUnit,
 * IConversionJob). For the 2003 and 2007 Word transformers, countPages and writeDocument then
 * build document.html through the same unit's stream provider, so they must run after the
 * transformation has set that provider.
 */
package net.fenlanix.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import net.fenlanix.common.ConversionJobfactory;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.FileStreamProvider;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.TransformationObserver;
import net.fenlanix.util.Utils;
import net.fenlanix.v2003.word.DocumentTransformerImpl;

public class IntegrationTest {
	
	/**
	 * Used when no argument is given; it resolves against the working directory.
	 */
	private static String defPath = "test";

	public static void main(String[] args) {
		doTest(args);
	}

	private static void doTest(String[] args) {
		String docFileName = defPath;
		if(args.length > 0){
			docFileName = args[0];
		}
		File docFile = new File(docFileName);
		docFile.getAbsolutePath();
		// A missing path prints a message and exits with status 0.
		if(! docFile.exists() ){
			System.out.println("Can't find file " + docFileName);
			System.exit(0);
		}
		testTransformation(docFileName);
	}

	/**
	 * A null job returns before anything is set up. Otherwise the unit gets a file stream provider
	 * rooted at the current output directory, and the iterator's contents are written one at a
	 * time until it is exhausted; the printed time covers setup and writing but not releaseData.
	 */
	private static void testTransformation(IOUnit unit, IConversionJob job){
		try {
			long start = System.currentTimeMillis();
			TransformationObserver observer = new TransformationObserver();
			if(job == null){
				return;
			}
			job.addObserver(observer);
			FileStreamProvider provider = new FileStreamProvider();
			provider.setBaseDir(FileUtilities.getOutDir());
			unit.setStreamProvider(provider);
			IContentIterator iter = job.transformDocument(unit,(float)200.0,true);
			while(iter.hasNext()){
				iter.writeNextContent();
			} 
			System.out.println((System.currentTimeMillis() - start) + "ms");
			iter.releaseData();
			job = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only a directory does anything; a plain file path falls through. Output goes under
	 * <dir>/test, and .DS_Store entries and subdirectories are skipped.
	 */
	public static void testTransformation(String docFileName) {
		File docFile = new File(docFileName);
		if(docFile.isDirectory()){
			String outDirName = docFile.getAbsolutePath() + "/" + "test";
			FileUtilities.setOutDir(outDirName);
			File[] docFiles = docFile.listFiles();
			for (File file: docFiles) {
				if(file.getName().equals(".DS_Store")){
					continue;
				}
				if(file.isFile()){
					File outFileDir = new File(FileUtilities.getNextOutDir());
					outFileDir.mkdir();
					File outFile = new File(outFileDir,file.getName());
					try {
						outFile.createNewFile();
						Utils.copy(new FileInputStream(file), new FileOutputStream(outFile));
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If opening fails, the stack trace is printed and the unit is built with a
					// null stream.
					FileInputStream is = null;
					try {
						is = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					IConversionJob job = ConversionJobfactory.getTransformer(file);
					IOUnit unit = new IOUnit(is);
					System.out.println("started for "+ outFile.getAbsolutePath());
					testTransformation(unit,job);
					if(job instanceof DocumentTransformerImpl){
						int pageCount = countPages(outFileDir);
						writeDocument(pageCount, unit);
					}
					if(job instanceof net.fenlanix.v2007.word.DocumentTransformerImpl){
						int pageCount = countPages(outFileDir);
						writeDocument(pageCount, unit);
					}

				}
			}
		}
	}

	/**
	 * Counts names in outFileDir that start with "page" and end with ".html"; for example,
	 * page0.html, page1.html and index.html give 2.
	 */
	private static int countPages(File outFileDir) {
		String[] files = outFileDir.list();
		int count = 0;
		for(String file: files){
			if(file.startsWith("page") && file.endsWith(".html")){
				count++;
			}
		}
		return count;
	}

	private static void writeDocument(final int pageCount, IOUnit unit) {
		try {
			String menuGifUrl= Utils.copyImage("tabs/menu2.gif", unit, "menu2.gif");
			Stream stream = unit.getStreamProvider().createDocumentFile("/document.html");
			OutputStream os = stream.getStream();
			OutputStreamWriter out = new OutputStreamWriter(os,"UTF-8");
			StringBuffer buffer = new StringBuffer();
			String docContents = Utils.getContents("tabs/pre.html");
			// When the image copy returns a URL, every match of "menu2.gif" in the template is
			// replaced; replaceAll treats the dot as any character.
			if(menuGifUrl != null){
				docContents = docContents.replaceAll("menu2.gif", menuGifUrl);
			}
			buffer.append(docContents);
			// Links assume pages are numbered consecutively from 0: a count of 3 lists page0.html
			// to page2.html, each calling loadit when clicked.
			for(int count = 0; count < pageCount ; count++){
				String name = "page"+ count + ".html";
				buffer.append("\t\t<li><a href=\"#\" rel=\"" + name + "\" title=\"" 
						+ name + "\" onclick=\"loadit(this)\">" + name 
						+ "</a></li>\n");
			}
			// Closes the list, table and page opened in the template.
			buffer.append("\n" +
					"\t\t</ul>\n" +
					"\t</div>\n" +
					"</td>\n" +
					"<td valign=\"top\">\n" +
					"<iframe id=\"container\"></iframe>\n" +
					"</td>\n" +
					"</tr>\n" +
					"</table>\n" +
					"</body>\n" +
					"</html>");

			try {
				out.write(buffer.toString());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
