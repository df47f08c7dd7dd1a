/*
 * Turns a Word 2007 package into XHTML pages named page0.html, page1.html and so on.
 * transformDocument resets the state of any earlier run and reads the main part, styles and theme
 * through a PackageReader. It puts those objects in a params map shared by the visitors, then
 * hands the document to a Dispatcher and returns a ContentIterator over it. The dispatcher fills
 * one body element. Each writePage call saves that body as the next file, empties it, puts the
 * header back at the top and resumes the dispatcher. The first page is also kept as preview text
 * and, on request, rendered to an image.
 */
package net.fenlanix.v2007.word;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import javax.imageio.ImageIO;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.ooxml.visitor.Visitor;
import net.fenlanix.util.EmptyContentIterator;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.ImageCache;
import net.fenlanix.util.ImageRenderer;
import net.fenlanix.util.Utils;
import net.fenlanix.util.lists.LVLDefinitionsHolder;
import net.fenlanix.v2007.word.util.PackageReader;
import net.fenlanix.v2007.word.util.StylesCache;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;

/**
 * This is the controller class. It transforms a Word 2007 document into xhtml pages, page0.html,
 * page1.html and so on, written one at a time as the iterator asks for them.
 */
public class Handler extends Visitor {

	/**
	 * The page being built; writePage empties and reuses this same object for every page.
	 */
	private body body;

	/**
	 * One document for the whole run; each write sets the body into it and prints it.
	 */
	private XhtmlDocument doc;

	private CTDocument1 wordDoc;

	Dispatcher dispatcher = null;

	private IOUnit unit;

	private StringBuffer previewDocContents;

	private PackageReader reader;

	/**
	 * Number of pages written so far, which is also the index in the next file name.
	 */
	private int pageCount = 0;

	/**
	 * Params handed to the visitors; they find collaborators under the class-name keys put here.
	 */
	private HashMap map;

	private float dpi;

	private boolean createPreviewImage;

	/**
	 * The header goes at the top and the footer at the bottom of every page.
	 */
	private Element header;

	private Element footer;

