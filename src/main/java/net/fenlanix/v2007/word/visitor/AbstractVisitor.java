/*
 * Base for visitors that build Apache ECS XHTML elements from WordprocessingML. Run-property
 * helpers wrap an element in b, i, u, del, sup/sub or font, and since each returns the outermost
 * element, calls can be nested to stack tags. Visitors share state through the params map: the
 * CURRENT_UL list stack, an OLCounter stored under its class name, the pageBreakPending flag,
 * PAGE_NUM with the ContentObserver, and the table-style run properties that getTableStyle
 * accumulates. readBlockContent drives child paragraphs, tables and content controls through the
 * Dispatcher. Before each visit it sets the dispatcher's current element, and it asks
 * getBlockContainer where later content goes.
 */
package net.fenlanix.v2007.word.visitor;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.OLCounter;
import net.fenlanix.v2007.word.ContentObserver;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;
import net.fenlanix.v2007.word.util.StylesCache;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.xml.util.MergeUtils;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.b;
import org.apache.ecs.xhtml.del;
import org.apache.ecs.xhtml.font;
import org.apache.ecs.xhtml.i;
import org.apache.ecs.xhtml.ol;
import org.apache.ecs.xhtml.p;
import org.apache.ecs.xhtml.sub;
import org.apache.ecs.xhtml.sup;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.u;
import org.apache.ecs.xhtml.ul;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblStylePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;
import org.w3c.dom.Node;

public abstract class AbstractVisitor {

    /**
     * Element-kind codes; TR and TC choose the branch taken in getTableStyle.
     */
    public final static int TR = 1;
    public final static int TC = 2;

    public final static int P = 3;
    public final static int R = 4;

    private static final String pageBreakEncountered =
        "pageBreakEncountered";

    /**
     * params key whose Boolean value says a page end was just emitted and no content has followed
     * it.
     */
    private static final String pageBreakPending = "pageBreakPending";

    /**
     * The presence of the bold element is enough; the element is returned unchanged when bold is
     * absent.
     */
    protected Element bold(Element elem, CTRPr rpr) {
        if ((rpr == null) || !rpr.isSetB()) {
            return elem;
        }
        b bold = new b();
        bold.addElement(elem);
        return bold;
    }

    protected Element italic(Element elem, CTRPr rpr) {
        if ((rpr == null) || !rpr.isSetI()) {
            return elem;
        }
        i italic = new i();
        italic.addElement(elem);
        return italic;
    }

    protected Element underline(Element elem, CTRPr rpr) {
        if ((rpr == null) || !rpr.isSetU()) {
            return elem;
        }
        u underLine = new u();
        underLine.addElement(elem);
        return underLine;
    }

    protected Element strikeThrough(Element elem, CTRPr rpr) {
        if ((rpr == null) || !rpr.isSetStrike()) {
            return elem;
        }
        del strikeThrough = new del();
        strikeThrough.addElement(elem);
        return strikeThrough;
    }

    /**
     * Handles both directions: superscript wraps in sup, subscript in sub, and any other value
     * returns elem unchanged.
     */
    protected Element superscript(Element elem, CTRPr rpr) {
        if ((rpr == null) || !rpr.isSetVertAlign()) {
            return elem;
        }

        if (rpr.getVertAlign().getVal().toString().equalsIgnoreCase("superscript")) {
            sup sup1 = new sup();
            sup1.addElement(elem);
            return sup1;
        }

        if (rpr.getVertAlign().getVal().toString().equalsIgnoreCase("subscript")) {
            sub sub1 = new sub();
            sub1.addElement(elem);
            return sub1;
        }

        return elem;
    }

