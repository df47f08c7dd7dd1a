package net.fenlanix.v2003.ppt.reader;

import java.util.HashMap;

import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.PictureAdapter;
import net.fenlanix.v2003.ppt.util.PackageReader;

import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.img;
import org.apache.poi.hslf.model.Picture;

/**
 * Turns a picture into a positioned div holding an img of the picture file, written as pic<n>.
 */
public class PictureReader extends AbstractReader {

	public void read(PictureAdapter pictureAdapter, MultiPartElement elem,
			HashMap params, Dispatcher dispatcher) {
		Picture picture = pictureAdapter.getPicture();
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());

		img image = new img();
		// A picture with no data, or whose file cannot be written, is left out.
		if (reader.getImage(picture, image) == null) {
			return;
		}
		image.setAlt("");

		div div1 = new div();
		div1.setStyle(getZIndex(params, pictureAdapter.isInShapeGroup()));
		if (pictureAdapter.isInShapeGroup()) {
			// In a group the picture is placed on the page, as a nested group is.
			applyShapeDimensions(picture.getAnchor(), div1, params, pictureAdapter.getGroupRectangle());
		} else {
			applyShapeDimensions(picture.getAnchor(), div1, params);
		}
		div1.addElement(image);
		elem.addElementToRegistry(div1);
	}
}
