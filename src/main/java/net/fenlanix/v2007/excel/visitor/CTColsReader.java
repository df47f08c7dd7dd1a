/*
 * Hands each col entry to the dispatcher in order, so the column visitor fills the reader's
 * widths.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCol;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCols;

public class CTColsReader extends AbstractReader {

	public Element read(CTCols cols, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		for (CTCol col : cols.getColArray()) {
			// Reset before every visit, so each col sees elem whatever a previous visit left
			// current.
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) col, params);
		}
		return elem;
	}
}
