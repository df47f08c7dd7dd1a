/*
 * Translates a paragraph's property block into CSS on the current element and hands nested
 * property groups to the dispatcher. Alignment and indents are appended to the element's style
 * first. Spacing, shading, borders, mark run properties and section properties are then visited in
 * that order, and each visitor appends to the same element. The list level is resolved through the
 * LVLDefinitionsHolder kept in params, which caches the levels it had to look up. A page break
 * before the paragraph is handled last, after all styling.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.lists.LVLDefinitionsHolder;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;

/**
 * Paragraph properties: alignment and indents (twips to points) go into the CSS of the current
 * element, spacing, shading, borders, the mark's run properties, the section end and the list
 * level go to their visitors. A page break before the paragraph ends the page.
 */
public class PPrVisitor extends AbstractVisitor {

	public void read(CTPPr pPr, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		if (!(elem instanceof MultiPartElement)) {
			return;
		}
		MultiPartElement e = (MultiPartElement) elem;
		StringBuffer sb = new StringBuffer(getStyle(e));
		if (pPr.getJc() != null) {
			STJc.Enum jc = pPr.getJc().getVal();
			// Any value other than center, right, both or distribute falls back to left.
			String align = jc == STJc.CENTER ? "center" : jc == STJc.RIGHT ? "right"
					: jc == STJc.BOTH || jc == STJc.DISTRIBUTE ? "justify" : "left";
			sb.append("text-align:" + align + ";");
		}
		CTInd ind = pPr.getInd();
		if (ind != null) {
			if (ind.isSetLeft()) {
				// Twips are divided by 20 with integer division, so 1440 twips give 72pt and any
				// remainder under 20 twips is dropped.
				sb.append("margin-left:" + ind.getLeft().intValue() / 20 + "pt;");
			}
			if (ind.isSetRight()) {
				sb.append("margin-right:" + ind.getRight().intValue() / 20 + "pt;");
			}
			// A first-line indent wins over a hanging one, and a hanging indent becomes a negative
			// text indent: 360 twips gives text-indent:-18pt.
			if (ind.isSetFirstLine()) {
				sb.append("text-indent:" + ind.getFirstLine().intValue() / 20 + "pt;");
			} else if (ind.isSetHanging()) {
				sb.append("text-indent:-" + ind.getHanging().intValue() / 20 + "pt;");
			}
		}
		if (sb.length() > 0) {
			e.setStyle(sb.toString());
		}

		if (pPr.getSpacing() != null) {
			dispatcher.visit((XmlComplexContentImpl) pPr.getSpacing(), params);
		}
		if (pPr.getShd() != null) {
			dispatcher.visit((XmlComplexContentImpl) pPr.getShd(), params);
		}
		if (pPr.getPBdr() != null) {
			dispatcher.visit((XmlComplexContentImpl) pPr.getPBdr(), params);
		}
		if (pPr.getRPr() != null) {
			dispatcher.visit((XmlComplexContentImpl) pPr.getRPr(), params);
		}
		if (pPr.getSectPr() != null) {
			dispatcher.visit((XmlComplexContentImpl) pPr.getSectPr(), params);
		}
		// Without a numId no list level is resolved; a missing ilvl means level 0.
		if (pPr.getNumPr() != null && pPr.getNumPr().getNumId() != null) {
			int numId = pPr.getNumPr().getNumId().getVal().intValue();
			int ilvl = pPr.getNumPr().getIlvl() != null ? pPr.getNumPr().getIlvl().getVal().intValue() : 0;
			LVLDefinitionsHolder holder = (LVLDefinitionsHolder) params.get(LVLDefinitionsHolder.class.getName());
			CTLvl lvl = holder.getValue(numId, ilvl);
			// A level not yet cached is looked up and, if found, stored so later paragraphs with
			// the same numId and ilvl reuse it. A failed lookup is printed and leaves the level
			// unresolved.
			if (lvl == null) {
				try {
					lvl = LVLDefinitionsHolder.lookUpLVL(numId, ilvl, params);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (lvl != null) {
					holder.put(numId, ilvl, lvl);
				}
			}
			if (lvl != null) {
				dispatcher.visit((XmlComplexContentImpl) lvl, params);
			}
		}
		// This runs after all styling, so the element is fully styled before the page ends.
		if (isOn(pPr.getPageBreakBefore())) {
			endPage(e, params, dispatcher, false);
		}
	}
}
