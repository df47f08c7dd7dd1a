/*
 * Converts a workbook's sheets one at a time on demand. read stores the sheets and registers this
 * object with the ContentIterator from the params, and the caller then alternates hasNext and
 * writeNextContent, with count as the shared cursor and observers told of each step.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.v2007.excel.ContentIterator;
import net.fenlanix.v2007.excel.Dispatcher;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheets;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class CTSheetsReader extends AbstractReader implements IContentIterable {

	/**
	 * Index of the next sheet to dispatch; it only moves after a sheet has been visited.
	 */
	private int count = 0;
	private CTSheet[] sheets;
	private Dispatcher dispatcher;
	private HashMap params;

	public Element read(CTSheets sheets, Element elem, HashMap params,
			Dispatcher dispatcher) throws XHTMLConversionException {

		this.sheets = sheets.getSheetArray();
		this.dispatcher = dispatcher;
		this.params = params;

		ContentIterator ci = (ContentIterator) params
				.get(ContentIterator.class.getName());

		// Nothing is converted here; the iterator later pulls each sheet through writeNextContent.
		ci.setContentIterable(this);

		return elem;
	}

	public boolean hasNext() {
		boolean b = this.count < this.sheets.length;
		// Once the cursor passes the last sheet, every call that returns false sends the finished
		// message.
		if (!b) {
			/* Notifies that the whole document has been converted */
			setChanged();
			notifyObservers(UpdateMessages
					.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FINISHED));
		}
		return b;
	}

	public void writeNextContent() throws XHTMLConversionException {

		ExcelPreviewObserver excelPreviewObserver = (ExcelPreviewObserver) params
				.get(ExcelPreviewObserver.class.getName());
		// Only the first sheet, at count 0, is rendered in preview mode.
		excelPreviewObserver.setPreviewMode(this.count == 0);

		// PAGE_NUM must already hold an Integer, so a value of 3 becomes 4 before this sheet is
		// visited.
		Integer pageNum = (Integer) params.get("PAGE_NUM");
		params.put("PAGE_NUM", new Integer(pageNum.intValue() + 1));

		this.dispatcher.visit((XmlComplexContentImpl) this.sheets[this.count], params);
		this.count++;
		/* During Conversion notifies about current Page */
		setChanged();
		notifyObservers(UpdateMessages
				.createUpdateMessage(UpdateMessages.PAGE_TRANSFORMATION_FINISHED));
	}

}
