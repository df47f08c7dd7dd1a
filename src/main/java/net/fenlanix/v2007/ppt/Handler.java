/*
 * Converts a presentation package into XHTML by loading it, filling a shared parameter map and
 * handing the presentation root to a Dispatcher that walks its content. transformDocument returns
 * a ContentIterator that drives the output. The map carries the reader, this handler, dpi, preview
 * flag, bullet image cache and the iterator, so code reached by the visit can look them up by
 * class name or key. writeDocument later builds the index page from the map's SLIDES_LIST and
 * SLIDE_URLS entries.
 */
package net.fenlanix.v2007.ppt;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.ooxml.visitor.Visitor;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import net.fenlanix.util.EmptyContentIterator;
import net.fenlanix.util.Utils;
import net.fenlanix.v2007.ppt.util.BulletedImagesCache;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.util.SlideMetaData;

import org.apache.ecs.Doctype;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;
import org.openxmlformats.schemas.presentationml.x2006.main.PresentationDocument;

public class Handler extends Visitor {

	private body body = new body();
	private XhtmlDocument doc = new XhtmlDocument();
	private PresentationDocument pptDoc;
	Dispatcher dispatcher = new Dispatcher();
	private IOUnit unit;
	private PackageReader reader = null;
	/**
	 * Holds the text passed to setPreviewDocumentContents with invalid XML characters removed; it
	 * is null until that call.
	 */
	private StringBuffer previewDocContents;
	private HashMap map;

	public IContentIterator transformDocument(IOUnit unit, float dpi,
			boolean createPreviewImage) throws XHTMLConversionException {
		this.doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.JOB_STARTED));

		meta charsetMeta = new meta();
		charsetMeta.addAttribute("charset", "utf-8");
		doc.getHead().addElementToRegistry(charsetMeta);

		this.unit = unit;

		// A read failure is reported to observers rather than thrown, so pptDoc stays null and an
		// empty iterator is returned.
		try {
			reader = new PackageReader(unit);
			pptDoc = reader.getPresentationDoc();
			this.doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FINISHED));
		} catch (Exception e) {
			this.doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED,e));
		}

		if (pptDoc == null) {
			return new EmptyContentIterator();
		}
		this.doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_STARTED));
		this.map = this.initMap();
		this.map.put(PackageReader.class.getName(), reader);
		this.map.put(Handler.class.getName(), this);

		this.map.put("dpi", new Float(dpi));
		this.map.put("CREATE_PREVIEW_IMAGE", new Boolean(createPreviewImage));

		this.map.put(BulletedImagesCache.class.getName(), new BulletedImagesCache());

		// Observers are copied onto the dispatcher so messages raised during the visit reach the
		// same listeners as this handler.
		for (Observer observer : this.getObservers()) {
			dispatcher.addObserver(observer);
		}

		// Visited content is appended under this body element.
		this.dispatcher.setCurrentElement(body);

		ContentIterator iter = new ContentIterator(this);
		// The iterator goes into the map before the visit so code reached by the visit can find
		// it.
		this.map.put(ContentIterator.class.getName(),iter);
		// visit below forwards to the dispatcher.
		this.visit((XmlComplexContentImpl) pptDoc.getPresentation(), this.map);

		return iter;
	}

	private HashMap initMap() {
		return new HashMap();
	}

	@SuppressWarnings("unchecked")
	private void writeDocument(HashMap<Integer, SlideMetaData> slides,
			List<String> slideUrls) throws XHTMLConversionException {
		int count = 0;

		try {

			String menuGifUrl = Utils.copyImage("tabs/menu2.gif", unit,
					"menu2.gif");

			Stream stream = this.unit.getStreamProvider()
					.createDocumentFile("/document.html");
			OutputStream os = stream.getStream();
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");

			StringBuffer buffer = new StringBuffer();
			String docContents = Utils.getContents("tabs/pre.html");
			// When the menu image was copied, the template's reference to it is rewritten to the
			// copied URL.
			if (menuGifUrl != null) {
				docContents = docContents.replaceAll("menu2.gif", menuGifUrl);
			}
			buffer.append(docContents);

			// Slides are listed in the map's iteration order, and count pairs each one with the
			// URL at the same position in slideUrls.
			for (SlideMetaData slideMetaData : slides.values()) {
				String name = slideMetaData.getSldTitleNonNull();
				String title = name;

				// A title longer than 20 characters is cut to 17 characters plus three dots,
				// giving 20.
				if (name.length() > 20) {
					name = name.substring(0, 17) + "...";
				}
				// Each entry's link text is its one-based number, so the third slide reads "3 .",
				// and the full escaped title goes into the title attribute.
				buffer.append("\t\t" + "<li><a href=\"#\" rel=\""
						+ slideUrls.get(count) + "\" title=\"" + escapeAttribute(title)
						+ "\" onclick=\"loadit(this)\">" + (count + 1) + " ."
						+ "</a></li>\n");
				count++;
			}
			// Closes the list and layout opened by the pre.html template and adds the container
			// iframe.
			buffer
					.append("\n"
							+ "\t\t</ul>\n"
							+ "\t</div>\n"
							+ "</td>\n"
							+ "<td valign=\"top\">\n"
							+ "<iframe id=\"container\"></iframe>\n"
							+ "</td>\n"
							+ "</tr>\n"
							+ "</table>\n"
							+

							"</body>\n" + "</html>");

			out.write(buffer.toString());
			out.close();
		} catch (Exception e) {
			// Any failure while copying the image, reading the template or writing the file is
			// rethrown as a transformation failure.
			throw new XHTMLConversionException(
					UpdateMessages.HTML_TRANSFORMATION_FAILED, e);
		}

	}

	/**
	 * Writes the index of the slides written, from the slides list and slide URLs in the params.
	 */
	@SuppressWarnings("unchecked")
	void writeDocument() throws XHTMLConversionException {
		writeDocument((HashMap<Integer, SlideMetaData>) map.get("SLIDES_LIST"), (List<String>) map.get("SLIDE_URLS"));
	}

	/* Escapes text for use inside a double-quoted HTML attribute */
	private static String escapeAttribute(String value) {
		// The ampersand is replaced first so the entities added afterwards are not escaped again.
		// For example, a"b becomes a&quot;b.
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Every node goes to the shared dispatcher, so transformDocument's visit of the presentation
	 * root runs through it.
	 */
	public void visit(XmlComplexContentImpl object, HashMap params)
			throws XHTMLConversionException {

		this.dispatcher.visit(object, params);

	}

	public static class MyXHtml10Strict extends Doctype {
		public MyXHtml10Strict() {
			super();
			this.name = "html";
			this.visibility = "PUBLIC";
			this.identifier = "\"-//W3C//DTD XHTML 1.0 Strict//EN\"";
			this.uri = "\"resources/dtds/xhtml1-strict.dtd\"";
			// Rebuilds the declaration from the fields set above, which point the XHTML Strict
			// identifier at a local DTD path.
			this.updateElementType();
		}
	}

	public StringBuffer getPreviewDocContents() {
		return this.previewDocContents;
	}

	/**
	 * Releases the package reader's data; nothing happens if transformDocument never created a
	 * reader.
	 */
	public void stop() {
		if (this.reader != null) {
			this.reader.releaseData();
		}
	}

	public void setPreviewDocumentContents(StringBuffer previewDocContents) {
		this.previewDocContents = new StringBuffer(Utils
				.stripNonValidXMLCharacters(previewDocContents.toString()));
	}

}