	/**
	 * When the main part, styles or theme cannot be read, the error goes to observers as
	 * DOCUMENT_CONTENTS_READ_FAILED and an EmptyContentIterator is returned instead of an
	 * exception.
	 */
	public IContentIterator transformDocument(final IOUnit unit, float dpi, boolean createPreviewImage)
			throws XHTMLConversionException {

		this.createPreviewImage = createPreviewImage;
		this.dpi = dpi;
		this.unit = unit;

		// one Handler may run several documents: the state of the last run goes
		body = new body();
		doc = new XhtmlDocument("UTF-8");
		wordDoc = null;
		pageCount = 0;
		previewDocContents = null;
		header = null;
		footer = null;

		doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.JOB_STARTED));

		// The image cache is global, so it is emptied before this run reads any pictures.
		ImageCache.getCache().clear();

		// A new reader each run; stop releases only the latest one.
		reader = new PackageReader(unit);

		StylesCache stylesCache = null;
		Object theme = null;
		try {
			wordDoc = reader.getWordDoc();
			stylesCache = new StylesCache(reader.getStyles());
			theme = reader.getTheme();
			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FINISHED));
		} catch (Exception e) {
			// A failure in styles or theme also lands here and discards a main part that was
			// already read.
			wordDoc = null;
			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED, e));
		}

		if (wordDoc == null) {
			return new EmptyContentIterator();
		}

		doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_STARTED));

		meta charsetMeta = new meta();
		charsetMeta.addAttribute("charset", "utf-8");
		doc.getHead().addElementToRegistry(charsetMeta);

		map = new HashMap();
		// PAGE_NUM starts at 0.
		map.put("PAGE_NUM", new Integer(0));
		map.put(PackageReader.class.getName(), reader);
		map.put(StylesCache.class.getName(), stylesCache);
		map.put(LVLDefinitionsHolder.class.getName(), new LVLDefinitionsHolder());
		map.put(Handler.class.getName(), this);
		if (theme != null) {
			// THEME is absent when the package has no theme part, so readers of this key must
			// allow null.
			map.put("THEME", theme);
		}

		dispatcher = new Dispatcher(this, wordDoc);
		// the dispatcher reports the end of the conversion to the same observers
		for (Observer observer : getObservers()) {
			dispatcher.addObserver(observer);
		}
		// nodes visited while no element is current are dropped
		dispatcher.setCurrentElement(body);

		ContentIterator iter = new ContentIterator(this);
		iter.setContentIterable(dispatcher);
		map.put(ContentIterator.class.getName(), iter);
		map.put(ContentObserver.class.getName(), new ContentObserver(this, dispatcher));

		// returns at once: the dispatcher reads the document on its own thread
		visit((XmlComplexContentImpl) wordDoc, map);

		return iter;
	}

	@Override
	public void visit(XmlComplexContentImpl object, HashMap params) throws XHTMLConversionException {
		// Everything the Handler is asked to visit goes to the dispatcher, so transformDocument
		// must have created it first.
		dispatcher.visit(object, params);
	}

	/**
	 * HdrFtrVisitor passes its div here; this same element is added to the top of every page after
	 * the first write.
	 */
	public void setHeader(Element header) {
		this.header = header;
	}

	public void setFooter(Element footer) {
		this.footer = footer;
	}

	/**
	 * Writes the body as the next page, then empties it for the following page, which starts with
	 * the header again.
	 */
	public void writePage() {
		// Appended last, so the footer ends the page just written.
		if (footer != null) {
			body.addElement(footer);
		}
		// Runs before the increment, so the first write goes to page0.html.
		writePageToFile();
		pageCount++;
		// Children are copied to a list first, so the body is not changed while its enumeration is
		// still being walked.
		List<Element> children = new ArrayList<Element>();
		Enumeration elements = body.elements();
		while (elements.hasMoreElements()) {
			Object element = elements.nextElement();
			if (element instanceof Element) {
				children.add((Element) element);
			}
		}
		for (Element element : children) {
			body.removeElementFromRegistry(element);
		}
		// The emptied body begins the next page with the header.
		if (header != null) {
			body.addElement(header);
		}
		// Lets the dispatcher go on with the document once the body is ready for the next page.
		dispatcher.resume();
	}

	private void writePageToFile() {
		doc.setBody(body);
		try {
			// The name comes from the count, so the third write, with pageCount 2, creates
			// page2.html.
			Stream stream = unit.getStreamProvider().createDocumentFile("page" + pageCount + ".html");
			OutputStreamWriter out = new OutputStreamWriter(stream.getStream(), "UTF-8");
			StringBuffer buffer = new StringBuffer();
			// The XML declaration is written by hand ahead of the document's own output.
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			doc.setDoctype(new MyXHtml10Strict());
			doc.setCodeset("UTF-8");
			body.setPrettyPrint(true);
			buffer.append(doc.toString());
			out.write(buffer.toString());
			out.close();
			// Only the first page becomes the preview, with characters that are not valid in XML
			// stripped out.
			if (pageCount == 0) {
				previewDocContents = new StringBuffer(Utils.stripNonValidXMLCharacters(buffer.toString()));
				if (createPreviewImage) {
					createPreviewImage();
				}
			}
		} catch (Exception e) {
			// Any failure, including the preview image, is printed and not rethrown; writePage
			// still counts the page.
			e.printStackTrace();
		}
	}

	/**
	 * Renders the first page into preview.jpg.
	 */
	private String createPreviewImage() throws PreviewCreationException {
		// Renders the preview text at the run's dpi to a temporary JPEG, then adds it to the
		// output as preview.jpg; any failure is wrapped in PreviewCreationException.
		try {
			RenderedImage image = new ImageRenderer(dpi).renderPage(previewDocContents);
			File imageFile = File.createTempFile("pageImage", ".jpg");
			ImageIO.write(image, "jpeg", imageFile);
			return FileUtilities.addPreviewFile("preview.jpg", imageFile, unit);
		} catch (Exception e) {
			throw new PreviewCreationException("error in rendering image", e);
		}
	}

	/**
	 * Appends straight to the current page body, after whatever the dispatcher has added so far.
	 */
	public void addBack(MultiPartElement elem) {
		body.addElement(elem);
	}

	public StringBuffer getPreviewDocContents() {
		return previewDocContents;
	}

	/**
	 * Does nothing before the first run; afterwards it releases the package of the latest run.
	 */
	public void stop() {
		if (reader != null) {
			reader.releaseData();
		}
	}

	private static class MyXHtml10Strict extends Doctype {

		public MyXHtml10Strict() {
			name = "html";
			visibility = "PUBLIC";
			// The quotes are part of the string values themselves.
			identifier = "\"-//W3C//DTD XHTML 1.0 Strict//EN\"";
			uri = "\"resources/dtds/xhtml1-strict.dtd\"";
			updateElementType();
		}
	}
}
