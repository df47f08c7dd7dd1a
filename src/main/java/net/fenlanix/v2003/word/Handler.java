/*
 * Converts a Word .doc file, read through Apache POI's HWPF, into XHTML that is written page by
 * page through the IOUnit's stream provider. transformDocument reads the document with
 * PackageReader and builds a shared params map holding the reader, this handler, the
 * ContentIterator and the ContentObserver. It then has HWPFDocumentAdapter drive the dispatcher,
 * which fills the shared body element. Each writePage call serializes that body to pageN.html,
 * keeps the first page as preview text and optionally a JPEG preview, empties the body and resumes
 * the dispatcher. writeDocument afterwards writes an index page linking the page files, and
 * transformDocument must run before any writer because they rely on unit, body, reader and
 * dispatcher.
 */
package net.fenlanix.v2003.word;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Observer;

import javax.imageio.ImageIO;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.EmptyContentIterator;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.ImageCache;
import net.fenlanix.util.ImageRenderer;
import net.fenlanix.util.Utils;
import net.fenlanix.v2003.visitor.Visitor;
import net.fenlanix.v2003.word.adapter.HWPFDocumentAdapter;
import net.fenlanix.v2003.word.util.PackageReader;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;
import org.apache.poi.hwpf.HWPFDocument;

/**
 * This is the controller class. It is responsible for transforming the doc into xhtml.
 * 
 */
public class Handler extends Visitor {

	/**
	 * Holds only the current page's elements, because writePage removes them from the body after
	 * each page is written.
	 */
	private body body = new body(); // document tree is present in this object 

	/**
	 * Reused for every page, so its head keeps whatever was registered on earlier pages; that is
	 * why the charset meta is added only for page zero.
	 */
	private XhtmlDocument doc = new XhtmlDocument("UTF-8");

	private HWPFDocument wordDoc; // Apache POI module representing Word document

	Dispatcher dispatcher = null;

	private IOUnit unit;

	private StringBuffer previewDocContents;

	private PackageReader reader;

	/**
	 * Numbers the page files; it starts at zero and is incremented after each write, so the first
	 * page goes to page0.html.
	 */
	private int pageCount = 0;

	private HashMap map;
	
	private float dpi;
	
	private boolean createPreviewImage;

