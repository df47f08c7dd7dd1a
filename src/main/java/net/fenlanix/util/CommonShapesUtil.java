/*
 * Draws outlined geometric and arrow shapes into an image and stores each as a PNG through the
 * IOUnit's stream provider, returning the stored file's URI or name. createBufferedImage, getRect
 * and getGraphics prepare the canvas: the rectangle is scaled by 4/3, the image gets two extra
 * pixels each way, and the graphics starts with antialiasing and the fill color. Each create
 * method draws with the given Graphics2D and then hands the whole buffer to writeImage, so g2 must
 * draw on that buffer. Outlined shapes fill a black shape, then the same shape one pixel inside in
 * the original color, leaving a one-pixel border.
 */
package net.fenlanix.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import net.fenlanix.io.IOUnit;
import net.fenlanix.io.Stream;

public class CommonShapesUtil {

	/**
	 * Shared by every create method and incremented before any drawing, so names run pict___0.png,
	 * pict___1.png and so on per instance; a null return from createEllipse still uses up a
	 * number.
	 */
	int count = 0;
	private static final String name = "pict___";

	/**
	 * Diamond with corners at the side midpoints; for 100x60 the outer corners are (1,30), (50,1),
	 * (100,30), (50,60), and the inner ones move one pixel toward the center.
	 */
	public String createDecisionShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";

		Color oldColor = g2.getColor();
		g2.setColor(Color.BLACK);
		int[] outerX = new int[] { 1, rect.width / 2, rect.width,
				rect.width / 2 };
		int[] outerY = new int[] { rect.height / 2, 1, rect.height / 2,
				rect.height };
		g2.fillPolygon(outerX, outerY, 4);

		g2.setColor(oldColor);
		int[] innerX = new int[] { 2, rect.width / 2, rect.width - 1,
				rect.width / 2 };
		int[] innerY = new int[] { rect.height / 2, 2, rect.height / 2,
				rect.height - 1 };
		g2.fillPolygon(innerX, innerY, 4);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * The black parallelogram's top runs from 20% of the width to the right edge and its bottom
	 * from 0 to 80%, e.g. 20..100 and 0..80 for width 100. The inner fill is the same
	 * parallelogram inset to leave the outline.
	 */
	public String createParallelogramShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		Color oldColor = g2.getColor();
		g2.setColor(Color.BLACK);
		int[] outerX = new int[] { rect.width * 2 / 10, rect.width,
				rect.width * 8 / 10, 0 };
		int[] outerY = new int[] { 1, 1, rect.height - 1, rect.height - 1 };
		g2.fillPolygon(outerX, outerY, 4);

		g2.setColor(oldColor);

		int[] innerX = new int[] { rect.width * 2 / 10 + 2, rect.width - 2,
				rect.width * 8 / 10 - 2, 2 };
		int[] innerY = new int[] { 2, 2, rect.height - 2, rect.height - 2 };
		g2.fillPolygon(innerX, innerY, 4);