    /**
     * Whenever rpr is non-null a font wrapper is returned, even if none of its attributes end up
     * set.
     */
    protected Element fontAndColor(Element elem, CTRPr rpr) {
        if (rpr == null) {
            return elem;
        }

        String color = "";
        int size = 0;

        font f = new font();

        if (rpr.isSetColor()) {
            byte[] rgb;
            if (rpr.getColor().getVal() instanceof byte[]) {
                rgb = (byte[]) rpr.getColor().getVal();
                color = calculateColor(rgb);
            }
        }

        // Half-points are divided by 8 with integer division, so sz 24 gives 3 and sizes below 8
        // give 0, which leaves the size unset.
        if (rpr.getSz() != null) {
            size = rpr.getSz().getVal().intValue() / 8;
        }

        if (size > 0) {
            f.setSize(size);
        }

        // A length above 1 means calculateColor produced a "#rrggbb" value rather than the initial
        // empty string.
        if (color != null && color.length() > 1) {
            f.setColor(color);
        }

        if (rpr.getRFonts() != null && rpr.getRFonts().getAscii() != null) {
            f.setFace(rpr.getRFonts().getAscii());
        }

        if (rpr != null && rpr.isSetHighlight()) {
            f.setStyle("background-color:" + rpr.getHighlight().getVal().toString());
        }

        f.addElement(elem);

        return f;
    }

    /**
     * Same conversion as AbstractAttributeHelper.calculateColor: bytes {-1, 0, 16} give "#ff0010".
     * At least three bytes are required.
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
     * Make Element Safe Value for outputting to Html Page.
     * @param s the text to escape
     * @return the escaped text, or an empty string for null
     */
    protected String cleanText(String s) {
        if (s == null) {
            return "";
        }

        // The ampersand is escaped first; otherwise the "&" inside "&gt;" and "&lt;" from the next
        // steps would be escaped again.
        s = s.replaceAll("&", "&amp;");
        s = s.replaceAll(">", "&gt;");
        s = s.replaceAll("<", "&lt;");
        // This undoes the first step for the non-breaking space entity, so "&#160;" passes through
        // unchanged while "a < b & c" becomes "a &lt; b &amp; c".
        s = s.replaceAll("&amp;#160;","&#160;");
        return s;
    }

    protected CTStyle getStylePr(CTPPr ctpPr, StylesCache cache){

   /* if not ctpPr or no style value or it is empty string
    then return. */

        if(ctpPr==null)
            return null;
        else if(ctpPr.getPStyle()==null)
            return null;

        // The value is a style id, looked up as a paragraph-type style in the cache. cache must be
        // non-null once a non-blank id is found.
        String value = ctpPr.getPStyle().getVal();

        if(value==null || value.trim().length() ==0)
            return null;

        return cache.getCTStyle(value,STStyleType.INT_PARAGRAPH);
    }
    
    /**
     * styleStr is a 12-character flag string. A '1' at index i selects the conditional format
     * named by StylesCache.tableStylesContentTypes at i. Formats whose cell properties carry
     * borders are merged in index order. Any other length, or no matching format, returns null.
     */
    public CTTcPr getTcPrFromTableStyle(String styleStr, CTStyle style) {
        CTTcPr tmpTcPr = null;

        if (styleStr != null && styleStr.length() == 12) {
            for (int i = 0; i < 12; i++) {
                if (styleStr.charAt(i) == '1') {
                    CTTblStylePr stylePr = getTblStylePr(i, style);
                    if (stylePr != null && stylePr.isSetTcPr() && stylePr.getTcPr().isSetTcBorders())
                        tmpTcPr =
                                MergeUtils.mergeCTTcPr(stylePr.getTcPr(), tmpTcPr);

                }
            }
        }
        return tmpTcPr;
    }
    
