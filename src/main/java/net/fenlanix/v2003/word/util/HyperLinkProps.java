package net.fenlanix.v2003.word.util;

import org.apache.ecs.xhtml.a;

public class HyperLinkProps {

    private boolean hyperlinkFlag    =   false;

    private boolean hyperlinkStart  =   false;

    private String hyperlinkText =  null;

    private a anchor  =   null;

    public boolean isHyperlinkFlag() {
        return hyperlinkFlag;
    }

    public void setHyperlinkFlag(boolean hyperlinkFlag) {
        this.hyperlinkFlag = hyperlinkFlag;
    }

    public boolean isHyperlinkStart() {
        return hyperlinkStart;
    }

    public void setHyperlinkStart(boolean hyperlinkStart) {
        this.hyperlinkStart = hyperlinkStart;
    }

    public String getHyperlinkText() {
        return hyperlinkText;
    }

    /**
     * A null argument throws NullPointerException in the loop below, so the stored text is never
     * null after this setter.
     */
    public void setHyperlinkText(String hyperlinkText) {
        // Field code form: HYPERLINK "file" \l "bookmark"
        hyperlinkText = cleanse(hyperlinkText);
        this.hyperlinkText = hyperlinkText;
    }
    
    /**
     * Turns each <code>"file" \l "bookmark"</code> pair into <code>file#bookmark</code>.
     */
    private String cleanse(String hyperlinkText)
    {
        String fileUrl              =   null;
        String headingUrl           =   null;
        String myHyperlinkText      =   hyperlinkText;
        // Each pass rebuilds the text without the first "\l", so the loop ends after one pass per
        // "\l".
        while(myHyperlinkText.indexOf("\\l") !=-1)
        {
            fileUrl             = myHyperlinkText.substring(0,myHyperlinkText.indexOf("\\l"));
            // This starts one character past the backslash, so it begins with "l"; the next steps
            // skip ahead to just after the first quote.
            headingUrl          = myHyperlinkText.substring(myHyperlinkText.indexOf("\\l") +1, myHyperlinkText.length());
            // The text is cut at the last quote before "\l". With no quote there (a link to a
            // bookmark alone), no file is kept.
            fileUrl             = fileUrl.substring(0,Math.max(0, fileUrl.lastIndexOf('"')));
            headingUrl          = headingUrl.substring(headingUrl.indexOf('"') +1, headingUrl.length());
            // For example, "a.doc" \l "intro" (quotes included) becomes "a.doc#intro", and the
            // outer quotes stay.
            myHyperlinkText = fileUrl + "#" + headingUrl;
        }
        return myHyperlinkText;
    }

    public a getAnchor() {
        return anchor;
    }

    public void setAnchor(a anchor) {
        this.anchor = anchor;
    }
}
