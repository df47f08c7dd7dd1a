/*
 * Holds the IOUnit of one presentation, parses its slide show lazily and copies pictures out of it
 * under generated names. Each picture gets a new name from a counter plus an extension chosen by
 * its picture type, and is handed to ImageUtils with its anchor size. A preview flag decides
 * whether a per-instance file id, taken from the clock at construction, goes along with each
 * copied image.
 */
package net.fenlanix.v2003.ppt.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.fenlanix.io.IOUnit;
import net.fenlanix.util.ImageUtils;

import org.apache.ecs.xhtml.img;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.usermodel.SlideShow;

public class PackageReader {

    private final String PICT_NAME = "pic";

    private IOUnit unit = null;

    /**
     * Raised for every copied picture name, so names run pic0, pic1, pic2 across the whole
     * presentation.
     */
    private int picNameCounter = 0;

    private SlideShow slideShow = null;

    /**
     * Time in milliseconds at construction, as a string; it is passed on only in preview mode.
     */
    private String fileId;

    private boolean isPreviewMode;

    public PackageReader(IOUnit unit) {
        this.unit = unit;
        fileId = System.currentTimeMillis() + "";
    }

    public IOUnit getIOUnit() {
        return unit;
    }

    /**
     * Parses once and caches the result; on failure the trace is printed and null is returned, and
     * since nothing is cached the next call tries again.
     */
    public SlideShow getSlideShow() {
        try {
            if (slideShow == null) {
                slideShow =
                    new SlideShow(new HSLFSlideShow(unit.getInFileStream()));
            }
            return slideShow;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The name stored in the picture is replaced by the counter name, so a JPEG becomes e.g.
     * "pic3.jpg"; returns null when there is no picture or no picture data.
     */
    public String getImage(Picture pic, img img) {
        if (pic != null) {
            if (pic.getPictureData() != null) {
                String baseName = pic.getPictureName();
                baseName = getNextPictName();
                String ext = getPictExtension(pic.getPictureData().getType());

                String pictName = getAbsFileName(baseName + ext);

                return copyImage(pic, pictName, img);
            }
        }
        return null;
    }

    /**
     * Keeps only the part after the last file separator and replaces spaces and "%20" with
     * underscores, e.g. "my pic.png" becomes "my_pic.png".
     */
    private String getAbsFileName(String pictName) {
        String sep = System.getProperty("file.separator");
        if (sep == null)
            return pictName;
        if (pictName.indexOf(sep) == -1) {
            // replace spaces by underscores
            pictName= pictName.replaceAll(" ", "_");
            pictName= pictName.replaceAll("%20", "_");
            return pictName;
        }

        int idx = pictName.lastIndexOf(sep);
        pictName = pictName.substring(idx + 1, pictName.length());
        // replace spaces by underscores
        pictName= pictName.replaceAll(" ", "_");
        pictName= pictName.replaceAll("%20", "_");
        return pictName;
    }

    private String getNextPictName() {
        return PICT_NAME + picNameCounter++;
    }

    private String copyImage(Picture pic, String pictName, img img) {
        Double width = new Double(pic.getAnchor().getWidth());
        Double height = pic.getAnchor().getHeight();

        // WMF pictures whose raw data is over 1,000,000 bytes are not copied, and the method
        // returns null for them.
        if (pictName.endsWith(".wmf")
            && (pic.getPictureData().getRawData().length > 1000000)) {
            return null;
        }

        byte[] content = pic.getPictureData().getData();
        return ImageUtils.copyImage(new ByteArrayInputStream(content),
            pictName, width, height, this.unit, getFileId(), img);
    }

    private String getFileId() {
        if(isPreviewMode) {
            return fileId;
        }
        return null;
    }

    /**
     * Types not listed fall back to ".jpg".
     */
    private String getPictExtension(int type) {
        String ext = null;
        switch (type) {

        case Picture.JPEG:
            ext = ".jpg";
            break;
        case Picture.PNG:
            ext = ".png";
            break;
        case Picture.EMF:
            ext = ".emf";
            break;
        case Picture.WMF:
            ext = ".wmf";
            break;
        case Picture.PICT:
            ext = ".pict";
            break;
        default:
            ext = ".jpg";
        }
        return ext;

    }

    public void setPreviewMode(boolean isPreviewMode) {
        this.isPreviewMode = isPreviewMode;
    }

    /**
     * Closes the unit's input stream; an IOException is only printed.
     */
    public void releaseData() {
        try {
            unit.getInFileStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
