package net.fenlanix.v2007.ppt.model.data;

/**
 * This is a holder class for a hyperlink reference
 * 
 */
public class HyperLink
{
    /**
     * Stays null until setHref is called. The value is stored without any check.
     */
    private String href;

    public String getHref()
    {
        return this.href;
    }

    public void setHref(String link)
    {
        this.href = link;
    }

}
