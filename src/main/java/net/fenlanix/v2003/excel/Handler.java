/*
 * Converts a workbook read by PackageReader into XHTML sheet files plus a document.html index that
 * links them. transformDocument fills a shared params map and wires a Dispatcher with this
 * object's observers and itself. It then has the workbook adapter accept this visitor, which hands
 * every visit to the dispatcher. The static writeSheet writes one sheet file per call and records
 * its URL under SLIDE_URLS. When update receives HTML_TRANSFORMATION_FINISHED, the index is built
 * from SHEETS_LIST and SLIDE_URLS. The reader's data is released when transformDocument ends,
 * whether the visit succeeds or fails.
 */
package net.fenlanix.v2003.excel;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.EmptyContentIterator;
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.util.ImageCache;
import net.fenlanix.util.SheetsMetaData;
import net.fenlanix.util.Utils;
import net.fenlanix.v2003.excel.adapter.HSSFWorkbookAdapter;
import net.fenlanix.v2003.excel.util.PackageReader;
import net.fenlanix.v2003.visitor.Visitor;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.ecs.Doctype;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Drives the transformation of a workbook into one XHTML file per sheet.
 */
public class Handler extends Visitor implements Observer {
	/**
	 * Set as the dispatcher's current element, so the workbook content is built beneath it.
	 */
	private body body = new body();

	/**
	 * Static, so every Handler instance and every writeSheet call uses this same document; each
	 * call replaces its body before serializing.
	 */
	private static XhtmlDocument doc = new XhtmlDocument("UTF-8");

	private HSSFWorkbook workbook;

	Dispatcher dispatcher = null;

	private IOUnit unit;

	private PackageReader reader;

	/**
	 * Kept as a field so update can read the sheet list and URLs after the visit has filled them.
	 */
	private HashMap map;

	private ExcelPreviewObserver excelPreviewObserver;

