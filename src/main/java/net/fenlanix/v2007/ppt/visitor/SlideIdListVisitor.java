package net.fenlanix.v2007.ppt.visitor;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.ImageRenderer;
import net.fenlanix.util.Utils;
import net.fenlanix.v2007.ppt.ContentIterator;
import net.fenlanix.v2007.ppt.Dispatcher;
import net.fenlanix.v2007.ppt.Handler;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.util.SlideMetaData;

import org.apache.ecs.Element;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.div;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideIdList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideIdListEntry;

/**
 * A CTSlideIdList holds the whole PPTX together. Here's where the main stuff happens.
 * 
 *
 */
public class SlideIdListVisitor extends AbstractReader implements IContentIterable {
	
	/* count slides */
	private int i = 0;
	
	/* array of slide id lists */
	private CTSlideIdListEntry[] entries;

	/* slides map */
	private HashMap<Integer, SlideMetaData> slidesMap;
	
	private HashMap params;
	private Dispatcher dispatcher;
	private PackageReader reader;

	/**
	 * Slides are not converted here: this visitor registers itself with the ContentIterator, and
	 * each later next() call writes one slide. The slides map is published under "SLIDES_LIST"
	 * while still empty and fills as slides are written. elem is returned unchanged.
	 */
	public Element process(CTSlideIdList slideIdList, Element elem,HashMap params,Dispatcher dispatcher) throws XHTMLConversionException {  
	
		/* get lst entries */
		entries = slideIdList.getSldIdArray();
	
		
		this.params = params;
		this.slidesMap = new HashMap<Integer, SlideMetaData>();
		this.dispatcher = dispatcher;
		params.put("SLIDES_LIST", slidesMap);
		
		
		/* get the package reader */
		reader = (PackageReader)params.get(PackageReader.class.getName());
		
		/* get content iterator */
		ContentIterator ci = (ContentIterator)params.get(ContentIterator.class.getName());
		
		ci.setContentIterable(this);
		
		return elem;

	}
	
	/**
	 * Uses the params and dispatcher stored by process, so process must run first.
	 */
	public void next() throws XHTMLConversionException{
		next(params, dispatcher);
	}

