/*
 * Names the keys that the Excel visitors use for their shared params HashMap, along with fixed
 * values such as unit factors, a size suffix, a row limit and default sizes. Each key is only a
 * string, so two constants with the same text would address the same entry. The value type under
 * each key is set by the code that puts it, for example an Integer under PAGE_NUM and strings
 * under TOTAL_HEIGHT and LAST_ROW.
 */
package net.fenlanix.v2007.excel.visitor;

/**
 * Excel reader related constants.
 * 
 */
public interface IReaderConstants {
	
	
           public static final String ROW_SPAN = "ROW_SPAN";
           public static final String COL_SPAN = "COL_SPAN";

           public static final String SLIDE_X = "SLIDE_X";
           public static final String SLIDE_Y = "SLIDE_Y";

           /**
            * The key text is "CURRENT_SLIDE_ID", not the constant's name; the sheet visitor stores
            * the current sheet's relationship id under it.
            */
           public static final String CURRENT_SHEET_ID = "CURRENT_SLIDE_ID";
           
           public static final String SHEETS_LIST = "SHEETS_LIST";

           /**
            * Has the same value as EMU_TO_PT.
            */
           public static final int CX_TO_PC = 12696;
           
           //always set to 0 in case of Spreadsheet
           public static final int X_FACTOR = 0;
           public static final int Y_FACTOR = 0;
           
           public static final String TEXT_ALIGNMENT = "TEXT_ALIGNMENT";

           public static final String LEFT_ALIGN = "LEFT";

           public static final String RIGHT_ALIGN = "RIGHT";

           public static final String CENTER_ALIGN = "CENTER";

           public static final String SHAPE_TEXT_FLAG = "SHAPE_TEXT_FLAG";

           public static final String SHAPE_REPLACE_FLAG = "shapeReplaceFlag";

           public static final String PAGE_NUM = "PAGE_NUM";

           public static final String OUTPUT_FILE_NAME = "document.html";

           public static final String DATATYPE_NUMBER = "NUMBER";

           public static final String DATATYPE_DATE = "DATE";
           
           
           public static final String CURRENT_CELL_DATATYPE = "CURRENT_CELL_DATATYPE";

           
           public static final String IS_LIST_SET = "IS_LIST_SET";
           
           public static final String CURRENT_TABLE = "CURRENT_TABLE";

           public static final String ROW_ID = "ROW_ID";
           public static final String COL_ID = "COL_ID";
           /**
            * Declared as Object and set by the static method below, but the value is the string
            * "CURRENT_DRAWING_SHEET_ID", so it works as a map key like the others; the drawing
            * visitor reads the id stored under it as a String.
            */
           public static final Object CURRENT_DRAWING_SHEET_ID = IReaderConstants.currentDrawingSheetId();           
           public static final String ROW_BORDER = "ROW_BORDER";
           public static final String ROW_BORDER_TOP = "ROW_BORDER_TOP";
           public static final String ROW_BORDER_BOTTOM = "ROW_BORDER_BOTTOM";

           /**
            * Holds an Integer; the sheet visitor clears it per sheet and the drawing visitor only
            * raises it to the last anchored column plus one.
            */
           public static final String MAX_SPAN = "MAX_SPAN";

           /**
            * Attribute name on table cells; processTable strips it before the page is written.
            */
           public static final String CELL_INDEX = "index";

           /**
            * Stored as a string row number; the drawing visitor parses it and pads rows up to an
            * anchor's end.
            */
           public static final String LAST_ROW = "LAST_ROW";

           public static final String TOTAL_WIDTH = "TOTAL_WIDTH";

           public static final String TOTAL_HEIGHT = "TOTAL_HEIGHT";
           public static final String TOTAL_NO_OF_ROWS = "TOTAL_NO_OF_ROWS";

           public static final String CELL_VALUE = "CELL_VALUE";

           public static final String SHEET_NAME = "sheet";

           public static final double DEFAULT_COL_WIDTH = 9.2;

           /**
            * Upper bound on the row number to which the drawing visitor pads a table.
            */
           public static final int MAX_SHEET_ROWS = 1000;

           /**
            * Three characters long; the drawing visitor strips exactly that many before parsing a
            * width.
            */
           public static final String SIZE_SUFFIX = "pt;";

           public static final int EMU_TO_PT = 12696;

           public static final String SLIDE_URLS = "SLIDE_URLS";
           
           /**
            * The value under this key must be a Float when a preview is requested.
            */
           public static final String DPI = "dpi";
           public static final String CREATE_PREVIEW_IMAGE = "CREATE_PREVIEW_IMAGE";

static Object currentDrawingSheetId() {
       return "CURRENT_DRAWING_SHEET_ID";
}
           
           
}
