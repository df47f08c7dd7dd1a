/*
 * Converts a PowerPoint slide show into XHTML pages plus an index page. transformDocument reads
 * the slide show through a PackageReader and builds the shared params map. It creates a Dispatcher
 * that gets this handler's observers, points it at the body, then visits the SlideShowAdapter.
 * visit forwards each adapter to the dispatcher, and the ContentIterator returned lets the caller
 * pull the output. writeAllSlides writes each entry of SHEETS_LIST to its own file and collects
 * the URLs, and writeIndex builds document.html from SHEETS_LIST and SLIDE_URLS. transformDocument
 * must run first, because map, unit and dispatcher are set only there.
 */
package net.fenlanix.v2003.ppt;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observer;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.DocumentContentsReadException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.EmptyContentIterator;
import net.fenlanix.util.ImageCache;
import net.fenlanix.util.SheetsMetaData;
import net.fenlanix.util.Utils;
import net.fenlanix.v2003.ppt.adapter.SlideShowAdapter;
import net.fenlanix.v2003.ppt.util.PackageReader;
import net.fenlanix.v2003.visitor.Visitor;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.ecs.Doctype;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * Handler class handles the Document Contents and delegates it to the appropriate Readers
 */
public class Handler extends Visitor {

    /**
     * The body element.
     */
    private body body = new body();
    /**
     * One document serves every slide page; writeAllSlides swaps in each slide's body before
     * writing it.
     */
    private XhtmlDocument doc = new XhtmlDocument();
    /**
     * The ppt file reference
     */
    private SlideShow slideShow;

    /**
     * The Instance of Abstract Dispatcher
     */
    Dispatcher dispatcher = null;

    private IOUnit unit;
    
    /**
     * Holds the first page writeAllSlides wrote successfully; stays null until then.
     */
    private StringBuffer previewDocContents;
	private PackageReader reader;
	/**
	 * Null until transformDocument gets past the slide-show check, so writeIndex fails before
	 * that.
	 */
	private HashMap map;

