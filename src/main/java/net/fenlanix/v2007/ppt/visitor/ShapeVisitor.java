/*
 * Builds one positioned div per drawable shape on a slide, or nothing when the shape is a master
 * or layout placeholder or has no transform it can find. process first resolves a transform,
 * falling back to the layout placeholder and then the master placeholder through
 * ReaderUtil.getPlaceholder. It then works out fill and line colours from explicit properties or
 * the shape style. Preset geometries that ShapesUtil can draw become a stretched img behind the
 * text, and every other shape gets CSS background and border. The text body is dispatched into the
 * div, and a title placeholder's plain text is written to the current SlideMetaData.
 */
package net.fenlanix.v2007.ppt.visitor;

import java.awt.Color;
import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.v2007.ppt.Dispatcher;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.util.ShapesUtil;
import net.fenlanix.v2007.ppt.util.SlideMetaData;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.img;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPlaceholder;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideLayout;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMaster;
import org.openxmlformats.schemas.presentationml.x2006.main.STPlaceholderType;

/**
 * Renders a shape as a fixed div with its fill and outline, holding its text. A preset geometry
 * other than a rectangle is drawn into a picture. A placeholder without a transform takes its
 * place from the layout or master placeholder it inherits from.
 */
public class ShapeVisitor extends AbstractReader {

	public Element process(CTShape shape, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		CTPlaceholder ph = shape.getNvSpPr().getNvPr().getPh();
		// The placeholders of masters and layouts only lend their place and styles to the slide.
		if (ph != null && (isRenderingSlideMaster(params) || isRenderingLayout(params))) {
			return elem;
		}
		// With no transform here or on an inherited placeholder, the shape is dropped entirely,
		// text included.
		CTTransform2D xfrm = getTransform(shape, ph, params);
		if (xfrm == null) {
			return elem;
		}
		div shapeDiv = new div();
		StringBuffer style = new StringBuffer(getPositionStyle(xfrm, params));
		style.append(getZIndex(params));

		CTShapeProperties spPr = shape.getSpPr();
		String fill = getFillColor(shape, params);
		String line = getLineColor(shape, params);
		// A shape without a preset geometry is treated as a rectangle, which never goes through
		// the image path.
		String geometry = spPr.getPrstGeom() != null ? spPr.getPrstGeom().getPrst().toString() : "rect";
		String src = null;
		// The image path runs only when there is a colour to paint; the fill colour is used if
		// present, otherwise the line colour.
		if (!"rect".equals(geometry) && (fill != null || line != null)) {
			src = createShapeImage(geometry, xfrm, fill != null ? fill : line, params);
		}
		// src is also null for a rectangle, an unsupported geometry or a zero-sized shape, and
		// these fall back to CSS colouring.
		if (src != null) {
			img picture = new img(src);
			// The picture is stretched over the whole div and placed below its content by z-index
			// -1, so the text renders on top of it.
			picture.setStyle("position:absolute;left:0pt;top:0pt;width:100%;height:100%;z-index:-1;");
			shapeDiv.addElement(picture);
		} else {
			if (fill != null) {
				style.append("background-color:" + fill + ";");
			}
			if (line != null) {
				style.append("border:" + getLineWidth(spPr.getLn()) + "pt solid " + line + ";");
			}
		}
		shapeDiv.setStyle(style.toString());

		// Only title and centred-title placeholders set the slide title, and a later title shape
		// on the same slide overwrites an earlier one.
		if (ph != null && (STPlaceholderType.TITLE.equals(ph.getType()) || STPlaceholderType.CTR_TITLE.equals(ph.getType()))) {
			SlideMetaData data = (SlideMetaData) params.get(CURRENT_SLIDE_DATA);
			if (data != null) {
				data.setSldTitle(getText(shape));
			}
		}
		if (shape.getTxBody() != null) {
			// The text body visitor writes into whatever element is current, so shapeDiv must be
			// set first.
			dispatcher.setCurrentElement(shapeDiv);
			dispatcher.visit((XmlComplexContentImpl) shape.getTxBody(), params);
		}
		// The div is attached only after its text is filled in.
		addTo(elem, shapeDiv);
		return elem;
	}

