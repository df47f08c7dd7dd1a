/*
 * Appends a CSS border declaration for each side of a paragraph border definition to the current
 * element's style, in the order top, left, bottom, right.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPBdr;

/**
 * The borders of a paragraph become the CSS borders of its element.
 */
public class PBdrVisitor extends AbstractVisitor {

	public void read(CTPBdr pBdr, Element elem, HashMap params, Dispatcher dispatcher) {
		// Only an element that can hold a style takes the borders; any other element is left
		// unchanged.
		if (!(elem instanceof MultiPartElement)) {
			return;
		}
		MultiPartElement e = (MultiPartElement) elem;
		e.setStyle(getStyle(e) + getBorderStyle(pBdr.getTop(), "top") + getBorderStyle(pBdr.getLeft(), "left")
				+ getBorderStyle(pBdr.getBottom(), "bottom") + getBorderStyle(pBdr.getRight(), "right"));
	}
}
