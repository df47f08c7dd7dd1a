/*
 * Writes the page header of a binary Word document into the current element. read takes the header
 * text that HeaderStories gives for page 1 and, for each nonblank line, writes the first
 * header-story paragraph containing it as a new p. With no header text it writes only the first
 * header paragraph that holds a picture, centred. READING_HEADER is set in params during this
 * dispatch, and paragraph output always goes through ParagraphAdapter, with the dispatcher's
 * current element switched to the new p and restored afterwards.
 */
package net.fenlanix.v2003.word.reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.HeaderRangeAdapter;
import net.fenlanix.v2003.word.adapter.ParagraphAdapter;
import net.fenlanix.v2003.word.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.p;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;

public class HeaderRangeReader extends AbstractReader {

    public void read(HeaderRangeAdapter rAdapter,Element activeElem,HashMap params,Dispatcher dispatcher) {
    
        
        Range headerrange = rAdapter.getHeaderRange(); 
    
        
        int np = headerrange.numParagraphs();
        
        PackageReader reader = (PackageReader)params.get(PackageReader.class.getName());
        HWPFDocument doc = null;
        try {
            doc = reader.getWordDoc();
        } catch (Exception e2) {

            e2.printStackTrace();
        }
        
        doc.getFileInformationBlock();
        
        for (int count = 0; count < np; count++) {
            Paragraph p = headerrange.getParagraph(count);
            doesPContainPicture(p,reader);
        }
        
    
        
        
        
        HeaderStories headerStories = null;
        
        // If HeaderStories cannot be built, nothing is written and READING_HEADER is never set.
        try {
            headerStories = new HeaderStories(reader.getWordDoc());
        } catch (Exception e1) {
        }
        
        
        if (headerStories == null) {
            return;
        }
       
        // Lets readers dispatched below see that they are inside the header; the key is removed
        // when read finishes normally.
        params.put("READING_HEADER", Boolean.TRUE);
        
        // Header text comes from getHeader(1) only when getFirstHeader() is non-null. A null or
        // blank result falls back to checkForOnlyImage.
        String headerStr = headerStories.getFirstHeader() == null ? null : headerStories.getHeader(1);
        if (headerStr != null) {
            if (headerStr.trim().length() > 0) {
                readHeader(dispatcher,params,headerrange,headerStr.trim());
            }
            else {
                checkForOnlyImage(params,dispatcher,reader,headerrange);
            }
        }
        else {
            checkForOnlyImage(params,dispatcher,reader,headerrange);
        }

        params.remove("READING_HEADER");
        
    }
    
    private void checkForOnlyImage(
            HashMap params,
            Dispatcher dispatcher,
            PackageReader reader,
            Range headerrange) {
        
        
        Paragraph para = doesHeaderContainImages(headerrange,reader);
        if (para != null) {
            
            // The picture paragraph gets its own centred p, after which the dispatcher's current
            // element is restored.
            p p1 =new p();
            MultiPartElement activeElem = (MultiPartElement)dispatcher.getCurrentElement();
            activeElem.addElementToRegistry(p1);
            dispatcher.setCurrentElement(p1);
            p1.setAlign("center");
            ParagraphAdapter pictureAdapter =new ParagraphAdapter(para);
            pictureAdapter.accept(dispatcher, params);
            
            dispatcher.setCurrentElement(activeElem);
            
        }
    }

    /**
     * Tests each run in order: hasPicture, then an Escher picture with fcPic 0 for which the
     * reader returns a next picture, then extractPicture. An exception on one run is printed and
     * the next run is tried.
     */
    private boolean doesPContainPicture(Paragraph p,PackageReader reader) {
        
        for (int z = 0; z < p.numCharacterRuns(); z++) {
            
            try {
                if (reader.getWordDoc().getPicturesTable().hasPicture(p.getCharacterRun(z))) {
                    return true;
                } else if (reader.getWordDoc().getPicturesTable().hasEscherPicture(p.getCharacterRun(z)) && p.getCharacterRun(z).cloneProperties().getFcPic() == 0) {

                    Picture pict = reader.getNextEscherPicture();
                    if (pict == null) {
                        continue;
                    }

                    return true;
                    
                }

                Picture picture = reader.getWordDoc().getPicturesTable().extractPicture(p.getCharacterRun(z), false);
                if (picture == null) {
                    continue;
                } else  {
                    return true;
                }
                             
               
            }
            catch (Exception e) {
               
                e.printStackTrace();
            }
            
            
        }
        
        return false;
        
    }
    
    /**
     * Uses the same per-run test as doesPContainPicture, but across every header paragraph,
     * returning the first paragraph with a match or null.
     */
    private Paragraph doesHeaderContainImages(Range headerrange,PackageReader reader) {
        
        for (int y = 0; y < headerrange.numParagraphs();y++) {
            
            Paragraph p = headerrange.getParagraph(y);
           
            
            for (int z = 0; z < p.numCharacterRuns(); z++) {
                
                try {
                    if (reader.getWordDoc().getPicturesTable().hasPicture(p.getCharacterRun(z))) {
                        return p;
                    } else if (reader.getWordDoc().getPicturesTable().hasEscherPicture(p.getCharacterRun(z)) && p.getCharacterRun(z).cloneProperties().getFcPic() == 0) {

                        Picture pict = reader.getNextEscherPicture();
                        if (pict == null) {
                            continue;
                        }

                        return p;
                        
                    }

                    Picture picture = reader.getWordDoc().getPicturesTable().extractPicture(p.getCharacterRun(z), false);
                    if (picture == null) {
                        continue;
                    } else  {
                        return p;
                    }
                                 
                   
                }
                catch (Exception e) {
                   
                    e.printStackTrace();
                }
                
                
            }
       
        }
        
        return null;
    }
    
    
    /**
     * Unlike the footer matching in HWPFDocumentReader, a paragraph matches when its text contains
     * the trimmed line, so "Page" matches a paragraph "Page 1 of 3". Each line searches again from
     * the first paragraph, so one paragraph is written twice if two lines both occur in it; a line
     * with no match writes nothing.
     */
    private void readHeader(Dispatcher dispatcher,HashMap params,Range headerRange,String headerStr) {

        // An empty header range writes nothing even when header text was found.
        if (headerRange.numParagraphs() == 0) {
            return; 
        }
        
        List<String> paraStrings = this.getParaStrings(headerStr);
        MultiPartElement activeElem = (MultiPartElement)dispatcher.getCurrentElement();
        for (String pString : paraStrings) {
            
            for (int count = 0; count < headerRange.numParagraphs(); count++) {
                Paragraph para = headerRange.getParagraph(count);
                String paraText = para.text();
                if ((paraText == null)||(!paraText.contains(pString.trim()))) {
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
     * Splits on carriage returns; StringTokenizer skips empty tokens, and whitespace-only lines
     * are dropped too.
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

    /**
     * Returns null: this reader keeps no element to carry over after a page break.
     */
    public MultiPartElement resetContentAfterLineBreak() {

        return null;
    }

    
}
