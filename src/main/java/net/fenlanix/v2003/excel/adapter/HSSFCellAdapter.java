package net.fenlanix.v2003.excel.adapter;

import net.fenlanix.v2003.excel.util.ShapeInformation;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * One table cell: the sheet cell at a column (null where the row has none), the merged region or
 * picture range it starts, if any, and the picture placed there.
 */
public class HSSFCellAdapter extends VisitorObjectImpl {
	private HSSFCell cell;

	private int column;

	private CellRangeAddress range;

	private ShapeInformation shapeInformation;

	public HSSFCellAdapter(HSSFCell cell, int column) {
		this.cell = cell;
		this.column = column;
	}

	public HSSFCell getCell() {
		return cell;
	}

	public int getColumn() {
		return column;
	}

	public CellRangeAddress getRange() {
		return range;
	}

	public void setRange(CellRangeAddress range) {
		this.range = range;
	}

	public ShapeInformation getShapeInformation() {
		return shapeInformation;
	}

	public void setShapeInformation(ShapeInformation shapeInformation) {
		this.shapeInformation = shapeInformation;
	}
}
