/*
 * Converts each slide of a slide show into its own XHTML page, one slide per call. read stores the
 * dispatcher, the shared params map and the slide array, then registers this object with the
 * ContentIterator found in params; that iterator then drives hasNext and writeNextContent. For
 * each slide, the shapes are visited into a fresh body and recorded in the SHEETS_LIST map. The
 * page is then written as slideN.html with its URL added to SLIDE_URLS, and the first slide can
 * also be rendered to a preview image. State shared between slides lives in params and in the two
 * page counters.
 */
package net.fenlanix.v2003.ppt.reader;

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
import net.fenlanix.util.SheetsMetaData;
import net.fenlanix.util.Utils;
import net.fenlanix.v2003.ppt.ContentIterator;
import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.SlideAdapter;
import net.fenlanix.v2003.ppt.adapter.SlideShowAdapter;
import net.fenlanix.v2003.ppt.util.IReaderConstants;
import net.fenlanix.v2003.ppt.util.PackageReader;
import net.fenlanix.v2003.ppt.Handler;

import org.apache.ecs.Element;
import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;
import org.apache.poi.hslf.model.Slide;

public class SlideShowReader extends AbstractReader implements IContentIterable {
    /**
     * Numbers the written files and the fallback names of untitled slides; it starts at 1, so the
     * first slide becomes slide1.html.
     */
    private int sheetCount = 1;
    private Slide[] slides;
    private PackageReader reader;

    /**
     * Index of the next slide to convert; writeNextContent advances it even when a slide fails.
     */
    int currentPage = 0;
    private Dispatcher dispatcher;
    private HashMap params;

    /**
     * params must already hold a PackageReader and a ContentIterator under their class names; the
     * later calls also need PAGE_NUM, SHEETS_LIST and SLIDE_URLS in it.
     */
    public void read(SlideShowAdapter slideShowAdapter, Element elem,
            HashMap params, Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.params = params;
        slides = slideShowAdapter.getSlideShow().getSlides();
        reader = (PackageReader) params.get(PackageReader.class.getName());
        ContentIterator ci = (ContentIterator) params
                .get(ContentIterator.class.getName());
        ci.setContentIterable(this);
    }

    /**
     * Preview mode is on only for the first slide, so only images copied while that slide is
     * converted get the PackageReader's file id.
     */
    private void next(int index) throws XHTMLConversionException {
        if (index == 0) {
            reader.setPreviewMode(true);
        } else {
            reader.setPreviewMode(false);
        }
        body body1 = new body();
        body1.setPrettyPrint(true);

        // Drops any group-shape size stack left by the previous slide before this one is visited.
        params.remove(IReaderConstants.GROUP_SHAPES_SIZES_STACK);

        // The body becomes the dispatcher's current element before the slide adapter runs, so the
        // slide's readers work against this slide's body.
        dispatcher.setCurrentElement(body1);
        Slide slide = slides[index];

        String name = slide.getTitle();
        // A null or blank title falls back to the sheet prefix and counter, e.g. the third slide
        // with no title becomes "sheet 3".
        if ((name == null) || name.trim().equals("")) {
            name = IReaderConstants.SHEET_NAME + " " + sheetCount;
        }

        SlideAdapter adaptor = new SlideAdapter(slide);
        adaptor.accept(dispatcher, params);

        // PAGE_NUM is a separate counter from sheetCount; if it starts at 0, the first slide's
        // metadata is named "sheet0" while its file is slide1.html.
        Integer pageNum = (Integer) params.get(IReaderConstants.PAGE_NUM);

        SheetsMetaData md = new SheetsMetaData();
        md.setSheetName("sheet" + pageNum.intValue());
        md.setSheetTitle(name);

        HashMap sheetsMap = (HashMap) params.get(IReaderConstants.SHEETS_LIST);

        // The metadata object is the key and the filled body is the value.
        sheetsMap.put(md, body1);

        params.put(IReaderConstants.PAGE_NUM, new Integer(
                pageNum.intValue() + 1));

        writeSlide(body1, reader, sheetCount);
        sheetCount++;
    }

