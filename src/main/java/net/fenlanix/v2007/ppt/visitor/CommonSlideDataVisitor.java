package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCommonSlideData;

/**
 * Dispatches the background and the shape tree of a slide, layout or master into the root div.
 */
public class CommonSlideDataVisitor extends AbstractReader {

	public Element process(CTCommonSlideData slideData, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		if (slideData.getBg() != null) {
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) slideData.getBg(), params);
		}
		dispatcher.setCurrentElement(elem);
		dispatcher.visit((XmlComplexContentImpl) slideData.getSpTree(), params);
		return elem;
	}
}
