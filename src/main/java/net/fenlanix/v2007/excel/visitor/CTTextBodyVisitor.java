/*
 * Collects the paragraphs of a text body into a new div and then attaches it to elem.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.div;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;

/**
 * Adds a div of the text's paragraphs to elem.
 */
public class CTTextBodyVisitor extends AbstractReader {

	public Element read(CTTextBody textBody, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		div div = new div();
		for (CTTextParagraph paragraph : textBody.getPArray()) {
			// Paragraph visitors add to the current element, so the div is made current before
			// each one.
			dispatcher.setCurrentElement(div);
			dispatcher.visit((XmlComplexContentImpl) paragraph, params);
		}
		// Restored before returning, so visits after this one add to elem again rather than the
		// div.
		dispatcher.setCurrentElement(elem);
		elem.addElementToRegistry(div);
		return elem;
	}
}