		return writeImage(shapeName, buffer, unit);
	}
	
	/*
	 * The hexagon.
	 * 
	 * The slant width b solves (w - 2b)^2 = a^2 + b^2, with a the half
	 * height and w the width, so the slanted edges are as long as the
	 * horizontal ones.
	 */
	public String createHexagonShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		Color oldColor = g2.getColor();
		
		g2.setColor(oldColor);
		// Integer division happens before the conversion, so a height of 61 gives 30.
		double halfHeight = (rect.height/2);
		double width = rect.width;
		// Smaller root of the quadratic in the method comment; for width 100 and height 60, slant
		// = (200 - sqrt(12700)) / 3 ≈ 29.10 and edge ≈ 41.80, which equals 100 - 2 * 29.10.
		double slant = (2.0*width - Math.sqrt(width*width + 3.0*halfHeight*halfHeight))/3.0;
		double edge = Math.sqrt(halfHeight*halfHeight + slant*slant);
		doubleToInt(halfHeight);
		int bi = doubleToInt(slant);
		int edgei = doubleToInt(edge);
		

		// Points run left middle, top left, top right, right middle, bottom right, bottom left;
		// the example gives x values 0, 29, 70, 100, 70, 29. The hexagon is filled in the current
		// color with no black outline.
		int[] xPoints = new int[] { 0, 
				                    bi, 
				                    bi+edgei,
				                    doubleToInt(rect.width),
				                    bi+edgei,
				                    bi};
		int[] yPoints = new int[] { rect.height/2,
				                    0, 
				                    0,
				                    rect.height/2, 
				                    rect.height,
				                    rect.height};
		g2.fillPolygon(xPoints, yPoints, 6);

		return writeImage(shapeName, buffer, unit);
	}

	

	/**
	 * Uses the same diamond coordinates and outline as createDecisionShape.
	 */
	public String createTrapezoidShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		Color oldColor = g2.getColor();
		g2.setColor(Color.BLACK);
		int[] outerX = new int[] { 1, rect.width / 2, rect.width,
				rect.width / 2 };
		int[] outerY = new int[] { rect.height / 2, 1, rect.height / 2,
				rect.height };
		g2.fillPolygon(outerX, outerY, 4);

		g2.setColor(oldColor);
		int[] innerX = new int[] { 2, rect.width / 2, rect.width - 1,
				rect.width / 2 };
		int[] innerY = new int[] { rect.height / 2, 2, rect.height / 2,
				rect.height - 1 };
		g2.fillPolygon(innerX, innerY, 4);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * Draws a 30-degree arc of a fixed 20x20 circle at (1,1) in the current color; its size does
	 * not depend on rect.
	 */
	public String createRightBraceShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		g2.drawArc(1, 1, 20, 20, 0, 30);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * Ten-point star from fixed fractions of the box: top point at half width, arms at 40% of the
	 * height, feet on the bottom at 20% and 80% of the width, and the lower notch at 80% of the
	 * height.
	 */
	public String createStarShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		int[] xPoints = new int[] { 0, rect.width * 4 / 10, rect.width / 2,
				rect.width * 6 / 10, rect.width, rect.width * 6 / 10,
				rect.width * 8 / 10, rect.width / 2, rect.width * 2 / 10,
				rect.width * 4 / 10 };
		int[] yPoints = new int[] { rect.height * 4 / 10, rect.height * 4 / 10,
				0, rect.height * 4 / 10, rect.height * 4 / 10,
				rect.height * 6 / 10, rect.height, rect.height * 8 / 10,
				rect.height, rect.height * 6 / 10 };
		g2.fillPolygon(xPoints, yPoints, 10);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * Corner arcs are a tenth of the width and height, for example 10x6 for a 100x60 box; the
	 * inner fill starts at (2,2) and is two pixels smaller.
	 */
	public String createRoundRectShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		Color oldColor = g2.getColor();
		g2.setColor(Color.BLACK);
		g2.fillRoundRect(1, 1, rect.width, rect.height, rect.width / 10,
				rect.height / 10);

		g2.setColor(oldColor);
		g2.fillRoundRect(2, 2, rect.width - 2, rect.height - 2, rect.width / 10,
				rect.height / 10);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * Apex at the top middle and base along the bottom, with the inner triangle one pixel in.
	 */
	public String createTriangleShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		Color oldColor = g2.getColor();
		g2.setColor(Color.BLACK);
		int[] outerX = new int[] { rect.width / 2, rect.width, 1, };
		int[] outerY = new int[] { 1, rect.height, rect.height };
		g2.fillPolygon(outerX, outerY, 3);

		g2.setColor(oldColor);
		int[] innerX = new int[] { rect.width / 2, rect.width - 1, 2, };
		int[] innerY = new int[] { 2, rect.height - 1, rect.height - 1 };
		g2.fillPolygon(innerX, innerY, 3);

		return writeImage(shapeName, buffer, unit);
	}

	public String createOctagonShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {

		// Dividing the side by 2 + sqrt(2) gives the corner cut of a regular octagon; for side
		// 100, inset = 29 and octagonSide = 100 - 58 = 42.
		double ratio = 2 + Math.sqrt(2);
		// The shorter dimension is used, so the octagon is square and anchored at the top left; it
		// is filled in the current color with no outline.
		double side = Math.min(rect.height, rect.width);
		String shapeName = name + (count++) + ".png";
		g2.getColor();
		int inset = doubleToInt(side / ratio);
		int octagonSide = doubleToInt(side) - (2 * inset);
		int[] xPoints = new int[] { inset, 
				                    inset + octagonSide,
				                    doubleToInt(side), 
				                    doubleToInt(side),
				                    inset + octagonSide,
				                    inset, 
				                    0, 
				                    0 };
		int[] yPoints = new int[] { 0, 
				                    0, 
				                    inset,
				                    inset + octagonSide, 
				                    doubleToInt(side), 
				                    doubleToInt(side),
				                    inset + octagonSide, 
				                    inset };

		g2.fillPolygon(xPoints, yPoints, 8);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * The body is a black-outlined rectangle from 20% of the height down; the lid is a black oval
	 * 40% of the height tall, filled with a brighter version of the original color.
	 */
	public String createCanShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";

		Color orig = g2.getColor();
		g2.setColor(Color.BLACK);
		g2.fillRect(1, (rect.height * 2 / 10), rect.width,
				(rect.height * 8 / 10));

		g2.setColor(orig);
		g2.fillRect(2, (rect.height * 2 / 10 - 1), rect.width - 2,
				(rect.height * 8 / 10 - 1));

		Color lighterColor = getLighterColor(orig);
		g2.setColor(Color.BLACK);
		g2.fillOval(1, 1, rect.width, (rect.height * 4 / 10));
		g2.setColor(lighterColor);
		g2.fillOval(2, 2, rect.width - 1, (rect.height * 4 / 10 - 1));

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * The front face is a 2/3-size rectangle at the bottom left in the current color, with a
	 * lighter top face and a darker side face; for 90x60, xSize = 60 and ySize = 40, so the front
	 * spans x 1 to 61 and y 20 to 60.
	 */
	public String createCubeShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		Stroke s = new BasicStroke();
		g2.setStroke(s);
		int xSize = rect.width * 2 / 3;
		int ySize = rect.height * 2 / 3;
		g2.fillRect(1, rect.height - ySize, xSize, ySize);

		Color orig = g2.getColor();
		Color lighterColor = getLighterColor(orig);
		g2.setColor(lighterColor);
		int[] xPoints1 = new int[] { 1, rect.width - xSize, rect.width, xSize };
		int[] yPoints1 = new int[] { rect.height - ySize, 1, 1,
				rect.height - ySize };
		g2.fillPolygon(xPoints1, yPoints1, 4);

		Color darkerColor = getDarkerColor(orig);
		g2.setColor(darkerColor);
		int[] xPoints2 = new int[] { xSize, rect.width, rect.width, xSize };
		int[] yPoints2 = new int[] { rect.height - ySize, 1, ySize, rect.height };
		g2.fillPolygon(xPoints2, yPoints2, 4);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * Right angle at the bottom left, with the hypotenuse from (1,1) to (width, height).
	 */
	public String createRightTriangleShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		Color oldColor = g2.getColor();
		g2.setColor(Color.BLACK);
		int[] outerX = new int[] { 1, rect.width, 1, };
		int[] outerY = new int[] { 1, rect.height, rect.height };
		g2.fillPolygon(outerX, outerY, 3);

		g2.setColor(oldColor);
		int[] innerX = new int[] { 2, rect.width, 2, };
		int[] innerY = new int[] { 2, rect.height - 1, rect.height - 1 };
		g2.fillPolygon(innerX, innerY, 3);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * A one-pixel-high bar across the full width at y = 1.
	 */
	public String createLineShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";

		g2.fillRect(0, 1, rect.width, 1);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * The shaft covers the middle half of the height up to 60% of the width, where the head widens
	 * to the full height and meets at (width, height/2).
	 */
	public String createArrowShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		int[] xPoints = new int[] { 0, rect.width * 6 / 10,
				rect.width * 6 / 10, rect.width, rect.width * 6 / 10,
				rect.width * 6 / 10, 0 };
		int[] yPoints = new int[] { rect.height / 4, rect.height / 4, 0,
				rect.height / 2, rect.height, rect.height * 3 / 4,
				rect.height * 3 / 4 };
		g2.fillPolygon(xPoints, yPoints, 7);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * The heads take the outer 30% on each side; the shaft is the middle half of the height.
	 */
	public String createLeftRightArrowShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		int[] xPoints = new int[] { 0, rect.width * 3 / 10, rect.width * 3 / 10,
				rect.width * 7 / 10, rect.width * 7 / 10, rect.width,
				rect.width * 7 / 10, rect.width * 7 / 10, rect.width * 3 / 10,
				rect.width * 3 / 10 };
		int[] yPoints = new int[] { rect.height / 2, 0, rect.height / 4,
				rect.height / 4, 0, rect.height / 2, rect.height,
				rect.height * 3 / 4, rect.height * 3 / 4, rect.height, 0 };
		g2.fillPolygon(xPoints, yPoints, 10);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * The head runs from the left edge to 30% of the width; the shaft reaches the right edge
	 * between 1/4 and 3/4 of the height.
	 */
	public String createLeftArrowShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		int[] xPoints = new int[] { 0, rect.width * 3 / 10, rect.width * 3 / 10,
				rect.width, rect.width, rect.width * 3 / 10,
				rect.width * 3 / 10 };
		int[] yPoints = new int[] { rect.height / 2, 0, rect.height / 4,
				rect.height / 4, rect.height * 3 / 4, rect.height * 3 / 4,
				rect.height };
		g2.fillPolygon(xPoints, yPoints, 7);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * The heads take the top and bottom 30% of the height; the shaft is the middle half of the
	 * width.
	 */
	public String createUpDownArrowShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		int[] xPoints = new int[] { 0, rect.width / 2, rect.width,
				rect.width * 3 / 4, rect.width * 3 / 4, rect.width,
				rect.width / 2, 0, rect.width / 4, rect.width / 4, 0 };
		int[] yPoints = new int[] { rect.height * 3 / 10, 0,
				rect.height * 3 / 10, rect.height * 3 / 10,
				rect.height * 7 / 10, rect.height * 7 / 10, rect.height,
				rect.height * 7 / 10, rect.height * 7 / 10,
				rect.height * 3 / 10, rect.height * 3 / 10, 0 };
		g2.fillPolygon(xPoints, yPoints, 11);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * The head fills the top 30% of the height; the shaft runs between 1/4 and 3/4 of the width
	 * down to the bottom.
	 */
	public String createUpArrowShape(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		int[] xPoints = new int[] { 0, rect.width / 2, rect.width,
				rect.width * 3 / 4, rect.width * 3 / 4, rect.width / 4,
				rect.width / 4, 0 };
		int[] yPoints = new int[] { rect.height * 3 / 10, 0,
				rect.height * 3 / 10, rect.height * 3 / 10, rect.height,
				rect.height, rect.height * 3 / 10, rect.height * 3 / 10, 0 };
		g2.fillPolygon(xPoints, yPoints, 8);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * Starts at the shaft's top right and runs clockwise; the head fills the bottom 30% of the
	 * height.
	 */
	public String createDownArrowShape(java.awt.Rectangle rect,
			Graphics2D g2, BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";
		int[] xPoints = new int[] { rect.width * 3 / 4, rect.width * 3 / 4,
				rect.width, rect.width / 2, 0, rect.width / 4, rect.width / 4 };
		int[] yPoints = new int[] { 0, rect.height * 7 / 10,
				rect.height * 7 / 10, rect.height, rect.height * 7 / 10,
				rect.height * 7 / 10, 0 };
		g2.fillPolygon(xPoints, yPoints, 7);

		return writeImage(shapeName, buffer, unit);
	}

	public String createEllipse(java.awt.Rectangle rect, Graphics2D g2,
			BufferedImage buffer, IOUnit unit) {
		String shapeName = name + (count++) + ".png";

		// Boxes larger than 1000 in both dimensions produce no image and return null; one large
		// dimension alone is still drawn.
		if (rect.width > 1000 && rect.height > 1000) {
			return null;
		}

		Color oldColor = g2.getColor();
		g2.setColor(Color.BLACK);
		// The outer oval fills the box in black; the inner one, inset a pixel on each side, leaves
		// the outline.
		g2.fillOval(0, 0, rect.width, rect.height);

		g2.setColor(oldColor);
		g2.fillOval(1, 1, rect.width - 2, rect.height - 2);

		return writeImage(shapeName, buffer, unit);
	}

	/**
	 * Encodes the whole buffer, not only the drawn shape, as PNG into a file named shapeName,
	 * closing the stream even if encoding fails. It returns the stream's URI when there is one,
	 * otherwise the bare name, and null after printing the stack trace on any exception.
	 */
	private String writeImage(String shapeName, BufferedImage buffer,
			IOUnit unit) {
		try {
			Stream stream = unit.getStreamProvider().createFile(shapeName);
			OutputStream os = stream.getStream();
			try {
				ImageIO.write(buffer, "png", os);
			} finally {
				os.close();
			}
			return (stream.getUri() != null) ? stream.getUri() : shapeName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Color getDarkerColor(Color orig) {
		return orig.darker();
	}

	private Color getLighterColor(Color orig) {
		return orig.brighter();
	}

	/**
	 * Two extra pixels each way leave room for outlines drawn at x or y equal to the width or
	 * height; 100x60 gives a 102x62 image.
	 */
	protected BufferedImage createBufferedImage(java.awt.Rectangle rect) {
		return new BufferedImage(rect.width + 2, rect.height
				+ 2, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Scales the size by 4/3 with integer division and drops the position; 75x45 becomes 100x60,
	 * and 10x10 becomes 13x13.
	 */
	protected java.awt.Rectangle getRect(java.awt.Rectangle rect) {
		return new java.awt.Rectangle(rect.width * 4 / 3,
				rect.height * 4 / 3);
	}

	/**
	 * The color set here is the fill that outlined shapes restore after drawing the black outline,
	 * and the one the can and cube lighten or darken.
	 */
	protected Graphics2D getGraphics(BufferedImage buffer, Color color) {
		Graphics2D g2 = buffer.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		return g2;
	}

	/**
	 * Truncates by printing floor(d) and cutting the text at the decimal point, so 41.80 gives 41
	 * and -2.5 gives -3.
	 */
	private int doubleToInt(double d) {

		String text = Math.floor(d) + "";
		int pos = text.indexOf(".");
		if (pos != -1){
			text = text.substring(0, pos);
		}
		return Integer.parseInt(text);
	}
}
