/*
 * A shape without a text body adds nothing; otherwise the text body visitor puts its div into the
 * dispatcher's current element, which this visitor does not change.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTShape;

/**
 * Writes the text of a drawing shape into its anchor cell (elem).
 */
public class CTShapeVisitor extends AbstractReader {

	public Element read(CTShape shape, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		if (shape.getTxBody() != null) {
			dispatcher.visit((XmlComplexContentImpl) shape.getTxBody(), params);
		}
		return elem;
	}
}
