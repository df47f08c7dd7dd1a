package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;

/**
 * Paragraph spacing: before and after (in twips) become the top and bottom margins in points; the
 * line spacing becomes the line height, in percent of single spacing (240) when automatic, else in
 * points.
 */
public class SpacingVisitor extends AbstractVisitor {

	public void read(CTSpacing spacing, Element elem, HashMap params, Dispatcher dispatcher) {
		if (!(elem instanceof MultiPartElement)) {
			return;
		}
		MultiPartElement e = (MultiPartElement) elem;
		StringBuffer sb = new StringBuffer(getStyle(e));
		if (spacing.isSetBefore()) {
			sb.append("margin-top:" + spacing.getBefore().intValue() / 20 + "pt;");
		}
		if (spacing.isSetAfter()) {
			sb.append("margin-bottom:" + spacing.getAfter().intValue() / 20 + "pt;");
		}
		if (spacing.isSetLine()) {
			if (!spacing.isSetLineRule() || spacing.getLineRule() == STLineSpacingRule.AUTO) {
				sb.append("line-height:" + spacing.getLine().intValue() * 100 / 240 + "%;");
			} else {
				sb.append("line-height:" + spacing.getLine().intValue() / 20 + "pt;");
			}
		}
		if (sb.length() > 0) {
			e.setStyle(sb.toString());
		}
	}
}
