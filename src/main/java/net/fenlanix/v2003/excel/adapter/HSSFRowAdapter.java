package net.fenlanix.v2003.excel.adapter;

import java.util.Map;

import net.fenlanix.v2003.excel.util.ShapeInformation;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * One row, with the number of columns every row of its sheet gets and the sheet's pictures by the
 * cell range they cover.
 */
public class HSSFRowAdapter extends VisitorObjectImpl {
	private HSSFRow row;

	private int lastCol;

	private Map<CellRangeAddress, ShapeInformation> picInfoMap;

	public HSSFRowAdapter(HSSFRow row) {
		this.row = row;
	}

	public HSSFRow getRow() {
		return row;
	}

	public int getLastCol() {
		return lastCol;
	}

	public void setLastCol(int lastCol) {
		this.lastCol = lastCol;
	}

	public Map<CellRangeAddress, ShapeInformation> getPicInfoMap() {
		return picInfoMap;
	}

	public void setPicInfoMap(Map<CellRangeAddress, ShapeInformation> picInfoMap) {
		this.picInfoMap = picInfoMap;
	}
}
