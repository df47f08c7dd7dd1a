/*
 * Builds CSS from run properties by appending declarations to the element's existing style
 * attribute. A character style named by rStyle is looked up in the StylesCache from params.
 * Colours are not part of that string: they are handed to the dispatcher as separate colour
 * elements, the style's first and then the run's.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.StylesCache;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;

/**
 * Turns run properties into the CSS of the current element: those of the run's character style
 * first, then the run's own, so these win.
 */
public class RprVisitor extends AbstractAttributeHelper {

	public void read(CTRPr rpr, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		if (!(elem instanceof MultiPartElement)) {
			return;
		}
		MultiPartElement e = (MultiPartElement) elem;
		CTRPr styleRPr = null;
		if (rpr.getRStyle() != null) {
			StylesCache cache = (StylesCache) params.get(StylesCache.class.getName());
			// Only character styles are searched; an unknown id yields no style properties.
			CTStyle style = cache.getCTStyle(rpr.getRStyle().getVal(), STStyleType.INT_CHARACTER);
			styleRPr = style != null ? style.getRPr() : null;
		}
		// The raw attribute is read, and a missing one starts the style from empty.
		String current = e.getAttribute("style");
		StringBuffer sb = new StringBuffer(current != null ? current : "");
		if (styleRPr != null) {
			sb.append(getRunStyle(styleRPr, params));
		}
		sb.append(getRunStyle(rpr, params));
		// The element is restyled only when something was produced, so no empty style attribute is
		// set.
		if (sb.length() > 0) {
			e.setStyle(sb.toString());
		}
		// Colour visits come after setStyle, so whatever they add lands after the assembled
		// string, and the run's colour follows the style's.
		if (styleRPr != null && styleRPr.getColor() != null) {
			dispatcher.visit((XmlComplexContentImpl) styleRPr.getColor(), params);
		}
		if (rpr.getColor() != null) {
			dispatcher.visit((XmlComplexContentImpl) rpr.getColor(), params);
		}
	}

	private String getRunStyle(CTRPr rpr, HashMap params) {
		StringBuffer sb = new StringBuffer();
		sb.append(getFontFamily(rpr, params));
		sb.append(getFontStyleBold(rpr));
		sb.append(getFontStyleItalic(rpr));
		if (rpr.getSz() != null) {
			// The run properties are passed here with no paragraph mark properties, the reverse of
			// ParaRPrVisitor's call.
			sb.append("font-size:" + getFontSize(rpr, null, params) + "pt;");
		}
		sb.append(getTextDecoration(rpr));
		sb.append(getVerticalAlign(rpr));
		sb.append(getBackgroundColor(rpr));
		sb.append(getUpperCaseTextTransform(rpr));
		sb.append(getSmallCapsFontVariant(rpr));
		return sb.toString();
	}
}
