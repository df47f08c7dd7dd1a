/*
 * Pairs a rendered slide body with its title. A title set later takes precedence over the default
 * title given at construction.
 */
package net.fenlanix.v2007.ppt.util;

import org.apache.ecs.xhtml.body;

/**
 * Holds the body and title of a rendered slide
 */
public class SlideMetaData
{
    private body   slideBody;

    private String slideTitle;
    private String slideTitleDef;

    /**
     * The constructor stores the title only as the fallback, so getSldTitle returns null until
     * setSldTitle is called.
     */
    public SlideMetaData(body body, String _slideTitle)
    {
        this.slideBody     = body;
        this.slideTitleDef = _slideTitle;
    }

    public body getSlideBody()
    {
        return slideBody;
    }

    public void setSldBody(body slideBody)
    {
        this.slideBody = slideBody;
    }

    public String getSldTitle()
    {
        return this.slideTitle;
    }
    
    /**
     * Falls back to the constructor's title, which may itself be null.
     */
    public String getSldTitleNonNull()
    {
        if (this.slideTitle == null)
        {
            return this.slideTitleDef;
        }
        
        return this.slideTitle;
    }

    public void setSldTitle(String _slideTitle)
    {
        this.slideTitle = _slideTitle;
    }

}
