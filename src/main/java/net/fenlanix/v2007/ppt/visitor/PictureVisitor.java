/*
 * Turns a presentation picture into a fixed-position img element inside the current div. process
 * builds the CSS style and works out the picture's size from its transform. It then asks the
 * PackageReader in params for the image location and appends the img only when a location comes
 * back. Scaling depends on whether a layout is being rendered, and group offsets come from the
 * rectangle peeked from params.
 */
package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.Rectangle;
import net.fenlanix.v2007.ppt.Dispatcher;
import net.fenlanix.v2007.ppt.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.img;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlipFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;

/**
 * This is a Picture visitor implementation that should create img tag with
 * necessary positioning
 */
public class PictureVisitor extends AbstractReader
{
    public Element process(CTPicture ctPicture, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException
    {
        // Only multi-part containers can take the img. Anything else is returned untouched, and so
        // is the container for pictures without a transform or an image location.
        if(!(elem instanceof MultiPartElement))
        {
            return elem;
        }
        
        img picture = new img();        
        String style = getImageStyle(ctPicture.getSpPr(), params);
        
        boolean rendLayout = isRenderingLayout(params);
        // Layouts divide by 8 and other parts by 12696. For example, cx 1269600 gives a width of
        // 100 outside layouts.
        int factor = rendLayout ? 8 : IReaderConstants.EMU_TO_PT;
        if (ctPicture.getSpPr().getXfrm() == null)
        {
            return elem;
        }
        long width = ctPicture.getSpPr().getXfrm().getExt().getCx() / factor;
        long height = ctPicture.getSpPr().getXfrm().getExt().getCy() / factor;

        String src = getImageSource(ctPicture.getBlipFill(), params, width, height, picture);
        if(src == null)
        {
            return elem;
        }
        
        picture.setStyle(style);
        // From here on, the dispatcher's current element is the img rather than the container.
        dispatcher.setCurrentElement(picture);
        picture.setSrc(src);
        ((div)elem).addElement(picture);

        return elem;
    }


    /**
     * <code>getImageStyle</code>
     * 
     * @param shapeProperties
     *            CTShapeProperties
     * @param params
     *            HashMap
     * @return attributes String
     */
    private String getImageStyle(CTShapeProperties shapeProperties, HashMap params)
    {
        // Without an enclosing group rectangle, a zero rectangle leaves positions unshifted.
        Rectangle anchor = peekGroupShapeRect(params);

        if (anchor == null)
        {
            anchor = new Rectangle(0L, 0L, 0L, 0L);
        }
        StringBuffer buffer = new StringBuffer();
        double fact = !isRenderingLayout(params) ? IReaderConstants.EMU_TO_PT : 8.00;
        if (shapeProperties.getXfrm() != null)
        {
            // An extent larger than 12696 in either direction forces the 12696 divisor, even for
            // layouts. For example, a layout with cx 8000 and cy 4000 keeps 8, giving a width of
            // 1000, while cx 1270000 switches the divisor to 12696.
            if (Math.abs(shapeProperties.getXfrm().getExt().getCx()) > IReaderConstants.EMU_TO_PT || Math.abs(shapeProperties.getXfrm().getExt().getCy()) > IReaderConstants.EMU_TO_PT)
            {
                fact = (double) IReaderConstants.EMU_TO_PT;
            }

            buffer.append("position:fixed;");
            buffer.append("left:");
            buffer.append(getSize(shapeProperties.getXfrm().getOff().getX() / fact) + anchor.getLeft() + IReaderConstants.SIZE_SUFFIX);
            buffer.append("top:");
            buffer.append(getSize(shapeProperties.getXfrm().getOff().getY() / fact) + anchor.getTop() + IReaderConstants.SIZE_SUFFIX);
            buffer.append("width:");
            buffer.append(getSize(shapeProperties.getXfrm().getExt().getCx() / fact) + IReaderConstants.SIZE_SUFFIX);
            buffer.append("height:");
            buffer.append(getSize(shapeProperties.getXfrm().getExt().getCy() / fact) + IReaderConstants.SIZE_SUFFIX);
        }
        // Without a transform, only the z-index is emitted. Master pictures get 2 and all others
        // get 10, so slide and layout pictures stack above master ones.
        boolean isRendMaster = isRenderingSlideMaster(params);
        if (isRendMaster)
        {
            buffer.append("z-index:2;");
        }
        else
        {
            buffer.append("z-index:10;");
        }
        return buffer.toString();
    }

    /**
     * Get the image source location in the package
     * 
     * @param blipFillProperties
     *            CTBlipFillProperties
     * @param params
     *            HashMap
     * @param width
     *            image width
     * @param height
     *            image height
     * @param picture
     *            img element for the image
     * @return image source
     */
    private String getImageSource(CTBlipFillProperties blipFillProperties, HashMap params, long width, long height, img picture) throws XHTMLConversionException
    {

        // If params hold no reader, the getImage call throws NullPointerException. The img element
        // and the computed size are passed along with the part location from getPartLocation.
        PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
        // Relationship id of the embedded image. It is resolved against the location of the
        // slide, layout or master being rendered.
        String embedId = blipFillProperties.getBlip().getEmbed();        
        String imageLoc = reader.getImage(getPartLocation(params), embedId, params, width, height, picture);
        // A null location makes process drop the picture.
        if (imageLoc == null)
        {
            return null;
        }
        else
        {
            return imageLoc;
        }

    }
}
