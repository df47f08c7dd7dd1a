/*
 * Turns the workbook's style data into XHTML table pieces. Column widths come from the reader's
 * per-column map, with the sheet default as fallback. Style indices resolve through the
 * stylesheet's cellXfs to CSS text and number-format codes, and colours become hex strings. After
 * a sheet's rows and merges are in its table, adjustCells orders and fills each row and
 * getColGroups builds the col elements; both read the reader and MAX_SPAN from params.
 */
package net.fenlanix.v2007.excel.util;

import java.util.HashMap;
import java.util.HashSet;

import net.fenlanix.v2007.excel.visitor.IReaderConstants;

import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.col;
import org.apache.ecs.xhtml.colgroup;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTBorder;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTBorderPr;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTColor;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFill;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFont;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTNumFmt;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTStylesheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTXf;

/**
 * Cell styles, number formats and the layout of a sheet table: its cells in column order under
 * their spans, and its column group.
 */
public class StyleUtil implements IReaderConstants {

	/**
	 * @return the width in pt of the 1-based column of the sheet being read
	 */
	public static double getColWidth(int col, PackageReader reader) {
		// The map is keyed by Integer column, as the column visitor fills it, so the int is boxed
		// for the lookup; a column with no entry gets getDefColWidth().
		Double width = (Double) reader.getColWidths().get(col);
		return width != null ? width.doubleValue() : reader.getDefColWidth();
	}

	/**
	 * @return an empty cell of the 1-based column
	 */
	public static td emptyCell(int col, PackageReader reader) {
		// Same index attribute, width and placeholder text that the cell visitor gives a cell
		// without a value, so a filled gap matches a read empty cell.
		td td = new td();
		td.addAttribute(CELL_INDEX, "" + col);
		td.setWidth(getColWidth(col, reader) + SIZE_SUFFIX);
		td.addElement("&#160;");
		return td;
	}

	/**
	 * Puts the cells of each row of the sheet table in column order, from 1 to MAX_SPAN, drops the
	 * cells that a span above or to the left covers and fills the other gaps with empty cells.
	 */
	public static void adjustCells(body body, HashMap params) {
		// The table must already be in body under CURRENT_TABLE; LAST_ROW is held as a String and
		// MAX_SPAN as an Integer, and a missing key throws here.
		table table = (table) body.getElement(CURRENT_TABLE);
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		int lastRow = Integer.parseInt((String) params.get(LAST_ROW));
		int maxSpan = ((Integer) params.get(MAX_SPAN)).intValue();
		// Holds "row:col" keys of positions a span already occupies; it lives across rows so a
		// rowspan begun in row 1 still hides cells in later rows.
		HashSet<String> covered = new HashSet<String>();
		for (int row = 1; row <= lastRow; row++) {
			tr tr = (tr) table.getElement("" + row);
			if (tr == null) {
				continue;
			}
			// Every column from 1 to maxSpan is taken out before any is put back, so the re-added
			// cells follow column order whatever order they were added in; index 0 stays unused.
			td[] cells = new td[maxSpan + 1];
			for (int col = 1; col <= maxSpan; col++) {
				cells[col] = (td) tr.getElement("" + col);
				tr.removeElementFromRegistry("" + col);
			}
			for (int col = 1; col <= maxSpan; col++) {
				// A covered position is skipped, so a cell read there is dropped and no empty cell
				// is made.
				if (covered.contains(row + ":" + col)) {
					continue;
				}
				td td = cells[col] != null ? cells[col] : emptyCell(col, reader);
				tr.addElement("" + col, td);
				// Example: a cell at 2:3 with rowspan 2 and colspan 2 marks 2:3, 2:4, 3:3 and 3:4.
				int rowSpan = getSpan(td, "rowspan"), colSpan = getSpan(td, "colspan");
				for (int r = row; r < row + rowSpan; r++) {
					for (int c = col; c < col + colSpan; c++) {
						covered.add(r + ":" + c);
					}
				}
			}
		}
	}

	/**
	 * A missing attribute means a span of 1; a non-integer value makes parseInt throw.
	 */
	private static int getSpan(td td, String name) {
		String span = td.getAttribute(name);
		return span == null ? 1 : Integer.parseInt(span);
	}

	/**
	 * Builds one col per column from 1 to MAX_SPAN and puts their sum, in pt, under TOTAL_WIDTH.
	 */
	public static colgroup getColGroups(HashMap params) {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		int maxSpan = ((Integer) params.get(MAX_SPAN)).intValue();
		colgroup colgroup = new colgroup();
		double totalWidth = 0;
		for (int c = 1; c <= maxSpan; c++) {
			double width = getColWidth(c, reader);
			col col = new col();
			col.setStyle("width:" + width + SIZE_SUFFIX);
			colgroup.addElement(col);
			totalWidth += width;
		}
		// Stored as a String of the double sum, e.g. columns of 48.0, 48.0 and 0.0 give "96.0".
		params.put(TOTAL_WIDTH, String.valueOf(totalWidth));
		return colgroup;
	}

	private static CTXf getXf(long s, CTStylesheet styles) {
		// Null with no stylesheet, no cellXfs or an index at or past the count, so callers get no
		// CSS and number format id 0.
		if (styles == null || styles.getCellXfs() == null || s >= styles.getCellXfs().sizeOfXfArray()) {
			return null;
		}
		return styles.getCellXfs().getXfArray((int) s);
	}

