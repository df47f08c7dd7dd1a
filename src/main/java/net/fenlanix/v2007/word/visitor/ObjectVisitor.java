/*
 * Renders an embedded object as an image: each VML shape among the object's children gives its
 * width and height from its inline style, the PackageReader resolves its first image data at that
 * size, and an img carrying those dimensions is added to elem. Shapes lacking a dimension are
 * skipped, while a missing style, missing image data or unresolved image ends the whole read.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;
import java.util.StringTokenizer;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.PackageReader;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.img;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTObject;

import schemasMicrosoftComVml.CTImageData;
import schemasMicrosoftComVml.CTShape;

/**
 * Renders the image of an embedded object's shape.
 */
public class ObjectVisitor {

    public void read(CTObject object, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
        XmlObject[] children = XMLBeansUtil.getChildElements(object);
        for (XmlObject child : children) {

            child.getClass().getName();
            if (child instanceof CTShape) {
                CTShape shape = (CTShape) child;
                String style = shape.getStyle();
                String width = null;
                String height = null;
                // A shape without style ends the read, so later children are not examined.
                if (style == null) {
                    return;
                }
                // The style is split on semicolons; a token containing width keeps the text after
                // its first six characters, so width:120pt gives 120pt, and a height token after
                // seven, so height:45pt gives 45pt.
                StringTokenizer st = new StringTokenizer(style, ";");
                while (st.hasMoreElements()) {
                    String next = st.nextToken();
                    if (next.indexOf("width") != -1) {
                        width = next.substring(6, next.length());
                    } else if (next.indexOf("height") != -1) {
                        height = next.substring(7, next.length());
                    }
                }
                // A shape missing either dimension is skipped and the loop moves to the next
                // child.
                if(height==null || width==null){
                    continue;
                }
                PackageReader reader =(PackageReader) params.get(PackageReader.class.getName());

                try {
                    // The last two characters are dropped as the unit: 120pt gives 120.0, floored
                    // to 120 for the reader. The unit itself is not checked.
                    Double w = Double.parseDouble(width.substring(0, width.length() - 2));
                    Double h = Double.parseDouble(height.substring(0, height.length() - 2));
                    CTImageData[] imgData = shape.getImagedataArray();
                    if(imgData==null||imgData.length==0){
                        return;
                    }
                    CTImageData iData = imgData[0];
                    img image = new img(); 
                    String imgName = reader.getImage(iData
                            .getId2(), params, (int)Math.floor(w),(int)Math.floor(h),image);
                    if(imgName!=null){
                		// The img keeps the style strings with their units, such as 45pt, not the
                		// floored numbers.
                		image.setHeight(height);
                        image.setWidth(width);
                        image.setSrc(imgName);
                        ((MultiPartElement) elem).addElementToRegistry(image);    
                    }
                    else
                    	return;
                } catch (Exception e) {
                    // A parse or reader failure is printed and the loop goes on with the next
                    // child.
                    e.printStackTrace();
                }
            }
        }
    }
}
