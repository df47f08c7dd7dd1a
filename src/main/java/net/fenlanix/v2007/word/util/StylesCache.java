package net.fenlanix.v2007.word.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;

/**
 * The styles part of a document, with its styles looked up by id and type.
 */
public class StylesCache {

	/**
	 * The conditional table style types in the order of the characters of a cnfStyle mask.
	 */
	public static List<String> tableStylesContentTypes = Arrays.asList("firstRow", "lastRow", "firstCol",
			"lastCol", "band1Vert", "band2Vert", "band1Horz", "band2Horz", "nwCell", "neCell", "swCell", "seCell");

	private CTStyles styles;

	private HashMap<String, CTStyle> cache = new HashMap<String, CTStyle>();

	private int docFontSize;

	/**
	 * @param styles the styles part, or null when the document has none
	 */
	public StylesCache(CTStyles styles) {
		this.styles = styles;
	}

	/**
	 * @param type an STStyleType INT_ value: 1 paragraph, 2 character, 3 table
	 * @return the style of that id and type, or null
	 */
	public CTStyle getCTStyle(String styleId, int type) {
		String key = type + ":" + styleId;
		if (cache.containsKey(key) || styles == null) {
			return cache.get(key);
		}
		CTStyle found = null;
		for (CTStyle style : styles.getStyleArray()) {
			if (styleId.equals(style.getStyleId()) && style.getType() != null && style.getType().intValue() == type) {
				found = style;
				break;
			}
		}
		cache.put(key, found);
		return found;
	}

	public CTStyles getStyles() {
		return styles;
	}

	public void setDocFontSize(int docFontSize) {
		this.docFontSize = docFontSize;
	}
}