	public IContentIterator transformDocument(final IOUnit unit, float dpi, boolean createPreviewImage) {

		this.createPreviewImage = createPreviewImage;
		
		this.dpi = dpi;
		
		doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.JOB_STARTED));

		// Clearing the cache means images cached during an earlier transformation are not carried
		// into this one.
		ImageCache.getCache().clear();


		// The entire transformation happens from here

		this.unit = unit;

		// Now Create the entire document

		body.setStyle("margin-left:72pt;margin-right:72pt;margin-top:72pt;margin-bottom:72pt;");

		reader = new PackageReader(unit);

		try {

			// If reading throws, the failure is reported and control falls through to the null
			// check below instead of propagating.
			wordDoc = reader.getWordDoc();

			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FINISHED));

		} catch (Exception e) {

			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED, e));

		}

		if (wordDoc == null) {

			// No dispatcher is created on this path, so writePage and visit must not be called
			// after an empty iterator is returned.
			return new EmptyContentIterator();

		}

		doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_STARTED));

		// The map is shared state for the whole traversal: the adapter passes it to the
		// dispatcher, and the objects stored below can be looked up in it by class name.
		map = initMap();

		map.put(PackageReader.class.getName(), reader);

		map.put(Handler.class.getName(), this);

		// Enumerator for the Word document

		dispatcher = new Dispatcher(wordDoc, this);

		// The dispatcher reports to this handler's observers.
		for (Observer observer : getObservers()) {
			dispatcher.addObserver(observer);
		}

		// Sets the body tree as the dispatcher's current element

		dispatcher.setCurrentElement(body);

		// Resource To the created document

		ContentIterator iter = new ContentIterator(this);

		iter.setContentIterable(dispatcher);

		map.put(ContentIterator.class.getName(), iter);

		ContentObserver contentObserver = new ContentObserver(this, dispatcher);

		map.put(ContentObserver.class.getName(), contentObserver);

		final HWPFDocumentAdapter docAdapter = new HWPFDocumentAdapter(wordDoc);

		// The adapter walks the Word document and feeds the dispatcher, which appends content to
		// the body set as its current element above.
		docAdapter.accept(dispatcher, map);

		return iter;

	}

	/**
	 * Initialize the Hashmap
	 */

	private HashMap initMap() {

		HashMap map = new HashMap();

		map.put("PAGE_NUM", new Integer(0));

		return map;

	}

	private void writeToFile() {

		doc.setBody(body);

		try {

			Stream stream = unit.getStreamProvider().createDocumentFile(
					"document.html");

			OutputStream os = stream.getStream();

			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");

			StringBuffer buffer = new StringBuffer();

			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			
			doc.setDoctype(new MyXHtml10Strict());

			doc.setCodeset("UTF-8");

			body.setPrettyPrint(true);

			meta charsetMeta = new meta();

			charsetMeta.addAttribute("charset", "utf-8");

			doc.getHead().addElementToRegistry(charsetMeta);

			String docContents = doc.toString();
			
			buffer.append(docContents);

			String contents = buffer.toString();

			int block = 10000;

			int len = contents.length();

			for (int i = 0; i < len; i += block) {

				String part = contents.substring(i, Math.min(len, i + block));

				out.write(part);

			}

			out.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	private void writePageToFile() {

		doc.setBody(body);

		try {

			// Gives page0.html, page1.html and so on, using the count from before writePage
			// increments it.
			Stream stream = unit.getStreamProvider().createDocumentFile(
					"page" + pageCount + ".html");

			OutputStream os = stream.getStream();

			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");

			StringBuffer buffer = new StringBuffer();

			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			doc.setDoctype(new MyXHtml10Strict());

			doc.setCodeset("UTF-8");

			body.setPrettyPrint(true);

			meta charsetMeta = new meta();

			charsetMeta.addAttribute("charset", "utf-8");

			// The head is shared by all pages, so the meta is added once.
			if (pageCount == 0) {
				doc.getHead().addElementToRegistry(charsetMeta);
			}

			String docContents = doc.toString();

			buffer.append(docContents);

			// The preview image is made only from the first page, since pageCount is still zero
			// until writePage increments it. If rendering fails, the failure is reported and this
			// page's text is still written.
			if(pageCount == 0 && createPreviewImage){
				
				try {
					// The buffer rendered here already holds the XML declaration and this page's
					// markup, so the preview shows the first page only.
					createPreviewImage(unit, dpi, buffer);
				} catch (PreviewCreationException e) {
					doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.PREVIEW_IMAGE_CREATION_FAILED, e));
				}
				
			}

			String contents = buffer.toString();

			// Writes the text in slices of 10000 characters; for 25000 characters the slices are 0
			// to 10000, 10000 to 20000 and 20000 to 25000, and Math.min keeps the last slice in
			// range.
			int block = 10000;

			int len = contents.length();

			for (int i = 0; i < len; i += block) {

				String part = contents.substring(i, Math.min(len, i + block));

				out.write(part);

			}

			out.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	private String createPreviewImage(IOUnit source, float dpi, StringBuffer buffer) throws PreviewCreationException {

		try {
			// Characters that are invalid in XML are stripped before rendering; the JPEG goes to a
			// temporary file that is then registered with the IOUnit as preview.jpg.
			RenderedImage image = createImage(dpi, new StringBuffer(Utils.stripNonValidXMLCharacters(buffer.toString())));
			File imageFile = File.createTempFile("pageImage", ".jpg");
			ImageIO.write(image, "jpeg", imageFile);
			return FileUtilities.addPreviewFile("preview.jpg", imageFile, source);

		} catch (Exception e) {
			throw new PreviewCreationException("error in rendering image", e);
		}

	}
	
	private RenderedImage createImage(float dpi, StringBuffer buffer) throws Exception{
		ImageRenderer renderer = new ImageRenderer(dpi);
		return renderer.renderPage(buffer);
	}

	@Override
	public void visit(VisitorObjectImpl object, HashMap params) {

		// Forwards every visit to the dispatcher, so transformDocument must already have created
		// it.
		dispatcher.visit(object, params);

	}
	
	private static class MyXHtml10Strict extends Doctype {

		public MyXHtml10Strict() {

			name = "html";

			visibility = "PUBLIC";

			identifier = "\"-//W3C//DTD XHTML 1.0 Strict//EN\"";

			// The DTD is referenced by a relative path rather than the public W3C location.
			uri = "\"resources/dtds/xhtml1-strict.dtd\"";

			updateElementType();

		}

	}
	
	public void writePreviewDocument(){
		
		// Uses a separate XhtmlDocument so that its head registry stays apart from the one reused
		// for page files.
		XhtmlDocument previewDoc = new XhtmlDocument("UTF-8");
		
		previewDoc.setBody(body);
		
		try {

			StringBuffer buffer = new StringBuffer();

			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			previewDoc.setDoctype(new MyXHtml10Strict());

			previewDoc.setCodeset("UTF-8");

			body.setPrettyPrint(true);

			meta charsetMeta = new meta();

			charsetMeta.addAttribute("charset", "utf-8");

			previewDoc.getHead().addElementToRegistry(charsetMeta);

			String docContents = previewDoc.toString();

			buffer.append(docContents);
			
			// Stays null until the first writePage call, so getPreviewDocContents returns null
			// before then.
			previewDocContents = new StringBuffer(Utils.stripNonValidXMLCharacters(buffer.toString()));
			
		} catch (Exception e) {

			e.printStackTrace();

		}
		
	}

	public StringBuffer getPreviewDocContents(){

		return previewDocContents;
		
	}

	public void stop() {

		// Depends on transformDocument having created the reader.
		reader.releaseData();

	}

	public void writePage() {

		// The first page is kept as the preview document.
		if (pageCount == 0) {
			writePreviewDocument();
		}

		writePageToFile();

		// The increment happens after writing so that the file name and the page-zero checks both
		// see the old count.
		pageCount++;

		// the elements of the written page are removed from the body
		Enumeration children = body.elements();

		while (children.hasMoreElements()) {

			Object element = children.nextElement();

			if (element instanceof Element) {

				body.removeElementFromRegistry((Element) element);
				
			}

		}

		// Lets the dispatcher go on producing content for the next page into the now empty body.
		dispatcher.resume();

	}

	/**
	 * The parameter shadows the field; for 3 the loop below lists page0.html, page1.html and
	 * page2.html.
	 */
	public void writeDocument(final int pageCount) {

		try {

			String menuGifUrl = Utils.copyImage("tabs/menu2.gif", unit,
					"menu2.gif");

			Stream stream = unit.getStreamProvider().createDocumentFile(
					"/document.html");

			OutputStream os = stream.getStream();

			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");

			StringBuffer buffer = new StringBuffer();

			String docContents = Utils.getContents("tabs/pre.html");

			// When the image copy yields no URL, the template's own menu2.gif reference is left
			// unchanged.
			if (menuGifUrl != null) {

				docContents = docContents
						.replaceAll("menu2.gif", menuGifUrl);

			}

			buffer.append(docContents);

			for (int count = 0; count < pageCount; count++) {

				String name = "page" + count + ".html";

				buffer
						.append("\t\t<li><a href=\"#\" rel=\""
								+ name
								+ "\" title=\""
								+ name
								+ "\" onclick=\"loadit(this)\">"
								+ name + "</a></li>\n");

			}

			// Closes the list, the table cell and the page opened by the template, and adds the
			// iframe with id container beside the list of page links.
			buffer
					.append("\n\t\t</ul>\n\t</div>\n</td>\n<td valign=\"top\">\n<iframe id=\"container\"></iframe>\n</td>\n</tr>\n</table>\n</body>\n</html>");

			out.write(buffer.toString());

			out.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Appends to the current page's body, so the element is written with the next page and then
	 * removed.
	 */
	public void addBack(MultiPartElement elem) {

		body.addElement(elem);

	}

}
