/*
 * Passes the wsDr root of a drawing part on to the dispatcher and returns elem unchanged, writing
 * nothing itself.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.WsDrDocument;

public class WsDrDocumentVisitor extends AbstractReader {

	public Element read(WsDrDocument document, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		// setCurrentElement is not called here, and no element travels with the wsDr object.
		dispatcher.visit((XmlComplexContentImpl) document.getWsDr(), params);
		return elem;
	}
}
