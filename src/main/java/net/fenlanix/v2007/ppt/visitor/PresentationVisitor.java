package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPresentation;

/**
 * Reads the slide size and dispatches the master list and the slide list. Writes no output.
 */
@SuppressWarnings("unchecked")
public class PresentationVisitor extends AbstractReader {

	public Element process(CTPresentation presentation, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		if (presentation.getSldSz() != null) {
			params.put(SLIDE_X, getSize(presentation.getSldSz().getCx() / (double) EMU_TO_PT));
			params.put(SLIDE_Y, getSize(presentation.getSldSz().getCy() / (double) EMU_TO_PT));
		}
		if (presentation.getSldMasterIdLst() != null) {
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) presentation.getSldMasterIdLst(), params);
		}
		// The slide list registers the slides with the content iterator.
		if (presentation.getSldIdLst() != null) {
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) presentation.getSldIdLst(), params);
		}
		return elem;
	}
}
