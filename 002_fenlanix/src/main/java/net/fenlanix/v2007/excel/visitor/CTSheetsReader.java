package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.v2007.excel.ContentIterator;
import net.fenlanix.v2007.excel.Dispatcher;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheets;

/**
 * Visitor for the CTSheets node.
 * 
 */
public class CTSheetsReader 
		extends AbstractReader 
		implements IContentIterable {

	/**
	 * Index of the next sheet to write. Each call to writeNextContent writes exactly one sheet.
	 */
	private int count = 0;
	
	private CTSheet[] sheets;
	
	private Dispatcher dispatcher;
	
	@SuppressWarnings("unchecked")
	private HashMap params;
	
	/**
	 * Only stores the sheets and registers this object with the ContentIterator. This must run
	 * before hasNext or writeNextContent.
	 */
	@SuppressWarnings("unchecked")
	public Element read(CTSheets ctSheets, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		this.sheets = ctSheets.getSheetArray();
		this.dispatcher = dispatcher;
		this.params = params;
		
		ContentIterator ci = (ContentIterator)params.get(ContentIterator.class.getName());
		ci.setContentIterable(this);
		
		return elem;
	}

	public boolean hasNext() {
		return count < sheets.length;
	}

	public void writeNextContent() throws XHTMLConversionException {
		
		ExcelPreviewObserver ecpo = (ExcelPreviewObserver) params.get(ExcelPreviewObserver.class.getName());
		// Preview mode is on only for the first sheet.
		ecpo.setPreviewMode(count == 0);
		Integer pageNum = (Integer)params.get(PAGE_NUM);
		
		// increment the page no
		params.put(PAGE_NUM, new Integer(pageNum.intValue() + 1));
		
		sheets[count].accept(dispatcher, params);
		
		// Advances only when accept returns normally.
		count ++;
				
	}
}
