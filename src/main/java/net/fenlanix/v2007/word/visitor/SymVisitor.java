/*
 * Turns a symbol's char code bytes into a hexadecimal character reference and appends it to the
 * current element, in a span that carries the symbol's font when one is given.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.span;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSym;

/**
 * A symbol character becomes its character reference, in a span of the symbol's font.
 */
public class SymVisitor extends AbstractVisitor {

	public void read(CTSym sym, Element elem, HashMap params, Dispatcher dispatcher) {
		byte[] code = sym.getChar();
		// A missing char code or an element that cannot hold children adds nothing.
		if (code == null || !(elem instanceof MultiPartElement)) {
			return;
		}
		StringBuffer hex = new StringBuffer();
		for (byte b : code) {
			// Each byte is masked to stay unsigned and becomes two uppercase hex digits: bytes
			// 0x00 0x41 give &#x0041;.
			hex.append(String.format("%02X", b & 0xFF));
		}
		span symbol = new span();
		if (sym.getFont() != null) {
			symbol.setStyle("font-family:" + sym.getFont() + ";");
		}
		symbol.addElementToRegistry("&#x" + hex + ";");
		((MultiPartElement) elem).addElementToRegistry(symbol);
	}
}