	/**
	 * @return the CSS of the cell style s: its font, fill, borders and alignment
	 */
	public static String getCellStyle(long s, PackageReader reader) {
		CTStylesheet styles = reader.getStyles();
		CTXf xf = getXf(s, styles);
		StringBuffer css = new StringBuffer();
		if (xf == null) {
			return "";
		}
		// Each font, fill and border id is checked against its list size, so an id past the list
		// adds no CSS for that part; only the first entry of each font property counts.
		if (styles.getFonts() != null && xf.getFontId() < styles.getFonts().sizeOfFontArray()) {
			CTFont font = styles.getFonts().getFontArray((int) xf.getFontId());
			if (font.sizeOfNameArray() > 0) {
				css.append("font-family:" + font.getNameArray(0).getVal() + ";");
			}
			if (font.sizeOfSzArray() > 0) {
				css.append("font-size:" + font.getSzArray(0).getVal() + SIZE_SUFFIX);
			}
			if (font.sizeOfBArray() > 0 && font.getBArray(0).getVal()) {
				css.append("font-weight:bold;");
			}
			if (font.sizeOfIArray() > 0 && font.getIArray(0).getVal()) {
				css.append("font-style:italic;");
			}
			if (font.sizeOfUArray() > 0 && !"none".equals(String.valueOf(font.getUArray(0).getVal()))) {
				css.append("text-decoration:underline;");
			}
			String color = font.sizeOfColorArray() > 0 ? getColor(font.getColorArray(0)) : null;
			if (color != null) {
				css.append("color:" + color + ";");
			}
		}
		if (styles.getFills() != null && xf.getFillId() < styles.getFills().sizeOfFillArray()) {
			CTFill fill = styles.getFills().getFillArray((int) xf.getFillId());
			// Only a pattern type other than none gives a background, taken from the foreground
			// colour; an unresolvable colour adds nothing.
			if (fill.isSetPatternFill() && fill.getPatternFill().isSetPatternType()
					&& !"none".equals(fill.getPatternFill().getPatternType().toString())) {
				String color = getColor(fill.getPatternFill().getFgColor());
				if (color != null) {
					css.append("background-color:" + color + ";");
				}
			}
		}
		if (styles.getBorders() != null && xf.getBorderId() < styles.getBorders().sizeOfBorderArray()) {
			CTBorder border = styles.getBorders().getBorderArray((int) xf.getBorderId());
			css.append(getBorder("left", border.getLeft()) + getBorder("right", border.getRight())
					+ getBorder("top", border.getTop()) + getBorder("bottom", border.getBottom()));
		}
		if (xf.isSetAlignment()) {
			// general adds nothing; centerContinuous becomes center, fill becomes left, other
			// values pass unchanged.
			if (xf.getAlignment().isSetHorizontal() && !"general".equals(xf.getAlignment().getHorizontal().toString())) {
				String align = xf.getAlignment().getHorizontal().toString();
				css.append("text-align:" + (align.startsWith("center") ? "center" : align.equals("fill") ? "left" : align) + ";");
			}
			if (xf.getAlignment().isSetVertical()) {
				String align = xf.getAlignment().getVertical().toString();
				css.append("vertical-align:" + (align.equals("center") ? "middle" : align.equals("bottom") ? "bottom" : "top") + ";");
			}
		}
		return css.toString();
	}

	/**
	 * thin is 1px, medium 2px and thick 3px; dashed and dotted lines keep their kind.
	 */
	private static String getBorder(String side, CTBorderPr border) {
		if (border == null || !border.isSetStyle() || "none".equals(border.getStyle().toString())) {
			return "";
		}
		// Lower-cased so the tests match, e.g. mediumDashDot gives "2px dashed"; a border with no
		// resolvable colour is drawn black.
		String style = border.getStyle().toString().toLowerCase();
		String width = style.startsWith("medium") ? "2px " : style.equals("thick") || style.equals("double") ? "3px " : "1px ";
		String line = style.equals("double") ? "double " : style.contains("dash") ? "dashed " : style.contains("dot") ? "dotted " : "solid ";
		String color = border.isSetColor() ? getColor(border.getColor()) : null;
		return "border-" + side + ":" + width + line + (color != null ? color : "#000000") + ";";
	}

	/**
	 * @return "#rrggbb" for an rgb or indexed colour, or null for other colours
	 */
	public static String getColor(CTColor color) {
		if (color == null) {
			return null;
		}
		if (color.isSetRgb()) {
			// The last three bytes are taken, so a 4-byte value {FF, 12, 34, 56} gives "#123456".
			byte[] rgb = color.getRgb();
			return String.format("#%02x%02x%02x", rgb[rgb.length - 3], rgb[rgb.length - 2], rgb[rgb.length - 1]);
		}
		// An index missing from POI's indexed colour table, or a colour set neither way, yields
		// null.
		HSSFColor indexed = color.isSetIndexed() ? HSSFColor.getIndexHash().get((int) color.getIndexed()) : null;
		if (indexed == null) {
			return null;
		}
		short[] rgb = indexed.getTriplet();
		return String.format("#%02x%02x%02x", rgb[0], rgb[1], rgb[2]);
	}

	/**
	 * @return the number as the number format of the cell style s shows it, dates included
	 */
	public static String formatNumber(double value, long s, PackageReader reader) {
		CTXf xf = getXf(s, reader.getStyles());
		// No style means id 0; the built-in code for the id is taken first, and a custom numFmt
		// with the same id replaces it, the last match winning.
		int id = xf == null ? 0 : (int) xf.getNumFmtId();
		String format = BuiltinFormats.getBuiltinFormat(id);
		if (reader.getStyles() != null && reader.getStyles().getNumFmts() != null) {
			for (CTNumFmt numFmt : reader.getStyles().getNumFmts().getNumFmtArray()) {
				if (numFmt.getNumFmtId() == id) {
					format = numFmt.getFormatCode();
				}
			}
		}
		// With neither, "General" is used; date formats come out as dates, counted from 1904 when
		// the reader says so.
		return new DataFormatter().formatRawCellContents(value, id, format != null ? format : "General", reader.isDate1904());
	}
}
