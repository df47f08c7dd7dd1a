/*
 * Writes one Word character run as XHTML. Pictures anchored in the run are dispatched first, then
 * the run's properties, then its text goes through visitText. visitText keeps a field state in the
 * shared params map under "FIELD_OBJ": a run holding char 19 opens a HyperLinkProps, later
 * instruction runs fill in its target or drop it by keyword, a lone char 20 builds the anchor, and
 * char 21 adds that anchor to the element. Visible text is split into lines at carriage returns
 * and styled into spans. Outside tables each line is measured against the ContentObserver page
 * budget, which can call pageEndReached in the middle of a run; resetContentAfterLineBreak then
 * empties the element kept from the last read.
 */
package net.fenlanix.v2003.word.reader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import net.fenlanix.util.Utils;
import net.fenlanix.v2003.word.ContentObserver;
import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.CharacterPropertiesAdapter;
import net.fenlanix.v2003.word.adapter.CharacterRunAdapter;
import net.fenlanix.v2003.word.adapter.PictureAdapter;
import net.fenlanix.v2003.word.adapter.RangeAdapter;
import net.fenlanix.v2003.word.util.HyperLinkProps;
import net.fenlanix.v2003.word.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.xhtml.a;
import org.apache.ecs.xhtml.br;
import org.apache.ecs.xhtml.li;
import org.apache.ecs.xhtml.span;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;

public class CharacterRunReader extends AbstractReader {

    private boolean sleep;

    /** The p or li the run is written into, and the params of the run. */
    private MultiPartElement elem;

    /**
     * Kept for resetContentAfterLineBreak, which passes it to getLastUL when the element is an li.
     */
    private HashMap params;

    /**
     * Writes the markup for a CharacterRun into the active element.
     */
    public void read(CharacterRunAdapter cRunAdapter, Element activeElem, HashMap params,
            Dispatcher dispatcher) {
        CharacterRun cRun = cRunAdapter.getCharacterRun();
        CharacterProperties cpr = cRun.cloneProperties();
        
        // A run flagged by isFRMarkDel produces nothing: no picture, no properties dispatch, no
        // text, and elem keeps whatever an earlier run set.
        if (cpr.isFRMarkDel()) {
            return;
        }

        
        /*
         * First we have to check, if the cRun has a picture.
         */
        PackageReader reader = (PackageReader)params.get(PackageReader.class.getName());
        // Pictures are dispatched before the text, so an image anchored in a run lands ahead of
        // that run's characters. Any exception here is only printed, and the text below is still
        // written.
        try {
            PicturesTable pictTable = reader.getWordDoc().getPicturesTable();
            Picture picture = pictTable.extractPicture(cRun, false);
            if (picture != null) {
                PictureAdapter pictureAdapter =new PictureAdapter(picture);
                pictureAdapter.accept(dispatcher, params);
            } else if (pictTable.hasEscherPicture(cRun) && cpr.getFcPic() == 0) {
                
                   

                    // When extractPicture finds nothing but the run has an Escher picture and
                    // fcPic is 0, the image comes from the reader's getNextEscherPicture instead;
                    // a null result writes no image.
                    Picture pict = reader.getNextEscherPicture();
                    if (pict != null)  {
                        PictureAdapter pictureAdapter =new PictureAdapter(pict);
                        pictureAdapter.accept(dispatcher, params);
                    }
                   
                
                
                
            }
        } catch (Exception e) {

            e.printStackTrace();

            
        }

        // A fresh clone is dispatched for the properties and the same clone is handed to
        // visitText.
        CharacterProperties cPrClone = cRun.cloneProperties();
        CharacterPropertiesAdapter cRunPrAdapter = new CharacterPropertiesAdapter(cPrClone);
        cRunPrAdapter.accept(dispatcher, params);

        MultiPartElement multiPartElement = (MultiPartElement)activeElem;
        // elem and params are set here, after the picture dispatch, so resetContentAfterLineBreak
        // acts on the element of the run being written.
        this.elem = multiPartElement;
        this.params = params;
        visitText(cRun, cPrClone, multiPartElement, params, dispatcher);

    }

