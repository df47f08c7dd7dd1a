/*
 * Runs once the sheet table is in the body under CURRENT_TABLE and turns each hyperlink entry into
 * an anchor around the existing content of the first cell of its range.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.Collections;
import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;
import net.fenlanix.v2007.excel.util.PackageReader;
import net.fenlanix.v2007.excel.Handler;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.a;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.poi.ss.util.CellRangeAddress;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTHyperlinks;

/**
 * Wraps the content of each linked cell in a link: to the target of the sheet's relationship r:id,
 * or to "#" and the location within the workbook.
 */
public class CTHyperLinksVisitor extends AbstractReader {

	public Element read(CTHyperlinks hyperlinks, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		table table = (table) dispatcher.getBody().getElement(CURRENT_TABLE);
		for (CTHyperlink hyperlink : hyperlinks.getHyperlinkArray()) {
			CellRangeAddress range = CellRangeAddress.valueOf(hyperlink.getRef());
			// The range is 0-based, hence +1 for the table keys; create is false, so a link to a
			// cell never read is skipped rather than made.
			td td = getTd(table, range.getFirstRow() + 1, range.getFirstColumn() + 1, reader, false, null);
			// An r:id takes precedence over a location; e.g. location "Sheet2!A1" gives
			// "#Sheet2!A1".
			String href = hyperlink.isSetId() ? reader.getHyperlink((String) params.get(CURRENT_SHEET_ID), hyperlink.getId())
					: hyperlink.isSetLocation() ? "#" + hyperlink.getLocation() : null;
			if (td == null || href == null) {
				continue;
			}
			a link = new a(Handler.escapeHtml(href));
			// The contents are first copied into a list, so removing them from the td while moving
			// them does not disturb the loop.
			for (Object content : Collections.list(td.elements())) {
				td.removeElementFromRegistry((Element) content);
				link.addElement((Element) content);
			}
			td.addElement(link);
		}
		return elem;
	}
}
