/*
 * Hands each merge range to the dispatcher in order, so the merge visitor sets spans on the sheet
 * table.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTMergeCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTMergeCells;

public class CTMergeCellsReader extends AbstractReader {

	public Element read(CTMergeCells mergeCells, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		for (CTMergeCell mergeCell : mergeCells.getMergeCellArray()) {
			// Reset before every visit, so each range sees elem whatever a previous visit left
			// current.
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) mergeCell, params);
		}
		return elem;
	}
}
