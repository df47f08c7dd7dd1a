package net.fenlanix.v2003.excel.util;

import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherOptRecord;

/**
 * The escher records of one drawing shape, the cells its anchor spans, and the picture placed for
 * it: the image's name and its size in points.
 */
public class ShapeInformation {
	private int level;

	private EscherOptRecord optRecord;

	private EscherClientAnchorRecord anchorRecord;

	private String imageName;

	private int width;

	private int height;

	public ShapeInformation(int level) {
		this.level = level;
	}

	public void setOptRecord(EscherOptRecord optRecord) {
		this.optRecord = optRecord;
	}

	public void setAnchorRecord(EscherClientAnchorRecord anchorRecord) {
		this.anchorRecord = anchorRecord;
	}

	/**
	 * The cell positions are 0 for a shape that has no anchor record.
	 */
	public int getCol1() {
		return anchorRecord != null ? anchorRecord.getCol1() : 0;
	}

	public int getCol2() {
		return anchorRecord != null ? anchorRecord.getCol2() : 0;
	}

	public int getRow1() {
		return anchorRecord != null ? anchorRecord.getRow1() : 0;
	}

	public int getRow2() {
		return anchorRecord != null ? anchorRecord.getRow2() : 0;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
