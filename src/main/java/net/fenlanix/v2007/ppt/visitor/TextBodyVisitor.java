package net.fenlanix.v2007.ppt.visitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.td;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBodyProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPlaceholder;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideLayout;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMaster;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTShapeImpl;

/**
 * Writes the paragraphs of a text body into a container in the current element. The insets become
 * padding and a middle or bottom anchor aligns the text vertically; a placeholder takes these from
 * its layout and master placeholders when it does not set them.
 */
@SuppressWarnings("unchecked")
public class TextBodyVisitor extends AbstractReader {

	public Element process(CTTextBody textBody, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		List<CTTextBodyProperties> bodyProps = getBodyProperties(textBody, params);

		div container = new div();
		div cell = container;
		STTextAnchoringType.Enum anchor = null;
		for (CTTextBodyProperties props : bodyProps) {
			if (anchor == null && props.isSetAnchor()) {
				anchor = props.getAnchor();
			}
		}
		// A table cell has its own margins and alignment.
		String padding = elem instanceof td ? "" : getPadding(bodyProps);
		if (STTextAnchoringType.CTR.equals(anchor) || STTextAnchoringType.B.equals(anchor)) {
			container.setStyle("display:table;width:100%;height:100%;");
			cell = new div();
			cell.setStyle("display:table-cell;vertical-align:" + (STTextAnchoringType.CTR.equals(anchor) ? "middle" : "bottom")
					+ ";" + padding);
			container.addElement(cell);
		} else if (padding.length() > 0) {
			container.setStyle(padding);
		}

		if (textBody.getBodyPr() != null && textBody.getBodyPr().getNormAutofit() != null) {
			params.put(IS_SHAPE_AUTO_FIT, Boolean.TRUE);
		} else {
			params.remove(IS_SHAPE_AUTO_FIT);
		}
		if (textBody.getLstStyle() != null) {
			dispatcher.setCurrentElement(cell);
			dispatcher.visit((XmlComplexContentImpl) textBody.getLstStyle(), params);
		}

		// Lists do not run on from one text body into the next.
		endAllUls(params);
		params.remove(CURRENT_UL_LEVEL);
		params.remove(CURRENT_LI_LEVEL);
		params.remove(PREVIOUS_LI_LEVEL);
		for (CTTextParagraph paragraph : textBody.getPArray()) {
			dispatcher.setCurrentElement(cell);
			dispatcher.visit((XmlComplexContentImpl) paragraph, params);
		}
		endAllUls(params);

		addTo(elem, container);
		return elem;
	}

	/**
	 * The body properties of the text, then those of the layout and master placeholders the shape
	 * inherits from.
	 */
	private List<CTTextBodyProperties> getBodyProperties(CTTextBody textBody, HashMap params) {
		List<CTTextBodyProperties> list = new ArrayList<CTTextBodyProperties>();
		if (textBody.getBodyPr() != null) {
			list.add(textBody.getBodyPr());
		}
		CTShape shape = (CTShape) XMLBeansUtil.getParentOfType(textBody, CTShapeImpl.class, 0);
		CTPlaceholder ph = shape != null ? shape.getNvSpPr().getNvPr().getPh() : null;
		if (ph == null || isRenderingSlideMaster(params) || isRenderingLayout(params)) {
			return list;
		}
		PackageReader reader = getReader(params);
		String slideId = (String) params.get(CURRENT_SLIDE_ID);
		CTSlideLayout layout = reader.getLayoutForSlide(slideId);
		CTShape layoutShape = ReaderUtil.getPlaceholder(layout.getCSld().getSpTree(), ph);
		if (layoutShape != null && layoutShape.getTxBody() != null) {
			list.add(layoutShape.getTxBody().getBodyPr());
		}
		CTSlideMaster master = reader.getMasterForSlide(slideId);
		CTShape masterShape = ReaderUtil.getPlaceholder(master.getCSld().getSpTree(),
				layoutShape != null ? layoutShape.getNvSpPr().getNvPr().getPh() : ph);
		if (masterShape != null && masterShape.getTxBody() != null) {
			list.add(masterShape.getTxBody().getBodyPr());
		}
		return list;
	}

	/**
	 * Insets in points; unset ones default to 0.1in left and right and 0.05in top and bottom.
	 */
	private String getPadding(List<CTTextBodyProperties> bodyProps) {
		int left = 91440, top = 45720, right = 91440, bottom = 45720;
		for (int i = bodyProps.size() - 1; i >= 0; i--) {
			CTTextBodyProperties props = bodyProps.get(i);
			left = props.isSetLIns() ? props.getLIns() : left;
			top = props.isSetTIns() ? props.getTIns() : top;
			right = props.isSetRIns() ? props.getRIns() : right;
			bottom = props.isSetBIns() ? props.getBIns() : bottom;
		}
		return "padding:" + getSize(top / (double) EMU_TO_PT) + "pt " + getSize(right / (double) EMU_TO_PT) + "pt "
				+ getSize(bottom / (double) EMU_TO_PT) + "pt " + getSize(left / (double) EMU_TO_PT) + "pt;";
	}
}
