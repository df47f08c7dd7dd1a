package net.fenlanix.v2003.excel.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fenlanix.io.IOUnit;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Per-document access to the workbook, and the cell ranges of the sheet being read that show as one
 * table cell: its merged regions and the ranges its pictures cover.
 */
public class PackageReader {

	private IOUnit unit = null;

	private HSSFWorkbook excelDoc = null;

	private List<CellRangeAddress> mergeEntries = new ArrayList<CellRangeAddress>();

	public PackageReader(IOUnit unit) {
		this.unit = unit;
	}

	/**
	 * Read from the unit's input on the first call, then kept.
	 */
	public HSSFWorkbook getExcelDoc() throws Exception {
		if (excelDoc == null) {
			excelDoc = new HSSFWorkbook(unit.getInFileStream());
		}
		return excelDoc;
	}

	public IOUnit getIOUnit() {
		return unit;
	}

	public IOUnit getDocumentSource() {
		return unit;
	}

	public List<CellRangeAddress> getMergeEntries() {
		return mergeEntries;
	}

	public void releaseData() {
		try {
			unit.getInFileStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