    /**
     * Writes the page as an XML declaration followed by the XHTML strict document, UTF-8
     * throughout; closing the writer also closes the stream.
     */
    private void writeSlide(body body1, PackageReader reader, int count) throws XHTMLConversionException {
        java.util.List ids = new ArrayList();

        meta charsetMeta = new meta();
        charsetMeta.addAttribute("charset", "utf-8");

        XhtmlDocument doc = new XhtmlDocument();
        doc.getHead().addElementToRegistry(charsetMeta);

        body1.setPrettyPrint(true);
        doc.setBody(body1);
        try {

            Stream stream = reader.getIOUnit().getStreamProvider()
                    .createDocumentFile(
                            new StringBuilder().append("slide").append(count)
                                    .append(".").append("html").toString());
            OutputStream os = stream.getStream();
            OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

            doc.setDoctype(new Handler.MyXHtml10Strict());
            doc.setCodeset("UTF-8");
            String docContents = doc.toString();
            buffer.append(docContents);

            out.write(buffer.toString());
            out.close();
            // The index of the slides links each page written.
            ((List<String>) params.get(IReaderConstants.SLIDE_URLS)).add(stream.getUri() != null
                    ? stream.getUri() : "slide" + count + ".html");

            // The preview is made only when CREATE_PREVIEW_IMAGE is true and this is the first
            // file; DPI must then hold a Float, since it is unboxed directly.
            Boolean createPreviewImage = (Boolean) params.get(IReaderConstants.CREATE_PREVIEW_IMAGE);
            if(createPreviewImage != null && createPreviewImage && count == 1) {
                float dpi = (Float) params.get(IReaderConstants.DPI);
                // Rendering uses the written markup with characters that are invalid in XML
                // removed.
                createPreviewImage(reader.getIOUnit(), dpi,
                    new StringBuffer(Utils
                            .stripNonValidXMLCharacters(buffer.toString())));
            }
            count++;

        } catch (Exception e) {
            // Write and preview failures reach the caller, so the slide does not count as written.
            throw new XHTMLConversionException("Failed To Write Slide " + count, e);
        }
    }

    /**
     * Renders the markup at the given resolution through ImageRenderer.
     */
    private RenderedImage createImage(float dpi, StringBuffer buffer)
            throws Exception {
        ImageRenderer renderer = new ImageRenderer(dpi);
        return renderer.renderPage(buffer);
    }

    /**
     * Writes the rendered image to a temporary JPEG and registers it with the IOUnit under the
     * name preview.jpg, returning what FileUtilities.addPreviewFile returns; any failure becomes a
     * PreviewCreationException.
     */
    private String createPreviewImage(IOUnit source, float dpi, StringBuffer buffer)
            throws PreviewCreationException {
        try {
            RenderedImage image = createImage(dpi, buffer);
            File imageFile = File.createTempFile("pageImage", ".jpg");
            ImageIO.write(image, "jpeg", imageFile);
            return FileUtilities.addPreviewFile("preview.jpg", imageFile, source);
        } catch (Exception e) {
            throw new PreviewCreationException("error in rendering image", e);
        }
    }

    /**
     * Needs read to have run first, since slides is set there.
     */
    @Override
    public boolean hasNext() {
        return currentPage < slides.length;
    }

    /**
     * The finally block always advances the page and reports one page finished, and after the last
     * slide it also reports the whole HTML transformation finished, whether or not the slide
     * converted.
     */
    @Override
    public void writeNextContent() throws XHTMLConversionException {
        try {
            next(currentPage);
        } catch (Exception e) {
            throw new XHTMLConversionException("", e);
        } finally {
            currentPage++;
            doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.PAGE_TRANSFORMATION_FINISHED));
            if (!hasNext()) {
                doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FINISHED));
            }
        }
    }
}