    /**
     * Process CTStyle object.Get background color and text formatting properties
     * based on styleType.
     *
     * @param styleStr String
     * @param style CTStyle
     * @param styleType int
     * @param params HashMap
     * @return String
     */
    public String getTableStyle(String styleStr, CTStyle style,
                                int styleType, HashMap params) {
        
        StringBuffer sb = new StringBuffer();
        // Uses the same 12-flag convention as getTcPrFromTableStyle. Several flagged formats can
        // each append a background-color, and in CSS the later one takes effect.
        if (styleStr != null && styleStr.length() == 12) {
            for (int i = 0; i < 12; i++) {
                if (styleStr.charAt(i) == '1') {
                    CTTblStylePr stylePr = getTblStylePr(i, style);
                    if (stylePr == null) {
                        continue;
                    }

                    // Each matching format with run properties overwrites TABLE_ROW_TEXT_STYLE, so
                    // the highest flagged index wins.
                    if (stylePr.getRPr() != null) {
                        params.put(IWordConstants.TABLE_ROW_TEXT_STYLE,
                                   stylePr.getRPr());
                    }

                    if (styleType == TR) {
                        // For rows, shading is taken only from formats that have no row properties
                        // of their own.
                        if (!stylePr.isSetTrPr() && stylePr.isSetTcPr() &&
                            stylePr.getTcPr().isSetShd() &&
                            stylePr.getTcPr().getShd().getFill() instanceof byte[]) {
                            sb.append("background-color:" +
                                      calculateColor((byte[]) stylePr.getTcPr().getShd().
                                                     getFill()) + ";");
                        }
                    } 
                    else if (styleType == TC) {
                        if (stylePr.isSetTcPr() && stylePr.getTcPr().isSetShd() &&
                            stylePr.getTcPr().getShd().getFill() instanceof byte[]) {
                            sb.append("background-color:" +
                                      calculateColor((byte[]) stylePr.getTcPr().getShd().
                                                     getFill()) + ";");
                        }
                        
                        
                        //Get text formatting properties
                        if(stylePr.isSetRPr()){
                            // Run properties build up under CURRENT_TABLE_STYLE_RPR, both across
                            // flags and across calls, because this method never removes that key.
                            if (params.get(
                                    "CURRENT_TABLE_STYLE_RPR") !=
                                null) {
                                params.put(
                                        "CURRENT_TABLE_STYLE_RPR",
                                        MergeUtils.mergeCTRpr((CTRPr) params.get(
                                        "CURRENT_TABLE_STYLE_RPR"),
                                                              stylePr.getRPr()));

                            } else {
                                params.put(
                                        "CURRENT_TABLE_STYLE_RPR",
                                        stylePr.getRPr());
                            } 

                        }
                    }
                }
            }

        }
        return sb.toString();
    }
    
    /**
     * Returns the first conditional format of the style whose type string matches, ignoring case,
     * the name at index; returns null if none matches. style must be non-null.
     */
    private CTTblStylePr getTblStylePr(int index, CTStyle style) {
        for (CTTblStylePr stylePr  : style.getTblStylePrArray()) {
            if(StylesCache.tableStylesContentTypes.get(index).equalsIgnoreCase(stylePr.getType().toString()))
                return stylePr;
        }
        return null;
    }

    protected Stack<IList> getULStack(HashMap params) {
        // The stack is created and stored on first use, so every caller of this method sees the
        // same instance.
        Stack<IList> stack =
            (Stack<IList>) params.get("CURRENT_UL");

        if (stack == null) {
            params.put("CURRENT_UL", new Stack<IList>());
        }

        return (Stack<IList>) params.get("CURRENT_UL");
    }

    protected void endAllUls(HashMap params) {
        // Replaces the stack rather than clearing it, so any caller still holding the old stack
        // keeps its contents.
        params.put("CURRENT_UL", new Stack<IList>());
    }

    /**
     * A ul that records its nesting level and a parent element, as required by IList.
     */
    public class MyUl extends ul implements IList {

        private Element parent;
        private int     level = 0;

        public MyUl(int level) {
            this.level = level;
        }

        public Element getParent() {
            return parent;
        }

        public void setParent(Element parent) {
            this.parent = parent;
        }

        public int getLevel() {
            return level;
        }
    }

    public class MyOl extends ol implements IList {

        private Element parent;
        private int     level = 0;

        public MyOl(int level) {
            this.level = level;
        }

        /**
         * @return the number of the list's first item
         */
        public int getStart() {
            // Reads the "start" attribute from ECS's attribute table and defaults to 1. A
            // non-numeric value throws NumberFormatException.
            Object start = getElementHashEntry().get("start");
            return start != null ? Integer.parseInt(start.toString()) : 1;
        }

