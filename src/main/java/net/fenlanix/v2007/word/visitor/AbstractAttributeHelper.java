/*
 * Converts WordprocessingML run properties (CTRPr) into CSS declarations. Each String getter
 * returns either a "name:value;" fragment or an empty string when the property is absent or the
 * run properties are null. Colours go through calculateColor, which turns three RGB bytes into
 * "#rrggbb". Font family and font size fall back to the theme font scheme or the document
 * defaults, which are found in the params map under "THEME", "CURRENT_HEADING_STYLE" and the
 * StylesCache class name. getFontSize differs from the rest: it returns a size in points, or -1,
 * rather than CSS text.
 */
package net.fenlanix.v2007.word.visitor;

import java.awt.Color;
import java.util.HashMap;

import net.fenlanix.v2007.word.util.StylesCache;

import org.openxmlformats.schemas.drawingml.x2006.main.CTFontScheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocDefaults;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPrDefault;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTUnderline;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractAttributeHelper {

    /**
     * CSS keywords used as values in the declarations below; BackGroundColor is the one property
     * name among them.
     */
    public static String BOLD = "bold";
    public static String ITALIC = "italic";
    public static String COLOR = "color";
    public static String UNDERLINE = "underline";
    public static String LINETHROUGH = "line-through";
    public static String SUP = "super";
    public static String SUB = "sub";
    public static String BackGroundColor = "background-color";

    /**
     * Private CSS property names, each joined to a value as "name:value;" by the getters.
     */
    private static String FontWeight = "font-weight";
    private static String FontSize = "font-size";
    private static String FontStyle = "font-style";
    private static String TextDecoration = "text-decoration";
    private static String VerticalAlign = "vertical-align";
    private static String FontFamily = "font-family";
    private static String Display = "display";

    private static String TextTransform = "text-transform";
    private static String UpperCase = "uppercase";
    private static String FontVariant = "font-variant";
    private static String SmallCaps = "small-caps";

    private static String BorderBottom = "border-bottom";

    /**
     * Needs at least three bytes. Masking with 0xFF maps signed bytes into 0..255, so {-1, 0, 16}
     * becomes 255, 0, 16 and then "#ff0010".
     */
    public String calculateColor(byte[] rgb) {

        String color = "";

        int redValue = rgb[0] & 0xFF;
        int greenValue = rgb[1] & 0xFF;
        int blueValue = rgb[2] & 0xFF;

        if ((redValue != -1) && (greenValue != -1) && (blueValue != -1)) {
            Color c = new Color(redValue, greenValue, blueValue);

            String red = Integer.toHexString(c.getRed());
            String green = Integer.toHexString(c.getGreen());
            String blue = Integer.toHexString(c.getBlue());

            // Integer.toHexString gives one digit for values below 16, so the digit is padded to
            // keep exactly two hex digits per channel.
            if (red.length() == 1) {
                red = "0" + red;
            }

            if (green.length() == 1) {
                green = "0" + green;
            }

            if (blue.length() == 1) {
                blue = "0" + blue;
            }

            color = "#" + red + green + blue;
        }

        return color;
    }

    /**
     * The presence of the bold element alone gives bold; unlike getFontStyleItalic, its val
     * attribute is not checked.
     */
    public String getFontStyleBold(CTRPr rpr) {
        String fontWeight = "";

        if ((rpr != null) && rpr.isSetB()) {
            fontWeight = FontWeight + ":" + BOLD+";";
        }       

        return fontWeight;
    }

    public String getFontStyleItalic(CTRPr rpr) {
        String fontStyle = "";

        if (rpr == null) {
            return fontStyle;
        }


        // When a val is given, only "1", "on" or "true" count as italic, so "false" or "0" yield
        // an empty string; a missing val means italic is on.
        if (rpr.isSetI()) {
            if ((rpr.getI() != null) && (rpr.getI().getVal() != null)) {
                String val = rpr.getI().getVal().toString();
                if (val.equals("1") || val.equals("on") || val.equals("true")) {
                    fontStyle = FontStyle + ":" + ITALIC+";";
                }
            } else {
                fontStyle = FontStyle + ":" + ITALIC+";";
            }

        }

        return fontStyle;
    }

    /**
     * An explicit ascii font on the run takes precedence. Otherwise the theme decides: its major
     * font while CURRENT_HEADING_STYLE is in params, its minor font otherwise. params must be
     * non-null on that path, and a missing theme or font scheme yields an empty string.
     */
    public String getFontFamily(CTRPr rpr, HashMap params) {
        String fontFamily = "";

        if (rpr != null && rpr.getRFonts() != null && rpr.getRFonts().getAscii() != null) {
            fontFamily = FontFamily + ":" + getFont(rpr) + ";";
        } else {

            CTOfficeStyleSheet theme = (CTOfficeStyleSheet) params.get("THEME");
            if (theme == null) {
                return fontFamily;
            }

            if ((theme.getThemeElements() == null) ||
                (theme.getThemeElements().getFontScheme() == null)) {
                return fontFamily;
            }

            CTFontScheme defScheme = theme.getThemeElements().getFontScheme();

            if (params.get("CURRENT_HEADING_STYLE") != null) {
                if (defScheme.getMajorFont() != null &&
                    defScheme.getMajorFont().getLatin() != null) {
                    fontFamily =
                            FontFamily + ":" + defScheme.getMajorFont().getLatin().getTypeface() + ";";
                }
            } else {
                if (defScheme.getMinorFont() != null &&
                    defScheme.getMinorFont().getLatin() != null) {
                    fontFamily =
                            FontFamily + ":" + defScheme.getMinorFont().getLatin().getTypeface() + ";";
                }
            }


        }
        return fontFamily;

    }

    /**
     * Callers ensure rFonts is non-null. The eastAsia font wins over ascii when both are set.
     */
    private String getFont(CTRPr rpr) {
       
        if(rpr.getRFonts().getEastAsia() != null){
            return rpr.getRFonts().getEastAsia();
        }
        return rpr.getRFonts().getAscii();
    }

    public String getFontColor(CTRPr rpr) {
        String fontColor = "";
        byte[] rgb = new byte[] { 0, 0, 0 };

        // A colour whose value is not a byte array keeps the zero bytes, so it is written as
        // "color:#000000;".
        if ((rpr != null) && rpr.isSetColor()) {
            if (rpr.getColor().getVal() instanceof byte[]) {
                rgb = (byte[]) rpr.getColor().getVal();
            } else {
                rgb[0] = 0;
                rgb[1] = 0;
                rgb[2] = 0;
            }

            String color = calculateColor(rgb);
            fontColor = COLOR + ":" + color +";";
        }

        return fontColor;
    }

    /**
     * Sizes are stored in half-points and halved here, so w:val="24" gives 12.0pt and 21 gives
     * 10.5. The run's own size is checked first, then the paragraph-mark size, then the document
     * defaults from the StylesCache. The result stays -1 when none applies.
     */
    public static float getFontSize(CTRPr rpr, CTParaRPr ppr, HashMap params) {
        float fontSize = -1;

        if ((rpr != null) && (rpr.getSz() != null)) {
            float size = -1;

            // The run's size is read from the DOM child whose qualified name is exactly "w:sz", so
            // it depends on that prefix. If no child matches, size stays -1 and the result is
            // -0.5.
            NodeList nodes = rpr.getDomNode().getChildNodes();
            for (int count = 0; count < nodes.getLength(); count++) {
                Node node = nodes.item(count);
                if (node.getNodeName().equals("w:sz")) {
                    Element elem = (Element) node;
                    size = Float.parseFloat(elem.getAttribute("w:val"));
                    break;
                }
            }

            fontSize = size / 2;
            return fontSize;
        }

        // The paragraph-mark size is used only when the run itself has no sz.
        if ((ppr != null) && (ppr.getSz() != null)) {
            float size = ppr.getSz().getVal().intValue();
            fontSize = size / 2;
        } else {
            StylesCache cache =
                (StylesCache) params.get(StylesCache.class.getName());
            if ((cache == null) || (cache.getStyles() == null)) {
                return fontSize;
            }

            CTDocDefaults defs = cache.getStyles().getDocDefaults();
            if ((defs == null) || (defs.getRPrDefault() == null)) {
                return fontSize;
            }

            CTRPrDefault rprDef = defs.getRPrDefault();
            if ((rprDef.getRPr() == null) || (rprDef.getRPr().getSz() == null)) {
                return fontSize;
            }

            float size = rprDef.getRPr().getSz().getVal().intValue();
            fontSize = size / 2;
        }

        return fontSize;
    }

    public String getBackgroundColor(CTRPr rpr) {
        String backGround = "";

        // The highlight value's string form is written as is into background-color.
        if (rpr != null && rpr.isSetHighlight()) {
            backGround =
                    BackGroundColor + ":" + rpr.getHighlight().getVal().toString()+";";
        }

        return backGround;
    }

    public String getUpperCaseTextTransform(CTRPr rpr) {

        String textTransform = "";

        // The presence of caps alone is enough; its value is not read.
        if (rpr != null && rpr.isSetCaps()) {
            textTransform = TextTransform + ":" + UpperCase+";";
        }

        return textTransform;
    }

    public String getSmallCapsFontVariant(CTRPr rpr) {
        String fontVariant = "";

        if (rpr != null && rpr.isSetSmallCaps()) {
            fontVariant = FontVariant + ":" + SmallCaps+";";
        }

        return fontVariant;
    }

    public String getTextDecoration(CTRPr rpr) {
        String textDecoration = "";

        // With both underline and strike set, the result is
        // "text-decoration:underline line-through;".
        if (rpr != null) {
            // The trailing space lets line-through follow underline in the same value; trim
            // removes it when underline is the only decoration.
            if (rpr.isSetU())
                textDecoration = UNDERLINE+" ";

            if (rpr.isSetStrike())
                textDecoration = textDecoration + LINETHROUGH;

            if (textDecoration != null && textDecoration.length() > 0) {
                textDecoration = TextDecoration + ":" + textDecoration.trim() + ";";
            }
        }

        return textDecoration;
    }

    public String getVerticalAlign(CTRPr rpr) {

        String verticalAlign = "";

        // Only superscript and subscript produce output; any other alignment, such as baseline,
        // leaves the string empty.
        if (rpr != null && rpr.isSetVertAlign()) {
            if (rpr.getVertAlign().getVal().toString().equalsIgnoreCase("superscript")) {
                verticalAlign = SUP+";";
            } else if (rpr.getVertAlign().getVal().toString().equalsIgnoreCase("subscript")) {
                verticalAlign = SUB+";";
            }

            if (verticalAlign.length() > 0) {
                verticalAlign = VerticalAlign + ":" + verticalAlign;
            }

        }

        return verticalAlign;
    }

    /**
     * Any non-null border is written as solid whatever its type. The colour is written only when
     * it is a byte array. bdr.getSz() must be non-null.
     */
    protected String getBorderStyle(CTBorder bdr,String dir)
    {
        StringBuffer border = new StringBuffer();
        if(bdr!=null)
        {
           border.append("border-" + dir + "-style:" + "solid;");
           if((bdr.getColor()) instanceof byte[])
           {
              border.append( "border-" + dir + "-color:" + calculateColor((byte[]) bdr.getColor()) + ";");
           }
           // The border size is in eighths of a point, so sz 4 gives a width of 0.5pt.
           border.append( "border-" + dir + "-width:" +  bdr.getSz().doubleValue()/8.0 + "pt;");
        }
        return border.toString();
    }

    protected String getUnderlineStyle(CTRPr rpr){
        StringBuffer underLineStyle= new StringBuffer();
        // The underline is drawn as a bottom border on an inline box.
        if(rpr!=null && rpr.isSetU()){
          underLineStyle.append(Display+":inline;");
          underLineStyle.append(getBorderBottomColor(rpr));
        }
        return underLineStyle.toString();
    }


    /**
     * Without an underline colour the result is "border-bottom: thin solid#000000;", with no space
     * before the colour. A colour that is not a byte array gives an empty string.
     */
    public String getBorderBottomColor(CTRPr rpr) {
        String borderBottom = "";

        if (rpr != null && rpr.isSetU()) {
            CTUnderline ctUnderline = rpr.getU();
            if (ctUnderline.isSetColor()) {
                if (ctUnderline.getColor() instanceof byte[])
                    borderBottom =
                            "border-bottom: thin solid" + calculateColor((byte[]) ctUnderline.getColor()) + ";";
            }
            else {
                borderBottom = BorderBottom + ": thin solid" + "#000000"+";";
            }
        }
        return borderBottom;
    }
}
