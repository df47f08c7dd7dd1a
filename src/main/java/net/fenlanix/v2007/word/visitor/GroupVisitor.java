/*
 * Turns a VML group into a div added to the current element. Its shapes and nested groups are
 * passed to the dispatcher one by one with that div as their target, so nested groups give nested
 * divs. The current element is then set back to the caller's element.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import schemasMicrosoftComVml.CTGroup;
import schemasMicrosoftComVml.CTShape;

/**
 * A VML group becomes a div holding its shapes and groups.
 */
public class GroupVisitor extends AbstractVisitor {

	public void read(CTGroup group, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		div div = new div();
		((MultiPartElement) elem).addElementToRegistry(div);
		for (XmlObject child : XMLBeansUtil.getChildElements(group)) {
			if (child instanceof CTShape || child instanceof CTGroup) {
				// Set before every child, since the previous child's visit may have left another
				// element current.
				dispatcher.setCurrentElement(div);
				dispatcher.visit((XmlComplexContentImpl) child, params);
			}
		}
		// Later siblings of the group go beside the div, not into it.
		dispatcher.setCurrentElement(elem);
	}
}
