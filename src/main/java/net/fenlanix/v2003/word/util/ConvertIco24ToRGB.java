package net.fenlanix.v2003.word.util;

/**
 * Splits a Word 24-bit colour (0x00BBGGRR) into its red, green and blue parts.
 */
public class ConvertIco24ToRGB {

	/**
	 * @return {red, green, blue}; the automatic colour (high byte set, e.g. -1) gives black
	 */
	public static int[] ico24ToRGB(int ico24) {
		if ((ico24 & 0xff000000) != 0) {
			return new int[] { 0, 0, 0 };
		}
		return new int[] { ico24 & 0xff, (ico24 >> 8) & 0xff, (ico24 >> 16) & 0xff };
	}
}
