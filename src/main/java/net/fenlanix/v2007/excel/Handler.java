/*
 * Converts an Excel 2007 workbook into one HTML page per sheet plus an index page.
 * transformDocument reads the workbook through PackageReader, fills a parameter map and hands the
 * workbook node to the Dispatcher through visit. That map holds the reader, a preview observer,
 * the sheet list, dpi, the preview flag and the ContentIterator that is returned. The static
 * writeSheet saves one sheet's body under the sheet name and adds its URL to SLIDE_URLS in the
 * map. When the iterator runs out, writeDocument builds document.html from tabs/pre.html with one
 * link per sheet, pairing sheets and URLs by position.
 */
package net.fenlanix.v2007.excel;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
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
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.util.ImageCache;
import net.fenlanix.util.SheetsMetaData;
import net.fenlanix.util.Utils;
import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Doctype;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.WorkbookDocument;

public class Handler extends Visitor{

    /**
     * The element the dispatcher starts from.
     */
    private body        body    =    new body();
    /**
     * Static and reassigned by each writeSheet call, so it is shared by every Handler and holds
     * the last sheet written.
     */
    private static XhtmlDocument    doc     =   new XhtmlDocument();
    
    private WorkbookDocument workbookDoc;
    Dispatcher      dispatcher =new Dispatcher();

    private IOUnit unit;

    private PackageReader   reader  =   null;

    private XhtmlDocument previewDoc    =   new XhtmlDocument();