        public Element getParent() {
            return parent;
        }

        public void setParent(Element parent) {
            this.parent = parent;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Maintains a counter of OLs at different levels, and increments the
     * given level for the given numbering definition.
     *
     * @param params       HashMap
     * @param ifo          int
     * @param ilvl         int
     */
    protected void incrementOLCounter(HashMap params, int ifo, int ilvl) {
        OLCounter counter =
            (OLCounter) params.get(OLCounter.class.getName());
        // A missing counter is created and then stored in params, so the first increment installs
        // it for later calls.
        if (counter == null) {
            counter = new OLCounter();
        }
        counter.increment(ifo, ilvl);
        params.put(OLCounter.class.getName(), counter);
    }

    /**
     * Returns the current OL counter value for the given
     * numbering definition and level.
     *
     * @param params       HashMap
     * @param ifo          int
     * @param ilvl         int
     * @return int
     */
    protected int getOLCounter(HashMap params, int ifo, int ilvl) {
        OLCounter counter =
            (OLCounter) params.get(OLCounter.class.getName());
        // A missing counter is created but not stored, so reading never installs one in params.
        if (counter == null) {
            counter = new OLCounter();
        }
        return counter.getCounter(ifo, ilvl);
    }

    /**
     * Returns the style attribute for the given multipart element.
     *
     * @param elem      MultiPartElement
     * @return          the style attribute of the element, or an empty string
     *                  if the style have not
     * yet been set on the element..
     */
    protected String getStyle(MultiPartElement elem) {
      String style = elem.getAttribute("style");
      return (style != null) ? style : "";
    }

    /**
     * Resets the OL counter for all levels beyond the given level
     * for the given numbering definition.
     *
     * @param params      HashMap
     * @param numDefId     int
     * @param lvlId        int
     */
    protected void resetCounterBeyondLevel(HashMap params, int numDefId,
                                         int lvlId) {
    OLCounter counter =
        (OLCounter) params.get(OLCounter.class.getName());
    // Without a counter in params there is nothing to reset, and the call does nothing.
    if (counter == null) {
      return;
    }
    counter.resetCounterBeyondLevel(numDefId, lvlId);
  }

    
    
    
    /**
     * Hooks with empty default behaviour: no element after a line break, and no extra processing
     * step.
     */
    public MultiPartElement resetContentAfterLineBreak(){
        return null;
    }

    public void continueProcessing(){}
    
    protected void setPageBreakPending(HashMap map)
    {
        map.put(pageBreakPending,true);
    }
    
    protected void unSetPageBreakPending(HashMap map)
    {
        map.remove(pageBreakPending);
    }

    
    protected boolean isPageBreakPending(HashMap map)
    {
        // An absent key means no pending page break; otherwise the stored Boolean decides.
        if(!map.containsKey(pageBreakPending))
        return false;
    
        Boolean b = (Boolean)map.get(pageBreakPending);
    
        if(b)
            return true;
        else
            return false;
    
    }
    
    protected void addPageAnchor(Element elem, HashMap params, Dispatcher dispatcher,boolean atTheStart)
    {
        // PAGE_NUM and a ContentObserver must both be in params, or unboxing or the observer call
        // fails. The page number is written back unchanged, and elem, dispatcher and atTheStart
        // are not read here.
        int pageIndex = (Integer)params.get("PAGE_NUM");
        ContentObserver contentObserver = (ContentObserver)params.get(ContentObserver.class.getName());
        contentObserver.pageEndReached();

        contentObserver.reset();
        params.put("PAGE_NUM",new Integer(pageIndex));
    }
    
    /**
     * Serialises the DOM node with a default identity Transformer and returns the bytes as a
     * stream.
     */
    public static ByteArrayInputStream getInputStream(Node in) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Source xmlSource = new DOMSource(in);
        Result outputTarget = new StreamResult(outputStream);
        TransformerFactory.newInstance().newTransformer().transform(xmlSource,
                outputTarget);
        return new ByteArrayInputStream(outputStream.toByteArray());
    }
    
