package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.Handler;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;

/**
 * Reads a header or footer part into a div that the Handler puts on every page: a header (while
 * RENDERING_HEADER is in params) at the top, where it also goes on the current page, a footer at
 * the bottom.
 */
public class HdrFtrVisitor extends AbstractVisitor {

	public void read(CTHdrFtr hdrFtr, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		div div = new div();
		Handler handler = (Handler) params.get(Handler.class.getName());
		if (params.get("RENDERING_HEADER") != null) {
			((MultiPartElement) elem).addElementToRegistry(div);
			handler.setHeader(div);
		} else {
			handler.setFooter(div);
		}
		readBlockContent(hdrFtr, div, params, dispatcher);
		dispatcher.setCurrentElement(elem);
	}
}