    /**
     * Kept from transformDocument so the no-argument writeDocument can read SHEETS_LIST and
     * SLIDE_URLS later, after the dispatcher has filled them.
     */
    private HashMap params;

    
    public IContentIterator transformDocument(IOUnit unit, float dpi, boolean createPreviewImage) throws XHTMLConversionException{
        // Empties the shared image cache at the start of each job.
        ImageCache.getCache().clear();
        doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.JOB_STARTED));
        try{

            this.unit   =   unit;

            this.body.setPrettyPrint(true);

          try {
        	  reader = new PackageReader(unit);
              workbookDoc = reader.getWorkbookDoc();
          }catch(Exception e){
              // A read failure goes to the observers, not to the caller; when no workbook results,
              // the job returns an EmptyContentIterator.
              doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED, e));
          }

		  if(workbookDoc == null){
			  return new EmptyContentIterator();
		  }
          doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_STARTED));


     	final HashMap map = initMap();
     	params = map;
          ExcelPreviewObserver excelPreviewObserver =   new   ExcelPreviewObserver();
          // Values are stored under their class names, and the reader under PackageReader's class
          // name.
          map.put(excelPreviewObserver.getClass().getName(), excelPreviewObserver);
          map.put(PackageReader.class.getName(), reader);
        dispatcher.setCurrentElement(body);
        // Observers are copied to the dispatcher only at this point.
        for (Observer observer : getObservers()) {
            dispatcher.addObserver(observer);
        }
        List<SheetsMetaData> sheetsList =   new ArrayList<SheetsMetaData>();
		  map.put("SHEETS_LIST", sheetsList);
          map.put("dpi", new Float(dpi));
          map.put("CREATE_PREVIEW_IMAGE", new Boolean(createPreviewImage));
          // Gets this Handler so that its hasNext can call writeDocument once the sheets are done.
          ContentIterator iter = new ContentIterator(this);
          map.put(ContentIterator.class.getName(), iter);
		   // visit hands every node to the dispatcher.
		   visit((XmlComplexContentImpl) workbookDoc.getWorkbook(), map);
		  sheetsList = (List<SheetsMetaData>) map.get("SHEETS_LIST");
          return iter;

        }catch(XHTMLConversionException e){

            // Only XHTMLConversionException is reported and rethrown wrapped; unchecked exceptions
            // pass up without a notice.
            doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FAILED, e));
            throw new XHTMLConversionException(UpdateMessages.HTML_TRANSFORMATION_FAILED, e);


        }
    }

  
    private HashMap initMap()
    {
        HashMap map = new HashMap();
        map.put("PAGE_NUM", new Integer(0));
        return map;
    }



	/**
	 * Each call builds a fresh document around the given body with the strict doctype and a UTF-8
	 * charset meta, then writes it to sheetName + ".html". Any failure is wrapped in
	 * XHTMLConversionException.
	 */
	public static void writeSheet(SheetsMetaData sheetData, body body, IOUnit unit, HashMap params) throws XHTMLConversionException{
		doc = new XhtmlDocument();
		doc.setBody(body);
	    try {
	    	doc.setDoctype(new MyXHtml10Strict());

	    	doc.setCodeset("UTF-8");
	    	meta charsetMeta = new meta();
	    	charsetMeta.addAttribute("charset", "utf-8");
	    	doc.getHead().addElementToRegistry(charsetMeta);
      		Stream stream = unit.getStreamProvider().createDocumentFile(sheetData.getSheetName() + ".html");
			OutputStream os = stream.getStream();
			try {
				doc.output(os);
			} finally {
				// Closing in finally releases the stream even if output throws.
				os.close();
			}
      		List<String> slideUrls = (List<String>) params.get("SLIDE_URLS");
      		// Created on the first call and appended to afterwards, so URLs keep the order in
      		// which sheets are written.
      		if(slideUrls == null){
      	       slideUrls = new ArrayList<String>();
      		}
				// Falls back to the plain file name when the stream reports no URI.
				String url = stream.getUri() != null ?   stream.getUri() :  sheetData.getSheetName() + ".html";
				slideUrls.add(url);
				params.put("SLIDE_URLS", slideUrls);
	    } catch (Exception e) {
	        throw new XHTMLConversionException(UpdateMessages.HTML_TRANSFORMATION_FAILED,e);
	    }
	}

	private void writeDocument(List<SheetsMetaData> sheetList, List<String> slideUrls) throws XHTMLConversionException{
		try {
			String menuGifUrl = Utils.copyImage("tabs/menu2.gif", unit, "menu2.gif");
      		Stream stream = unit.getStreamProvider().createDocumentFile("/document.html");
			OutputStream os = stream.getStream();
			OutputStreamWriter out  = new OutputStreamWriter(os,"UTF-8");
	        StringBuffer buffer	= new StringBuffer();
	        String docContents = Utils.getContents("tabs/pre.html");
	        if(menuGifUrl != null){
	        	// If the image copy returned null, the template keeps its original image name.
	        	docContents = docContents.replaceAll("menu2.gif", menuGifUrl);
	        }
	                 buffer.append(docContents);
	        int count = 0;
		        for(SheetsMetaData sheetData : sheetList){
		        	String name = sheetData.getSheetTitle();
			        String title = name;
				    // Titles longer than 20 characters are cut to 17 plus "...": a 25-character
				    // title shows as 20 characters, while the title attribute keeps it whole.
				    if( name.length() > 20 ){
				        name =  name.substring(0, 17) + "...";
				    }
		        	// Sheet i gets the i-th URL. Fewer URLs than sheets, or no SLIDE_URLS list,
		        	// makes this throw, which is wrapped as XHTMLConversionException.
		        	buffer.append("\t\t<li><a href=\"#\" rel=\""+ escapeHtml(slideUrls.get(count)) + "\" title=\""+ escapeHtml(title) + "\" onclick=\"loadit(this)\">" + escapeHtml(name) +"</a></li>\n");
		        	count++;
		        }
	        // Appends the closing markup after the list entries, including the iframe with id
	        // container.
	        buffer.append("\n\t\t</ul>\n\t</div>\n</td>\n<td valign=\"top\">\n<iframe id=\"container\"></iframe>\n</td>\n</tr>\n</table>\n</body>\n</html>");
	        out.write(buffer.toString());
	        // Closing the writer flushes the buffered text and closes os.
	        out.close();
	    } catch (Exception e) {
	        throw new XHTMLConversionException(UpdateMessages.HTML_TRANSFORMATION_FAILED,e);
	    }
	}


	/**
	 * Writes the index of the sheets written so far, once the last is written.
	 */
	void writeDocument() throws XHTMLConversionException{
		writeDocument((List<SheetsMetaData>) params.get("SHEETS_LIST"), (List<String>) params.get("SLIDE_URLS"));
	}

	/**
	 * Null gives an empty string. For example, A&B "x" becomes A&amp;B &quot;x&quot;, which fits
	 * inside either quote style.
	 */
	public static String escapeHtml(String text){
		if(text == null){
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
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

	@SuppressWarnings("unchecked")
	@Override
    public void visit(XmlComplexContentImpl object, HashMap params)
	throws XHTMLConversionException {
        // Every node, with the same params map, goes to the dispatcher.
        dispatcher.visit(object, params);
    }

	public static class MyXHtml10Strict
    extends Doctype
    {
            /**
             * XHTML 1.0 Strict doctype pointing at a local DTD
             */
            public MyXHtml10Strict()
            {
            name = "html";
            visibility = "PUBLIC";
            identifier = "\"-//W3C//DTD XHTML 1.0 Strict//EN\"";
            // The identifier and uri strings carry their own quote marks; the DTD path is
            // relative.
            uri = "\"resources/dtds/xhtml1-strict.dtd\"";
            updateElementType();
            }
    }



        public void stop(){
        	// Nothing is released when no reader was created.
        	if(reader != null)
            reader.releaseData();
        }

}
