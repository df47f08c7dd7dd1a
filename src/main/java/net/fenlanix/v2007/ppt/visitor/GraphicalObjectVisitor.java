package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.ecs.Element;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;

/**
 * Dispatches the content of a graphic: a table (a:tbl) or an embedded object (p:oleObj). Content
 * the dispatcher has no visitor for, such as charts, is left out.
 */
public class GraphicalObjectVisitor extends AbstractReader {

	public Element process(CTGraphicalObject graphic, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		if (graphic.getGraphicData() == null) {
			return elem;
		}
		for (XmlObject child : XMLBeansUtil.getChildElements(graphic.getGraphicData())) {
			if (child instanceof XmlComplexContentImpl) {
				dispatcher.setCurrentElement(elem);
				dispatcher.visit((XmlComplexContentImpl) child, params);
			}
		}
		return elem;
	}
}
