package net.fenlanix.v2003.visitor;

import java.util.HashMap;

import net.fenlanix.util.ConversionObservable;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

/**
 * Base of the 97-2003 Handlers and Dispatchers: each adapter handed to visit is routed to the
 * reader of its type.
 */
public abstract class Visitor extends ConversionObservable {
	public abstract void visit(VisitorObjectImpl object, HashMap params);
}
