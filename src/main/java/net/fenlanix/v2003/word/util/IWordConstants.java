/*
 * Holds shared constants. Most are string keys whose value is the same as their name, the kind of
 * key a parameter map uses, like the "PAGE_NUM" entry the Excel Handler sets to 0. The rest are
 * the output file name, HTML fragments and numeric limits.
 */
package net.fenlanix.v2003.word.util;

/**
 * Interface fields are implicitly public static final, so HEADING1 and the others declared without
 * static are still constants.
 */
public interface IWordConstants {

	public static final String PAGE_NUM = "PAGE_NUM";
	public static final String OUTPUT_FILE_NAME = "document.html";

	public static final int CX_TO_PC = 12696;

	public final String HEADING1 = "HEADING1";

	public final String HEADING2 = "HEADING2";

	public final String HEADING3 = "HEADING3";

        /**
         * Unlike the keys around it, its value is not its own name, so it cannot stand in for the
         * name "TITLE_STYLE" as a map key.
         */
        public final String TITLE_STYLE =   "Title";
        
	public final String CURRENT_HEADING_STYLE = "CURRENT_HEADING_STYLE";

	public static final String CURRENT_UL = "CURRENT_UL";

	public static final String CURRENT_LI_LEVEL = "CURRENT_LI_LEVEL";

	public static final String CONTINUE_LI = "CONTINUE_LI";

	public static final String PROCESSED_P_LIST = "PROCESSED_P_LIST";

	public static final String PICTURETABLE_PICTURES_INDEX = "PICTURETABLE_PICTURES_INDEX";

	/**
	 * This is already an HTML entity, so it has to reach the output unescaped, or the literal
	 * "&nbsp;" text shows.
	 */
	public static final String SPACE = "&nbsp;";

	/**
	 * Made of four SPACE entities, so it must reach the output unescaped for the same reason as
	 * SPACE.
	 */
	public static final String TAB = "&nbsp;&nbsp;&nbsp;&nbsp;";

	public static final String FIELD_OBJ = "FIELD_OBJ";

	public static final String CURRENT_TEXTBOX_NUMBER = "CURRENT_TEXTBOX_NUMBER";

	public static final String LI_STYLE = "LI_STYLE";

	public static final String LI_CACHE = "LI_CACHE";

        public static final String SKIP_PARA    =   "SKIP_PARA";
        
        public static final String UL_STACK_MAP =   "UL_STACK_MAP";
        
        public static final String  TABLE_META_DATA   =   "TABLE_META_DATA";
        
        public static final String  ROW_NUMBER       =   "ROW_NUMBER";
        
        public static final String  MULTI_LEVEL_NUMBER  =   "MULTI_LEVEL_NUMBER";
        
        public static final String  READING_HEADER      =   "READING_HEADER";
        
        public static final String  CURRENT_LIST_NUMBER =   "CURRENT_LIST_NUMBER";
        
        public static final int     PREVIEW_LENGTH      =   3000;
        
        public static final String  CHARACTERS_COUNT    =   "CHARACTERS_COUNT";
        
        public static final String  IS_IN_TABLE  =   "IS_IN_TABLE";
        
}
