package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextListStyle;

/**
 * Keeps the list style of the text body being written. Writes no output.
 */
@SuppressWarnings("unchecked")
public class TextListStyleVisitor extends AbstractReader {

	public Element process(CTTextListStyle listStyle, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		params.put(CURRENT_TEXT_LIST_STYLE, listStyle);
		return elem;
	}
}
