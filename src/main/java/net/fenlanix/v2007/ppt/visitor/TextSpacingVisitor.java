package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextSpacing;

/**
 * A line spacing (lnSpc) becomes line-height, a spacing before (spcBef) margin-top and a spacing
 * after (spcAft) margin-bottom of the current element, unless its style holds them already.
 * Percentages are of a line; points are given in hundredths.
 */
public class TextSpacingVisitor extends AbstractReader {

	public Element process(CTTextSpacing spacing, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		String name = spacing.getDomNode().getLocalName();
		boolean lineSpacing = "lnSpc".equals(name);
		String property = lineSpacing ? "line-height" : "spcBef".equals(name) ? "margin-top" : "spcAft".equals(name)
				? "margin-bottom" : null;
		String value = null;
		if (spacing.getSpcPts() != null) {
			value = getSize(spacing.getSpcPts().getVal() / 100.0) + "pt";
		} else if (spacing.getSpcPct() != null) {
			value = lineSpacing ? getSize(spacing.getSpcPct().getVal() / 1000.0) + "%"
					: getSize(spacing.getSpcPct().getVal() / 100000.0) + "em";
		}
		if (property == null || value == null) {
			return elem;
		}
		if (getStyle(elem).indexOf(property) == -1) {
			addStyle(elem, property + ":" + value + ";");
		}
		return elem;
	}
}