    public static ByteArrayInputStream prepare(InputStream in,String token) throws IOException
       {
           // Renames the given token element to xml-fragment
           BufferedReader br = new BufferedReader(new InputStreamReader(in));
           
           String line;
           StringBuffer sb = new StringBuffer();
           // Reads the whole stream with the platform default charset and rejoins lines with "\n".
           while((line=br.readLine())!=null)
           {
               sb.append(line).append("\n");
           }
           
           String s = sb.toString();           
           
           // token is used as a regular expression. The opening pattern matches any tag that
           // starts with it, so token "w:p" also renames "<w:pPr".
           s = s.replaceAll("</"+token+">", "</xml-fragment>");
           s = s.replaceAll("<"+token, "<xml-fragment");
           
           return new ByteArrayInputStream(s.getBytes());
           
       }
    
    /**
     * Ends the page at elem. A page end that is pending (the page has just ended and no text came
     * since) is not repeated, as Word marks the start of the page after a break once more with
     * w:lastRenderedPageBreak; unless force is set, for a break that is in the text itself.
     */
    protected void endPage(Element elem, HashMap params, Dispatcher dispatcher, boolean force) {
        if (force || !isPageBreakPending(params)) {
            addPageAnchor(elem, params, dispatcher, true);
            setPageBreakPending(params);
        }
    }

    /**
     * @return true when the on/off property is present and not switched off by its value
     */
    protected boolean isOn(CTOnOff onOff) {
        if (onOff == null) {
            return false;
        }
        if (!onOff.isSetVal()) {
            return true;
        }
        // Any value other than "true", "on" or "1", for example "false", "0" or "off", counts as
        // off.
        String val = onOff.getVal().toString();
        return val.equals("true") || val.equals("on") || val.equals("1");
    }

    /**
     * @return the CSS of the border on the side dir, or an empty string for no border
     */
    protected String getBorderStyle(CTBorder bdr, String dir) {
        // NIL and NONE mean no border. Other borders go to AbstractAttributeHelper through an
        // empty anonymous subclass, since that class is abstract and its method is protected but
        // reachable within this package.
        if (bdr == null || bdr.getVal() == STBorder.NIL || bdr.getVal() == STBorder.NONE) {
            return "";
        }
        return new AbstractAttributeHelper() {
        }.getBorderStyle(bdr, dir);
    }

    /**
     * Reads block content into the container: each paragraph into a p and each table into a table
     * of its own, added to the container; content controls straight into the container.
     */
    protected void readBlockContent(XmlObject parent, MultiPartElement container, HashMap params,
            Dispatcher dispatcher) throws XHTMLConversionException {
        for (XmlObject child : XMLBeansUtil.getChildElements(parent)) {
            // Content controls keep elem equal to the container, so their children are written
            // straight into it and are not registered again.
            MultiPartElement elem = container;
            if (child instanceof CTP) {
                elem = new p();
            } else if (child instanceof CTTbl) {
                elem = new table();
            } else if (!(child instanceof CTSdtBlock)) {
                continue;
            }
            if (elem != container) {
                container.addElementToRegistry(elem);
            }
            // The current element is set before each visit so that the dispatched visitor writes
            // into this block's element.
            dispatcher.setCurrentElement(elem);
            dispatcher.visit((XmlComplexContentImpl) child, params);
            // a page break may have given the container a new element
            container = getBlockContainer(container);
        }
        // Afterwards the current element points at the container, which may have been replaced
        // during the loop.
        dispatcher.setCurrentElement(container);
    }

    /**
     * @return the element that block content read into container goes on in
     */
    protected MultiPartElement getBlockContainer(MultiPartElement container) {
        // By default content stays in the same container; an override can return a different
        // element, for example after a page break.
        return container;
    }

    /**
     * Shared contract of MyUl and MyOl: a nesting level plus a parent element that can be set.
     */
    public interface IList {
        public Element getParent();
        public void setParent(Element parent);
        public int getLevel();
    }

}
