package net.fenlanix.util;

/**
 * Name of a written sheet or slide page and the title the index shows for it.
 */
public class SheetsMetaData {
	private String sheetName;

	private String sheetTitle;

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getSheetTitle() {
		return sheetTitle;
	}

	public void setSheetTitle(String sheetTitle) {
		this.sheetTitle = sheetTitle;
	}
}