	private CTTransform2D getTransform(CTShape shape, CTPlaceholder ph, HashMap params) {
		CTTransform2D xfrm = shape.getSpPr().getXfrm();
		// An explicit transform always wins; a non-placeholder without one returns null.
		if (xfrm != null || ph == null) {
			return xfrm;
		}
		PackageReader reader = getReader(params);
		String slideId = (String) params.get(CURRENT_SLIDE_ID);
		CTSlideLayout layout = reader.getLayoutForSlide(slideId);
		// The layout placeholder is matched by index first and by type otherwise.
		CTShape layoutShape = ReaderUtil.getPlaceholder(layout.getCSld().getSpTree(), ph);
		if (layoutShape != null && layoutShape.getSpPr().getXfrm() != null) {
			return layoutShape.getSpPr().getXfrm();
		}
		CTSlideMaster master = reader.getMasterForSlide(slideId);
		// When a layout placeholder was found, its own placeholder record is the one matched on
		// the master, so the chain follows slide to layout to master.
		CTShape masterShape = ReaderUtil.getPlaceholder(master.getCSld().getSpTree(),
				layoutShape != null ? layoutShape.getNvSpPr().getNvPr().getPh() : ph);
		return masterShape != null ? masterShape.getSpPr().getXfrm() : null;
	}

	/**
	 * The solid fill of the shape, or else the colour of its style's fill reference.
	 */
	private String getFillColor(CTShape shape, HashMap params) {
		CTShapeProperties spPr = shape.getSpPr();
		// An explicit no-fill suppresses the style's fill reference as well.
		if (spPr.getNoFill() != null) {
			return null;
		}
		if (spPr.getSolidFill() != null) {
			return getColor(spPr.getSolidFill().getSrgbClr(), spPr.getSolidFill().getSchemeClr(), params);
		}
		// The style fill is used only when no gradient, picture or pattern fill is set, and a fill
		// reference index of 0 is taken as no fill; gradient and other fills therefore give no
		// background at all.
		if (spPr.getGradFill() == null && spPr.getBlipFill() == null && spPr.getPattFill() == null && shape.getStyle() != null
				&& shape.getStyle().getFillRef().getIdx() > 0) {
			return getColor(shape.getStyle().getFillRef().getSrgbClr(), shape.getStyle().getFillRef().getSchemeClr(), params);
		}
		return null;
	}

	private String getLineColor(CTShape shape, HashMap params) {
		CTLineProperties ln = shape.getSpPr().getLn();
		// An explicit no-fill outline suppresses both the solid line and the style's line
		// reference.
		if (ln != null && ln.getNoFill() != null) {
			return null;
		}
		if (ln != null && ln.getSolidFill() != null) {
			return getColor(ln.getSolidFill().getSrgbClr(), ln.getSolidFill().getSchemeClr(), params);
		}
		// As with fills, a line reference index of 0 means no outline from the style.
		if (shape.getStyle() != null && shape.getStyle().getLnRef().getIdx() > 0) {
			return getColor(shape.getStyle().getLnRef().getSrgbClr(), shape.getStyle().getLnRef().getSchemeClr(), params);
		}
		return null;
	}

	private double getLineWidth(CTLineProperties ln) {
		// The line width in EMU becomes points; an absent line element gives 0.
		double width = ln != null ? ln.getW() / (double) EMU_TO_PT : 0;
		// Borders are never thinner than 1, so a missing or hairline width still draws a 1pt
		// border.
		return Math.max(1, getSize(width));
	}

