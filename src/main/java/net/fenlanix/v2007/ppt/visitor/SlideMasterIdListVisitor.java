package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMasterIdList;

/**
 * The masters are rendered with the slides that use them (PackageReader.getMasterForSlide), so
 * the list itself writes nothing.
 */
public class SlideMasterIdListVisitor extends AbstractReader {

	public Element process(CTSlideMasterIdList masterIdList, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		return elem;
	}
}
