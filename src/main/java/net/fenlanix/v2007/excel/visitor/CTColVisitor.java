package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCol;

/**
 * Puts the width in pt of the columns min to max into the reader's column widths; a hidden column
 * is 0 wide.
 */
public class CTColVisitor extends AbstractReader {

	public Element read(CTCol col, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		double width = col.getHidden() ? 0 : col.isSetWidth() ? col.getWidth() * PackageReader.CHAR_WIDTH_TO_PT : reader.getDefColWidth();
		for (long c = col.getMin(); c <= col.getMax(); c++) {
			reader.getColWidths().put(new Integer((int) c), new Double(width));
		}
		return elem;
	}
}
