/*
 * Turns PowerPoint autoshapes and lines into images by preparing a bitmap and a drawing context,
 * then passing them to the inherited drawing overloads of the same name, which take a Rectangle,
 * Graphics2D, BufferedImage and IOUnit. Every method returns whatever String that overload
 * returns. Most methods size the image from the shape's anchor through the inherited getRect and
 * colour it from the fill colour. Lines differ: their size is scaled here from the anchor, and
 * they are coloured with the line colour. Ellipses that are large in both directions are not drawn
 * at all.
 */
package net.fenlanix.v2003.ppt.util;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import net.fenlanix.io.IOUnit;
import net.fenlanix.util.CommonShapesUtil;

import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Line;

public class ShapesUtil extends CommonShapesUtil{

	int count = 0;

	public ShapesUtil() {
	
	}

	/**
	 * Each AutoShape method follows the same three steps, and the order matters: the rectangle
	 * sizes the image, and the graphics context is created from that image before the shape is
	 * drawn into it.
	 */
	public String createDecisionShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createDecisionShape(rect, g2, bufImage,
				docReference);
	}

	public String createParallelogramShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createParallelogramShape(rect, g2, bufImage,
				docReference);
	}

	public String createHexagonShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return 	createHexagonShape(rect, g2, bufImage,
				docReference);
	}

	public String createTrapezoidShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createTrapezoidShape(rect, g2, bufImage,
				docReference);
	}

	public String createRightBraceShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createRightBraceShape(rect, g2, bufImage,
				docReference);
	}

	public String createStarShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createStarShape(rect, g2, bufImage,
				docReference);
	}

	public String createRoundRectShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createRoundRectShape(rect, g2, bufImage,
				docReference);
	}

	public String createTriangleShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return 	createTriangleShape(rect, g2, bufImage,
				docReference);
	}

	public String createOctagonShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createOctagonShape(rect, g2, bufImage,
				docReference);
	}

	public String createCanShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createCanShape(rect, g2, bufImage,
				docReference);
	}

	public String createCubeShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return  createCubeShape(rect, g2, bufImage,
				docReference);
	}

	public String createRightTriangleShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createRightTriangleShape(rect, g2, bufImage,
				docReference);
	}

	/**
	 * Lines have no fill, so the drawing colour is the line colour instead of the fill colour used
	 * by the other shapes.
	 */
	public String createLineShape(Line shape, IOUnit docReference) {
		// The anchor is scaled by 4/3 directly, not through getRect. Multiplying before dividing
		// keeps integer rounding to one step. For example, an anchor of 90 by 30 gives 90*4/3+2 =
		// 122 wide and 30*4/3 = 40 high.
		Rectangle rect = new Rectangle(shape.getAnchor().width * 4 / 3 + 2,
				shape.getAnchor().height * 4 / 3);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D graphics = getGraphics(bufImage, shape.getLineColor());
		return	createLineShape(rect, graphics, bufImage, docReference);
	}

	public String createArrowShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createArrowShape(rect, g2, bufImage,
				docReference);
	}

	public String createLeftRightArrowShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createLeftRightArrowShape(rect, g2,
				bufImage, docReference);
	}

	public String createLeftArrowShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return 	createLeftArrowShape(rect, g2,
				bufImage, docReference);
	}

	public String createUpDownArrowShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createUpDownArrowShape(rect, g2,
				bufImage, docReference);
	}

	public String createUpArrowShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createUpArrowShape(rect, g2,
				bufImage, docReference);
	}

	public String createDownArrowShape(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return createDownArrowShape(rect, g2,
				bufImage, docReference);
	}


	public String createEllipse(AutoShape shape, IOUnit docReference) {
		Rectangle rect = getRect(shape);
		// very large ellipses are skipped and not rendered
		if (rect.width > 1000 && rect.height > 1000) {
			// The skip needs both sides over 1000, so a 1200 by 1200 ellipse returns null while a
			// 1200 by 900 one is still drawn. Callers must handle the null result.
			return null;
		}

		BufferedImage bufImage = createBufferedImage(rect);
		Graphics2D g2 = getGraphics(bufImage, shape);
		return	createEllipse(rect, g2,
				bufImage, docReference);
	}

	/**
	 * Bridges the AutoShape methods to the inherited colour-based getGraphics by using the shape's
	 * fill colour.
	 */
	private Graphics2D getGraphics(BufferedImage bufImage, AutoShape shape) {
			return getGraphics(bufImage, shape.getFillColor());
	}

	/**
	 * Takes the shape's anchor and adjusts it through the inherited Rectangle overload. Every
	 * AutoShape method here, ellipses included, sizes its image this way.
	 */
	private Rectangle getRect(AutoShape shape) {
		Rectangle rect = shape.getAnchor();
		return getRect(rect);
	}

}
