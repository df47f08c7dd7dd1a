/*
 * Converts a whole binary Word document. read with the adapter only records the document, params
 * and dispatcher, and only when the dispatcher's current element is a body. The no-argument read
 * then dispatches the header story range, the main text range and the footnote range, in that
 * order. Last, the footer text for the page count is matched line by line against header-story
 * paragraphs, and each match is written as a new p under the current element.
 */
package net.fenlanix.v2003.word.reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.HWPFDocumentAdapter;
import net.fenlanix.v2003.word.adapter.HeaderRangeAdapter;
import net.fenlanix.v2003.word.adapter.ParagraphAdapter;
import net.fenlanix.v2003.word.adapter.RangeAdapter;
import net.fenlanix.v2003.word.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.p;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;

public class HWPFDocumentReader  extends AbstractReader {

    private HWPFDocumentAdapter ctDoc;
    private HashMap params;
    private Dispatcher dispatcher;

    private boolean sleep;

    public void read(HWPFDocumentAdapter ctDoc, Element activeElem, HashMap params,
            Dispatcher dispatcher){
        
        // Any other current element makes the call a no-op and leaves the fields from an earlier
        // call in place.
        Element element = dispatcher.getCurrentElement();
        if (!(element instanceof body)) {

            return;
        }

        if (ctDoc == null) {
            throw new RuntimeException("null dcoument");
        }

        this.ctDoc = ctDoc;
        this.params = params;
        this.dispatcher = dispatcher;
    }

    /**
     * Depends on read(adapter, ...) having stored ctDoc, params and dispatcher.
     */
    public void read() {
        PackageReader reader = (PackageReader)params.get(PackageReader.class.getName());
        
        HeaderStories headerStories = new HeaderStories(ctDoc.getWordDoc());
        Range headerrange = ctDoc.getWordDoc().getHeaderStoryRange();
        
        HeaderRangeAdapter hAdapter = new HeaderRangeAdapter(headerrange);
        hAdapter.accept(dispatcher,params);
        
        Range range = ctDoc.getWordDoc().getRange();
        RangeAdapter adapter = new RangeAdapter(range);
        adapter.accept(dispatcher,params);  

        Range footnoteRange = ctDoc.getWordDoc().getFootnoteRange();
        RangeAdapter fadapter = new RangeAdapter(footnoteRange);
        fadapter.accept(dispatcher,params);
        
        DocumentProperties docProps = ctDoc.getWordDoc().getDocProperties();
        // The page count from the document properties is passed to getFooter as the page number.
        int lastPage = docProps.getCPg();
        
        // Any exception from the footer lookup or its writing is swallowed; the body and footnotes
        // are already written by then.
        try {
            String footerStr = headerStories.getFooter(lastPage);
            if (footerStr != null) {
                if (footerStr.trim().length() > 0) {
                    readHeader(dispatcher,params,headerrange,footerStr.trim());
                }
            }
        } catch (Exception e) {
        }

        
       
    }

    
    /**
     * For each nonblank footer line, the first header-story paragraph whose trimmed text equals
     * the line exactly is written into a new p. The dispatcher's current element is switched to
     * that p for the dispatch and restored afterwards. A line with no match writes nothing.
     */
    private void readHeader(Dispatcher dispatcher,HashMap params,Range headerRange,String headerStr) {

        if (headerRange.numParagraphs() == 0) {
            return; 
        }
        
        List<String> paraStrings = this.getParaStrings(headerStr);
        MultiPartElement activeElem = (MultiPartElement)dispatcher.getCurrentElement();
        for (String pString : paraStrings) {
            
            for (int count = 0; count < headerRange.numParagraphs(); count++) {
                Paragraph para = headerRange.getParagraph(count);
                String paraText = para.text();
                if ((paraText == null)||(!paraText.trim().equals(pString))) {
                   continue; 
                }
                
                ParagraphAdapter pAdapter = new ParagraphAdapter(para);
                
                p p1 =new p();
                
                activeElem.addElementToRegistry(p1);
                dispatcher.setCurrentElement(p1);
                pAdapter.accept(dispatcher, params);
                
                dispatcher.setCurrentElement(activeElem);
                break;
            }
        }
        
       
    }
    
    /**
     * StringTokenizer skips empty tokens between returns, and whitespace-only lines are dropped as
     * well; kept lines are not trimmed.
     */
    private List<String> getParaStrings(String headerStr) {
        List<String> list = new ArrayList<String>();
        
        StringTokenizer st = new StringTokenizer(headerStr,"\r");
        
        while(st.hasMoreTokens()) {
            String str = st.nextToken();
            if (str.trim().length() > 0) {
                list.add(str);
            }
        }
        
        return list;
        
    }

    public MultiPartElement resetContentAfterLineBreak() {

        return null;
    }

    public void continueProcessing() {

        this.sleep = false;
    }

}