    /**
     * Classifies the run as a field mark, field instruction text or visible text. The checks run
     * in a fixed order, and every field branch returns before any text is written.
     */
    private void visitText(CharacterRun cRun, CharacterProperties cPr, MultiPartElement multiPartElement,
            HashMap params, Dispatcher dispatcher) {
        // Looked up for every run but used only when IS_IN_TABLE is not true.
        ContentObserver contentObserver = (ContentObserver) params.get(ContentObserver.class.getName());
        
        if ((cRun != null) && (cRun.isVanished())) {
            return;
        }

        String text = cRun.text();

        if (text == null) {

            return;
        }

        // The replacement happens before every check below, so these spaces are written as
        // underscores.
        text = text.replace('\u2002', '_');

        // A run containing char 21 closes the open field: any anchor already built is added to the
        // element and FIELD_OBJ is cleared. Processing stops here unless the run also contains
        // char 19.
        if ((text.indexOf(21)) != -1) {
            
            HyperLinkProps fieldFlag = (HyperLinkProps) params.get("FIELD_OBJ");
            if (null != fieldFlag) {
                multiPartElement.addElementToRegistry(fieldFlag.getAnchor()); 
            }
            
            params.put("FIELD_OBJ", null);
            if (text.indexOf(19) == -1) {
                return;
            }
        }
        
        // A run containing char 19 flushes any pending anchor and starts a new empty
        // HyperLinkProps; none of this run's own text is written.
        if ((text.indexOf(19)) != -1) {

            HyperLinkProps fieldFlag = (HyperLinkProps) params.get("FIELD_OBJ");
            if (null != fieldFlag) {
                multiPartElement.addElementToRegistry(fieldFlag.getAnchor()); 
            }
            
            params.put("FIELD_OBJ", new HyperLinkProps());
            
            return;
        }

        // A one-character run whose char casts to byte -42 is dropped.
        if ((text.length() == 1) && (-42 == ((byte) text.charAt(0)))) {
            return;
        }

        // With a field open, the run is instruction text matched by keyword. A started target
        // (isHyperlinkStart) is always taken by this first branch, so the TOC and PAGEREF branches
        // are entered only by their own keyword.
        HyperLinkProps fieldFlag = (HyperLinkProps) params.get("FIELD_OBJ");
        if ((null != fieldFlag)
                && (((text.contains("HYPERLINK ")) || (fieldFlag.isHyperlinkStart())))) {
            int firstIndex = text.indexOf('"');
            int lastIndex = text.lastIndexOf('"');

            // Only one quote here means the target goes on into later runs: in `HYPERLINK "ab` the
            // quote is at index 10, so "ab" is stored and isHyperlinkStart is set.
            if ((text.contains("HYPERLINK \"")) && (firstIndex == lastIndex)) {
                fieldFlag.setHyperlinkText(text.substring(firstIndex + 1));
                fieldFlag.setHyperlinkStart(true);
            } else if (fieldFlag.isHyperlinkStart()) {
                // A continuation run is appended up to its last quote and ends the target: after
                // "ab", the run `cd" \o` adds "cd" to give "abcd". A run with no quote leaves the
                // target unchanged and the start flag still set.
                if (!((text.indexOf('"') == text.lastIndexOf('"')) && (firstIndex == -1))) {
                    fieldFlag.setHyperlinkStart(false);
                    fieldFlag.setHyperlinkFlag(true);
                    fieldFlag.setHyperlinkText(fieldFlag.getHyperlinkText()
                            + text.substring(0, lastIndex));
                }
            } else {
                fieldFlag.setHyperlinkFlag(true);
                // With both quotes in one run, the target is the text between them. With no quote
                // at all, substring(0, -1) throws, and the target stays as it was while the link
                // flag is already set.
                try {
                    fieldFlag.setHyperlinkText(text.substring(firstIndex + 1, lastIndex));
                } catch (Exception e) {

                }

            }

            return;
        } else if ((null != fieldFlag) && ((text.contains("TOC")) || (fieldFlag.isHyperlinkStart()))) {
            int firstIndex = text.indexOf('"');
            int lastIndex = text.lastIndexOf('"');

            // Same one-quote continuation scheme as the HYPERLINK branch, keyed on `TOC "`.
            if ((text.contains("TOC \"")) && (firstIndex == lastIndex)) {
                fieldFlag.setHyperlinkText(text.substring(firstIndex + 1));
                fieldFlag.setHyperlinkStart(true);
            } else if (fieldFlag.isHyperlinkStart()) {

                if (!((text.indexOf('"') == text.lastIndexOf('"')) && (firstIndex == -1))) {
                    fieldFlag.setHyperlinkStart(false);
                    fieldFlag.setHyperlinkFlag(true);
                    fieldFlag.setHyperlinkText(fieldFlag.getHyperlinkText()
                            + text.substring(0, lastIndex));
                }
            } else {
                fieldFlag.setHyperlinkFlag(true);

                // Needs at least one char between the quotes: `TOC \o "1-3"` has quotes at 7 and
                // 11 and stores "1-3". With no quotes both indexes are -1 and nothing is stored.
                if ((lastIndex < text.length()) && (lastIndex > (firstIndex + 1))) {
                    fieldFlag.setHyperlinkText(text.substring(firstIndex + 1, lastIndex));
                }
            }

            return;
        } else if ((null != fieldFlag)
                && ((text.contains("PAGEREF")) || (fieldFlag.isHyperlinkStart()))) {
            int firstIndex = text.indexOf('"');
            int lastIndex = text.lastIndexOf('"');

            if ((text.contains("PAGEREF \"")) && (firstIndex == lastIndex)) {
                fieldFlag.setHyperlinkText(text.substring(firstIndex + 1));
                fieldFlag.setHyperlinkStart(true);
            } else if (fieldFlag.isHyperlinkStart()) {

                if (!((text.indexOf('"') == text.lastIndexOf('"')) && (firstIndex == -1))) {
                    fieldFlag.setHyperlinkStart(false);
                    fieldFlag.setHyperlinkFlag(true);
                    fieldFlag.setHyperlinkText(fieldFlag.getHyperlinkText()
                            + text.substring(0, lastIndex));
                }
            } else {
                // A PAGEREF run with both quotes or none only sets the link flag; no target text
                // is taken from it.
                fieldFlag.setHyperlinkFlag(true);

            }

            return;
        } else if ((null != fieldFlag) && (text.trim().equals("PAGE"))) {
            // A PAGE field closes the field state and sets SKIP_PARA in params for later readers.
            params.put("FIELD_OBJ", null);
            params.put("SKIP_PARA", Boolean.TRUE);
            return;
        } else if ((null != fieldFlag) && (text.contains("MERGEFORMAT"))) {
            // These keywords close the field and drop the instruction run, so no anchor is ever
            // built for them.
            params.put("FIELD_OBJ", null);
            return;
        } else if ((null != fieldFlag) && (text.contains("GREETINGLINE"))) {

            params.put("FIELD_OBJ", null); 
            return;
            
        } else if ((null != fieldFlag) && (text.contains("INCLUDEPICTURE"))) {

            params.put("FIELD_OBJ", null);
            return;
            
        } else if ((null != fieldFlag) && (text.contains("FORMTEXT"))) {

            params.put("FIELD_OBJ", null);
            return;
                                
        } else if ((null != fieldFlag) && (text.contains("FORMCHECKBOX"))) {

            params.put("FIELD_OBJ", null);
            return;
                                              
        } else if ((null != fieldFlag) && (text.contains("EMBED"))) {

            params.put("FIELD_OBJ", null);
            return;
                                                      
        } else if ((null != fieldFlag) && (text.contains("FORMDROPDOWN"))) {

            params.put("FIELD_OBJ", null);
            return;
     
        } else if ((null != fieldFlag) && (text.contains("QUOTE"))) {

            // QUOTE keeps the field open and sets QUOTE_START; the block further below then drops
            // runs until the closing one.
            params.put("QUOTE_START", "QUOTE_START");
            return;
     
        } else if ((null != fieldFlag) && (fieldFlag.isHyperlinkFlag()) && (text.length() == 1)) {
            // Reached only after a link target was flagged. A lone char 20 builds the anchor from
            // the target text, if there is one. The anchor is not yet on the element; later text
            // runs are written into it until the field closes.
            byte asciiVal = (byte) text.charAt(0);
            if ((asciiVal == 20)) {
                a anchor = new a();
                String linkText = fieldFlag.getHyperlinkText();
                if (linkText != null) {
                    anchor.setHref(Utils.cleanText(linkText));
                    fieldFlag.setAnchor(anchor);
                }
                return;
            } else if ((asciiVal == ((byte) 21))) {
                multiPartElement.addElementToRegistry(fieldFlag.getAnchor());
                params.put("FIELD_OBJ", null);
                return;
            }
        }

        // While QUOTE_START is set in an open field, every run is dropped. A run whose first char
        // casts to byte 34 also clears FIELD_OBJ and QUOTE_START.
        if ((null != fieldFlag) && (null != params.get("QUOTE_START"))) {
            byte asciiVal = (byte) text.charAt(0);
            if ((asciiVal == ((byte) 34))) {
                params.put("FIELD_OBJ", null);
                params.put("QUOTE_START", null);
                return;
            }
            else
            {
                return;
            }
        }

        text = cleanText(text);

        text = CharacterRun.stripFields(text);

        // Tabs become four non-breaking space entities, and carriage returns become <br/> markers
        // that serve only as split points below.
        text = text.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
        text = text.replaceAll("\r", "<br/>");

        // Trimming happens only when neither end is a space, so a run such as " bold" keeps the
        // space that separates it from the run before.
        if (!text.startsWith(" ") && !text.endsWith(" ")) {
            text = text.trim();
        }
        span spanElem = new span();
      
        // Each setter may add to the span's style attribute. Only that style is reused below; this
        // span itself is never written.
        SpanAttributeHelper helper = new SpanAttributeHelper();
        spanElem = (span) helper.setElementFontFamily(spanElem, cRun);
        spanElem = (span) helper.setElementColor(spanElem, cRun);
        spanElem = (span) helper.setElementFontWeight(spanElem, cRun);
        spanElem = (span) helper.setElementFontStyle(spanElem, cRun);
        spanElem = (span) helper.setElementTextDecoration(spanElem, cRun);
        spanElem = (span) helper.setElementVerticalAlign(spanElem, cRun);
        spanElem = (span) helper.setElementFontSize(spanElem, cRun);
        spanElem = (span) helper.setElementBackGroundColor(spanElem, cRun);
        spanElem = (span) helper.setElementTextTransform(spanElem, cRun);
        spanElem = (span) helper.setElementFontVariant(spanElem, cRun);

        // String.split drops trailing empty pieces: "a\rb" gives ["a", "b"], but "abc\r" gives
        // only ["abc"], so a trailing return adds no line break.
        String[] textPieces = text.split("<br/>");
        // If a paragraph is in a table then
        // no attention should be paid to the contentObserver
        Boolean isParaInTable = (Boolean) params.get("IS_IN_TABLE");

        boolean isInTable = false;
        if (isParaInTable != null && isParaInTable) {
            isInTable = true;
        }
        
        for (int count = 0; count < textPieces.length; count++) {

            String piece = textPieces[count];
            // Each piece is costed in page units: 10 chars at font size 24 give ceil(240 / 1776) =
            // 1.
            double scaledLength = piece.length() * cRun.getFontSize();
            double thisSize = Math.ceil((scaledLength / 1776.0));

            if (!isInTable) {
                
                // The first piece continues the current line, so its length is only added to
                // CHARACTERS_COUNT in params, with no page check.
                if (count == 0) {
                    // Register number of characters inserted from current
                    // paragraph to the next one (hyphenation)
                    Double charRunCount = (Double)params.get("CHARACTERS_COUNT");
                    if (charRunCount == null) {
                        charRunCount = new Double(0);
                    }
                    params.put("CHARACTERS_COUNT", new Double(charRunCount.doubleValue() + piece.length()));
                }
                else if (count != textPieces.length - 1) {

                    // A middle piece is checked before it is written. If it does not fit, the page
                    // ends and the piece is counted on the fresh page.
                    if (!contentObserver.doesContentFit(thisSize)) {
                        contentObserver.pageEndReached();
                        contentObserver.reset();
                        // Add the rest of the string
                        contentObserver.addToCurrentSize(thisSize);
                    } else {
                        contentObserver.addToCurrentSize(thisSize);
                    }
        
                    // We don't need to carry over the number of hyphens anymore
                    params.remove("CHARACTERS_COUNT");
                } else {
                    // The last piece's length starts a new CHARACTERS_COUNT for the next run. A
                    // run with a single piece goes only through the first branch.
                    params.put("CHARACTERS_COUNT", new Double(piece.length()));
                }
            }
            
            // The pieces were lines: each after the first starts on a new line, unless it starts a page.
            if (count != 0 && multiPartElement.elements().hasMoreElements()) {
                // elements() is empty right after resetContentAfterLineBreak has cleared elem,
                // which is what keeps a br from leading a new page.
                multiPartElement.addElementToRegistry(new br());
            }
            if (spanElem.getAttribute("style") != null) {
                // one span per piece, as the element registry holds an element once
                String style = spanElem.getAttribute("style");
                spanElem = new span();
                spanElem.setStyle(style);
                spanElem.setTagText(piece);
               // While an anchor is pending, text goes inside it rather than into the element; the
               // anchor itself reaches the element when the field closes.
               if ((null != fieldFlag) && (null != fieldFlag.getAnchor())) {
                    fieldFlag.getAnchor().addElementToRegistry(spanElem);
                } else {
                    multiPartElement.addElementToRegistry(spanElem);
                }

            } else {
                StringElement elem = new StringElement();
                elem.setTagText(piece);
                if ((null != fieldFlag) && (null != fieldFlag.getAnchor())) {
                    fieldFlag.getAnchor().addElementToRegistry(elem);
                } else {
                    multiPartElement.addElementToRegistry(elem);
                }

            }

            if (!isInTable) {
                // a middle piece was counted before it was written, so only the last one is here
                if (count != 0 && count == textPieces.length - 1) {
                    
                    // The last piece is checked after it is written, and when it does not fit, its
                    // size is not added again after the reset.
                    if (!contentObserver.doesContentFit(thisSize)) {
                        
                        contentObserver.pageEndReached();
                        contentObserver.reset();
                        
                    } else {
                        contentObserver.addToCurrentSize(thisSize);
                    }
                    
                }
                
            }
            
        }
    }

