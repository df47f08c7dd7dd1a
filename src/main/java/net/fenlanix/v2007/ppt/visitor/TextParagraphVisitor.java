/*
 * Converts one text paragraph into XHTML: a p, or an li inside a ul or ol when it has a visible
 * bullet and some text. The open lists are kept as a stack in params across paragraphs. A plain
 * paragraph calls endAllUls, and a bulleted one trims the stack to its level before adding its
 * item. The inherited paragraph style is written first, then the paragraph's own pPr is dispatched
 * to add to it. Runs, fields and line breaks are appended in document order, and the paragraph
 * finally takes the first run's size and colour.
 */
package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;
import net.fenlanix.v2007.ppt.model.TextParagraphProps;
import net.fenlanix.v2007.ppt.model.TextRunProps;
import net.fenlanix.v2007.ppt.model.data.HorizontalAlignConstants;
import net.fenlanix.v2007.ppt.model.data.HyperLink;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.a;
import org.apache.ecs.xhtml.br;
import org.apache.ecs.xhtml.li;
import org.apache.ecs.xhtml.p;
import org.apache.ecs.xhtml.span;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextField;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextLineBreak;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;

/**
 * Writes a paragraph as a p, or as an li of a ul or ol when it has a bullet. Paragraphs of deeper
 * levels open nested lists in the last item of the list above them. Each run becomes a span with
 * its font, size, colour and decorations.
 */
public class TextParagraphVisitor extends AbstractReader {

	public Element process(CTTextParagraph paragraph, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		PackageReader reader = getReader(params);
		String slideId = (String) params.get(CURRENT_SLIDE_ID);
		TextParagraphProps tProps = new TextParagraphProps(paragraph, reader, slideId, Boolean.FALSE);

		// Only run and field text counts, so a paragraph of whitespace or line breaks is empty and
		// never becomes a list item.
		boolean empty = getText(paragraph).trim().length() == 0;
		CTTextParagraphProperties bullet = getBulletProperties(paragraph, tProps);
		MultiPartElement para;
		// A bullet counts only when buNone is absent and a character, auto-number or picture
		// bullet is present.
		if (!empty && bullet != null && bullet.getBuNone() == null
				&& (bullet.getBuChar() != null || bullet.getBuAutoNum() != null || bullet.getBuBlip() != null)) {
			// With no pPr the paragraph is treated as level 0.
			int lvl = paragraph.getPPr() != null ? paragraph.getPPr().getLvl() : 0;
			para = addListItem(elem, bullet, lvl, params);
		} else {
			// A plain paragraph calls endAllUls and is then added straight to the container,
			// outside any list.
			endAllUls(params);
			para = new p();
			addTo(elem, para);
		}
		// Written before pPr is dispatched, so the properties visitor, which skips properties
		// already in the style, keeps these values. An li gets no text-indent here.
		addStyle(para, getParagraphStyle(tProps, para instanceof li));
		if (paragraph.getPPr() != null) {
			dispatcher.setCurrentElement(para);
			dispatcher.visit((XmlComplexContentImpl) paragraph.getPPr(), params);
		}

		// An empty paragraph holds a no-break space sized to the paragraph font, so it still takes
		// up a line.
		if (empty) {
			addStyle(para, "font-size:" + tProps.getFontSize() + SIZE_SUFFIX);
			para.addElementToRegistry("&#160;");
			return elem;
		}
		TextRunProps first = null;
		for (XmlObject child : XMLBeansUtil.getChildElements(paragraph)) {
			TextRunProps runProps = null;
			if (child instanceof CTRegularTextRun) {
				CTRegularTextRun run = (CTRegularTextRun) child;
				// A run without rPr gets an empty one added to the XML tree, so TextRunProps
				// always receives properties; the same is done for fields.
				runProps = addRun(para, run.getRPr() != null ? run.getRPr() : run.addNewRPr(), run.getT(), tProps, params);
			} else if (child instanceof CTTextField) {
				CTTextField field = (CTTextField) child;
				runProps = addRun(para, field.getRPr() != null ? field.getRPr() : field.addNewRPr(), field.getT(), tProps, params);
			} else if (child instanceof CTTextLineBreak) {
				para.addElementToRegistry(new br());
			}
			// Keeps the first run or field only; line breaks leave runProps null and are passed
			// over.
			first = first != null ? first : runProps;
		}
		// The bullet and the line take the size and colour of the first run.
		addStyle(para, "font-size:" + first.getFontSize() + SIZE_SUFFIX);
		if (first.getFontColor() != null) {
			addStyle(para, "color:" + first.getFontColor() + ";");
		}
		return elem;
	}

