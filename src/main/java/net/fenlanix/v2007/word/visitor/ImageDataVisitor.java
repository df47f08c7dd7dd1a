/*
 * Sets the src of an img element from VML image data, resolving the relationship id through the
 * PackageReader in params with 200 by 200 passed as the size. Any element other than an img is
 * ignored.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.img;

import schemasMicrosoftComVml.CTImageData;

public class ImageDataVisitor  {


    public void read(CTImageData ctImageData, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {

        if (!(elem instanceof img)) {
            return;
        }
        
        String id = ctImageData.getId2();

        PackageReader reader =(PackageReader) params.get(PackageReader.class.getName());
        


            // Any failure is printed and leaves the img without a src.
            try {
				// A null result leaves the src unset, and so does any exception, which is printed.
				String imgSrc = reader.getImage(id, params, 200, 200,(img) elem);
                if (imgSrc != null) {
                    ((img)elem).setSrc(imgSrc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
         

    }


}
