package net.fenlanix.v2007.ppt;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.ooxml.visitor.Visitor;
import net.fenlanix.ooxml.xml.impl.XmlComplexContentImpl;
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

/**
 * This is the main class of business logic for handling Office Open XML and
 * XHTML conversions at a level beneath the presentation level.
 * 
 */
public class Handler  extends Visitor {

	private body body = new body();
	private XhtmlDocument doc = new XhtmlDocument();
	private PresentationDocument pptDoc;
	Dispatcher dispatcher = new Dispatcher();
	private IOUnit unit;
	private PackageReader reader = null;
	private StringBuffer previewDocContents;
	private HashMap map;
	
	/**
	 * Observers are notified at each stage. If the package cannot be read, the error is only
	 * reported to observers and an empty iterator is returned.
	 */
	public IContentIterator transformDocument(IOUnit ioUnit, float dpi, boolean createPreviewImage) throws XHTMLConversionException {
			
		this.doNotify(UpdateMessages.createUpdateMessage("Started Transformation"));		
	         
		meta charsetMeta = new meta();             
	    charsetMeta .addAttribute("charset", "utf-8"); // supports non-latin characters
		doc.getHead().addElementToRegistry(charsetMeta);	
		unit = ioUnit;
		
		try {
			reader = new PackageReader(ioUnit);
			pptDoc = reader.getPresentationDoc();
			
			this.doNotify(UpdateMessages.createUpdateMessage("Finished Reading Document Contents"));		
			
		} catch (Exception e) {
			this.doNotify(UpdateMessages.createUpdateMessage("Reading Document Contents Failed", e));
		} 

		// Covers both a read failure and a package without a presentation part.
		if (pptDoc == null) {
			return new EmptyContentIterator();
		}
		
		this.doNotify(UpdateMessages.createUpdateMessage("Starting transforming Document To XHTML"));
		// Shared parameters passed to every visitor. Objects are keyed by their class name and
		// settings by fixed strings.
		map = initMap();
		map.put(PackageReader.class.getName(), reader);
		map.put("dpi", new Float(dpi));
		map.put("CREATE_PREVIEW_IMAGE", new Boolean(createPreviewImage));
		
		BulletedImagesCache numberDefHolder = new BulletedImagesCache();
		map.put(BulletedImagesCache.class.getName(), numberDefHolder);
		
		// Output goes into the body element until a visitor changes the current element.
		dispatcher.setCurrentElement(body); 
		ContentIterator iter = new ContentIterator(this);
		// Places the returned iterator in the parameter map, so visitors can reach it.
		map.put(ContentIterator.class.getName(), iter);
	    
		// The whole presentation tree is visited before the iterator is returned.
		pptDoc.getPresentation().accept(this, map);
		return iter;
	}
	
	@SuppressWarnings("unchecked")
	private HashMap initMap() {
		HashMap map = new HashMap();
		return map;
	}
	
	/**
	 * Writes the navigation page, with one list entry per slide, linking to the URL at the same
	 * position in slideUrls.
	 */
	@SuppressWarnings("unused")
	private void writeDocument(HashMap<Integer, SlideMetaData> sheetsMap, List<String> slideUrls) throws XHTMLConversionException {
		int count = 0;
	    
		try {
			String menuGifUrl = Utils.copyImage("tabs/menu2.gif", unit, "menu2.gif");
			
			Stream documentStream = unit.getStreamProvider().createDocumentFile("/document.html");     
		    OutputStream os = documentStream.getStream();
	        OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
	        
	        StringBuffer buf = new StringBuffer();
	        
	        String docContents = Utils.getContents("tabs/pre.html");
	        
	        // The image path in the template is replaced only if the image copy returned a
	        // location.
	        if (menuGifUrl != null) {
	        	docContents = docContents.replaceAll("menu2.gif", menuGifUrl);
	        }
	        
		    buf.append(docContents);
		    	
		    for (SlideMetaData sldMetaData : sheetsMap.values()) {
	        	String title = sldMetaData.getSldTitleNonNull();
	        	
	        	String sldTitle = title;
	        	
	        	// Long titles are cut to 20 characters for display. For example, a 25-character
	        	// title becomes its first 17 characters plus "...". The full title stays in the
	        	// title attribute.
	        	if (sldTitle.length() > 20) {
	        		sldTitle = sldTitle.substring(0, 17) + "...";
	        	}
	        	
	        	// slideUrls needs at least as many entries as sheetsMap. Link text numbers slides
	        	// from 1.
	        	buf.append("\t\t<li><a href=\"#\" rel=\"" + slideUrls.get(count) + 
	        			"\" title=\"" + title + "\" onclick=\"loadit(this)\">" + (count + 1) +
	        			" ." + "</a></li>\n");
	        	
	        	count++;
	        }
	        
		    String string = "\n\t\t</ul>\n" +
		    		"\t</div>\n" +
		    		"</td>\n" +
		    		"<td valign=\"top\">\n" +
		    		"<iframe id=\"container\"></iframe>\n" +
		    		"</td>\n" +
		    		"</tr>\n" +
		    		"</table>\n" +
		    		"</body>\n" +
		    		"</html>";
	        	    		    
		    buf.append(string);
		    
			out.write(buf.toString());
			out.close();  	 		
		} catch (Exception e) {
			throw new XHTMLConversionException("Failed To Transform Document To HTML", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void visit(XmlComplexContentImpl object, HashMap params) throws XHTMLConversionException {
		long time = System.currentTimeMillis();
		dispatcher.visit(object, params);
	}
	
	public static class MyXHtml10Strict extends Doctype {
		public MyXHtml10Strict() {
			name = "html";
			visibility = "PUBLIC";
			identifier = "\"-//W3C//DTD XHTML 1.0 Strict//EN\"";
			uri = "\"resources/dtds/xhtml1-strict.dtd\"";
			updateElementType();
		}
	}

	public StringBuffer getPreviewDocContents() {
		return previewDocContents;
	}

	/**
	 * reader is null if transformDocument was never called or the package could not be opened.
	 */
	public void stop() {
		if (reader != null) {
			reader.releaseData();
		}
	}

	public void setPreviewDocumentContents(StringBuffer buf) {
		// Stores a copy with characters invalid in XML removed, so later changes to buf do not
		// affect it.
		previewDocContents = new StringBuffer(Utils.stripNonValidXMLCharacters(buf.toString()));
	}
}