	/**
	 * The paragraph's own bullet properties, else those of the list style it inherits at its level.
	 */
	private CTTextParagraphProperties getBulletProperties(CTTextParagraph paragraph, TextParagraphProps tProps) {
		CTTextParagraphProperties own = paragraph.getPPr();
		if (own != null && (own.getBuNone() != null || own.getBuChar() != null || own.getBuAutoNum() != null || own.getBuBlip() != null)) {
			return own;
		}
		// Used when the paragraph's own pPr is missing or has no bullet element. process treats a
		// null result as no bullet.
		return tProps.getpPrFromTextListStyle();
	}

	/**
	 * Adds an item to the open list of that level and kind, opening the list (inside the last item
	 * of the list above) when there is none.
	 */
	private li addListItem(Element container, CTTextParagraphProperties bullet, int lvl, HashMap params) {
		// Auto-numbered bullets make an ordered list; character and picture bullets make an
		// unordered one.
		boolean ordered = bullet.getBuAutoNum() != null;
		// After this call the code only handles a top list at the same level or a shallower one.
		endULsUptoLevel(params, lvl);
		IList list = getLastUL(params);
		// Example: a level-0 ul is open and a level-0 numbered paragraph arrives. The ul is
		// popped, the top list becomes its parent or null, so a new ol opens below.
		if (list != null && list.getLevel() == lvl && list.isOrdered() != ordered) {
			getULStack(params).pop();
			list = getLastUL(params);
		}
		// Example: a level-1 item after a level-0 list opens the new list inside that list's last
		// li. With no li yet it goes into the list itself, and with no list at all into the
		// container.
		if (list == null || list.getLevel() < lvl) {
			IList newList = ordered ? new MyOl(lvl) : new MyUl(lvl);
			if (list == null) {
				addTo(container, (Element) newList);
			} else if (list.getLastItem() != null) {
				list.getLastItem().addElement((Element) newList);
			} else {
				addTo((Element) list, (Element) newList);
			}
			getULStack(params).push(newList);
			list = newList;
		}
		li item = new li();
		if (ordered) {
			// The auto-number scheme is matched by prefix, so romanUcPeriod gives upper-roman; any
			// scheme without a matching prefix gives decimal.
			addStyle(item, "list-style-type:" + getNumberStyle(bullet.getBuAutoNum().getType().toString()) + ";");
		} else if (bullet.getBuChar() != null && bullet.getBuChar().getChar().length() > 0) {
			// Only the first character of buChar is used. An empty buChar, like a picture bullet,
			// gets the default image.
			decorateLi(bullet.getBuChar().getChar().charAt(0), item, params);
		} else {
			setBulletImage("default.png", item, params);
		}
		list.addItem(item);
		params.put(CURRENT_LI_LEVEL, Integer.valueOf(lvl));
		return item;
	}

	private String getNumberStyle(String scheme) {
		if (scheme.startsWith("alphaLc")) {
			return "lower-alpha";
		} else if (scheme.startsWith("alphaUc")) {
			return "upper-alpha";
		} else if (scheme.startsWith("romanLc")) {
			return "lower-roman";
		} else if (scheme.startsWith("romanUc")) {
			return "upper-roman";
		}
		return "decimal";
	}

