/*
 * Reads an IOUnit's whole input stream into memory and parses it as a PDFFile, which callers fetch
 * after process(); the page width and height are only stored and returned in this class.
 */
package net.fenlanix.pdf;

import com.sun.pdfview.PDFFile;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import net.fenlanix.io.IOUnit;

public class PackageReader {
    private IOUnit unit = null;
    private int height;
    private int width;
    /**
     * Stays null until process() parses successfully, because a failure is only printed.
     */
    private PDFFile pdffile;

    public PackageReader(IOUnit source) {
        unit = source;
    }

    public void releaseData() {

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

    public IOUnit getDocumentSource() {
        return unit;
    }

    public PDFFile getPDFFile() {
        return pdffile;
    }

    public void process() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte tmp[] = new byte[1024];
            int r;
            // Reads 1024-byte chunks until -1 and copies only the r bytes read, so a 2500-byte
            // file arrives as 1024, 1024 and 452.
            while ((r = unit.getInFileStream().read(tmp)) != -1) {
                out.write(tmp, 0, r);
            }
            java.nio.ByteBuffer buf = ByteBuffer.wrap(out.toByteArray());
            pdffile = new PDFFile(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
