/*
 * Turns a paragraph's own properties into inline CSS on the element it is given. Alignment, left
 * margin and first-line indent are added only where that element's style lacks them, so values the
 * paragraph visitor wrote from inherited properties win. Line spacing, space before and space
 * after are then passed back through the dispatcher one at a time.
 */
package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.li;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAlignType;

/**
 * Applies a paragraph's own alignment, margin and indent to the current element, then dispatches
 * its spacings. A property the element's style already holds (from the inherited paragraph
 * properties) is kept.
 */
public class TextParagraphPropertiesVisitor extends AbstractReader {

	public Element process(CTTextParagraphProperties pPr, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		String style = getStyle(elem);
		StringBuffer sb = new StringBuffer();
		if (pPr.isSetAlgn() && style.indexOf("text-align") == -1) {
			if (STTextAlignType.CTR.equals(pPr.getAlgn())) {
				sb.append("text-align:center;");
			} else if (STTextAlignType.R.equals(pPr.getAlgn())) {
				sb.append("text-align:right;");
			} else if (STTextAlignType.L.equals(pPr.getAlgn())) {
				sb.append("text-align:left;");
			} else if (STTextAlignType.JUST.equals(pPr.getAlgn())) {
				sb.append("text-align:justify;");
			}
		}
		// A list item's margin and indent come from its list.
		if (!(elem instanceof li)) {
			// A left margin is also skipped when a text-indent is present. The cast to double
			// keeps the division from truncating, so a fraction of a point survives.
			if (pPr.isSetMarL() && style.indexOf("margin-left") == -1 && style.indexOf("text-indent") == -1) {
				sb.append("margin-left:" + getSize(pPr.getMarL() / (double) EMU_TO_PT) + SIZE_SUFFIX);
			}
			if (pPr.isSetIndent() && style.indexOf("text-indent") == -1) {
				sb.append("text-indent:" + getSize(pPr.getIndent() / (double) EMU_TO_PT) + SIZE_SUFFIX);
			}
		}
		addStyle(elem, sb.toString());

		if (pPr.getLnSpc() != null) {
			// The current element is set again before each of the three visits, so each spacing is
			// written onto this paragraph element.
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) pPr.getLnSpc(), params);
		}
		if (pPr.getSpcBef() != null) {
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) pPr.getSpcBef(), params);
		}
		if (pPr.getSpcAft() != null) {
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) pPr.getSpcAft(), params);
		}
		return elem;
	}
}
