package net.fenlanix.v2007.ppt.visitor;

import org.openxmlformats.schemas.drawingml.x2006.main.CTColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTColorMapping;
import org.openxmlformats.schemas.drawingml.x2006.main.CTColorScheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextListStyle;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPlaceholder;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMaster;
import org.openxmlformats.schemas.presentationml.x2006.main.STPlaceholderType;

/**
 * Colour and placeholder lookups through the master and the theme.
 */
public class ReaderUtil {

	/**
	 * Maps a scheme colour name through the master's colour map, e.g. tx1 to dk1. Names the map
	 * does not hold (dk1, accent1 without a map, ...) come back as they are.
	 */
	public static String getColorMapValue(CTSlideMaster master, String schemeClr) {
		if (master == null || master.getClrMap() == null) {
			return schemeClr;
		}
		CTColorMapping map = master.getClrMap();
		Object value = null;
		if ("bg1".equals(schemeClr)) {
			value = map.getBg1();
		} else if ("tx1".equals(schemeClr)) {
			value = map.getTx1();
		} else if ("bg2".equals(schemeClr)) {
			value = map.getBg2();
		} else if ("tx2".equals(schemeClr)) {
			value = map.getTx2();
		} else if ("accent1".equals(schemeClr)) {
			value = map.getAccent1();
		} else if ("accent2".equals(schemeClr)) {
			value = map.getAccent2();
		} else if ("accent3".equals(schemeClr)) {
			value = map.getAccent3();
		} else if ("accent4".equals(schemeClr)) {
			value = map.getAccent4();
		} else if ("accent5".equals(schemeClr)) {
			value = map.getAccent5();
		} else if ("accent6".equals(schemeClr)) {
			value = map.getAccent6();
		} else if ("hlink".equals(schemeClr)) {
			value = map.getHlink();
		} else if ("folHlink".equals(schemeClr)) {
			value = map.getFolHlink();
		}
		return value != null ? value.toString() : schemeClr;
	}

	/**
	 * @return the theme colour of that scheme name as "#rrggbb", or null
	 */
	public static String getThemeColor(CTOfficeStyleSheet theme, String value) {
		if (theme == null || theme.getThemeElements() == null || value == null) {
			return null;
		}
		CTColorScheme scheme = theme.getThemeElements().getClrScheme();
		CTColor color = null;
		if ("dk1".equals(value)) {
			color = scheme.getDk1();
		} else if ("lt1".equals(value)) {
			color = scheme.getLt1();
		} else if ("dk2".equals(value)) {
			color = scheme.getDk2();
		} else if ("lt2".equals(value)) {
			color = scheme.getLt2();
		} else if ("accent1".equals(value)) {
			color = scheme.getAccent1();
		} else if ("accent2".equals(value)) {
			color = scheme.getAccent2();
		} else if ("accent3".equals(value)) {
			color = scheme.getAccent3();
		} else if ("accent4".equals(value)) {
			color = scheme.getAccent4();
		} else if ("accent5".equals(value)) {
			color = scheme.getAccent5();
		} else if ("accent6".equals(value)) {
			color = scheme.getAccent6();
		} else if ("hlink".equals(value)) {
			color = scheme.getHlink();
		} else if ("folHlink".equals(value)) {
			color = scheme.getFolHlink();
		}
		if (color == null) {
			return null;
		}
		if (color.getSrgbClr() != null) {
			return getColor(color.getSrgbClr().getVal());
		}
		if (color.getSysClr() != null && color.getSysClr().getLastClr() != null) {
			return getColor(color.getSysClr().getLastClr());
		}
		return null;
	}

	/**
	 * @return "#rrggbb" of the first three bytes, e.g. (10, -1, 0) gives "#0aff00"
	 */
	public static String getColor(byte[] rgb) {
		if (rgb == null || rgb.length < 3) {
			return null;
		}
		return String.format("#%02x%02x%02x", rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
	}

	/**
	 * Finds the placeholder of a layout or master that a placeholder inherits from: the one with
	 * the same index, else the first of the same type.
	 */
	public static CTShape getPlaceholder(CTGroupShape tree, CTPlaceholder ph) {
		if (tree == null || ph == null) {
			return null;
		}
		CTShape byType = null;
		for (CTShape shape : tree.getSpArray()) {
			CTPlaceholder other = shape.getNvSpPr().getNvPr().getPh();
			if (other == null) {
				continue;
			}
			if (ph.isSetIdx() && other.isSetIdx() && ph.getIdx() == other.getIdx()) {
				return shape;
			}
			if (byType == null && other.getType().equals(ph.getType())) {
				byType = shape;
			}
		}
		return byType;
	}

	/**
	 * The master text style a placeholder of that type starts from: the title style for titles,
	 * the other style for date, footer, header and slide number, the body style for the rest.
	 */
	public static CTTextListStyle getMasterTextStyle(CTSlideMaster master, CTPlaceholder ph) {
		if (master == null || master.getTxStyles() == null || ph == null) {
			return null;
		}
		STPlaceholderType.Enum type = ph.getType();
		if (STPlaceholderType.TITLE.equals(type) || STPlaceholderType.CTR_TITLE.equals(type)) {
			return master.getTxStyles().getTitleStyle();
		}
		if (STPlaceholderType.DT.equals(type) || STPlaceholderType.FTR.equals(type) || STPlaceholderType.HDR.equals(type)
				|| STPlaceholderType.SLD_NUM.equals(type)) {
			return master.getTxStyles().getOtherStyle();
		}
		return master.getTxStyles().getBodyStyle();
	}
}
