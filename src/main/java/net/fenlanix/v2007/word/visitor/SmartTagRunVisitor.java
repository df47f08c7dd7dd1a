/*
 * Reads a smart tag's children in document order through the dispatcher. Only runs, nested smart
 * tags and hyperlinks are kept; every other child is skipped.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;

/**
 * A smart tag adds no markup: its runs, smart tags and hyperlinks are read into the current
 * element.
 */
public class SmartTagRunVisitor extends AbstractVisitor {

	public void read(CTSmartTagRun smartTag, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		for (XmlObject child : XMLBeansUtil.getChildElements(smartTag)) {
			if (child instanceof CTR || child instanceof CTSmartTagRun || child instanceof CTHyperlink) {
				// Each child starts from the element this tag was read into, whatever the previous
				// child left current; the final reset returns that element to the caller.
				dispatcher.setCurrentElement(elem);
				dispatcher.visit((XmlComplexContentImpl) child, params);
			}
		}
		dispatcher.setCurrentElement(elem);
	}
}
