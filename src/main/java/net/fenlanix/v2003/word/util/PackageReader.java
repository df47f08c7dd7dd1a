/*
 * Opens a binary Word document from an IOUnit's input stream and exports its pictures through that
 * same unit. getWordDoc parses the stream once and caches the HWPFDocument. getNextEscherPicture
 * uses that document to hand out the pictures that are not inline, one per call. getImage names
 * any Picture it is given, then copyImage writes the bytes either as a raw file or through
 * ImageUtils. Page size and hyperlink entries are only held for callers. releaseData closes the
 * input stream, so it belongs after the last read.
 */
package net.fenlanix.v2003.word.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileStreamProvider;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.ImageUtils;

import org.apache.ecs.xhtml.img;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;

public class PackageReader {

    /**
     * Starts empty; the getter returns this list itself and the setter replaces it.
     */
    private List<HyperLinkEntry>    hyperLinkEntries    =   new ArrayList<HyperLinkEntry>();

    private IOUnit      unit            =   null;

    private File        sourceDataFile  =   null;

    private int         height;

    private int         width;

    private HWPFDocument    doc;

    /**
     * Combined with picCount and the picture's extension, this gives names like wordImage0.png and
     * wordImage1.emf.
     */
    private final       String      wordPicName         =   "wordImage";

    /**
     * Counts the names getImage hands out. A name is used up even when the later copy fails, but a
     * picture without an extension does not use one.
     */
    private int         picCount        =   0;

    /**
     * The creation time in milliseconds as a decimal string. getFileId passes it to ImageUtils
     * only in preview mode.
     */
    private String      fileId;

    private boolean     isPreviewMode   =   true;

    /**
     * Null until the first getNextEscherPicture call, which fills it once.
     */
    private List<Picture> escherPictures;

    private int         escherPicCount  =   0;

    public PackageReader(IOUnit streamUnit)
    {
        this.unit            =   streamUnit;
        fileId = System.currentTimeMillis() + "";
    }


    public HWPFDocument getWordDoc() throws Exception{
        if(doc != null){
            return doc;
        }

        // Parsing reads the input stream, so the cached doc is what every later call must reuse.
        doc = new HWPFDocument(unit.getInFileStream());
        return doc;
    }



    /**
     * The pictures of the drawing layer (not stored inline with the text), one per call in the
     * order the document lists them; null when none is left.
     */
    public Picture getNextEscherPicture() throws Exception{
        if(escherPictures == null){
            PicturesTable table = getWordDoc().getPicturesTable();
            escherPictures = table.getAllPictures();
            // getAllPictures lists the inline pictures first, one per run that holds one
            Range range = getWordDoc().getOverallRange();
            // Each character run that holds a picture removes one entry from the front. For
            // example, 5 pictures and 3 such runs leave the last 2; the loop also stops early if
            // the list empties first.
            for(int i = 0; i < range.numCharacterRuns() && !escherPictures.isEmpty(); i++){
                if(table.hasPicture(range.getCharacterRun(i))){
                    escherPictures.remove(0);
                }
            }
        }
        // Returns the current entry and then advances. With 2 entries, the third call returns
        // null.
        return escherPicCount < escherPictures.size() ? escherPictures.get(escherPicCount++) : null;
    }


    public String   getHyperlinkForId(String id){
        return null;
    }


    public List<HyperLinkEntry> getHyperLinkEntries() {
        return hyperLinkEntries;
    }


    public void setHyperLinkEntries(List<HyperLinkEntry> hyperLinkEntries) {
        this.hyperLinkEntries = hyperLinkEntries;
    }


    public String  getImage(Picture pic, img img){
        String suggestedPictName = pic.suggestFullFileName();
        if(suggestedPictName.indexOf(".") == -1)
        {
            return null;
        }
        // The extension keeps its dot: "image.png" gives ".png", and with picCount at 3 the name
        // becomes wordImage3.png.
        String ext = suggestedPictName.substring(suggestedPictName.lastIndexOf("."), suggestedPictName.length());
        String pictName = wordPicName + picCount++ + ext;

        String copiedPictName   =   copyImage(pic, pictName,img);

        return copiedPictName;
    }


    private String copyImage(Picture pic, String pictName, img img)
    {

        Double _width = new Double(pic.getWidth());
        Double _height = new Double(pic.getHeight());
        byte[]  content =   pic.getContent();
        
        // The WMF bytes are adjusted before the size check, so the 1000000-byte limit applies to
        // the adjusted content.
        if(pictName.endsWith(".wmf")){
            content = adjustForWmf(content);
        }
        // Large metafiles are stored as files as they are instead of being converted
        if((pictName.endsWith(".emf") || pictName.endsWith(".wmf")) &&  content.length > 1000000){
            // If addFile fails, the error is printed and no name is returned.
            try {
                // The name addFile returns replaces the local one and is what the caller receives.
                pictName  =   FileUtilities.addFile(pictName, new ByteArrayInputStream(content), unit);
            } catch (XHTMLConversionException e) {
                e.printStackTrace();
                return null;
            }
            return pictName;
        }

        // Every other picture, including metafiles up to 1000000 bytes, goes to ImageUtils with
        // its size, the file id (null outside preview mode) and the img element.
        return ImageUtils.copyImage(new ByteArrayInputStream(content), pictName, _width , _height , unit, getFileId(),img);
    }


    private String getFileId() {
        if(isPreviewMode){
            return fileId;
        } 
        return null;
    }


    private byte[] adjustForWmf(byte[] content){
        content =   FileUtilities.initFirstWMFBytes(content,2);
        if(validWMFEnding(content)){
            return content;
        }
        return content;
    }
    
    private boolean validWMFEnding(byte[] content){
        boolean isValid =       true;
        byte[]  endBytes    =   new byte[5];
        // Content shorter than five bytes gives arraycopy a negative start, which throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(content,content.length-5,endBytes,0,5);
        for(byte  e : endBytes){
            if(e != 0){
                return false;
            }
        }
        return isValid;
    }

    public void setPageHeight(int height) {
        this.height = height;
    }

    public void setPageWidth(int width) {
        this.width = width;
    }

    public int getPageHeight() {
        return height;
    }

    public int getPageWidth() {
        return width;
    }

    public IOUnit getIOUnit(){
        return unit;
    }

    /**
     * Builds a path only when the stream provider is a FileStreamProvider; for any other provider
     * the result is null.
     */
    private String  getImageUri(String pictName){
        IOUnit unit =   getIOUnit();
        if(unit.getStreamProvider() instanceof FileStreamProvider ){
            FileStreamProvider  dsp =   (FileStreamProvider) unit.getStreamProvider();
            return  dsp.getBaseDir()+ "/"+ pictName;
        }
        return null;
    }

    public void setPreviewMode(boolean isPreviewMode){
        this.isPreviewMode  =   isPreviewMode;
    }
    
    public void releaseData(){
        try {
            // A failed close is printed, not thrown.
            unit.getInFileStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
