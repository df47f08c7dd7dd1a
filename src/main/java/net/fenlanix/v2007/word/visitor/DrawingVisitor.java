/*
 * Reads a w:drawing by passing each inline or anchored child to the dispatcher, in document order,
 * with the caller's element as the target. Other children are skipped. Afterwards the current
 * element is set back to that element, so the content that follows the drawing lands in the same
 * place.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;

/**
 * A DrawingML drawing: its inline and anchored objects, in order, go into the current element.
 */
public class DrawingVisitor extends AbstractVisitor {

	public void read(CTDrawing drawing, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		for (XmlObject child : XMLBeansUtil.getChildElements(drawing)) {
			if (child instanceof CTInline || child instanceof CTAnchor) {
				// Set again before each child, because visiting one child can move the current
				// element.
				dispatcher.setCurrentElement(elem);
				dispatcher.visit((XmlComplexContentImpl) child, params);
			}
		}
		// Restored even when no child matched.
		dispatcher.setCurrentElement(elem);
	}
}
