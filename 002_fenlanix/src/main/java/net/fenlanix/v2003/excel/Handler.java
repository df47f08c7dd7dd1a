package net.fenlanix.v2003.excel;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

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

public class Handler extends Visitor {

	private body body = new body();
	
	/**
	 * One document is shared by every Handler instance and every call of writeSheet and
	 * getFirstSlideContents. Each of those calls replaces its body before rendering.
	 */
	private static XhtmlDocument doc = new XhtmlDocument("UTF-8");
	
	private HSSFWorkbook workbook; 
 	
	Dispatcher dispatcher = null;
	
	private IOUnit unit;
	
	private PackageReader reader;
	
	/**
	 * Convert from excel data to an HTML document
	 * @throws XHTMLConversionException
	 */
	public IContentIterator transformDocument(IOUnit unit, float dpi,
			boolean createPreviewImage) throws XHTMLConversionException {
		// The image cache is shared, so it is emptied before each conversion to drop images from
		// an earlier workbook.
		ImageCache.getCache().clear();
		
		doNotify(UpdateMessages
				.createUpdateMessage("Started Transformation"));
		this.unit = unit;
		
		reader = new PackageReader(unit);	
		
		try {
			workbook = reader.getExcelDoc();
			doNotify(UpdateMessages
					.createUpdateMessage("Finished Reading Document Contents"));
		} catch (Exception e) {
			doNotify(UpdateMessages
					.createUpdateMessage("Reading Document Contents Failed", e));
		}

		// A workbook that could not be read yields an empty iterator rather than an exception. The
		// failure is reported only through the update message.
		if (workbook == null) {
			return new EmptyContentIterator();
		}
		
		doNotify(UpdateMessages
				.createUpdateMessage("Starting transforming Document To XHTML"));
		
		HashMap map = initMap();

		ExcelPreviewObserver excelPreviewObserver = new ExcelPreviewObserver();
		map.put(excelPreviewObserver.getClass().getName(), excelPreviewObserver);
		map.put(PackageReader.class.getName(), reader);
		List<SheetsMetaData> sheetsList = new ArrayList<SheetsMetaData>();
		map.put("SHEETS_LIST", sheetsList);
		
		map.put("dpi", new Float(dpi));
		map.put("CREATE_PREVIEW_IMAGE", new Boolean(createPreviewImage));
		
		dispatcher = new Dispatcher(workbook);
		
		body.setPrettyPrint(true);
		dispatcher.setCurrentElement(body);
	
		HSSFWorkbookAdapter docAdapater = new HSSFWorkbookAdapter(workbook); 
		
		// The iterator goes into the map before accept so that visitors further down can reach it
		// by its class name.
		ContentIterator iter = new ContentIterator(this);
		map.put(ContentIterator.class.getName(), iter);
		try {
			docAdapater.accept(this, map);
			return iter;
		} catch (Exception e) {
			doNotify(UpdateMessages
					.createUpdateMessage("Failed To Transform Document To HTML",
							e));
			throw new XHTMLConversionException(
					"Failed To Transform Document To HTML", e);
		} finally {
			// Reader data is released whether the visit succeeds or throws.
			if ( reader != null ) {
				reader.releaseData();
			}
			
		}
	}
	
	private void writeDocument(List<SheetsMetaData> sheetList, List<String> slideUrls) throws XHTMLConversionException { 
		try {  
			String menuGifUrl = Utils.copyImage("tabs/menu2.gif", unit, "menu2.gif");
			Stream stream = unit.getStreamProvider().createDocumentFile("/document.html");
			OutputStream os = stream.getStream();
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
			
			StringBuffer buffer = new StringBuffer();
			String docContents = Utils.getContents("tabs/pre.html");
			if ( menuGifUrl != null ) {
				// replaceAll reads "menu2.gif" as a regular expression, so '.' matches any
				// character. It also treats '$' and '\' in the URL as replacement syntax.
				docContents = docContents.replaceAll("menu2.gif", menuGifUrl);
			}
			buffer.append(docContents);
			
			int count = 0;
			for (SheetsMetaData sheet : sheetList) {
				String name = sheet.getSheetTitle();
				// Sheet titles are expected to contain "_____". Without it, indexOf returns -1,
				// substring throws, and the catch below wraps the error as
				// XHTMLConversionException.
				name = name.substring(0,name.indexOf("_____"));
				String title = name;
				// Names over 20 characters are cut to 17 plus "...", so a 25-character name
				// becomes 20 characters. The full name is kept in the tooltip title.
				if ( name.length() > 20 ) {
					name = name.substring(0,17)+"...";
				}
				// slideUrls is read by the same index as sheetList, so it must hold at least one
				// URL per sheet.
				buffer.append("\t\t<li><a href=\"#\" rel=\""+escapeHtml(slideUrls.get(count))+"\" title=\""+escapeHtml(title)+"\" onclick=\"loadit(this)\">"+escapeHtml(name)+"</a></li>\n");
				count ++;
			}
			
			buffer.append("\n\t\t</ul>\n\t</div>\n</td>\n<td valign=\"top\">\n<iframe id=\"container\"></iframe>\n</td>\n</tr>\n</table>\n</body>\n</html>");
			
			out.write(buffer.toString());
			
			out.close();
		} catch (Exception e) {
			throw new XHTMLConversionException(
					"Failed To Transform Document To HTML", e);
		}
	}
	
