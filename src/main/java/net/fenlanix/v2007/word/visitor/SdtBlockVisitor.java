/*
 * Passes a block content control's content element to the dispatcher, so the content is read where
 * the control sits; the control's own properties are not read.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;

/**
 * A block content control: its content is read in its place.
 */
public class SdtBlockVisitor extends AbstractVisitor {

	public void read(CTSdtBlock sdtBlock, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		// A control without content adds nothing.
		if (sdtBlock.getSdtContent() != null) {
			dispatcher.visit((XmlComplexContentImpl) sdtBlock.getSdtContent(), params);
		}
	}
}
