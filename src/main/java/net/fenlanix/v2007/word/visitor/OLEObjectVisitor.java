package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;

import schemasMicrosoftComOfficeOffice.CTOLEObject;

/**
 * An embedded OLE object adds nothing: the ObjectVisitor shows the picture of its shape, and the
 * object itself cannot be shown in a page.
 */
public class OLEObjectVisitor extends AbstractVisitor {

	public void read(CTOLEObject oleObject, Element elem, HashMap params, Dispatcher dispatcher) {
	}
}
