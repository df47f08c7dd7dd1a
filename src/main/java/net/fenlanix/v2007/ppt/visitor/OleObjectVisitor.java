package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.presentationml.x2006.main.CTOleObject;

/**
 * An embedded or linked object. Its picture is kept in the slide's legacy (VML) drawing, which is
 * not read, so the object's frame stays empty.
 */
public class OleObjectVisitor extends AbstractReader {

	public Element process(CTOleObject oleObject, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		return elem;
	}
}
