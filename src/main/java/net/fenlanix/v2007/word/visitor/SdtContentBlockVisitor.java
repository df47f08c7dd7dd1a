package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtContentBlock;

/**
 * The content of a block content control: its paragraphs and tables go into the current element,
 * the body, a cell or a header.
 */
public class SdtContentBlockVisitor extends AbstractVisitor {

	public void read(CTSdtContentBlock content, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		readBlockContent(content, (MultiPartElement) elem, params, dispatcher);
	}
}
