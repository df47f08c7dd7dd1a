package net.fenlanix.v2003.ppt.util;

/**
 * Names the keys of the params map shared by the slide show readers. It also holds a few fixed
 * values: file and sheet name prefixes, CSS and HTML fragments, and int constants named after
 * shapes.
 */
public interface IReaderConstants {

    /**
     * Maps each slide's SheetsMetaData to its filled body; SlideShowReader adds one entry per
     * slide.
     */
    public static final String SHEETS_LIST = "SHEETS_LIST";

    public static final String CURRENT_UL = "CURRENT_UL";

    /**
     * Integer page counter that SlideShowReader reads and raises by one per slide.
     */
    public static final String PAGE_NUM = "PAGE_NUM";

    public static final String OUTPUT_FILE_NAME = "document.html";

    /**
     * Prefix of fallback titles, followed by a space and the slide count, as in "sheet 2".
     */
    public static final String SHEET_NAME = "sheet";

    public static final String CURRENT_LI_LEVEL = "CURRENT_LI_LEVEL";

    /**
     * Removed by TextBoxReader at the start of every text box, together with CONTINUE_DIV.
     */
    public static final String CONTINUE_LI = "CONTINUE_LI";

    /**
     * Boolean; when true, TextBoxReader leaves out the fixed position of a text box.
     */
    public static final String IN_TABLE = "IN_TABLE";

    public static final String RENDERING_MASTER = "RENDERING_MASTER";

    /**
     * Declared as Object, unlike the other keys.
     */
    public static final Object RENDERING_GROUP_SHAPE =
        "RENDERING_GROUP_SHAPE";

    public static final int GROUP_SHAPE_SCALE_FACTOR = 1;

    public static final String SHAPE_GROUP_OFFSET = "SHAPE_GROUP_OFFSET";

    public static final int LEFTARROW = 66;

    public static final int ARROW = 13;

    public static final int IsocelesTriangle = 5;

    public static final String Rectangle = "Rectangle";

    public static final int Ellipse = 3;

    public static final int RightTriangle = 6;

    public static final int PARALLELOGRAM = 7;

    public static final int HEXAGON = 9;

    public static final int Can = 22;

    public static final int Cube = 16;

    public static final int UpDownArrow = 70;

    public static final int LeftRightArrow = 69;

    public static final int DownArrow = 67;

    public static final int UpArrow = 68;

    public static final int FlowChartAlternateProcess = 176;

    public static final int FlowChartDecision = 110;

    public static final int FlowChartMagneticDisk = 132;

    public static final int FlowChartExtract = 127;

    public static final String VERTICAL_ALIGN = "VERTICAL_ALIGN";

    public static final int RightBrace = 88;

    public static final int StraightConnector1 = 32;

    public static final int Star = 12;

    public static final int Trapezoid = 8;

    public static final int NotPrimitive = 0;

    public static final int FlowChartMagneticDrum = 133;

    public static final int WedgeRRectCallout = 62;

    public static final int RoundRectangle = 2;

    public static final int NotchedCircularArrow = 100;

    public static final String SLIDE_NUMBER_SHAPE = "SLIDE_NUMBER_SHAPE";

    /**
     * Ends right after "url(", so the URL and the closing parenthesis must be appended.
     */
    public static final String LI_IMAGE_DEF = "list-style-image:url(";

    /**
     * Ends inside the quoted URL, so the URL and the rest of the tag must be appended.
     */
    public static final String BODY_BACKGROUND_IMAGE_DEF =
        "<body style=\"background-image:url('";

    public static final String RENDERING_LAYOUT = "RENDERING_LAYOUT";

    public static final String CONTINUE_DIV = "CONTINUE_DIV";

    public static final int EMU_TO_PT = 12696;

    public static final int Octagon = 10;

    /**
     * Removed by SlideShowReader before each slide is visited.
     */
    public static final String GROUP_SHAPES_SIZES_STACK =
        "GROUP_SHAPES_SIZES_STACK";

    /**
     * List of String page URLs; one is appended per written slide.
     */
    public static final String SLIDE_URLS = "SLIDE_URLS";

    /**
     * Key for the Float resolution used when rendering the preview image.
     */
    public static final String DPI = "dpi";

    /**
     * Boolean; when it is true, only the first slide's page is rendered to a preview.
     */
    public static final String CREATE_PREVIEW_IMAGE = "CREATE_PREVIEW_IMAGE";
}
