/*
 * Renders each PDF page to a PNG image, one page per writeNextContent call. transformDocument has
 * PackageReader load the unit and keeps the resulting PDFFile; if none is produced, observers hear
 * that reading failed and hasNext reports no pages. Each call renders page count + 1 to pageN.png
 * at its bounding-box size. It can also write the first successfully rendered page once more as
 * preview.jpg, and it copies a bundled blank image when a page cannot be fetched. Observers get a
 * message per page, and a finished message whenever hasNext finds no pages left.
 */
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

public class Handler extends ConversionObservable implements IContentIterator {

	private IOUnit unit;

	private PackageReader reader;

	/**
	 * Next page number, used in the file name; it starts at 0, while pdfFile.getPage counts from 1.
	 */
	private int count = 0;

	private PDFFile pdfFile;
	/**
	 * Set only after a preview has been written, so at most one preview.jpg is produced per
	 * conversion.
	 */
	private boolean previewDrawn;
	private float dpi;
	private boolean createPreviewImage;


	public IContentIterator transformDocument(IOUnit unit, float dpi, boolean createPreviewImage) throws XHTMLConversionException {
		this.dpi = dpi;
		this.createPreviewImage = createPreviewImage;
		doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.JOB_STARTED));
		this.unit = unit;
		reader = new PackageReader(unit);
		doNotify(UpdateMessages
				.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_STARTED));

		/*
		 * Init central Parsecontext
		 */
		HashMap map = new HashMap();

		map.put(PackageReader.class.getName(), reader);

		//init reader
		reader.process();

		// hasNext treats a null pdfFile as a document with no pages; the observers hear that the
		// read failed.
		pdfFile = reader.getPDFFile();
		if (pdfFile == null) {
			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.DOCUMENT_CONTENTS_READ_FAILED));
		}

		return this;

	}

	/**
	 * The image size is the bounding box truncated to int, so a 612.5 by 792 box gives a 612 by
	 * 792 image. The renderer paints on a white background and is run directly on the calling
	 * thread.
	 */
	private String drawAPage(PDFPage page, int count) throws Exception {

		// draw the page to an image
		BufferedImage img = new BufferedImage(
				(int) page.getBBox().getWidth(), (int)page.getBBox().getHeight(),
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);


		PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0,0, (int)page.getBBox().getWidth(), (int)page.getBBox().getHeight()), null, Color.WHITE);
		page.waitForFinish();
		renderer.run();


		// The file name uses the 0-based count, so PDF page 1 is written as page0.png.
		Stream stream = unit.getStreamProvider().createDocumentFile("page"
				+ count + ".png");

		OutputStream os = stream.getStream();
		// The finally block closes the stream even if PNG encoding fails.
		try {
			ImageIO.write(img, "png", os);
		} finally {
			os.close();
		}


		return stream.getUri();
	}

	/**
	 * Same rendering as drawAPage, but without alpha, since the image goes to the preview stream as
	 * a JPEG.
	 */
	private void drawPreviewPage(PDFPage page) throws Exception {

		// draw the page to an image
		BufferedImage img = new BufferedImage(
				(int) page.getBBox().getWidth(), (int)page.getBBox().getHeight(),
				BufferedImage.TYPE_INT_RGB);

		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);


		PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0,0, (int)page.getBBox().getWidth(), (int)page.getBBox().getHeight()), null, Color.WHITE);
		page.waitForFinish();
		renderer.run();

		// The preview name is fixed, which is why previewDrawn limits it to one write.
		Stream previewStream = unit.getStreamProvider().createPreviewFile("preview.jpg");
		OutputStream os = previewStream.getStream();
		try {
			ImageIO.write(img, "jpg", os);
		} finally {
			os.close();
		}
	}

	@Override
	public void releaseData() {
		if(reader != null) {
			reader.releaseData();
		}
	}

	@Override
	public boolean hasNext() {
		// A document that could not be read behaves as if it had zero pages.
		if(pdfFile == null) {
			return false;
		}
		// This is false once count reaches the page count; the finished message is sent on every
		// false result, so repeated calls notify repeatedly.
		boolean b = count < pdfFile.getNumPages();
		if(!b) {
			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FINISHED));
		}
		return b;
	}

	@Override
	public void writeNextContent() throws XHTMLConversionException {
		PDFPage page = null;
		try {
			// PDFFile numbers pages from 1 while count starts at 0; a failure here leaves page
			// null and leads to the blank image.
			page = pdfFile.getPage(count + 1);
		} catch (Exception e) {
			//ignore, a blank image is used instead
		}
		String url = null;
		if (page != null) {
			// Rendering errors are printed and not thrown, so one bad page does not end the loop.
			try {
				url = drawAPage(page, count);
				// If drawAPage throws, no preview is tried for that page, and a failed preview
				// leaves previewDrawn false so a later page tries again.
				if(createPreviewImage && !previewDrawn) {
					drawPreviewPage(page);
					previewDrawn = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// insert blank image
			InputStream is = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("blank/blank.png");
			try {
				url = FileUtilities.addFile("blank.png", is, unit);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The count advances whatever happened above, so every call consumes exactly one page and
		// hasNext eventually returns false.
		count++;
		doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.PAGE_TRANSFORMATION_FINISHED));
	}
}
