package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorksheet;

/**
 * Reads a worksheet into the sheet table (elem): its sizes and columns, its rows, then the merges,
 * hyperlinks and drawing, which work on the rows read. The sizes of the previous sheet are dropped
 * first.
 */
public class CTWorksheetVisitor extends AbstractReader {

	public Element read(CTWorksheet worksheet, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		((PackageReader) params.get(PackageReader.class.getName())).resetSheetSizes();
		visit(worksheet.getSheetFormatPr(), elem, params, dispatcher);
		for (XmlObject cols : worksheet.getColsArray()) {
			visit(cols, elem, params, dispatcher);
		}
		visit(worksheet.getSheetData(), elem, params, dispatcher);
		visit(worksheet.getMergeCells(), elem, params, dispatcher);
		visit(worksheet.getHyperlinks(), elem, params, dispatcher);
		visit(worksheet.getDrawing(), elem, params, dispatcher);
		return elem;
	}

	private void visit(XmlObject child, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		if (child != null) {
			dispatcher.setCurrentElement(elem);
			dispatcher.visit((XmlComplexContentImpl) child, params);
		}
	}
}
