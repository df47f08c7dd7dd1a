/*
 * Converts one run into output inside the current element. The run's properties are merged with
 * the table style's text properties from params. They are then rendered once into a throwaway
 * span, which captures a CSS string, and each text child is written in a span with that style.
 * After an explicit or last-rendered page break, writing continues in whatever element the
 * dispatcher makes current, so the elem field follows the paragraph across pages. Symbols,
 * drawings, pictures and objects are delegated to the dispatcher.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;
import net.fenlanix.v2007.xml.util.MergeUtils;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.br;
import org.apache.ecs.xhtml.span;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPicture;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSym;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;

/**
 * Reads a run into the current element: its text in spans styled by the run properties, its
 * breaks, symbols and pictures. A page break ends the page here.
 */
public class RVisitor extends AbstractVisitor {

	/**
	 * The element that receives output; it is replaced after each page break with the dispatcher's
	 * new current element.
	 */
	private MultiPartElement elem;

	/**
	 * CSS captured from the run properties; when it is empty, text is added bare.
	 */
	private String style = "";

	public void read(CTR ctr, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		this.elem = (MultiPartElement) elem;

		CTRPr rpr = ctr.getRPr();
		// A hidden (vanished) run produces nothing.
		if (rpr != null && isOn(rpr.getVanish())) {
			return;
		}
		// the table style's text properties for the row and the cell come under the run's own
		CTRPr tableRPr = (CTRPr) params.get("CURRENT_TABLE_STYLE_RPR");
		CTRPr rowRPr = (CTRPr) params.get(IWordConstants.TABLE_ROW_TEXT_STYLE);
		if (rowRPr != null) {
			// When only one source exists it is used directly, without merging.
			tableRPr = tableRPr == null ? rowRPr : MergeUtils.mergeCTRpr(tableRPr, rowRPr);
		}
		if (tableRPr != null) {
			rpr = rpr == null ? tableRPr : MergeUtils.mergeCTRpr(rpr, tableRPr);
		}
		if (rpr != null) {
			// RprVisitor writes into the current element's style, so a temporary span is made
			// current to collect the CSS; the run's element is restored before any output.
			span styleHolder = new span();
			dispatcher.setCurrentElement(styleHolder);
			dispatcher.visit((XmlComplexContentImpl) rpr, params);
			style = getStyle(styleHolder);
			dispatcher.setCurrentElement(this.elem);
		}

		for (XmlObject child : XMLBeansUtil.getChildElements(ctr)) {
			String name = child.getDomNode().getLocalName();
			// Only w:t text is added. Empty strings are skipped and do not call
			// unSetPageBreakPending.
			if (child instanceof CTText && "t".equals(name)) {
				String text = ((CTText) child).getStringValue();
				if (text != null && text.length() > 0) {
					addText(cleanText(text));
					unSetPageBreakPending(params);
				}
			} else if ("tab".equals(name)) {
				// A tab becomes four non-breaking spaces.
				addText("&#160;&#160;&#160;&#160;");
			} else if (child instanceof CTBr && ((CTBr) child).getType() == STBrType.PAGE) {
				endPage(this.elem, params, dispatcher, true);
				// endPage may make a new element current, so the text that follows goes there.
				this.elem = (MultiPartElement) dispatcher.getCurrentElement();
			} else if (child instanceof CTBr || "cr".equals(name)) {
				this.elem.addElementToRegistry(new br());
			} else if ("lastRenderedPageBreak".equals(name)) {
				endPage(this.elem, params, dispatcher, false);
				this.elem = (MultiPartElement) dispatcher.getCurrentElement();
			} else if (child instanceof CTSym || child instanceof CTDrawing || child instanceof CTPicture
					|| child instanceof CTObject) {
				// Delegated children write into the run's element, not into a styled span.
				dispatcher.setCurrentElement(this.elem);
				dispatcher.visit((XmlComplexContentImpl) child, params);
			}
		}
		dispatcher.setCurrentElement(this.elem);
	}

	/**
	 * Text goes into a span of the run's style, or straight into the element when the run has none.
	 */
	private void addText(String text) {
		if (style.length() == 0) {
			elem.addElementToRegistry(text);
			return;
		}
		// Each text piece gets its own span, so a run with several t children yields several
		// sibling spans.
		span span = new span();
		span.setStyle(style);
		span.addElementToRegistry(text);
		elem.addElementToRegistry(span);
	}
}