    /**
     * Writes one paragraph of the main text-box range, chosen by CURRENT_TEXTBOX_NUMBER (1 when
     * unset), then advances that number. The index is count * 2 - 2, so box 1 reads paragraph 0,
     * box 2 reads paragraph 2 and box 3 reads paragraph 4. Exceptions from the reader propagate to
     * the caller.
     */
    private void readTextBox(CharacterRun cRun, CharacterProperties cPr,
            MultiPartElement multiPartElement, HashMap params,
            Dispatcher dispatcher) throws Exception {

        PackageReader reader = (PackageReader)params.get(PackageReader.class.getName());
        
        Range range = reader.getWordDoc().getMainTextboxRange();
        
        Integer textBoxNumber = (Integer) params.get("CURRENT_TEXTBOX_NUMBER");
        int count = 1;
        if (textBoxNumber != null) {
            count = textBoxNumber.intValue();
        }

        RangeAdapter ad = new RangeAdapter(range.getParagraph(count * 2 - 2));
        ad.accept(dispatcher, params);

        params.put("CURRENT_TEXTBOX_NUMBER", new Integer(count + 1));
    }

    /**
     * A page ended inside the run: the element's written content is dropped, and the element goes
     * on the next page to take the rest of the paragraph, an li into the list it belongs to.
     */
    public MultiPartElement resetContentAfterLineBreak() {

        // Null before the first read that gets past the isFRMarkDel check.
        if (elem == null) {
            return null;
        }
        // Children are copied out first so the registry is not changed while its enumeration is
        // being walked.
        List<Element> written = new ArrayList<Element>();
        Enumeration children = elem.elements();
        while (children.hasMoreElements()) {
            written.add((Element) children.nextElement());
        }
        for (Element child : written) {
            elem.removeElementFromRegistry(child);
        }
        // When the li is added to the list, null is returned, the same as when elem was never set.
        if (elem instanceof li && getLastUL(params) != null) {
            ((MultiPartElement) getLastUL(params)).addElementToRegistry(elem);
            return null;
        }
        return elem;
    }

    public void continueProcessing() {

        this.sleep = false;
    }

}
