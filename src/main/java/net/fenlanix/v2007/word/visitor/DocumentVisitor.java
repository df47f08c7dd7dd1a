package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.body;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;

/**
 * Visits the document: its body is read into the page body.
 */
public class DocumentVisitor extends AbstractVisitor {

	/**
	 * Only acts when elem is a body.
	 */
	public void read(CTDocument1 document, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		if (!(elem instanceof body) || document.getBody() == null) {
			return;
		}
		dispatcher.setCurrentElement(elem);
		dispatcher.visit((XmlComplexContentImpl) document.getBody(), params);
	}
}
