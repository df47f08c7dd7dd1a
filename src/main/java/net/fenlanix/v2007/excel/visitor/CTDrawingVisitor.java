package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDrawing;

/**
 * Reads the drawing part that the sheet relates as r:id; its part name goes under
 * CURRENT_DRAWING_SHEET_ID, where the pictures of its anchors are looked up.
 */
public class CTDrawingVisitor extends AbstractReader {

	public Element read(CTDrawing drawing, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		String name = reader.getDrawingName((String) params.get(CURRENT_SHEET_ID), drawing.getId());
		if (name != null) {
			params.put(CURRENT_DRAWING_SHEET_ID, name);
			dispatcher.visit((XmlComplexContentImpl) reader.getDrawing(name), params);
		}
		return elem;
	}
}