	/**
	 * Margins: negative values are points, positive ones percent of a line. Line height: negative
	 * values are hundredths of a point, positive ones percent.
	 */
	private String getParagraphStyle(TextParagraphProps tProps, boolean isListItem) {
		// margin:0pt comes first, so the margin-top and margin-bottom written after it override it
		// in the same style.
		StringBuffer sb = new StringBuffer("margin:0pt;");
		// A value of -1 means unset and writes nothing.
		if (tProps.getMarginTop() != -1) {
			sb.append("margin-top:" + getSpacing(tProps.getMarginTop()) + ";");
		}
		if (tProps.getMarginBottom() != -1) {
			sb.append("margin-bottom:" + getSpacing(tProps.getMarginBottom()) + ";");
		}
		if (tProps.getTextIndentation() != -1 && !isListItem) {
			sb.append("text-indent:" + tProps.getTextIndentation() + SIZE_SUFFIX);
		}
		if (tProps.getHorizontalAlignment() == HorizontalAlignConstants.CENTRE) {
			sb.append("text-align:center;");
		} else if (tProps.getHorizontalAlignment() == HorizontalAlignConstants.LEFT) {
			sb.append("text-align:left;");
		} else if (tProps.getHorizontalAlignment() == HorizontalAlignConstants.RIGHT) {
			sb.append("text-align:right;");
		}
		// Line height of -1200 gives 12pt, and 120 gives 120%. A value of -1 or 0 writes nothing.
		if (tProps.getLineHeight() < -1) {
			sb.append("line-height:" + getSize(-tProps.getLineHeight() / 100) + SIZE_SUFFIX);
		} else if (tProps.getLineHeight() > 0) {
			sb.append("line-height:" + getSize(tProps.getLineHeight()) + "%;");
		}
		return sb.toString();
	}

	private String getSpacing(int value) {
		// Example: -6 gives 6pt, and 150 gives 1.5 passed to getSize followed by em.
		return value < 0 ? (-value) + "pt" : getSize(value / 100.0) + "em";
	}

	private TextRunProps addRun(MultiPartElement para, CTTextCharacterProperties rPr, String text, TextParagraphProps tProps,
			HashMap params) {
		String slideId = (String) params.get(CURRENT_SLIDE_ID);
		TextRunProps runProps = new TextRunProps(tProps, rPr, getReader(params), slideId);
		StringBuffer sb = new StringBuffer();
		// A font name from the run props is passed through getFontName before it is written.
		String fontName = runProps.getFontName() != null ? getFontName(runProps.getFontName(), params) : null;
		if (fontName != null) {
			sb.append("font-family:" + fontName + ";");
		}
		sb.append("font-size:" + runProps.getFontSize() + SIZE_SUFFIX);
		if (runProps.getFontColor() != null) {
			sb.append("color:" + runProps.getFontColor() + ";");
		}
		if (runProps.isBold()) {
			sb.append("font-weight:bold;");
		}
		// Italic is read straight from the XML rPr, while the other flags come from TextRunProps.
		if (rPr.getI()) {
			sb.append("font-style:italic;");
		}
		if (runProps.isUnderlined()) {
			sb.append("text-decoration:underline;");
		}
		// Underline and strike both write text-decoration, so when both are set the later
		// line-through is the one CSS applies.
		if (runProps.isStrikethrough()) {
			sb.append("text-decoration:line-through;");
		}
		if (runProps.isSuperScript()) {
			sb.append("vertical-align:super;");
		} else if (runProps.isSubScript()) {
			sb.append("vertical-align:sub;");
		}
		span span = new span();
		span.setStyle(sb.toString());
		// A null text gives an empty span.
		span.addElement(cleanText(text != null ? text : ""));

		HyperLink link = getHyperLink(rPr, params);
		// A run is wrapped in an anchor only when its link resolves to an href; otherwise the span
		// is added on its own.
		if (link != null && link.getHref() != null) {
			a anchor = new a();
			anchor.setHref(cleanText(link.getHref()));
			anchor.addElement(span);
			para.addElementToRegistry(anchor);
		} else {
			para.addElementToRegistry(span);
		}
		return runProps;
	}

	private HyperLink getHyperLink(CTTextCharacterProperties rPr, HashMap params) {
		if (rPr.getHlinkClick() == null || rPr.getHlinkClick().getId() == null || rPr.getHlinkClick().getId().length() == 0) {
			return null;
		}
		HyperLink link = new HyperLink();
		// The relationship id is resolved against the current part's location to get the target.
		link.setHref(getReader(params).getHyperlink(getPartLocation(params), rPr.getHlinkClick().getId()));
		return link;
	}

	private String getText(CTTextParagraph paragraph) {
		StringBuffer sb = new StringBuffer();
		// Runs are joined first and fields after, which is enough because process only uses the
		// result to test for emptiness.
		for (CTRegularTextRun run : paragraph.getRArray()) {
			sb.append(run.getT());
		}
		for (CTTextField field : paragraph.getFldArray()) {
			sb.append(field.getT() != null ? field.getT() : "");
		}
		return sb.toString();
	}
}
