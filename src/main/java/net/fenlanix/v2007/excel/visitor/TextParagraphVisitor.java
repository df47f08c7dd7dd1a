/*
 * Turns one DrawingML paragraph into an XHTML p. read styles the paragraph, walks its children in
 * turn and asks getSpan for an escaped, styled span for each run or field, then registers the
 * finished p on elem. Children other than runs, fields and line breaks add nothing.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;

import net.fenlanix.v2007.excel.Handler;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.br;
import org.apache.ecs.xhtml.p;
import org.apache.ecs.xhtml.span;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextField;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextLineBreak;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;

/**
 * Adds a paragraph to elem, aligned as its pPr says, with a span per run (font, size, bold, italic,
 * underline and colour of its rPr), and a br per line break.
 */
public class TextParagraphVisitor extends AbstractReader {

	public Element read(CTTextParagraph paragraph, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		p p = new p();
		if (paragraph.isSetPPr() && paragraph.getPPr().isSetAlgn()) {
			String align = paragraph.getPPr().getAlgn().toString();
			// Only ctr, r and just have their own CSS value, and l or any other value gives left,
			// so ctr yields text-align:center;.
			p.setStyle("text-align:" + (align.equals("ctr") ? "center" : align.equals("r") ? "right" : align.equals("just") ? "justify" : "left") + ";");
		}
		// Only runs and fields clear this flag, so a paragraph of line breaks alone still counts
		// as empty and gets the non-breaking space.
		boolean empty = true;
		for (XmlObject child : XMLBeansUtil.getChildElements(paragraph)) {
			if (child instanceof CTRegularTextRun) {
				CTRegularTextRun run = (CTRegularTextRun) child;
				p.addElement(getSpan(run.getT(), run.getRPr()));
				empty = false;
			} else if (child instanceof CTTextField) {
				CTTextField field = (CTTextField) child;
				p.addElement(getSpan(field.getT(), field.getRPr()));
				empty = false;
			} else if (child instanceof CTTextLineBreak) {
				p.addElement(new br());
			}
		}
		if (empty) {
			p.addElement("&#160;");
		}
		elem.addElementToRegistry(p);
		return elem;
	}

	private span getSpan(String text, CTTextCharacterProperties rPr) {
		span span = new span();
		span.addElement(Handler.escapeHtml(text));
		if (rPr == null) {
			return span;
		}
		StringBuffer css = new StringBuffer();
		if (rPr.isSetLatin()) {
			css.append("font-family:" + rPr.getLatin().getTypeface() + ";");
		}
		if (rPr.isSetSz()) {
			// sz is in hundredths of a point, so 1800 becomes 18.0 followed by SIZE_SUFFIX.
			css.append("font-size:" + rPr.getSz() / 100.0 + SIZE_SUFFIX);
		}
		if (rPr.isSetB() && rPr.getB()) {
			css.append("font-weight:bold;");
		}
		if (rPr.isSetI() && rPr.getI()) {
			css.append("font-style:italic;");
		}
		// Any underline style other than none, such as dbl, becomes a plain single underline.
		if (rPr.isSetU() && !"none".equals(rPr.getU().toString())) {
			css.append("text-decoration:underline;");
		}
		if (rPr.isSetSolidFill() && rPr.getSolidFill().isSetSrgbClr()) {
			byte[] rgb = rPr.getSolidFill().getSrgbClr().getVal();
			// Formatter prints a negative byte as its unsigned value, so the bytes FF 00 80 give
			// color:#ff0080;.
			css.append(String.format("color:#%02x%02x%02x;", rgb[0], rgb[1], rgb[2]));
		}
		span.setStyle(css.toString());
		return span;
	}
}
