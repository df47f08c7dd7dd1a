/*
 * Collects the string keys, output names and numeric defaults that the spreadsheet reader shares.
 * Many keys are spelled the same as their constant name. Every field is implicitly public, static
 * and final because it is declared in an interface.
 */
package net.fenlanix.v2003.excel.reader;

public interface IReaderConstants {
	/*- Attributes / Methods                                                    -*/
		String ROW_SPAN = "ROW_SPAN";
		String COL_SPAN = "COL_SPAN";
	
		String SLIDE_X = "SLIDE_X";
		String SLIDE_Y = "SLIDE_Y";
	
		String CURRENT_SHEET_ID = "CURRENT_SLIDE_ID";
		String SHEETS_LIST = "SHEETS_LIST";
		String EXCEL_IMAGES_DIR = "EXCEL_IMAGES_DIR";
		int CX_TO_PC = 12696;
		int X_FACTOR = 0;
		int Y_FACTOR = 0;
		
	
		String TEXT_ALIGNMENT = "TEXT_ALIGNMENT";
	
		String LEFT_ALIGN = "LEFT", RIGHT_ALIGN = "RIGHT",
		    CENTER_ALIGN = "CENTER";
	
		String SHAPE_TEXT_FLAG = "SHAPE_TEXT_FLAG";
	
		String SHAPE_REPLACE_FLAG = "shapeReplaceFlag";
		String PAGE_NUM = "PAGE_NUM";
		/**
		 * A literal output file name rather than a key spelled like its constant.
		 */
		String OUTPUT_FILE_NAME = "document.html";
	
		String DATATYPE_NUMBER = "NUMBER";
		String DATATYPE_DATE = "DATE";
		String CURRENT_CELL_DATATYPE = "CURRENT_CELL_DATATYPE";
	
		String IS_LIST_SET = "IS_LIST_SET";
	
		String CURRENT_TABLE = "CURRENT_TABLE";
		String ROW_ID = "ROW_ID", COL_ID = "COL_ID";
	
		/**
		 * Typed Object and set through a static method rather than a literal, so it is not a
		 * compile-time constant, though it still equals the string "CURRENT_DRAWING_SHEET_ID".
		 */
		static Object CURRENT_DRAWING_SHEET_ID = createCurrentDrawingSheetId();
	
		String ROW_BORDER = "ROW_BORDER", ROW_BORDER_TOP = "ROW_BORDER_TOP",
		    ROW_BORDER_BOTTOM = "ROW_BORDER_BOTTOM";
	
		String MAX_SPAN = "MAX_SPAN";
		String CELL_INDEX = "index";
		String LAST_ROW = "LAST_ROW";
	
		String TOTAL_WIDTH = "TOTAL_WIDTH", TOTAL_HEIGHT = "TOTAL_HEIGHT";
		String TOTAL_NO_OF_ROWS = "TOTAL_NO_OF_ROWS";
	
		String CELL_VALUE = "CELL_VALUE";
		String SHEET_NAME = "sheet";
		double DEFAULT_COL_WIDTH = 9.2;
	
		/**
		 * Static interface methods need Java 8 or later; this one runs while the interface's
		 * fields are initialised.
		 */
		static Object createCurrentDrawingSheetId() {
		  return "CURRENT_DRAWING_SHEET_ID";
		}

	  /**
	   * Five underscores, a literal value rather than a key named after itself.
	   */
	  public static final String SHEET_NAME_SEPARATOR = "_____";
	  public static final String FIRST_SHEET_NAME = "FIRST_SHEET_NAME";
	  public static final String FIRST_SHEET_HREF = "FIRST_SHEET_HREF";
	  public static final String CHART_ID = "CHART_ID";
	  public static final int MAX_SHEET_ROWS = 500;

	  static final String SLIDE_URLS = "SLIDE_URLS";

	  public static final String DPI = "dpi";

		public static final String CREATE_PREVIEW_IMAGE = "CREATE_PREVIEW_IMAGE";
}
