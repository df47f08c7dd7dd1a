package net.fenlanix.pdf;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;
import net.fenlanix.util.ConversionObservable;
import net.fenlanix.util.FileUtilities;

/**
 * Renders a PDF into one PNG image per page, handling one page per writeNextContent call.
 */
public class Handler extends ConversionObservable implements IContentIterator {
    private IOUnit unit;
    private PackageReader reader;
    /**
     * Index of the next page. It also goes into the file name, so the first image is page0.png.
     */
    private int count = 0;
    private PDFFile pdfFile;
    /**
     * Makes sure only the first rendered page also becomes the preview.
     */
    private boolean previewDrawn;
    private float dpi;
    private boolean createPreviewImage;

    public IContentIterator transformDocument(IOUnit unit, float dpi, boolean createPreviewImage)
            throws XHTMLConversionException {
        this.dpi = dpi;
        this.createPreviewImage = createPreviewImage;
        doNotify(UpdateMessages.createUpdateMessage("Started Transformation"));
        this.unit = unit;
        reader = new PackageReader(unit);
        doNotify(UpdateMessages.createUpdateMessage("Starting transforming Document To XHTML"));
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(PackageReader.class.getName(), reader);
        reader.process();
        pdfFile = reader.getPDFFile();
        return this;
    }

    /**
     * Image size is the page bounding box truncated to int. For example, a 612.5x792 box gives a
     * 612x792 image.
     */
    private String drawAPage(PDFPage page, int count) throws Exception {
        BufferedImage img = new BufferedImage((int) page.getBBox().getWidth(), (int) page.getBBox().getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0, 0, (int) page.getBBox().getWidth(),
                (int) page.getBBox().getHeight()), null, Color.WHITE);
        page.waitForFinish();
        // run() draws on this thread, so the image is complete before it is encoded.
        renderer.run();
        Stream stream = unit.getStreamProvider().createDocumentFile("page" + count + "." + "png");
        OutputStream os = stream.getStream();
        ImageIO.write(img, "png", os);
        os.close();
        return stream.getUri();
    }

    private void drawPreviewPage(PDFPage page) throws Exception {
        BufferedImage img = new BufferedImage((int) page.getBBox().getWidth(), (int) page.getBBox().getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0, 0, (int) page.getBBox().getWidth(),
                (int) page.getBBox().getHeight()), null, Color.WHITE);
        page.waitForFinish();
        renderer.run();
        // The preview goes to the unit's separate preview location, not to the document files.
        Stream previewStream = unit.getStreamProvider().createPreviewFile("preview.jpg");
        OutputStream os = previewStream.getStream();
        ImageIO.write(img, "png", os);
        os.close();
    }

    /**
     * Does nothing before transformDocument, because reader is still null then.
     */
    public void releaseData() {
        if (reader != null) {
            reader.releaseData();
        }
    }

    public boolean hasNext() {
        // Needs transformDocument to have loaded pdfFile first.
        return count < pdfFile.getNumPages();
    }

    public void writeNextContent() throws XHTMLConversionException {
        PDFPage page = null;
        try {
            // If this fails, page stays null and the blank image is used instead.
            page = pdfFile.getPage(count);
        } catch (Exception e) {
            // a page that cannot be loaded is replaced by a blank image below
        }
        String url = null;
        if (page != null) {
            try {
                url = drawAPage(page, count);
                if (createPreviewImage && !previewDrawn) {
                    drawPreviewPage(page);
                    previewDrawn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Fallback image bundled on the classpath, used for pages that could not be loaded.
            InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("blank/blank.png"); //$NON-NLS-1$
            try {
                url = FileUtilities.addFile("blank.png", is, unit); //$NON-NLS-1$
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Advances even when rendering failed, so one bad page never stalls the iteration.
        count++;
    }
}
