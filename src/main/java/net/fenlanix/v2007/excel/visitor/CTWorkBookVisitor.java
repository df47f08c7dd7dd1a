package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorkbook;

/**
 * Hands the workbook's sheet list on, which registers the sheets with the content iterator. It
 * writes nothing itself.
 */
public class CTWorkBookVisitor extends AbstractReader {

	public Element read(CTWorkbook workbook, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		dispatcher.visit((XmlComplexContentImpl) workbook.getSheets(), params);
		return elem;
	}
}
