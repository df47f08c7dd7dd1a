/*
 * Turns the numeric values of HSSF spreadsheet cells into display strings.
 * getNumberFormattedString reads the cell's data format, rewrites it into a java.text pattern, and
 * applies SimpleDateFormat when the pattern holds date or time letters, or DecimalFormat
 * otherwise; it falls back to the plain double text on failure. A "General" format goes to
 * parseNumberOrFormula, which drops a trailing ".0" from whole numbers. parseFormula handles
 * formula cells from their cached result and writes right alignment for numbers into the caller's
 * buffer.
 */
package net.fenlanix.v2003.excel.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import net.fenlanix.v2003.excel.reader.IReaderConstants;

import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.RecordFormatException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;

public class FormatUtil {
	/*- Data Members                                                            -*/
	private static HashMap<Integer, String> numFmtCodes = new HashMap<Integer, String>();
	private static HashMap<Integer, String> dateFmtCodes = new HashMap<Integer, String>();

	  static {
	    dateFmtCodes.put(new Integer(14), "MM-dd-yy");
	    numFmtCodes.put(new Integer(1), "0");
	    numFmtCodes.put(new Integer(2), "0.00");
	    numFmtCodes.put(new Integer(3), "#,##0");
	    numFmtCodes.put(new Integer(4), "#,##0.00");
	    numFmtCodes.put(new Integer(9), "0%");
	    numFmtCodes.put(new Integer(10), "0.00%");
	    numFmtCodes.put(new Integer(11), "0.00E+00");
	    numFmtCodes.put(new Integer(12), "# ?/?");
	    numFmtCodes.put(new Integer(13), "# ??/??");
	    dateFmtCodes.put(new Integer(15), "d-MMM-yy");
	    dateFmtCodes.put(new Integer(16), "d-MMM");
	    dateFmtCodes.put(new Integer(17), "MMM-yy");
	    dateFmtCodes.put(new Integer(18), "h:mm AM/PM");
	    dateFmtCodes.put(new Integer(19), "h:mm:ss AM/PM");
	    dateFmtCodes.put(new Integer(20), "h:mm");
	    dateFmtCodes.put(new Integer(21), "h:mm:ss");
	    dateFmtCodes.put(new Integer(22), "m/d/yy h:mm");
	    // 23-36 and 50-63 reserved for international and undocumented, not
	    // supported yet
	    numFmtCodes.put(new Integer(37), "#,##0 ;(#,##0)");
	    numFmtCodes.put(new Integer(38), "#,##0 ;[Red](#,##0)");
	    numFmtCodes.put(new Integer(39), "#,##0.00;(#,##0.00)");
	    numFmtCodes.put(new Integer(40), "#,##0.00;[Red](#,##0.00)");
	    // 41-44 reserved for currency formats, not supported yet
	    dateFmtCodes.put(new Integer(45), "mm:ss");
	    dateFmtCodes.put(new Integer(46), "[h]:mm:ss");
	    dateFmtCodes.put(new Integer(47), "mmss.0");
	    numFmtCodes.put(new Integer(48), "##0.0E+0");
	    // 49 reserved for text format
	    // 56 reserved for Simplified Chinese
	    // 57-58 reserved for Traditional Chinese
	    // 59-62 reserved for Thai
	    // 63 reserved for Arabic
	    // 64 reserved for Hebrew
	    // 65-66 reserved for Thai
	    // 67-68 reserved for Vietnamese
	    // 69 reserved for Cyrillic
	    // 70 reserved for Traditional Chinese
	    // 71-72 reserved for Simplified Chinese
	    // 73-80 reserved for Thai
	    // 81 reserved for Thai - Bhat Baht
	    // Custom codes follow
	    dateFmtCodes.put(new Integer(10001), "d-MMM-yyyy");
	    dateFmtCodes.put(new Integer(10002), "dd-MMM-yyyy");
	    dateFmtCodes.put(new Integer(10002), "yyyy/MM");

	  }

