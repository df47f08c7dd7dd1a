package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColor;

/**
 * A text colour: given as RGB it becomes the CSS color of the current element; auto adds nothing.
 */
public class ColorVisitor extends AbstractVisitor {

	public void read(CTColor color, Element elem, HashMap params, Dispatcher dispatcher) {
		if (!(elem instanceof MultiPartElement) || !(color.getVal() instanceof byte[])) {
			return;
		}
		MultiPartElement e = (MultiPartElement) elem;
		e.setStyle(getStyle(e) + "color:" + calculateColor((byte[]) color.getVal()) + ";");
	}
}
