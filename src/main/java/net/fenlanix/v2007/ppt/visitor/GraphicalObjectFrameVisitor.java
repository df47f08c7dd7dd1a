/*
 * Nests each graphic inside its own positioned div, so whatever the graphic's visitors add lands
 * under that div and not directly under the slide element.
 */
package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.div;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGraphicalObjectFrame;

/**
 * Places a graphic frame (a table, an embedded object, ...) as a fixed div and dispatches its
 * graphic into it.
 */
public class GraphicalObjectFrameVisitor extends AbstractReader {

	public Element process(CTGraphicalObjectFrame frame, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		// getPositionStyle reads the offset and extent from the transform. Frames without one, and
		// frames with no graphic, therefore add nothing and return elem as it was.
		if (frame.getXfrm() == null || frame.getGraphic() == null) {
			return elem;
		}
		div frameDiv = new div();
		frameDiv.setStyle(getPositionStyle(frame.getXfrm(), params) + getZIndex(params));
		addTo(elem, frameDiv);
		// Setting the current element just before the visit makes the graphic's visitors write
		// into frameDiv, which is already attached to elem.
		dispatcher.setCurrentElement(frameDiv);
		dispatcher.visit((XmlComplexContentImpl) frame.getGraphic(), params);
		return elem;
	}
}
