package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;
import net.fenlanix.v2007.word.util.StylesCache;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.li;
import org.apache.ecs.xhtml.p;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;

/**
 * Reads a paragraph into its p or li: the paragraph style, the paragraph properties, then the
 * runs, hyperlinks and smart tags in order.
 */
public class PVisitor extends AbstractVisitor {

	private MultiPartElement para;

	private HashMap params;

	private Dispatcher dispatcher;

	/**
	 * Set once a page break has moved the paragraph to a new element.
	 */
	private boolean continued = false;

	public void read(CTP ctp, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		this.para = (MultiPartElement) elem;
		this.params = params;
		this.dispatcher = dispatcher;

		CTStyle style = getStylePr(ctp.getPPr(), (StylesCache) params.get(StylesCache.class.getName()));
		boolean heading = style != null && style.getName() != null
				&& (style.getName().getVal().toLowerCase().startsWith("heading") || style.getName().getVal().equalsIgnoreCase("title"));
		// headings take the major font of the theme
		if (heading) {
			params.put(IWordConstants.CURRENT_HEADING_STYLE, style.getStyleId());
		}
		// the style's properties come first, so the paragraph's own override them
		if (style != null && style.getPPr() != null) {
			dispatcher.visit((XmlComplexContentImpl) style.getPPr(), params);
		}
		if (style != null && style.getRPr() != null) {
			dispatcher.visit((XmlComplexContentImpl) style.getRPr(), params);
		}
		if (ctp.getPPr() != null) {
			dispatcher.visit((XmlComplexContentImpl) ctp.getPPr(), params);
		}

		for (XmlObject child : XMLBeansUtil.getChildElements(ctp)) {
			if (child instanceof CTR || child instanceof CTHyperlink || child instanceof CTSmartTagRun) {
				// a page break in an earlier run may have given the paragraph a new element
				dispatcher.setCurrentElement(para);
				dispatcher.visit((XmlComplexContentImpl) child, params);
			} else if (child instanceof CTSimpleField) {
				for (CTR r : ((CTSimpleField) child).getRArray()) {
					dispatcher.setCurrentElement(para);
					dispatcher.visit((XmlComplexContentImpl) r, params);
				}
			}
		}
		// an empty paragraph keeps its line; what a page break leaves of one after it needs none
		if (!continued && !para.elements().hasMoreElements()) {
			para.addElementToRegistry("&#160;");
		}
		// a section that ends here and is followed by one on a new page
		if (params.remove("SECTION_BREAK") != null) {
			endPage(para, params, dispatcher, true);
		}
		if (heading) {
			params.remove(IWordConstants.CURRENT_HEADING_STYLE);
		}
		dispatcher.setCurrentElement(para);
	}

	/**
	 * The paragraph goes on in a new p or li of the same style on the next page. A list item goes
	 * into the open list, a paragraph in a cell into the cell's new element (current by now); a
	 * paragraph of the body is returned to be added back to it.
	 */
	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		MultiPartElement next = para instanceof li ? new li() : new p();
		if (para.getAttribute("style") != null) {
			next.setStyle(para.getAttribute("style"));
		}
		Element parent = dispatcher.getCurrentElement();
		para = next;
		continued = true;
		dispatcher.setCurrentElement(next);
		if (next instanceof li) {
			// the item goes on without a marker, in the number it had before the page end
			next.setStyle(getStyle(next) + "list-style-type:none;");
			IList list = getULStack(params).peek();
			if (list instanceof MyOl) {
				((MyOl) list).addAttribute("start", ((MyOl) list).getStart() - 1);
			}
			((MultiPartElement) list).addElementToRegistry(next);
			return null;
		}
		if (params.get(IWordConstants.IS_IN_TABLE) != null) {
			((MultiPartElement) parent).addElementToRegistry(next);
			return null;
		}
		return next;
	}
}
