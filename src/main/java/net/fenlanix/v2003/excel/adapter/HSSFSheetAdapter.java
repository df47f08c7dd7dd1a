package net.fenlanix.v2003.excel.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * One sheet, with the index of the next workbook picture, which runs on from sheet to sheet.
 */
public class HSSFSheetAdapter extends VisitorObjectImpl {
	private HSSFSheet sheet;

	private int currentShapeIndex;

	public HSSFSheetAdapter(HSSFSheet sheet) {
		this.sheet = sheet;
	}

	public HSSFSheet getWorksheet() {
		return sheet;
	}

	public int getCurrentShapeIndex() {
		return currentShapeIndex;
	}

	public void setCurrentShapeIndex(int currentShapeIndex) {
		this.currentShapeIndex = currentShapeIndex;
	}
}
