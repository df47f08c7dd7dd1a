package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;

/**
 * Shading: a fill given as RGB becomes the background colour of the current element; auto adds
 * nothing.
 */
public class ShdVisitor extends AbstractVisitor {

	public void read(CTShd shd, Element elem, HashMap params, Dispatcher dispatcher) {
		if (!(elem instanceof MultiPartElement) || !(shd.getFill() instanceof byte[])) {
			return;
		}
		MultiPartElement e = (MultiPartElement) elem;
		e.setStyle(getStyle(e) + "background-color:" + calculateColor((byte[]) shd.getFill()) + ";");
	}
}
