package net.fenlanix.v2007.ppt.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileUtilities;

/**
 * This class is used to be an utility caching mechanism for bullets in the Lists
 * 
 * 
 */
public class BulletedImagesCache
{
    /**
     * Maps a bullet file name to whether it has already been written to the output. Names not in
     * this map are still copied, and are then added to it.
     */
    private Map<String, Boolean> imagesMap = new HashMap<String, Boolean>();

    public BulletedImagesCache()
    { // default bullets, none copied yet
        imagesMap.put("arrow.gif", false);
        imagesMap.put("checkmark.gif", false);
        imagesMap.put("dash.gif", false);
        imagesMap.put("star-bullets.gif", false);
        imagesMap.put("square-white.gif", false);
        imagesMap.put("default.png", false);
    }

    /**
     * Copy image for url from the list of supported images to output stream
     * 
     * @param image
     *            url image identifier for the output stream
     * @param unit
     *            output stream to write the content of the file to
     */
    public void copyImage(String image, IOUnit unit)
    {
        // An unknown name gives null from the map, so the null check has to come before the
        // unboxing comparison.
        if (this.imagesMap.get(image) != null && this.imagesMap.get(image) == true)
        {
            return;
        }

        // Bullets are read from the bullets/ folder on the context class path.
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("bullets/" + image);
        try
        {
            FileUtilities.addFile(image, is, unit);
            // Marked only after addFile succeeds, so a failed copy is tried again on the next
            // call.
            this.imagesMap.put(image, true);
        }
        catch (XHTMLConversionException e)
        {
            e.printStackTrace();
        }
    }
}
