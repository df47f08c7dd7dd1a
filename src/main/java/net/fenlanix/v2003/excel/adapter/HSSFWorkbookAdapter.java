package net.fenlanix.v2003.excel.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The workbook, the root that the Handler visits.
 */
public class HSSFWorkbookAdapter extends VisitorObjectImpl {
	private HSSFWorkbook workbook;

	public HSSFWorkbookAdapter(HSSFWorkbook workbook) {
		this.workbook = workbook;
	}

	public HSSFWorkbook getWorkbook() {
		return workbook;
	}
}
