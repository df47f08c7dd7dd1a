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

/**
 * Turns a CSV file into one XHTML page holding a single table. As an iterator it yields exactly
 * one item, document.html.
 */
public class Handler extends ConversionObservable implements IContentIterator {

	private body body = new body();
	private XhtmlDocument doc = new XhtmlDocument("UTF-8");
	private IOUnit unit;
	private PackageReader reader;
	/**
	 * Number of pages written so far. hasNext is true only while this is 0.
	 */
	int count = 0;
	private float dpi;
	
	public IContentIterator transformDocument(IOUnit unit, float dpi, boolean createPreviewImage) throws XHTMLConversionException {
		this.dpi = dpi;
		doNotify(UpdateMessages.createUpdateMessage("Started Transformation"));
		this.unit = unit;
		reader = new PackageReader( unit);
		
		doNotify(UpdateMessages.createUpdateMessage("Starting transforming Document To XHTML"));
		HashMap<String,Object> map = initMap();
		map.put(PackageReader.class.getName(), reader);
	
		body.setPrettyPrint(true);
		// The reader appends its table to this body, and writeDocument later writes that body out.
		reader.setCurrentElement(body);
		// Reads the whole input before returning, so observers get "Finished" only after every row
		// is in the body.
		reader.process();
		
		try {
			doNotify(UpdateMessages.createUpdateMessage("Finished transforming Document To XHTML"));
			return this;
		} catch (Exception e) {
			doNotify(UpdateMessages.createUpdateMessage("Failed To Transform Document To HTML", e));
			throw new XHTMLConversionException("Failed To Transform Document To HTML",e);
		}
		
	}
	
	/**
	 * Wraps the body in a UTF-8 XHTML 1.0 Strict document, puts an XML declaration in front and
	 * writes it to document.html.
	 */
	private void writeDocument(body body) throws XHTMLConversionException {
		body.setPrettyPrint(true); 
		meta m_meta;
		m_meta = new meta();
		m_meta.addAttribute("charset", "utf-8");
		doc.getHead().addElementToRegistry(m_meta);
		doc.setBody(body);
		body.setPrettyPrint(true); 
		try {
			doc.setDoctype(new MyXHtml10Strict());
			doc.setCodeset("UTF-8");
			String output = doc.toString();
			StringBuffer sb = new StringBuffer();
			// The declaration has to come before the doctype, so it is prepended to the rendered
			// string.
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			sb.append(output);
			//save file contents to stream
			Stream stream = unit.getStreamProvider().createDocumentFile("document.html"); 
			OutputStream os = stream.getStream();
			// Uses the same encoding as the declaration and codeset above.
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
			out.write(sb.toString());
			out.close();
		} catch (Exception e) {
				throw new XHTMLConversionException("Failed To Transform Document To HTML",e);			}
	}

	private HashMap<String, Object> initMap() {
		HashMap<String,Object> map = new HashMap<String, Object>();
		return map;
	}

	/**
	 * Closes the input stream. Does nothing before transformDocument, because reader is still null
	 * then.
	 */
	public void releaseData() {
		if(reader!=null) {
			reader.stop();
		}
	}

	/**
	 * Doctype that keeps the public XHTML Strict identifier but points at a local DTD path under
	 * resources/dtds.
	 */
	private static class MyXHtml10Strict extends Doctype {

		public MyXHtml10Strict() {
			name = "html"; //$NON-NLS-1$
			visibility = "PUBLIC"; //$NON-NLS-1$
			identifier =  "\"-//W3C//DTD XHTML 1.0 Strict//EN\""; //$NON-NLS-1$
			uri = "\"resources/dtds/xhtml1-strict.dtd\""; //$NON-NLS-1$
	  		// Called after the fields are set, so the element reflects them.
	  		updateElementType();
	     }
	}
	
	public boolean hasNext() {
		
		return count==0;
	}

	public void writeNextContent() throws XHTMLConversionException {
		try {
			writeDocument(reader.getSheet());
		} catch (XHTMLConversionException e) {
			throw e;
		}
		finally {
			// Counted even when the write fails, so a failed write ends the iteration instead of
			// repeating it.
			count++;	
		}
	}
}