	public IContentIterator transformDocument(IOUnit unit, float dpi, boolean createPreviewImage) throws XHTMLConversionException {
		// Clean cached images.
		ImageCache.getCache().clear();

		doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.JOB_STARTED));
		this.unit = unit;
		reader = new PackageReader(unit);
		// A read failure is reported, not thrown; workbook then stays unset and the empty iterator
		// is returned.
		try {
			workbook = reader.getExcelDoc();
			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FINISHED));
		}
		catch (Exception e) {
			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED, e));
		}
		if (workbook == null) {
			return new EmptyContentIterator();
		}
		doNotify(UpdateMessages
				.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_STARTED));

		/*
		 * Init central Parsecontext for Visitors
		 */
		map = initMap();
		// Keys in this map are what the readers look up: the preview observer and reader by class
		// name, plus SHEETS_LIST, dpi, CREATE_PREVIEW_IMAGE and PAGE_NUM. SLIDE_URLS is added
		// later by the first writeSheet.
		excelPreviewObserver = new ExcelPreviewObserver();
		map.put(excelPreviewObserver.getClass().getName(), excelPreviewObserver);
		map.put(PackageReader.class.getName(), reader);
		//sheet meta data list
		List<SheetsMetaData> sheetsList = new ArrayList<SheetsMetaData>();
		//initialize sheetsList
		map.put("SHEETS_LIST", sheetsList);
		map.put("dpi", new Float(dpi));
		map.put("CREATE_PREVIEW_IMAGE", new Boolean(createPreviewImage));
		/*
		 * Init Container which takes transformed content. Content parsing will
		 * drill down
		 */
		dispatcher = new Dispatcher(workbook);
		// getObservers returns this handler's observers, which are copied so they hear the
		// dispatcher's readers.
		for (Observer obs: getObservers()) {
			dispatcher.addObserver(obs);
		}
		// The workbook reader's finished message starts the index of the sheets (see update).
		dispatcher.addObserver(this);
		body.setPrettyPrint(true);

		dispatcher.setCurrentElement(body);
		/*
		 * Starte Parsen ab Root
		 */
		HSSFWorkbookAdapter docAdapter = new HSSFWorkbookAdapter(workbook);
		// The iterator is put in params under its class name and is also the value returned to the
		// caller.
		ContentIterator iter = new ContentIterator(this);
		map.put(ContentIterator.class.getName(), iter);
		try {
			// Starts the visit at the workbook root; visit below forwards each adapter to the
			// dispatcher.
			docAdapter.accept(this, map);
			return iter;
		} catch (Exception e) {
			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FAILED, e));
			throw new XHTMLConversionException(UpdateMessages.HTML_TRANSFORMATION_FAILED, e);
		}
		finally {
			// This runs after the return value is computed, so the reader is released before the
			// caller receives the iterator.
			if(reader != null)
				reader.releaseData();
		}
	}




	@Override
	public void visit(VisitorObjectImpl object, HashMap params) {
		// dispatcher is created in transformDocument, so visiting before that call fails.
		dispatcher.visit(object, params);
	}

	/**
	 * Builds the index page from the tabs/pre.html template followed by one list item per sheet.
	 * Sheet i is paired with URL i, so the URL list must be at least as long as the sheet list; if
	 * it is null or shorter, get throws and the error is wrapped.
	 */
	private void writeDocument(List<SheetsMetaData> sheetList, List<String> slideUrls) throws XHTMLConversionException { 
		try {  
			String menuGifUrl = Utils.copyImage("tabs/menu2.gif", unit, "menu2.gif");
			Stream stream = unit.getStreamProvider().createDocumentFile("/document.html");
			OutputStream os = stream.getStream();
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
			
			StringBuffer buffer = new StringBuffer();
			String docContents = Utils.getContents("tabs/pre.html");
			// When the menu image was copied, every occurrence of its template name is replaced
			// with the copied image's URL.
			if ( menuGifUrl != null ) {
				docContents = docContents.replaceAll("menu2.gif", menuGifUrl);
			}
			buffer.append(docContents);
			
			int count = 0;
			for (SheetsMetaData sheet : sheetList) {
				String name = sheet.getSheetTitle();
				// The title is cut at the first "_____", so "Sales_____x" becomes "Sales"; a title
				// without that marker makes substring throw.
				name = name.substring(0,name.indexOf("_____"));
				String title = name;
				// Names longer than 20 characters keep 17 characters and gain "...", so a
				// 25-character name is shown as 20 characters; title keeps the full name for the
				// tooltip.
				if ( name.length() > 20 ) {
					name = name.substring(0,17)+"...";
				}
				// The URL, tooltip and link text are all escaped before going into attribute or
				// element text.
				buffer.append("\t\t<li><a href=\"#\" rel=\""+escapeHtml(slideUrls.get(count))+"\" title=\""+escapeHtml(title)+"\" onclick=\"loadit(this)\">"+escapeHtml(name)+"</a></li>\n");
				count ++;
			}
			
			// Appends the closing tags for the list and layout, and the iframe with id container.
			buffer.append("\n\t\t</ul>\n\t</div>\n</td>\n<td valign=\"top\">\n<iframe id=\"container\"></iframe>\n</td>\n</tr>\n</table>\n</body>\n</html>");
			
			out.write(buffer.toString());
			
			out.close();
		} catch (Exception e) {
			throw new XHTMLConversionException(
					UpdateMessages.HTML_TRANSFORMATION_FAILED, e);
		}
	}

	/**
	 * Escapes the five markup characters, and null becomes an empty string; for example, Q&A "1"
	 * becomes Q&amp;A &quot;1&quot;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Serializes the given body into the shared document and writes it to a file named after the
	 * sheet. It then appends the file's URL to SLIDE_URLS in params, so URLs follow call order,
	 * which the index pairs with SHEETS_LIST by position.
	 */
	public static void writeSheet(SheetsMetaData sheetData, body body, PackageReader reader, HashMap params) throws XHTMLConversionException {
		//top level elements seem to care about their pretty printing. all sub element seem to
		//just derive the parameter down to the textnode


		body.setPrettyPrint(true);
		meta charsetMeta = new meta();
		charsetMeta.addAttribute("charset", "utf-8");
		// Registered under a fixed key each time the shared document is reused.
		doc.getHead().addElementToRegistry("charset", charsetMeta);
		doc.setBody(body);
		// ensure everything is nicely indented...
		body.setPrettyPrint(true);

		try {

			// Output the entire document as a string... 
			doc.setDoctype(new MyXHtml10Strict()); 
			doc.setCodeset("UTF-8"); 
			String docContents = doc.toString();

			StringBuffer xhtmlContent = new StringBuffer();
			xhtmlContent
			.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xhtmlContent.append(docContents);

			// For example, the sheet "Q1/Q2" is written as Q1_Q2.html; a null name concatenates as
			// "null.html".
			String fileName = toFileName(sheetData.getSheetName()) + ".html";
			Stream stream = reader.getIOUnit().getStreamProvider().createDocumentFile(fileName);
			OutputStream os = stream.getStream();
			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
			// The writer is closed even if writing fails.
			try {
				writer.write(xhtmlContent.toString());
			} finally {
				writer.close();
			}

			// The list is created on the first call and stored back, so later calls append to the
			// same list.
			List<String> slideUrls = (List<String>) params.get("SLIDE_URLS");
			if(slideUrls == null) {
				slideUrls = new ArrayList<String>();
			}
			// Without a stream URI, the bare file name is recorded instead.
			String url = stream.getUri() != null ? stream.getUri() : fileName;
			slideUrls.add(url);
			params.put("SLIDE_URLS", slideUrls);
		} catch (Exception e) {
			throw new XHTMLConversionException(UpdateMessages.HTML_TRANSFORMATION_FAILED, e);
		}
	}

	private static String toFileName(String sheetName) {
		if (sheetName == null) {
			return null;
		}
		// Both slash kinds become underscores, so the sheet name yields a single file name.
		return sheetName.replace('/', '_').replace('\\', '_');
	}

	private HashMap initMap() {
		HashMap context = new HashMap();
		// The page counter in the params map starts at zero.
		context.put("PAGE_NUM", new Integer(0));
		return context;
	}

	private static class MyXHtml10Strict extends Doctype { 
		public MyXHtml10Strict() { 
			name="html"; 
			visibility="PUBLIC"; 
			identifier="\"-//W3C//DTD XHTML 1.0 Strict//EN\""; 
			uri="\"resources/dtds/xhtml1-strict.dtd\"";    
			updateElementType(); 
		} 
	} 

	/**
	 * Writes document.html, the index of the written sheets, when the workbook reader has written
	 * the last one.
	 */
	public void update(Observable o, Object arg) {
		// Only the finished-transformation message triggers the index; map must already be set by
		// transformDocument.
		if (arg instanceof UpdateMessages
				&& UpdateMessages.HTML_TRANSFORMATION_FINISHED.equals(((UpdateMessages) arg).getKey())) {
			try {
				writeDocument((List<SheetsMetaData>) map.get("SHEETS_LIST"), (List<String>) map.get("SLIDE_URLS"));
			} catch (XHTMLConversionException e) {
				// update cannot throw the checked exception, so the failure goes to observers
				// instead.
				doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FAILED, e));
			}
		}
	}

	/**
	 * The preview page built from the rows of the first written sheet, or null before a conversion.
	 */
	public StringBuffer getPreviewDocContents() {
		if (excelPreviewObserver == null) {
			return null;
		}
		// Characters that are not valid in XML are stripped from the preview markup before it is
		// returned.
		return new StringBuffer(Utils.stripNonValidXMLCharacters(excelPreviewObserver.getPreviewDoc().toString()));
	}

	/**
	 * Releases the reader's data, as transformDocument already does when it ends.
	 */
	public void stop() {
		if(reader != null) {
			reader.releaseData();
		}
	}
}
