package net.fenlanix.v2007.word.util;

/**
 * Keys of the params map shared by the Word 2007 visitors, and unit factors.
 */
public interface IWordConstants {

	/**
	 * EMUs per point, as the project counts them.
	 */
	public static final int CX_TO_PC = 12696;

	public static final String CURRENT_HEADING_STYLE = "CURRENT_HEADING_STYLE";

	/**
	 * Set while the content of a table cell is read.
	 */
	public static final String IS_IN_TABLE = "IS_IN_TABLE";

	/**
	 * The CTStyle of the table being read, for its rows and cells.
	 */
	public static final String CURRENT_TABLE_STYLE = "CURRENT_TABLE_STYLE";

	/**
	 * The run properties that the conditional table style gives the text of the current row.
	 */
	public static final String TABLE_ROW_TEXT_STYLE = "TABLE_ROW_TEXT_STYLE";

}
