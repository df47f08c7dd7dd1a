/*
 * Turns a sheet's HSSF formatting into CSS. Column widths are converted to points for a colgroup,
 * and a cell's style to inline CSS. Palette indexes for the font, fill and border colours all go
 * through toCss, so an automatic colour leaves its property out or, for borders, falls back to
 * black.
 */
package net.fenlanix.v2003.excel.util;

import java.util.HashMap;

import org.apache.ecs.xhtml.col;
import org.apache.ecs.xhtml.colgroup;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * Column widths and cell styles of a sheet as CSS.
 */
public class StyleUtil {

	/**
	 * Points in a column width, which counts 1/256 of a character of 7 pixels at 96 dpi.
	 */
	public static int toPoints(int columnWidth) {
		// The multiplications come before the divisions because each integer division truncates. A
		// width of 2560, ten characters, gives 2560*7*3 = 53760, /4 = 13440, /256 = 52 pt.
		return columnWidth * 7 * 3 / 4 / 256;
	}

	/**
	 * One col for each of the MAX_SPAN columns of the sheet, with its width in points.
	 */
	public static colgroup getColGroups(HSSFSheet sheet, HashMap params) {
		colgroup colgroup = new colgroup();
		Integer maxSpan = (Integer) params.get("MAX_SPAN");
		// A missing MAX_SPAN gives an empty colgroup. Otherwise there is one col for each column
		// index from 0 to MAX_SPAN-1.
		for (int i = 0; maxSpan != null && i < maxSpan.intValue(); i++) {
			col col = new col();
			col.setStyle("width:" + toPoints(sheet.getColumnWidth(i)) + "pt;");
			colgroup.addElement(col);
		}
		return colgroup;
	}

	/**
	 * The CSS of a cell's style: its font, fill, borders and alignment. A cell aligned by its kind of
	 * value (general alignment) takes defaultAlign, e.g. "RIGHT" for numbers.
	 */
	public static String getCellStyle(HSSFCell cell, String defaultAlign) {
		HSSFWorkbook workbook = cell.getSheet().getWorkbook();
		// Colour indexes are resolved against the workbook's own palette, so colours it has
		// redefined show as redefined.
		HSSFPalette palette = workbook.getCustomPalette();
		HSSFCellStyle style = cell.getCellStyle();
		HSSFFont font = style.getFont(workbook);
		StringBuffer css = new StringBuffer();
		css.append("font-family:'" + font.getFontName() + "';");
		css.append("font-size:" + font.getFontHeightInPoints() + "pt;");
		if (font.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
			css.append("font-weight:bold;");
		}
		if (font.getItalic()) {
			css.append("font-style:italic;");
		}
		// Underline takes priority: a font that is both underlined and struck out gets only
		// underline.
		if (font.getUnderline() != HSSFFont.U_NONE) {
			css.append("text-decoration:underline;");
		} else if (font.getStrikeout()) {
			css.append("text-decoration:line-through;");
		}
		String color = toCss(palette, font.getColor());
		if (color != null) {
			css.append("color:" + color + ";");
		}
		color = toCss(palette, style.getFillForegroundColor());
		// Only a solid fill gives a background; patterned fills and the automatic colour give
		// none.
		if (style.getFillPattern() == HSSFCellStyle.SOLID_FOREGROUND && color != null) {
			css.append("background-color:" + color + ";");
		}
		appendBorder(css, "top", style.getBorderTop(), style.getTopBorderColor(), palette);
		appendBorder(css, "right", style.getBorderRight(), style.getRightBorderColor(), palette);
		appendBorder(css, "bottom", style.getBorderBottom(), style.getBottomBorderColor(), palette);
		appendBorder(css, "left", style.getBorderLeft(), style.getLeftBorderColor(), palette);
		switch (style.getAlignment()) {
		case HSSFCellStyle.ALIGN_LEFT:
			css.append("text-align:left;");
			break;
		case HSSFCellStyle.ALIGN_CENTER:
		case HSSFCellStyle.ALIGN_CENTER_SELECTION:
			css.append("text-align:center;");
			break;
		case HSSFCellStyle.ALIGN_RIGHT:
			css.append("text-align:right;");
			break;
		case HSSFCellStyle.ALIGN_JUSTIFY:
			css.append("text-align:justify;");
			break;
		// Covers general alignment and any kind not listed. The hint is lowercased, so RIGHT gives
		// text-align:right, and an empty hint adds nothing.
		default:
			if (defaultAlign != null && defaultAlign.length() > 0) {
				css.append("text-align:" + defaultAlign.toLowerCase() + ";");
			}
		}
		switch (style.getVerticalAlignment()) {
		case HSSFCellStyle.VERTICAL_TOP:
			css.append("vertical-align:top;");
			break;
		case HSSFCellStyle.VERTICAL_CENTER:
			css.append("vertical-align:middle;");
			break;
		// Any other vertical alignment, including justify, is shown at the bottom.
		default:
			css.append("vertical-align:bottom;");
		}
		return css.toString();
	}

	private static void appendBorder(StringBuffer css, String side, short border, short colorIndex,
			HSSFPalette palette) {
		if (border == HSSFCellStyle.BORDER_NONE) {
			return;
		}
		// Width and line style come from two separate switches. BORDER_MEDIUM_DASHED gives 2px
		// dashed, BORDER_DOUBLE gives 3px double, and BORDER_HAIR gives 1px dotted.
		String width = "1px", line = "solid";
		switch (border) {
		case HSSFCellStyle.BORDER_MEDIUM:
		case HSSFCellStyle.BORDER_MEDIUM_DASHED:
		case HSSFCellStyle.BORDER_MEDIUM_DASH_DOT:
		case HSSFCellStyle.BORDER_MEDIUM_DASH_DOT_DOT:
		case HSSFCellStyle.BORDER_SLANTED_DASH_DOT:
			width = "2px";
			break;
		case HSSFCellStyle.BORDER_THICK:
		case HSSFCellStyle.BORDER_DOUBLE:
			width = "3px";
			break;
		}
		switch (border) {
		case HSSFCellStyle.BORDER_DOTTED:
		case HSSFCellStyle.BORDER_HAIR:
			line = "dotted";
			break;
		case HSSFCellStyle.BORDER_DOUBLE:
			line = "double";
			break;
		case HSSFCellStyle.BORDER_THIN:
		case HSSFCellStyle.BORDER_MEDIUM:
		case HSSFCellStyle.BORDER_THICK:
			break;
		default:
			line = "dashed";
		}
		String color = toCss(palette, colorIndex);
		// An automatic or unknown border colour falls back to black.
		css.append("border-" + side + ":" + width + " " + line + " " + (color != null ? color : "#000000") + ";");
	}

	/**
	 * @return the palette colour as #rrggbb, or null for the automatic colour and unknown indexes
	 */
	private static String toCss(HSSFPalette palette, short index) {
		HSSFColor color = palette.getColor(index);
		// Returns null for the automatic index even when the palette has an entry for it.
		if (color == null || index == HSSFColor.AUTOMATIC.index) {
			return null;
		}
		short[] rgb = color.getTriplet();
		// Each component is written as two hex digits, so {255, 128, 0} gives #ff8000.
		return String.format("#%02x%02x%02x", rgb[0], rgb[1], rgb[2]);
	}
}
