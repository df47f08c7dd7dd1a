/*
 * Turns an input unit into a single XHTML page named document.html. transformDocument has the
 * package reader process the unit into a body element, reports start, finish or failure to
 * observers, and returns this object as the content iterator. hasNext is true only until
 * writeNextContent has been called once, and that call writes the reader's sheet through the
 * unit's stream provider. transformDocument must run first, since it sets the unit and reader that
 * writing and releaseData use.
 */
package net.fenlanix.csv;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.ConversionObservable;

import org.apache.ecs.Doctype;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;

public class Handler extends ConversionObservable implements IContentIterator {
	/**
	 * Handed to the reader as its current element before processing, so parsed content is placed
	 * beneath it.
	 */
	private body body = new body();

	private XhtmlDocument doc = new XhtmlDocument("UTF-8");

	private IOUnit unit;

	private PackageReader reader;
	
	/**
	 * Counts writeNextContent calls; hasNext tests it against zero, so the iterator yields exactly
	 * one page.
	 */
	int count = 0;
	
	private float dpi;

	public IContentIterator transformDocument(IOUnit unit, float dpi, boolean createPreviewImage) throws XHTMLConversionException {
		this.dpi = dpi;
		doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.JOB_STARTED));
		this.unit = unit;
		reader = new PackageReader(unit);
		doNotify(UpdateMessages
				.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_STARTED));

		/*
		 * Init central Parsecontext
		 */
		HashMap map = initMap();

		map.put(PackageReader.class.getName(), reader);

		/*
		 * Init Container which takes transformed content. Content parsing will
		 * drill down
		 */
		body.setPrettyPrint(true);
		reader.setCurrentElement(body);
		// On success the handler returns itself; any exception from processing is reported with
		// its cause attached, then wrapped and rethrown.
		try {
			reader.process();
			doNotify(UpdateMessages
					.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FINISHED));
			return this;
		} catch (Exception e) {
			doNotify(UpdateMessages.createUpdateMessage(
					UpdateMessages.HTML_TRANSFORMATION_FAILED, e));
			throw new XHTMLConversionException(UpdateMessages.HTML_TRANSFORMATION_FAILED, e);
		}
	}


	/**
	 * Builds the page on the instance's XhtmlDocument, with a UTF-8 charset meta, a strict doctype
	 * and a hand-written XML declaration in front.
	 */
	private void writeDocument(body body) throws XHTMLConversionException {
		//top level elements seem to care about their pretty printing. all sub element seem to
		//just derive the parameter down to the textnode


		body.setPrettyPrint(true);
		meta charsetMeta = new meta();
		charsetMeta.addAttribute("charset", "utf-8");
		// doc is a field, so this head entry is registered again on every call.
		doc.getHead().addElementToRegistry(charsetMeta);
		doc.setBody(body);
		// ensure everything is nicely indented...
		body.setPrettyPrint(true);

		try {

			// Output the entire document as a string...
			doc.setDoctype(new MyXHtml10Strict());
			doc.setCodeset("UTF-8");
			String docContents = doc.toString();

			// The XML declaration is added by hand before the serialized document text.
			StringBuffer xhtmlContent = new StringBuffer();
			xhtmlContent
			.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xhtmlContent.append(docContents);

			Stream stream = unit.getStreamProvider().createDocumentFile("document.html");
			OutputStream os = stream.getStream();
			// The writer uses UTF-8 to match the declared encoding; closing it also flushes and
			// closes the provider's stream.
			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
			writer.write(xhtmlContent.toString());
			writer.close();

		} catch (Exception e) {
			throw new XHTMLConversionException(UpdateMessages.HTML_TRANSFORMATION_FAILED, e);
		}
	}

	private HashMap initMap() {
		return new HashMap();
	}

	/**
	 * The identifier and uri values carry their own quote characters, and the DTD path is
	 * relative.
	 */
	private static class MyXHtml10Strict extends Doctype {
		public MyXHtml10Strict() {
			name = "html";
			visibility = "PUBLIC";
			identifier = "\"-//W3C//DTD XHTML 1.0 Strict//EN\"";
			uri = "\"resources/dtds/xhtml1-strict.dtd\"";
			updateElementType();
		}
	}

	@Override
	public boolean hasNext() {
		return count == 0;
	}

	@Override
	public void writeNextContent() throws XHTMLConversionException {
		// The finally block counts the attempt even when writing fails, so hasNext turns false and
		// a failed page is not retried.
		try {
			writeDocument(reader.getSheet());
		} catch (XHTMLConversionException e) {
			throw e;
		} finally {
			count++;
		}
	}

	@Override
	public void releaseData() {
		// reader is null until transformDocument runs, and then there is nothing to stop.
		if(reader != null) {
			reader.stop();
		}
	}
}