	public static String getNumberFormattedString(double numVal,
			HSSFCell cell) {
		try{
		Date dateVal = null;
		// dateVal stays null unless POI reports a date format; that null later decides both the
		// underscore strip and whether the date branch prints anything.
		if (HSSFDateUtil.isCellDateFormatted(cell))
			dateVal = cell.getDateCellValue();

		//avoid npe for some case 
		String format = cell.getCellStyle().getDataFormatString() != null ? cell.getCellStyle().getDataFormatString()
				: "";
		
		String formattedStr = "";
		// Quotes go so literal text reaches the pattern as plain characters, and an escaped minus
		// becomes a plain one, e.g. 0.00"kg" becomes 0.00kg.
		format = format.replaceAll("\"", "");
		format = format.replaceAll("\\\\-", "-");
		// Excel uses m for both month and minute; when a year is present, every m is made M, e.g.
		// m/d/yy becomes M/d/yy.
		if (format.contains("y"))
			format = format.replaceAll("m", "M");

		// Underscore padding is dropped from non-date formats, e.g. #,##0_);(#,##0) becomes
		// #,##0);(#,##0).
		if (dateVal == null && format.contains("_")) {
			format = format.replace("_", "");
		}

		//strip bracketed parts, e.g. [h]:mm:ss
		format = format.replaceAll("\\[.*\\]", "");

		// Any of M, d, y, h or m selects the date branch; "General" holds none of them, so it
		// reaches the number branch.
		if (!(format.contains("M") || format.contains("d")
				|| format.contains("y") || format.contains("h") || format
				.contains("m"))) {

			if (!"general".equalsIgnoreCase(format)) {

				String head, tail;
				// Each pass removes one backslash and keeps the character after it, so the loop
				// ends, e.g. 0\ kg becomes 0 kg.
				while (format.indexOf('\\') != -1) {
					head = format.substring(0, format.indexOf('\\'));
					tail = format.substring(format.indexOf('\\') + 1,
							format.length());
					format = head + tail;
				}
				// Excel sections are split on ";": the first is used for values of zero and above,
				// the second for negatives, and any further section is ignored.
				if (format.indexOf(';') != -1) {

					StringTokenizer st = new StringTokenizer(format, ";");
					String positiveNbrFmt = "", negativeNbrFmt = "";
					if (st.hasMoreTokens()) {
						positiveNbrFmt = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						negativeNbrFmt = st.nextToken();
					}
					boolean applyBracketsToNegativeNumbers = negativeNbrFmt
							.matches("[*(*(*]");

					// positive
					positiveNbrFmt = positiveNbrFmt.replace("*", " ");
					// Parentheses and fill asterisks become spaces, and the locale tag, brackets
					// and doubled dollar signs are removed so DecimalFormat can parse the rest,
					// e.g. (#,##0) becomes " #,##0 ".
					positiveNbrFmt = positiveNbrFmt.replaceAll("[()]", " ");
					positiveNbrFmt = positiveNbrFmt.replace("-409", "");
					positiveNbrFmt = positiveNbrFmt.replace("$$", "$");
					positiveNbrFmt = positiveNbrFmt.replace("[", "");
					positiveNbrFmt = positiveNbrFmt.replace("]", "");

					negativeNbrFmt = negativeNbrFmt.replace("*", " ");
					negativeNbrFmt = negativeNbrFmt.replaceAll("[()]", " ");
					negativeNbrFmt = negativeNbrFmt.replace("-409", "");
					negativeNbrFmt = negativeNbrFmt.replace("$$", "$");
					negativeNbrFmt = negativeNbrFmt.replace("[", "");
					negativeNbrFmt = negativeNbrFmt.replace("]", "");

					try {

						if (numVal >= 0) {
							DecimalFormat numfmt = new DecimalFormat(
									positiveNbrFmt);
							formattedStr = numfmt.format(numVal);
						} else {
							// When both checks pass, parentheses wrap everything after the first
							// dollar sign, e.g. $#,##0 becomes $(#,##0).
							if (applyBracketsToNegativeNumbers
									&& negativeNbrFmt.matches("[*$*]")) {
								int dollarIndex = negativeNbrFmt.indexOf('$');
								negativeNbrFmt = negativeNbrFmt.substring(0,
										dollarIndex + 1)
										+ "("
										+ negativeNbrFmt
												.substring(dollarIndex + 1)
										+ ")";
							}
							// This pattern has no ";" of its own, so DecimalFormat puts its own
							// minus sign before the pattern's prefix.
							DecimalFormat numfmt = new DecimalFormat(
									negativeNbrFmt);
							formattedStr = numfmt.format(numVal);
						}
					} catch (Exception e) {
						// An invalid pattern makes DecimalFormat throw, and the plain double text
						// is returned instead.
						return String.valueOf(numVal);
					}
				} else {
					// The text placeholder @ is removed; if nothing remains, the double is printed
					// as is, e.g. 5.0 gives "5.0".
					format = format.replaceAll("@", "");
					try {
						if (format.length() > 0) {
							DecimalFormat numfmt = new DecimalFormat(format);
							formattedStr = numfmt.format(numVal);
						} else
							formattedStr = String.valueOf(numVal);
					} catch (Exception e) {
						return String.valueOf(numVal);
					}

				}
			} else {
				formattedStr = parseNumberOrFormula(numVal, cell, null);
			}
		} else {
			// A letter r or p in a date format is removed and re-added in parentheses after the
			// formatted text; r is checked first.
			String extraChar = "";
			if (format.contains("r"))
				extraChar = "r";
			else if (format.contains("p"))
				extraChar = "p";
			// As a regex, "(p)" is a group matching p, so every p goes; the next class then
			// removes parentheses, commas, r and backslashes.
			format = format.replaceAll("(p)", "");
			format = format.replaceAll("[(,r,),\\\\]", "");
			format = format.replaceAll("mmmm", "MMMM");
			// Full month names and the AM/PM marker are mapped to their SimpleDateFormat letters,
			// e.g. h:mm AM/PM becomes h:mm a.
			format = format.replaceAll("AM/PM", "a");

			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(format);
				// A format with date letters on a cell POI did not treat as a date leaves dateVal
				// null, giving an empty result.
				formattedStr = (null != dateVal) ? dateFormat.format(dateVal)
						: "";
			} catch (Exception e) {
				return String.valueOf(numVal);
			}
			if (extraChar != "")
				formattedStr += "(" + extraChar + ")";
		}
		return formattedStr;
		
	}catch(Exception exe){
		// Any other failure, such as a missing cell style, returns the double concatenated with an
		// empty string.
		return numVal+"";
	}

	}

	/**
	 * Uses the cached formula result only. RIGHT_ALIGN is appended only for numeric results, and
	 * empty text becomes "&nbsp;" so the HTML cell keeps its place. Any exception gives "".
	 */
	public static String parseFormula(HSSFCell cell, FormulaEvaluator evaluator,
			StringBuffer alignment) {
		try {
			if (cell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_NUMERIC) // Numeric
			{
				alignment.append(IReaderConstants.RIGHT_ALIGN);
				return FormatUtil.getNumberFormattedString(cell.getNumericCellValue(),
						cell);
			}
			else if (cell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_STRING) {
				String cellStrVal = "";
				try {
					// A RecordFormatException leaves the text empty, which then becomes "&nbsp;".
					cellStrVal = cell.getStringCellValue();
				} catch (RecordFormatException re) {
				}
				return (cellStrVal.length() > 0 ? cellStrVal : "&nbsp;");
			} else {
				// Boolean, error and other cached types fall back to the cell's toString.
				return (cell.toString().length() > 0 ? cell.toString() : "&nbsp;");
			}
		} catch (Exception ex) {
			return "";
		}

	}

	/**
	 * Method parseNumberOrFormula
	 * This method returns cell value according to its type.
	 *
	 * @param numVal
	 * @param cell
	 * @param evaluator
	 *
	 */

	private static String parseNumberOrFormula(double numVal, HSSFCell cell,
			FormulaEvaluator evaluator) {
		int tmpVal;
		// Both branches give the same result: a value equal to its int cast prints without
		// decimals, e.g. 42.0 gives "42" and 42.5 gives "42.5". The cast saturates, so 3e9 fails
		// the check and prints as "3.0E9".
		if (null != evaluator || cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
			// Number = cell type of formula.
			tmpVal = (int) numVal;
			if (tmpVal == numVal) {
				return String.valueOf(tmpVal);
			}

			return String.valueOf(numVal);
		} else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			tmpVal = (int) numVal;
			if (tmpVal == numVal) {
				return String.valueOf(tmpVal);
			}

			return String.valueOf(numVal);
		} else {
			// Cells that are neither formula nor numeric use the cell's own toString.
			return cell.toString();
		}
	}

}