	public static void writeSheet(SheetsMetaData sheetData, body body,
			PackageReader reader, HashMap params) throws XHTMLConversionException {
		body.setPrettyPrint(true);
		meta charsetMeta = new meta();
		charsetMeta.addAttribute("charset", "utf-8");
		doc.getHead().addElementToRegistry(charsetMeta);
		doc.setBody(body);
		body.setPrettyPrint(true);
		try {  

			doc.setDoctype(new MyXHtml10Strict());
			doc.setCodeset("UTF-8");
			String docContents = doc.toString();
			
			StringBuffer buffer = new StringBuffer();
			// The XML declaration is written ahead of the rendered document, which does not emit
			// one itself.
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			buffer.append(docContents);
			
			Stream stream = reader.getIOUnit().getStreamProvider().createDocumentFile(sheetData.getSheetName()+".html");
			OutputStream os = stream.getStream();
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
			
			out.write(buffer.toString());
			
			out.close();
			// The URL list is created on first use and stored back into params. Each written sheet
			// appends its URL in write order, falling back to "<sheetName>.html" when the stream
			// has no URI.
			List<String> slideUrls = (List<String>)params.get("SLIDE_URLS");
			if ( slideUrls == null) {
				slideUrls = new ArrayList<String>();
			}
			String url = (stream.getUri() != null) ? stream.getUri() : sheetData.getSheetName()+".html";
			slideUrls.add(url);
			params.put("SLIDE_URLS", slideUrls);
			
		} catch (Exception e) {
			throw new XHTMLConversionException(
					"Failed To Transform Document To HTML", e);
		}
	}
	
	private StringBuffer getFirstSlideContents(HashMap<SheetsMetaData, body> sheetsMap) throws XHTMLConversionException { 
		
		// Returns null when there are no sheets.
		if ( sheetsMap.values().size() == 0 ) {
			return null;
		}
		// HashMap order decides which body counts as "first", so it need not be the first sheet.
		body body = (body) sheetsMap.values().iterator().next();
		meta charsetMeta = new meta();
		charsetMeta.addAttribute("charset", "utf-8");
		doc.getHead().addElementToRegistry(charsetMeta);
		doc.setBody(body);
		body.setPrettyPrint(true);
		try {  

			doc.setDoctype(new MyXHtml10Strict());
			doc.setCodeset("UTF-8");
			String docContents = doc.toString();
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			buffer.append(docContents);
			
			return buffer;	
		} catch (Exception e) {
			throw new XHTMLConversionException(
					"Failed To Transform Document To HTML", e);
		}
	}
	
	private static String escapeHtml(String text) {
		// A null value renders as an empty string in attributes and link text.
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
	
	private HashMap initMap() {
		HashMap map = new HashMap();
		map.put("PAGE_NUM", new Integer(0));
		return map;
	}

	@Override
	public void visit(VisitorObjectImpl object, HashMap params) {
		dispatcher.visit(object, params);
	}
	
	private static class MyXHtml10Strict extends Doctype {
			public MyXHtml10Strict() {
				name = "html";
				visibility = "PUBLIC";
				// The identifier and URI carry their own quote characters.
				identifier = "\"-//W3C//DTD XHTML 1.0 Strict//EN\"";
				uri = "\"resources/dtds/xhtml1-strict.dtd\"";
				updateElementType();
			}
	}

	public void update(Observable observable, Object arg) {
	}

	public void stop() {
		if (reader != null) {
			reader.releaseData();
		}
	}
  
}
