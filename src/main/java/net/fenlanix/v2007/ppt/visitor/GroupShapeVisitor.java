/*
 * Positions the members of a group shape by turning the group's transform into a point offset and
 * adding the offset of the enclosing group. The result is shared with the children through params.
 * The offset rectangle is pushed and also stored under GROUP_SHAPE_ANCHOR before the children are
 * visited; afterwards it is popped and the anchor removed. Each picture, shape, nested group or
 * graphic frame child is sent back through the dispatcher with the same params.
 */
package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.Rectangle;
import net.fenlanix.v2007.ppt.Dispatcher;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.ecs.Element;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGraphicalObjectFrame;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

/**
 * This is a Group Shape visitor implementation
 */
@SuppressWarnings("unchecked")
public class GroupShapeVisitor extends AbstractReader
{

    public Element process(CTGroupShape groupShape, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException
    {
        // Clearing the anchor first means a group without a transform passes no anchor left by an
        // earlier group to its children.
        params.remove(IReaderConstants.GROUP_SHAPE_ANCHOR);
        if (groupShape.getGrpSpPr() != null && groupShape.getGrpSpPr().getXfrm() != null)
        {
            long xOffset = 0L;
            long yOffset = 0L;
            // When both child offsets are within ±12696, they are divided by 8; otherwise they are
            // divided by 12696, like the group's own offset. For example, off.x 1269600 with
            // chOff.x 800 gives 100 − 100 = 0, while chOff.x 2539200 gives 100 − 200 = −100.
            if (Math.abs(groupShape.getGrpSpPr().getXfrm().getChOff().getX()) <= IReaderConstants.EMU_TO_PT && Math.abs(groupShape.getGrpSpPr().getXfrm().getChOff().getY()) <= IReaderConstants.EMU_TO_PT)
            {
                xOffset = (groupShape.getGrpSpPr().getXfrm().getOff().getX() / IReaderConstants.EMU_TO_PT) - (groupShape.getGrpSpPr().getXfrm().getChOff().getX() / 8L);
                yOffset = (groupShape.getGrpSpPr().getXfrm().getOff().getY() / IReaderConstants.EMU_TO_PT) - (groupShape.getGrpSpPr().getXfrm().getChOff().getY() / 8L);
            }
            else
            {
                xOffset = (groupShape.getGrpSpPr().getXfrm().getOff().getX() / IReaderConstants.EMU_TO_PT) - (groupShape.getGrpSpPr().getXfrm().getChOff().getX() / IReaderConstants.EMU_TO_PT);
                yOffset = (groupShape.getGrpSpPr().getXfrm().getOff().getY() / IReaderConstants.EMU_TO_PT) - (groupShape.getGrpSpPr().getXfrm().getChOff().getY() / IReaderConstants.EMU_TO_PT);

            }
            // When params hold a rectangle, its left and top are added, so this offset includes
            // the offset of any group pushed earlier.
            Rectangle parentRect = peekGroupShapeRect(params);
            if (parentRect != null)
            {
                xOffset = (long) parentRect.getLeft() + xOffset;
                yOffset = (long) parentRect.getTop() + yOffset;
            }
            Rectangle r = new Rectangle(xOffset, yOffset, 0L, 0L);
            // The offsets are already divided, but adjustForEmu divides all four again if any of
            // them is still over 12696 in magnitude.
            r = adjustForEmu(r, params);
            pushGroupShapeRect(r, params);
            params.put(IReaderConstants.GROUP_SHAPE_ANCHOR, r);
        }

        XmlObject[] children = XMLBeansUtil.getChildElements(groupShape);
        for (XmlObject object : children)
        {
            // Every handled child type is visited the same way, and other child types are skipped.
            // The current element is reset to elem before each visit because a visited child can
            // change it, as PictureVisitor does with its img.
            if (object instanceof CTPicture)
            {
                dispatcher.setCurrentElement(elem);
                dispatcher.visit((XmlComplexContentImpl) object, params);
            }
            else if (object instanceof CTShape)
            {
                dispatcher.setCurrentElement(elem);
                dispatcher.visit((XmlComplexContentImpl) object, params);
            }
            else if (object instanceof CTGroupShape)
            {
                dispatcher.setCurrentElement(elem);
                dispatcher.visit((XmlComplexContentImpl) object, params);
            }
            else if (object instanceof CTGraphicalObjectFrame)
            {
                dispatcher.setCurrentElement(elem);
                dispatcher.visit((XmlComplexContentImpl) object, params);
            }
        }

        // This test must match the one that pushed, so that pops stay balanced with pushes.
        if (groupShape.getGrpSpPr() != null && groupShape.getGrpSpPr().getXfrm() != null)
        {
            popGroupShapeRect(params);
        }

        params.remove(IReaderConstants.GROUP_SHAPE_ANCHOR);
        return elem;
    }

    /**
     * When any one of the four values exceeds 12696 in magnitude, all four are divided by 12696;
     * otherwise rect is returned unchanged. The same object is modified and returned. For example,
     * left 25392 and top 0 become 2 and 0.
     */
    protected Rectangle adjustForEmu(Rectangle rect, HashMap params)
    {
        if (Math.abs(rect.getWidth()) > IReaderConstants.EMU_TO_PT || Math.abs(rect.getHeight()) > IReaderConstants.EMU_TO_PT || Math.abs(rect.getLeft()) > IReaderConstants.EMU_TO_PT || Math.abs(rect.getTop()) > IReaderConstants.EMU_TO_PT)
        {
            rect.setWidth(rect.getWidth() / IReaderConstants.EMU_TO_PT);
            rect.setHeight(rect.getHeight() / IReaderConstants.EMU_TO_PT);
            rect.setLeft(rect.getLeft() / IReaderConstants.EMU_TO_PT);
            rect.setTop(rect.getTop() / IReaderConstants.EMU_TO_PT);
        }
        return rect;

    }
}
