/*
 * Turns a hyperlink into an anchor element added to the current element. The target comes from an
 * external relationship of the main part, or else from the link's bookmark anchor. Its runs,
 * smart-tag runs and nested hyperlinks are then passed to the dispatcher with the anchor as their
 * target. The current element is restored at the end.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.a;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;

/**
 * A hyperlink becomes an a around its runs: to the external target of its relationship, or to its
 * anchor in the document.
 */
public class HyperlinkVisitor extends AbstractVisitor {

	public void read(CTHyperlink link, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		a anchor = new a();
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		// Null when the id is missing, unknown or not external, so internal relationships fall
		// back to the anchor.
		String target = reader.getHyperlinkForId(link.getId());
		if (target != null) {
			anchor.setHref(cleanText(target));
		} else if (link.getAnchor() != null) {
			// A bookmark named _Toc1 gives href #_Toc1. With neither an external target nor a
			// bookmark, the anchor has no href.
			anchor.setHref("#" + cleanText(link.getAnchor()));
		}
		((MultiPartElement) elem).addElementToRegistry(anchor);
		for (XmlObject child : XMLBeansUtil.getChildElements(link)) {
			// A nested hyperlink becomes an anchor inside this one.
			if (child instanceof CTR || child instanceof CTSmartTagRun || child instanceof CTHyperlink) {
				// Reset per child, because the visit of the previous child may have changed the
				// current element.
				dispatcher.setCurrentElement(anchor);
				dispatcher.visit((XmlComplexContentImpl) child, params);
			}
		}
		// Text after the link goes beside it, not inside it.
		dispatcher.setCurrentElement(elem);
	}
}
