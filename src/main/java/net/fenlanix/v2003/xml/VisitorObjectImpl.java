package net.fenlanix.v2003.xml;

import java.util.HashMap;

import net.fenlanix.v2003.visitor.Visitor;

/**
 * Base of the 97-2003 adapters, each wrapping one POI object for a Visitor.
 */
public abstract class VisitorObjectImpl {
	public void accept(Visitor visitor, HashMap params) {
		visitor.visit(this, params);
	}
}
