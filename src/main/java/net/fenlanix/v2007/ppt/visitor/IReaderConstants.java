package net.fenlanix.v2007.ppt.visitor;

/**
 * This interface declares constants that are being used internaly by this module for
 * setting parameters values and for some broader functionality.
 * Each time you are introducing a change of making addition to this - please check if this can be split
 */
public interface IReaderConstants
{
    /**
     * Keys for the params map passed between the visitors. Each key's string equals its name,
     * except SLIDES_DATA, whose string is SLIDES_LIST.
     */
    public static final String SLIDE_X = "SLIDE_X";
    public static final String SLIDE_Y = "SLIDE_Y";

    /**
     * Defines the id of the current slide that is being accessed during parsing information of the
     * document
     */
    public static final String CURRENT_SLIDE_ID     = "CURRENT_SLIDE_ID";
    public static final String CURRENT_SLIDE_NUMBER = "CURRENT_SLIDE_NUMBER";
    public static final String CURRENT_SLIDE_DATA   = "CURRENT_SLIDE_DATA";
    public static final String CURRENT_TEXT_LIST_STYLE   = "CURRENT_TEXT_LIST_STYLE";
    
    /**
     * The constant to store all slide rendering data for further analysis and transformation
     */
    public static final String SLIDES_DATA          = "SLIDES_LIST";
    /**
     * This constant identifies if the rendering current process is a slide master
     */
    public static final String RENDERING_MASTER     = "RENDERING_MASTER";
    public static final String RENDERING_LAYOUT      = "RENDERING_LAYOUT";

    /**
     * Current title shape during the rendering process */
    
    public static final String TITLE_SHAPE = "TITLE_SHAPE";
    public static final String TITLE_SHAPE_RENDER = "TITLE_SHAPE_RENDER";

    
    /**
     * Divisor applied to EMU values by the visitors. For example, 126960 becomes 10.
     */
    public static final int    EMU_TO_PT        = 12696;
    /**
     * Fields of an interface are implicitly static and final, so these stay fixed at 0 even
     * without the final keyword.
     */
    public static int X_FACTOR     = 0;
    public static int Y_FACTOR     = 0;

    
    /**
     * Appended after each size in the generated CSS, so entries come out as, for example,
     * width:10pt;
     */
    public static final String SIZE_SUFFIX     = "pt;";

    public static final String SHAPE_TEXT_FLAG = "SHAPE_TEXT_FLAG";

    /**
     * Name of the output html document constant */
    public static final String OUTPUT_FILE_NAME = "document.html";

    public static final String IS_LIST_SET = "IS_LIST_SET";

    /**
     * Defines the font definition for this slide deck if defined <code>+mj-lt</code>
     */
    public static final String THEME_MAJOR_FONT = "+mj-lt";

    /**
     * Defines the font definition for this slide deck if defined <code>+mn-lt</code>
     */
    public static final String THEME_MINOR_FONT = "+mn-lt";

    /**
     * Current handler for ul to continue adding li elements
     */
    public static final String CURRENT_UL = "CURRENT_UL";

    public static final String CURRENT_UL_LEVEL = "CURRENT_UL_LEVEL";

    public static final String ROOT_DIV = "ROOT_DIV";

    public static final String CURRENT_LI_LEVEL = "CURRENT_LI_LEVEL";
    public static final String PREVIOUS_LI_LEVEL = "PREVIOUS_LI_LEVEL";

    /**
     * This constant will keep track of whether the shape of some 
     * is set to resize to shape, if we are dealing with the shapes at the same time
     */
    public static final String IS_SHAPE_AUTO_FIT = "IS_SHAPE_AUTO_FIT";
    public static final String SHAPE_STYLE                = "SHAPE_STYLE";
    
    public static final String BULLET_LIST_STYLE = "BULLET_LIST_STYLE";
    public static final String BULLET_LIST_STYLE_OL = "BULLET_LIST_STYLE_OL";
    public static final String BULLET_LIST_STYLE_UL = "BULLET_LIST_STYLE_UL";
    public static final String CURRENT_BODY = "CURRENT_BODY";

    public static final String LINE_SPACING = "LINE_SPACING";
    
    /**
     * Typed Object, unlike the other keys. It holds the current group rectangle set by
     * GroupShapeVisitor.
     */
    public static final Object GROUP_SHAPE_ANCHOR = "GROUP_SHAPE_ANCHOR";

    /**
     * A shape name value, not a params key.
     */
    public static final String CLOUD_SHAPE       = "Cloud";
    
    /**
     * The definition of CSS image label */
    public static final String LI_IMAGE_DEF      = "list-style-image:url(";
    
    public static final String GROUP_SHAPES_SIZES_STACK   = "GROUP_SHAPES_SIZES_STACK";
    
    public static final String SLIDE_URLS   = "SLIDE_URLS";
    public static final String DPI   = "dpi";
    
    public static final String CREATE_PREVIEW_IMAGE = "CREATE_PREVIEW_IMAGE";
    
    
}