	/**
	 * Process next element in list.
	 * 
	 * @param params
	 * @param dispatcher
	 * @throws XHTMLConversionException
	 */
	private void next(HashMap params,Dispatcher dispatcher) throws XHTMLConversionException{

		PackageReader reader = (PackageReader)params.get(PackageReader.class.getName());
	
		/* only the first slide is read in preview mode */
		if(i == 0){
			// Only list position 0 is read in preview mode. If that entry has no id, no slide is
			// ever read in preview mode.
			reader.setPreviewMode(true);
		}else{
			reader.setPreviewMode(false);
		}

		/* get next slide rel entry */
		CTSlideIdListEntry entry = entries[i];

		/* only entries with a relationship id are processed */
		if (entry.getId2() != null) {

			body body = new body();

			/* create XHTML slide content - root div node */
			div div = new div();
			body.addElement("ROOT_DIV", div);
			
			/* fetch slide object */
			CTSlide slide = reader.getSlideForId(entry.getId2());
			
			params.put("CURRENT_SLIDE_ID", entry.getId2());
			// The slide number is 1-based and i is 0-based. For the third entry, the number is 3,
			// the file is slide2.html and the slides map key is 2.
			params.put("CURRENT_SLIDE_NUMBER",new Integer(i+1));
			
			/*  save meta data */
			SlideMetaData data = new SlideMetaData(body, "");
			// Registered before dispatch; the title is read from this object only after accept
			// returns.
			params.put("CURRENT_SLIDE_DATA", data);

			/* store reference in params */
			params.put("CURRENT_BODY", body);

			/* start dispatching */
			dispatcher.setCurrentElement(body);
			dispatcher.visit((XmlComplexContentImpl) slide, params);
			
			/* put slide data to slides map */
			slidesMap.put(new Integer(i), new SlideMetaData(null, data.getSldTitleNonNull()));
		
			/* write out data */
			writeSlide(data, reader.getIOUnit(),i,params);
			setChanged();
			notifyObservers(UpdateMessages.createUpdateMessage(UpdateMessages.PAGE_TRANSFORMATION_FINISHED));

		}

		// Advanced even for skipped entries, so file names, numbers and map keys follow list
		// position rather than the count of slides written, and hasNext still reaches the end.
		i++;
		if (!hasNext()) {
			setChanged();
			notifyObservers(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FINISHED));
		}

	}
	
	/**
	 * Writes a slide to a HTML document.
	 * @param data containing the slide
	 * @param unit 
	 * @param i slide number
	 * @param params
	 */
	private void writeSlide(SlideMetaData data, IOUnit unit, int i,HashMap params) throws XHTMLConversionException{

		
		// Writes an XML declaration plus the XHTML document to "slide<i>.html". A failure to write
		// the slide or its preview is thrown to the caller.
		XhtmlDocument doc = new XhtmlDocument();
		body b = data.getSlideBody();
		b.setPrettyPrint(true);
		doc.setBody(b);
		
		try{
		
			Stream stream = unit.getStreamProvider().createDocumentFile("slide"+i+".html");
			OutputStream os = stream.getStream();
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
			StringBuffer buffer = new StringBuffer();
			try {
				buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				doc.setDoctype(new Handler.MyXHtml10Strict());
				String docContents = doc.toString();
				buffer.append(docContents);
				
				out.write(buffer.toString());
			} finally {
				// The writer is closed before the preview is rendered from the same buffer.
				out.close();
			}
			
			// The first slide's page is kept for DocumentTransformerImpl.createPreviewImage.
			if (i == 0) {
				((Handler) params.get(Handler.class.getName())).setPreviewDocumentContents(buffer);
			}

			/* on request create preview image from first slide */
			Boolean createPreviewImage = (Boolean)params.get("CREATE_PREVIEW_IMAGE");
			if(createPreviewImage!=null && createPreviewImage && i==0){
				
				// Unboxing fails if "dpi" is absent while a preview is requested; the exception is
				// thrown on below.
				float dpi = (Float) params.get("dpi");
				createPreviewImage(reader.getIOUnit(),dpi,buffer);
				
			}
			
			// Created on the first written slide and put back; later slides append to the same
			// list.
			List<String> slideUrls = (List)params.get("SLIDE_URLS");
			if(slideUrls == null)
				slideUrls = new ArrayList<String>();
			
			// Falls back to the bare file name when the stream reports no URI.
			String url = stream.getUri() !=null ? stream.getUri() : "slide"+i+".html";
			slideUrls.add(url);
			params.put("SLIDE_URLS", slideUrls);
		
		}
		catch (Exception e) {
			throw new XHTMLConversionException("Failed To Write Slide " + i, e);
		}
	
	}

	@Override
	public boolean hasNext() {
		
		// Counts list positions, including entries skipped for lacking an id.
		return i<entries.length;
		
	}

	@Override
	public void writeNextContent() throws XHTMLConversionException {
		next();
	}
	
	/**
	 * Create the data for the preview image.
	 * @throws Exception
	 */
	private RenderedImage createImage(float dpi,StringBuffer buffer)
			throws Exception{

		ImageRenderer renderer = new ImageRenderer(dpi);
		return renderer.renderPage(buffer);

	}
	
	/**
	 * Strips characters invalid in XML into a new buffer, so the caller's buffer is left
	 * unchanged. The rendered JPEG goes to a temp file stored as "preview.jpg". Any failure is
	 * wrapped in PreviewCreationException.
	 */
	public String createPreviewImage(IOUnit unit,float dpi, StringBuffer buffer)
			throws PreviewCreationException{

		try{
			
			buffer = new StringBuffer(Utils.stripNonValidXMLCharacters(buffer.toString()));
			RenderedImage image = createImage(dpi, buffer);

			File imageFile  = File.createTempFile("pageImage", ".jpg");
			ImageIO.write(image, "jpeg", imageFile);
			
			return FileUtilities.addPreviewFile("preview.jpg", imageFile,unit);
			
		}catch (Exception e) {
			throw new PreviewCreationException("error in rendering image",e);
		}

	}



}
