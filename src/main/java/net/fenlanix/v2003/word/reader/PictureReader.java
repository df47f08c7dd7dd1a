/*
 * Turns a picture into an img element added to the current element, scales it by its aspect
 * ratios, and charges its height to the page-size observer before setting its dimensions. The
 * image name comes from PackageReader.getImage; when that is null nothing is added or charged.
 */
package net.fenlanix.v2003.word.reader;

import java.util.HashMap;

import net.fenlanix.v2003.word.ContentObserver;
import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.PictureAdapter;
import net.fenlanix.v2003.word.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.img;
import org.apache.poi.hwpf.usermodel.Picture;

/**
 * Pictures reader. Used to parse images and output html img tags
 * 
 *
 */
public class PictureReader {

	public void read(PictureAdapter pAdapter, Element elem, HashMap params, Dispatcher disp) {
		Picture pic = pAdapter.getPicture();
		int h = pic.getHeight();
		ContentObserver contentObserver = (ContentObserver) params.get(ContentObserver.class.getName());
		int w = pic.getWidth();
		int xRatio = 100;
		int yRatio = 100;

		// A zero aspect ratio is treated as 100, meaning unscaled. So is a picture of the drawing
		// layer, which has no picture header to read them from (POI then throws).
		try {
		if (pic.getAspectRatioX() != 0) {
			xRatio = pic.getAspectRatioX();
		}
		if (pic.getAspectRatioY() != 0) {
			yRatio = pic.getAspectRatioY();
		}
		} catch (NullPointerException e) {
		}

		// WMF and EMF pictures get a fixed 200 by 200 size before scaling.
		if (pic.suggestFileExtension() != null && pic.suggestFileExtension().equals("wmf")) {
			h = 200;
			w = 200;
		} else if (pic.suggestFileExtension() != null && pic.suggestFileExtension().equals("emf")) {
			h = 200;
			w = 200;
		}

		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());

		img image = new img();
		String name = reader.getImage(pic, image);
		if (name == null) {
			return;
		}

		image.setSrc(name);

		((MultiPartElement) elem).addElementToRegistry(image);

		// The page charge is h*yRatio/1200: height 300 at ratio 100 charges 25, and the img height
		// becomes 300.
		if (!contentObserver.doesContentFit(h*yRatio/1200)) {
			contentObserver.pageEndReached();
			contentObserver.reset();
		}

		contentObserver.addToCurrentSize(h*yRatio/1200);

		if (h > 0) {
			image.setHeight(h*yRatio/100);
		} else {
			// With zero height, a ratio outside 90–110 and below 500 is written as a percentage,
			// e.g. 200 gives "200%".
			if (yRatio != 100 && (yRatio > 110 || yRatio < 90) && yRatio < 500) {
				image.setHeight(yRatio + "%");
			}
		}

		if (w > 0) {
			image.setWidth(w*xRatio/100);
		} else {
			if (xRatio != 100 && (xRatio > 110 || xRatio < 90) && xRatio < 500) {
				image.setWidth(xRatio + "%");
			}
		}

		// Header pictures are fixed at 100pt by 100pt, whatever was set above.
		if (params.get("READING_HEADER") != null) {
			image.setHeight("100pt");
			image.setWidth("100pt");
		}
	}
}
