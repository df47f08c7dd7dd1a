package net.fenlanix.v2007.drawingml.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;
import net.fenlanix.v2007.word.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.img;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.openxmlformats.schemas.drawingml.x2006.picture.PicDocument;

/**
 * Reads a DrawingML picture (pic:pic) into an img.
 */
public class PicDocumentReader {

	/**
	 * Copies the embedded picture out and adds an img of the picture's size in points to elem. A
	 * picture without an embedded image, or whose image cannot be copied, adds nothing; a failure is
	 * printed.
	 */
	public void read(PicDocument picDoc, Element elem, HashMap params, Dispatcher dispatcher) {
		CTPicture pic = picDoc.getPic();
		if (pic.getBlipFill() == null || pic.getBlipFill().getBlip() == null || pic.getSpPr() == null
				|| pic.getSpPr().getXfrm() == null) {
			return;
		}
		String id = pic.getBlipFill().getBlip().getEmbed();
		int width = (int) (pic.getSpPr().getXfrm().getExt().getCx() / IWordConstants.CX_TO_PC);
		int height = (int) (pic.getSpPr().getXfrm().getExt().getCy() / IWordConstants.CX_TO_PC);
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		img image = new img();
		try {
			String src = reader.getImage(id, params, width, height, image);
			if (src != null) {
				image.setAlt("");
				((MultiPartElement) elem).addElementToRegistry(image);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
