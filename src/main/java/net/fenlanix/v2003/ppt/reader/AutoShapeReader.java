package net.fenlanix.v2003.ppt.reader;

import java.awt.Color;
import java.util.HashMap;

import net.fenlanix.io.IOUnit;
import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.AutoShapeAdapter;
import net.fenlanix.v2003.ppt.adapter.TextRunAdapter;
import net.fenlanix.v2003.ppt.util.IReaderConstants;
import net.fenlanix.v2003.ppt.util.PackageReader;
import net.fenlanix.v2003.ppt.util.ShapesUtil;

import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.span;
import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.TextRun;

/**
 * Turns an auto shape into a positioned div holding its text. Shapes of the types ShapesUtil draws
 * get their drawing, a pict___<n>.png, as the div's background; the others get their fill and
 * outline as the div's background and border.
 */
public class AutoShapeReader extends AbstractReader {

	public void read(AutoShapeAdapter autoShapeAdapter, MultiPartElement elem,
			HashMap params, Dispatcher dispatcher) {
		AutoShape shape = autoShapeAdapter.getAutoShape();
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());

		// Each shape starts with a fresh list context, as a text box does.
		params.remove(IReaderConstants.CONTINUE_LI);
		params.remove(IReaderConstants.CONTINUE_DIV);
		endAllUls(params);

		div div1 = new div();
		String drawing = drawShape(shape, params, reader.getIOUnit());
		if (drawing != null) {
			div1.setStyle("background-image:url('" + drawing + "');background-size:100% 100%;");
		} else {
			applyBackgroundFill(shape.getFill(), div1, isRenderingMaster(params), params);
			Color color = shape.getLineColor();
			if (color != null) {
				byte clr[] = { (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue() };
				div1.setStyle(getStyle(div1) + "border:" + calculateColor(clr) + " "
						+ shape.getLineWidth() + "pt solid;");
			}
		}
		div1.setStyle(getStyle(div1) + getZIndex(params, autoShapeAdapter.isInShapeGroup()));
		if (autoShapeAdapter.isInShapeGroup()) {
			// In a group the shape is placed on the page, as a nested group is; that form does not
			// use the group's rectangle.
			applyShapeDimensions(shape.getAnchor(), div1, params, null);
		} else {
			applyShapeDimensions(shape.getAnchor(), div1, params);
		}
		applyMargins(div1, shape);
		setAlignment(shape, div1, params);
		elem.addElementToRegistry(div1);

		if (params.get(IReaderConstants.SLIDE_NUMBER_SHAPE) != null) {
			// The master's slide number shows the number of the slide being written.
			span number = new span();
			number.addElement(String.valueOf(params.get(IReaderConstants.PAGE_NUM)));
			div1.addElement(number);
			return;
		}
		TextRun textRun = shape.getTextRun();
		if (textRun != null) {
			dispatcher.setCurrentElement(div1);
			new TextRunAdapter(textRun).accept(dispatcher, params);
		}
	}

	/**
	 * Draws the shape when ShapesUtil has a drawing for its type.
	 *
	 * @return the URI of the drawing, or null for other types and drawings that are not written
	 */
	private String drawShape(AutoShape shape, HashMap params, IOUnit unit) {
		ShapesUtil util = getShapesUtil(params);
		switch (shape.getShapeType()) {
		case IReaderConstants.Ellipse:
			return util.createEllipse(shape, unit);
		case IReaderConstants.RoundRectangle:
			return util.createRoundRectShape(shape, unit);
		case IReaderConstants.IsocelesTriangle:
			return util.createTriangleShape(shape, unit);
		case IReaderConstants.RightTriangle:
			return util.createRightTriangleShape(shape, unit);
		case IReaderConstants.PARALLELOGRAM:
			return util.createParallelogramShape(shape, unit);
		case IReaderConstants.Trapezoid:
			return util.createTrapezoidShape(shape, unit);
		case IReaderConstants.HEXAGON:
			return util.createHexagonShape(shape, unit);
		case IReaderConstants.Octagon:
			return util.createOctagonShape(shape, unit);
		case IReaderConstants.Star:
			return util.createStarShape(shape, unit);
		case IReaderConstants.ARROW:
			return util.createArrowShape(shape, unit);
		case IReaderConstants.Cube:
			return util.createCubeShape(shape, unit);
		case IReaderConstants.Can:
			return util.createCanShape(shape, unit);
		case IReaderConstants.LEFTARROW:
			return util.createLeftArrowShape(shape, unit);
		case IReaderConstants.DownArrow:
			return util.createDownArrowShape(shape, unit);
		case IReaderConstants.UpArrow:
			return util.createUpArrowShape(shape, unit);
		case IReaderConstants.LeftRightArrow:
			return util.createLeftRightArrowShape(shape, unit);
		case IReaderConstants.UpDownArrow:
			return util.createUpDownArrowShape(shape, unit);
		case IReaderConstants.RightBrace:
			return util.createRightBraceShape(shape, unit);
		case IReaderConstants.FlowChartDecision:
			return util.createDecisionShape(shape, unit);
		default:
			return null;
		}
	}
}
