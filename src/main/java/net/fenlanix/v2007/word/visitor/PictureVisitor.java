/*
 * Walks a VML picture's children and dispatches only its shapes and groups, skipping every other
 * kind of child.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPicture;

import schemasMicrosoftComVml.CTGroup;
import schemasMicrosoftComVml.CTShape;

/**
 * A VML picture (w:pict): its shapes and groups, in order, go into the current element.
 */
public class PictureVisitor extends AbstractVisitor {

	public void read(CTPicture picture, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		for (XmlObject child : XMLBeansUtil.getChildElements(picture)) {
			if (child instanceof CTShape || child instanceof CTGroup) {
				// A visited child may leave another element current, such as a text box div, so
				// the element is reset before each child; the final reset hands the caller back
				// its element.
				dispatcher.setCurrentElement(elem);
				dispatcher.visit((XmlComplexContentImpl) child, params);
			}
		}
		dispatcher.setCurrentElement(elem);
	}
}