	/**
	 * Draws the preset geometry in its colour, at 4/3 pixels a point.
	 *
	 * @return the URI of the picture, or null for a geometry that is not drawn
	 */
	private String createShapeImage(String geometry, CTTransform2D xfrm, String color, HashMap params) {
		// The extent is converted to points and then to pixels. For example, with EMU_TO_PT at
		// 12696 a cx of 1269600 gives 100pt and (int)133.33 = 133 pixels.
		int width = (int) (xfrm.getExt().getCx() / (double) EMU_TO_PT * 4 / 3);
		int height = (int) (xfrm.getExt().getCy() / (double) EMU_TO_PT * 4 / 3);
		// A zero or negative extent cannot be drawn, so null sends the shape back to CSS
		// colouring.
		if (width <= 0 || height <= 0) {
			return null;
		}
		java.awt.Rectangle rect = new java.awt.Rectangle(0, 0, width, height);
		// Color.decode parses the colour string as a number such as #rrggbb, and throws
		// NumberFormatException if it cannot.
		Color cl = Color.decode(color);
		IOUnit unit = getReader(params).getIOUnit();
		ShapesUtil util = getShapesUtil(params);
		if ("triangle".equals(geometry)) {
			return util.createTriangleShape(rect, cl, unit);
		} else if ("rtTriangle".equals(geometry)) {
			return util.createRightTriangleShape(rect, cl, unit);
		} else if ("ellipse".equals(geometry)) {
			return util.createEllipse(rect, cl, unit);
		} else if ("roundRect".equals(geometry)) {
			return util.createRoundRectShape(rect, cl, unit);
		} else if ("can".equals(geometry)) {
			return util.createCanShape(rect, cl, unit);
		} else if ("cube".equals(geometry)) {
			return util.createCubeShape(rect, cl, unit);
		} else if ("rightArrow".equals(geometry)) {
			return util.createArrowShape(rect, cl, unit);
		} else if ("leftArrow".equals(geometry)) {
			return util.createLeftArrowShape(rect, cl, unit);
		} else if ("leftRightArrow".equals(geometry)) {
			return util.createLeftRightArrowShape(rect, cl, unit);
		} else if ("upArrow".equals(geometry)) {
			return util.createUpArrowShape(rect, cl, unit);
		} else if ("downArrow".equals(geometry)) {
			return util.createDownArrowShape(rect, cl, unit);
		} else if ("upDownArrow".equals(geometry)) {
			return util.createUpDownArrowShape(rect, cl, unit);
		} else if ("flowChartDecision".equals(geometry) || "diamond".equals(geometry)) {
			return util.createDecisionShape(rect, cl, unit);
		} else if ("parallelogram".equals(geometry)) {
			return util.createParallelogramShape(rect, cl, unit);
		} else if ("hexagon".equals(geometry)) {
			return util.createHexagonShape(rect, cl, unit);
		} else if ("trapezoid".equals(geometry)) {
			return util.createTrapezoidShape(rect, cl, unit);
		} else if ("rightBrace".equals(geometry)) {
			return util.createRightBraceShape(rect, cl, unit);
		} else if ("star5".equals(geometry)) {
			return util.createStarShape(rect, cl, unit);
		} else if ("line".equals(geometry)) {
			return util.createLineShape(rect, cl, unit);
		}
		// Any geometry not listed above returns null here.
		return null;
	}

	/**
	 * The text of the shape, its paragraphs joined by spaces.
	 */
	private String getText(CTShape shape) {
		StringBuffer sb = new StringBuffer();
		if (shape.getTxBody() != null) {
			// Only regular runs are read, so breaks and fields add nothing, and a space goes
			// before every paragraph after the first non-empty text. For example, paragraphs "A",
			// "" and "B" give "A  B".
			for (CTTextParagraph p : shape.getTxBody().getPArray()) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				for (CTRegularTextRun run : p.getRArray()) {
					sb.append(run.getT());
				}
			}
		}
		return sb.toString();
	}
}
