/*
 * Adapts the drawing routines of CommonShapesUtil for callers that hold only a rectangle, a colour
 * and an IOUnit. ShapesUtil declares no fields, so any state shared between calls comes from
 * CommonShapesUtil. AbstractReader.getShapesUtil creates one instance on first use and stores it
 * in the params map under the class name, so every visitor of one conversion calls that same
 * instance. Each method returns the overload's String unchanged, so what it holds is set by the
 * overload. createCanShape is the only method that draws anything before it delegates.
 */
package net.fenlanix.v2007.ppt.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import net.fenlanix.io.IOUnit;
import net.fenlanix.util.CommonShapesUtil;

/**
 * Each create method builds a buffered image for the rectangle and gets graphics in the given
 * colour. It then passes both to the four-argument overload in CommonShapesUtil of the same name
 * and returns that overload's String.
 */
public class ShapesUtil extends CommonShapesUtil
{

    /**
     * Java picks the method by argument count, so the last call goes to the inherited
     * four-argument createTriangleShape and not back to this method. The same holds for every
     * method below. Giving one of these methods a parameter list that matches its overload would
     * turn the delegation into endless recursion.
     */
    public String createTriangleShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        // cl reaches the drawing only through getGraphics, because the four-argument overloads
        // take no colour. To draw a shape in another colour you need different graphics, not a new
        // argument.
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        // The image and graphics from the two lines above are handed over together, and ioUnit is
        // passed straight through without this class reading it.
        return createTriangleShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createArrowShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createArrowShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createDecisionShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createDecisionShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createParallelogramShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createParallelogramShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createHexagonShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createHexagonShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createRoundRectShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createRoundRectShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    /**
     * Unlike the other shapes, the can gets a filled rectangle first. Anything the overload draws
     * goes on top of it.
     */
    public String createCanShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        // Both are needed before fillRect, because the fill is drawn with graphics2D.
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        // For a rectangle of height 200, the fill starts at y = 5 (200/40) and is 190 high (200 -
        // 200/20), running from x = 1 across the full width. With integer division, heights under
        // 40 give a top of 0, and heights under 20 give the full height.
        graphics2D.fillRect(1, currentRect.height / 40, currentRect.width, currentRect.height - currentRect.height / 20);
        // fillRect changes neither the colour nor the other settings of graphics2D, so the
        // overload gets graphics in whatever state getGraphics left them.
        return createCanShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    /**
     * This and every method that follows keep the same three steps as createTriangleShape, with no
     * extra drawing.
     */
    public String createCubeShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createCubeShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createRightTriangleShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createRightTriangleShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createLeftRightArrowShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createLeftRightArrowShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createLeftArrowShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createLeftArrowShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createUpDownArrowShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createUpDownArrowShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createUpArrowShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createUpArrowShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createDownArrowShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createDownArrowShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    /**
     * The overload shares the name createEllipse, without the Shape suffix the others use, so a
     * rename must change both methods together.
     */
    public String createEllipse(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createEllipse(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createTrapezoidShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createTrapezoidShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createRightBraceShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createRightBraceShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    public String createStarShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        return createStarShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

    /**
     * A line is built the same way as a filled shape: the rectangle and colour go through the same
     * two helpers, and only the overload decides what is drawn.
     */
    public String createLineShape(Rectangle currentRect, Color cl, IOUnit ioUnit)
    {
        BufferedImage bufferedImage = createBufferedImage(currentRect);
        Graphics2D graphics2D = getGraphics(bufferedImage, cl);
        // No colour, size or IOUnit check is made here, so whatever the helpers and overload do
        // with null or empty values applies unchanged.
        return createLineShape(currentRect, graphics2D, bufferedImage, ioUnit);
    }

}