    public IContentIterator transformDocument( IOUnit unit, float dpi, boolean createPreviewImage )
            throws DocumentContentsReadException, XHTMLConversionException {
        // Images cached by an earlier conversion are cleared first.
        ImageCache.getCache().clear();
        doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.JOB_STARTED));
        this.unit = unit;
        body.setPrettyPrint(true);

        reader = new PackageReader(unit);

        try {
            slideShow = reader.getSlideShow();
            doNotify(UpdateMessages.createUpdateMessage(slideShow != null ? UpdateMessages.DOCUMENT_CONTENTS_READ_FINISHED : UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED));
        } catch (Exception e) {
            doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED, e));
            throw new DocumentContentsReadException(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED, e);
        }
        // With no slide show, an empty iterator is returned and HTML_TRANSFORMATION_STARTED is
        // never sent.
        if ( slideShow == null) {
        	return new EmptyContentIterator();
        }
        doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_STARTED));

        map = initMap();

        map.put(PackageReader.class.getName(), reader);
      	// A LinkedHashMap keeps slides in insertion order, so the nth key in the index pairs with
      	// the nth URL in SLIDE_URLS.
      	HashMap<SheetsMetaData,body> sheetsMap = new LinkedHashMap<SheetsMetaData,body>();
    	map.put("SHEETS_LIST", sheetsMap);      	
    	map.put("SLIDE_URLS", new ArrayList<String>());
    	map.put("dpi", new Float(dpi));
		map.put("CREATE_PREVIEW_IMAGE", new Boolean(createPreviewImage));

        // Create the Dispatcher Object
        dispatcher = new Dispatcher();
        // Observers are copied before the visit starts, so the dispatcher can attach them to the
        // SlideShowReader.
        for( Observer observer : getObservers() ) {
            dispatcher.addObserver( observer );
        }

        // Indicate the current XHTML element to the Dispatcher
        dispatcher.setCurrentElement(body);

        // Transform Slide Show Element to XHTML
        SlideShowAdapter adapter = new SlideShowAdapter(slideShow);
        try {
            // The iterator goes into the map before accept, so readers reached during the visit
            // can find it under its class name.
            ContentIterator iter = new ContentIterator( this );
            map.put(ContentIterator.class.getName(), iter);
            adapter.accept(this, map);
	        return iter;
        } catch ( Exception e ) {
            doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FAILED, e));
            throw new XHTMLConversionException( UpdateMessages.HTML_TRANSFORMATION_FAILED, e );
        }
    }

    /**
     * Writes document.html in UTF-8 from the tabs/pre.html template, one list item per slide, then
     * fixed closing markup; any failure becomes an XHTMLConversionException.
     */
    private void writeDocument(HashMap<SheetsMetaData,body> sheetsMap, List<String> slideUrls) throws XHTMLConversionException {
    	try {
    		String menuGifUrl = Utils.copyImage("tabs/menu2.gif", unit, "menu2.gif");
    		
    	    Stream stream = unit.getStreamProvider().createDocumentFile("document.html");
    	    OutputStream os = stream.getStream();
	        OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
	        StringBuffer buffer = new StringBuffer();
	 
	        String docContents = Utils.getContents("tabs/pre.html");
    	    // If the image copy gave no URL, the template keeps its own menu2.gif reference.
    	    if  (menuGifUrl != null) {
    	    	docContents = docContents.replaceAll("menu2.gif", menuGifUrl);
    	    }
	        buffer.append(docContents);
	        
	        // count is both the shown number and the URL index plus one, so slideUrls needs at
	        // least as many entries as sheetsMap.
	        int count = 1;
	        for (Iterator<SheetsMetaData> iterator = sheetsMap.keySet().iterator(); iterator.hasNext();) {
				SheetsMetaData sheetMeta = iterator.next();
				String name = sheetMeta.getSheetTitle();
				if  ( name.length() > 20 ) {
					name = name.substring(0, 17) + "...";
				}
				// Three slides give links showing "1 . ", "2 . " and "3 . ", each with the slide
				// URL in rel and its full title in title.
				buffer.append("\t\t<li><a href=\"#\" rel=\"" + escapeAttribute(slideUrls.get(count-1)) + "\" title=\""+escapeAttribute(sheetMeta.getSheetTitle())+"\" onclick=\"loadit(this)\">"+(count++)+" . </a></li>\n");
			}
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
	        	// The writer is closed even if the write throws.
	        	out.close();
	        }
    	}
        catch (Exception e) {
        	throw new XHTMLConversionException(UpdateMessages.HTML_TRANSFORMATION_FAILED, e);
        }
		
	}

	/**
	 * Escapes the five markup characters for a double-quoted attribute, so a"b&c gives
	 * a&quot;b&amp;c. A null value becomes the text "null".
	 */
	private static String escapeAttribute(String value) {
		String text = String.valueOf(value);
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
	 * Writes each slide body to <sheetName>.html and returns the URL of each page written, in map
	 * order.
	 */
	private List<String> writeAllSlides(HashMap<SheetsMetaData,body> sheetsMap) {
		List<String> slideUrls = new ArrayList<String>();
		int count = 1;
    	meta charsetMeta = new meta();
    	charsetMeta.addAttribute("charset", "utf-8");
	    doc.getHead().addElementToRegistry( charsetMeta);

	    for (Iterator<SheetsMetaData> iterator = sheetsMap.keySet().iterator(); iterator.hasNext();) {

			SheetsMetaData sheetData = iterator.next();
			body sheetBody = sheetsMap.get(sheetData);
			
		    sheetBody.setPrettyPrint(true);
		    doc.setBody(sheetBody);

		    try {
		    	Stream stream = unit.getStreamProvider().createFile(sheetData.getSheetName() + ".html");
		    	OutputStream os = stream.getStream();
		        OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
		        StringBuffer buffer = new StringBuffer();
		        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		    	// The doctype and codeset are set on the shared document before it is rendered to
		    	// text.
		    	doc.setDoctype(new MyXHtml10Strict());
		    	doc.setCodeset("UTF-8");

		        String docContents = doc.toString();
		        buffer.append(docContents);
		        try {
		        	out.write(buffer.toString());
		        } finally {
		        	out.close();
		        }
		        // count grows only after a successful write, so if the first slide fails the next
		        // one written becomes the preview.
		        if  (count == 1) {
		        	previewDocContents = new StringBuffer(Utils
						.stripNonValidXMLCharacters(buffer.toString()));
		        }
		        count++;
		        // Without a URI from the stream, the bare file name is used.
		        String url = stream.getUri() != null ? stream.getUri() : sheetData.getSheetName() + ".html";
				slideUrls.add(url);
		    	}
		        catch (Exception e) {
		        	// A failed slide is skipped and adds no URL, so the list can be shorter than
		        	// sheetsMap.
		        	e.printStackTrace();
		        }
            
		}
		return slideUrls;
	}

/**
 * Initializes the Hash Map 
 * 
 * @return HashMap 
 */
private HashMap initMap() {

  HashMap map = new HashMap();
  // Page numbering starts at 1.
  map.put("PAGE_NUM", new Integer(1));
  return map;
}

/**
 * Implementation of abstract Visitor#visit. Redirects
 * calls to {@link Dispatcher#visit(VisitorObjectImpl, HashMap)}.
 * @param object
 *          The object.
 * @param params
 *          The parameters passed along the visit tree.
 */
public void visit(VisitorObjectImpl object, HashMap params) {

  // dispatcher is set in transformDocument, so a visit before that call has no target.
  dispatcher.visit(object, params);
}

/**
 * Doctype for XHTML 1.0 Strict that points at a relative DTD path; updateElementType runs after
 * the fields are set.
 */
public static class MyXHtml10Strict extends Doctype {
	/**
	 * creates a new Strict DOCTYPE declaration.
	 */
	public MyXHtml10Strict() {
		name = "html";
		visibility = "PUBLIC";
		identifier = "\"-//W3C//DTD XHTML 1.0 Strict//EN\"";
		uri = "\"resources/dtds/xhtml1-strict.dtd\"";
	    updateElementType();
	}
}

	/**
	 * Writes document.html, the index of the slides written so far.
	 */
	void writeIndex() throws XHTMLConversionException {
		// Uses the SHEETS_LIST and SLIDE_URLS objects placed in the map by transformDocument.
		writeDocument((HashMap<SheetsMetaData,body>) map.get("SHEETS_LIST"), (List<String>) map.get("SLIDE_URLS"));
	}

	public StringBuffer getPreviewDocContents() {
		return previewDocContents;
	}

	public void stop() {
		// reader is null if transformDocument was never called.
		if (reader != null) {
			reader.releaseData();
		}
	}

}
