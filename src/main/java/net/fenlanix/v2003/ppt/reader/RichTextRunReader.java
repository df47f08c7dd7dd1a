/*
 * Turns one text run into XHTML, either as items in nested bullet lists or as divs of styled
 * spans. The text is escaped first, then line breaks become "<br/>" markers and tabs become four
 * non-breaking spaces, and the markers decide where items and blocks split. State in params links
 * runs read one after another. "CONTINUE_LI" and "CONTINUE_DIV" hold the item or div that the next
 * run joins when this run did not end in a break. "CURRENT_UL" holds the stack of open lists, so
 * runs must be read in document order. The dispatcher's current element is moved to the list being
 * filled, and back to the outer list's parent when a plain run follows.
 */
package net.fenlanix.v2003.ppt.reader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.RichTextRunAdapter;
import net.fenlanix.v2003.ppt.util.IReaderConstants;
import net.fenlanix.v2003.ppt.util.LVLUtil;
import net.fenlanix.v2003.ppt.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.br;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.li;
import org.apache.ecs.xhtml.span;
import org.apache.ecs.xhtml.ul;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.RichTextRun;

public class RichTextRunReader extends AbstractReader {

	/**
	 * Marker that stands for every line break; splitText, reOrder and readNonBulletedTextRun all
	 * split on this exact string.
	 */
	public static final String BR = "<br/>";

	/**
	 * Returns with no output when the run has no text or nothing is left after conversion;
	 * otherwise bullet runs go to the list path and all others go to the div path.
	 */
	public void read(RichTextRunAdapter richTextRunAdapter,
			Element elem, HashMap params, Dispatcher dispatcher) {
		RichTextRun richTextRun = richTextRunAdapter.getRichTextRun();
		PackageReader reader = (PackageReader) params.get(PackageReader.class
				.getName());
		String txt = richTextRun.getText();
		if (txt == null)
			return;
		// Escaping must come before the markers are inserted, or the "<br/>" markers would
		// themselves become "&lt;br/&gt;".
		txt = convertEscapeCharacters(txt);
		// Each "\n" and each "\r" becomes its own marker, so "a\r\nb" gives "a<br/><br/>b".
		txt = txt.replaceAll("\\n", BR);
		txt = txt.replaceAll("\\r", BR);
		if (txt.equals(BR) && params.get("CONTINUE_LI") == null) {
			params.remove("CONTINUE_LI");
		}
		txt = txt.replaceAll("\\t", "&#160;&#160;&#160;&#160;");
		if (txt.equals(""))
			return;
		// The indent level chooses which nested list the run belongs to; the boxed copy is what
		// the list stores and what "CURRENT_LI_LEVEL" records.
		int lvl = richTextRun.getIndentLevel();
		Integer i = new Integer(lvl);
		if (richTextRun.isBullet()) {
			// treat as list
			params.remove("CONTINUE_DIV");
			// Unless an item is being continued, leading breaks are written as <br> elements
			// before the list, so no item starts with empty lines.
			while (txt.startsWith(BR)
					&& params.get("CONTINUE_LI") == null) {
				txt = txt.substring(BR.length(), txt.length());
				addBR((MultiPartElement) elem, richTextRun);
			}

			readBulletedTextRun(elem, params, dispatcher, richTextRun, reader,
					txt, lvl, i);
		}
		else {
			readNonBulletedTextRun(elem, params, dispatcher, richTextRun, txt);
		}

	}

	/**
	 * Three cases pick the target list. An open item is continued, a first top-level list is
	 * created, or a level change nests a new list or closes lists back to that level. The
	 * remaining text is then cut into pieces, and each piece becomes a bulleted item or a <br>.
	 */
	private void readBulletedTextRun(Element elem, HashMap params,
			Dispatcher dispatcher, RichTextRun richTextRun,
			PackageReader reader, String txt, int lvl, Integer i) {
		Stack<IList> stack = getULStack(params);
		IList ul = null;
		IList lastUL = getLastUL(params);
		// A level change ends the continuation, so text at another level is never appended to an
		// item of the old level.
		if (lastUL != null && lastUL.getLevel() != lvl) {
			// we have made context switch
			params.remove("CONTINUE_LI");
		}
		if (params.get("CONTINUE_LI") != null) {
			// reuse the older level ul
			li li = (li) params.get("CONTINUE_LI");
			// The leading space keeps the appended text apart from the item's earlier text.
			txt = " " + txt;
			List<String> list = splitText(txt);
			boolean first = true;
			for (String str : list) {
				MultiPartElement span;
				span = getSpan(richTextRun, str, params, li);
				// A getter result of -1 means that margin is not set, so no style is added.
				float marginBefore = getMarginBefore(richTextRun, params);
				if (marginBefore != -1) {
					li.setStyle(getStyle(li) + ";margin-top:" + marginBefore
							+ "pt;");
				}
				float marginAfter = getMarginAfter(richTextRun, params);
				if (marginAfter != -1)
					li.setStyle(getStyle(li) + "margin-bottom:" + marginAfter
							+ "pt;");
				applyTextAlign(li, richTextRun);
				span para = new span();
				para.addElement(span);
				// Only the first piece joins the continued item; a break piece adds a <br> to the
				// list, and any other piece starts a new item.
				if (first) {
					li.addElementToRegistry(para);
					first = false;
				}
				else {
					if (str.equals(BR)) {
						addBR((ul) lastUL, richTextRun);
					}
					else {
						// The new item copies the continued item's style and adds this run's line
						// spacing; it then becomes the item that later pieces and runs continue.
						li nextLi = new li();
						nextLi.setStyle(getStyle(li));
						String lineSpacing = getLineSpacing(richTextRun);
						if (lineSpacing != null) {
							nextLi.setStyle(getStyle(nextLi) + "line-height:"
									+ lineSpacing);
						}
						((ul) lastUL).addElementToRegistry(nextLi);
						MultiPartElement d = getSpan(richTextRun, str, params, nextLi);
						span nextPara = new span();
						nextPara.addElement(d);
						nextLi.addElement(para);
						li = nextLi;
					}
				}
			}
			// A run that ends in a break closes the item; otherwise the last item stays open for
			// the next run.
			if (!txt.endsWith(BR)) {
				params.put("CONTINUE_LI", li);
			}
			else {
				params.remove("CONTINUE_LI");
			}

			return;
		}
		else if (lastUL == null) {
			// With no open list, a top-level list at this level is created, attached to elem and
			// pushed as the first stack entry.
			lastUL = new MyUl(i);
			lastUL.setParent(elem);
			params.put("CURRENT_LI_LEVEL", i);
			stack.add(lastUL);
			params.put("CURRENT_UL", stack);
			elem.addElementToRegistry((ul) lastUL);
			ul = lastUL;
		}
		else {
			if (lastUL.getLevel() != lvl) {
				params.remove("CONTINUE_LI");
				// When isNewULRequired says so, the new list is nested inside the current one;
				// otherwise lists are closed back to this level. If no list is left after closing,
				// the run is dropped.
				if (isNewULRequired(params, lvl)) {
					IList thisUL = new MyUl(i);
					stack.add(thisUL);
					params.put("CURRENT_UL", stack);
					((ul) lastUL).addElementToRegistry((ul) thisUL);
					ul = thisUL;
					params.put("CURRENT_LI_LEVEL", i);
				}
				else {
					endULsUptoLevel(params, lvl);
					IList thisUL = getLastUL(params);
					if (thisUL != null) {
						ul = thisUL;
						params.put("CURRENT_LI_LEVEL", i);
					}
					else {
						return;
					}
				}
			}
			else {
				ul = lastUL;
			}
		}

		// Elements from later reads go into this list until a plain run moves the dispatcher back
		// to the outer list's parent.
		dispatcher.setCurrentElement((ul) ul);
		String listType = null;
		// The bullet type depends on the TextRun stored in params, the indent level and the
		// nesting depth, which is 0 when only one list is open.
		int lvlType = LVLUtil.getBulletType((TextRun) params.get(TextRun.class.getName()), lvl,
				getULStack(params).size() - 1);
		// For example, "a<br/><br/>b" gives "a", BR and "b": one break between pieces only
		// separates them, and each extra break becomes its own BR entry; a trailing break adds
		// nothing.
		List<String> list = reOrder(txt);
		for (String text : list) {
			if (text.equals(BR)) {
				addBR((ul) ul, richTextRun);
				continue;
			}
			StringBuffer sb = new StringBuffer();

			li li;
			li = new li();
			// An empty piece, as from three breaks in a row, gets an item with no bullet drawn.
			if (text.equals("")) {
				li.setStyle("list-style: none");
			}
			else {
				Color bulletColor = richTextRun.getBulletColor();
				// The bullet colour is passed to calculateColor as red, green and blue bytes.
				byte[] bulletClr = new byte[] { (byte) bulletColor.getRed(),
						(byte) bulletColor.getGreen(),
						(byte) bulletColor.getBlue() };
				sb.append("color:" + calculateColor(bulletClr) + ";");
				String mappedListType = LVLUtil.getLvl(lvlType);
				if (mappedListType != null && mappedListType.equals("unhandled")) {
					System.out.println("unhandled lvltype " + lvlType
							+ " for text " + richTextRun.getText());
				}
				// A list type mapped from the bullet type is used as a CSS list-style-type
				// together with the run's font size; with no mapping, decorateLi builds the marker
				// from the bullet character narrowed to a byte.
				if (mappedListType != null) {
					listType = mappedListType;
					sb.append("list-style-type:" + listType + ";");
					li.setStyle(sb.toString() + "font-size:"
							+ richTextRun.getFontSize() + "pt;");
				}
				else {
					byte bulletChar = (byte) richTextRun.getBulletChar();
					decorateLi(bulletChar, li, reader);
					String style = getStyle(li);
					style += sb.toString();
					li.setStyle(style);
				}
			}
			String lineSpacing = getLineSpacing(richTextRun);
			if (lineSpacing != null) {
				li.setStyle(getStyle(li) + ";line-height:" + lineSpacing);
			}
			float marginBefore = getMarginBefore(richTextRun, params);
			if (marginBefore != -1) {
				li.setStyle(getStyle(li) + ";margin-top:" + marginBefore
						+ "pt;");
			}
			float marginAfter = getMarginAfter(richTextRun, params);
			if (marginAfter != -1) {
				li.setStyle(getStyle(li) + "margin-bottom:" + marginAfter
						+ "pt;");
			}
			richTextRun.getTextOffset();
			
			((ul) ul).addElementToRegistry(li);
			MultiPartElement d = getSpan(richTextRun, text, params, li);
			span para = new span();
			para.addElement(d);
			li.addElement(para);
			// Each item built here may become the continuation, so the last one is what the next
			// run joins.
			if (!txt.endsWith(BR))
				params.put("CONTINUE_LI", li);
		}
		

	}

	/**
	 * Each pass removes at least one marker, so the loop ends; text after the last marker is added
	 * as the final piece, and a trailing marker leaves nothing.
	 */
	private List<String> reOrder(String txt) {
		List<String> list = new ArrayList<String>();
		while (txt.indexOf(BR) != -1) {
			if (txt.startsWith(BR)) {
				list.add(BR);
				txt = txt.substring(BR.length(), txt.length());
			}
			if (txt.indexOf(BR) != -1) {
				int idx = txt.indexOf(BR);
				String pre = txt.substring(0, idx);
				list.add(pre);
				txt = txt.substring(idx + BR.length(), txt.length());
			}
		}
		if (txt.length() > 0)
			list.add(txt);
		return list;
	}

	/**
	 * First closes every open list, moving the dispatcher to the outer list's parent so the text
	 * lands beside the lists. It then writes one div per line piece, and the first piece may join
	 * the div kept from the previous run.
	 */
	private void readNonBulletedTextRun(Element elem, HashMap params,
			Dispatcher dispatcher, RichTextRun richTextRun, String txt) {
		IList ul = getFirstUL(params);
		if (ul != null) {
			dispatcher.setCurrentElement(ul.getParent());
		}
		elem = dispatcher.getCurrentElement();
		endAllUls(params);
		txt = txt != null ? txt.replaceAll("\\n", BR) : "";
		// A run that is only a break becomes a single <br> and ends any div continuation.
		if (txt.equals(BR)) {
			addBR((MultiPartElement) elem, richTextRun);
			params.remove("CONTINUE_DIV");
			return;
		}
		
		if(txt.trim().length() == 0)
			return;
		// The marker has no regex metacharacters, so the split is literal; trailing empty pieces
		// are dropped, so "a<br/>" gives only "a", while "<br/>a" gives "" and "a".
		String[] pieces = txt.split(BR);
		MultiPartElement para = null;
		for (int count = 0; count < pieces.length; count++) {
			String next = pieces[count];
			StringBuffer sb1 = new StringBuffer();
			// An empty piece from a leading or repeated break is filled with a non-breaking space
			// so its div keeps a line, and the font family is not applied to it.
			if (next.equals("")) {
				next = "&#160;";
			}
			MultiPartElement d = new span();
			boolean isInGroupShape = params
					.get(IReaderConstants.RENDERING_GROUP_SHAPE) != null;
			boolean isRenderingMaster = params
					.get("RENDERING_MASTER") != null;
			if (!next.equals("&#160;")) {
				applyFont(richTextRun, sb1, isInGroupShape, isRenderingMaster);
			}
			applyFontSizeAndLineSpacing(richTextRun, sb1, isInGroupShape,
					isRenderingMaster);
			d.setStyle(sb1.length() != 0 ? sb1.toString() : "");
			d.addElementToRegistry(next);

			// The first piece continues the stored div when there is one; later pieces always open
			// a new div, which becomes the new continuation.
			if (count == 0) {
				if (params.get("CONTINUE_DIV") == null) {
					para = new div();
					float marginBefore = getMarginBefore(richTextRun, params);
					if (marginBefore != -1) {
						para.setStyle("margin-top:" + marginBefore + "pt;");
					}
					float marginAfter = getMarginAfter(richTextRun, params);
					if (marginAfter != -1)
						para.setStyle(getStyle(para) + "margin-bottom:"
								+ marginAfter + "pt;");
					if (richTextRun.getTextOffset() != 0) {
						para.setStyle(getStyle(para) + "padding-left:"
								+ richTextRun.getTextOffset() + "pt;");
					}
					params.put("CONTINUE_DIV", para);
				}
				else {
					para = (MultiPartElement) params.get("CONTINUE_DIV");
				}
			}
			else {
				para = new div();
				float marginBefore = getMarginBefore(richTextRun, params);
				if (marginBefore != -1) {
					para.setStyle("margin-top:" + marginBefore + "pt;");
				}
				float marginAfter = getMarginAfter(richTextRun, params);
				if (marginAfter != -1)
					para.setStyle(getStyle(para) + "margin-bottom:"
							+ marginAfter + "pt;");
				if (richTextRun.getTextOffset() != 0) {
					para.setStyle(getStyle(para) + "padding-left:"
							+ richTextRun.getTextOffset() + "pt;");
				}
				params.put("CONTINUE_DIV", para);
			}
			applyTextAlign(para, richTextRun);
			para.addElementToRegistry(d);
			elem.addElementToRegistry(para);
			// split drops the final break, so the trimmed text is checked instead; for "a<br/>"
			// the only piece is the last one, and the continuation is cleared after it is written.
			if (count == (pieces.length - 1) && txt.trim().endsWith(BR)) {
				// text originally ended with new line, so reset the continue
				// div if any
				params.remove("CONTINUE_DIV");
			}
		}

	}

	/**
	 * Styles a span from the run's font, size, line spacing and alignment; the group-shape and
	 * master flags in params are passed to the font helpers.
	 */
	private MultiPartElement getSpan(RichTextRun richTextRun, String text,
			HashMap params, MultiPartElement elem) {
		MultiPartElement d = new span();
		StringBuffer sb1 = new StringBuffer();
		boolean isInGroupShape = params
				.get(IReaderConstants.RENDERING_GROUP_SHAPE) != null;
		boolean isRenderingMaster = params
				.get("RENDERING_MASTER") != null;
		applyFont(richTextRun, sb1, isInGroupShape, isRenderingMaster);
		applyFontSizeAndLineSpacing(richTextRun, sb1, isInGroupShape,
				isRenderingMaster);
		d.setStyle(sb1.length() != 0 ? sb1.toString() : "");
		applyTextAlign(d, richTextRun);
		d.addElementToRegistry(text);

		return d;
	}

	/**
	 * "&" is replaced first so the "&" in "&lt;" is not escaped again. Pairs of spaces keep their
	 * width: three spaces become " &nbsp; ".
	 */
	private String convertEscapeCharacters(String str) {
		str = str.replaceAll("&", "&amp;");
		str = str.replaceAll("<", "&lt;");
		str = str.replaceAll(">", "&gt;");
		str = str.replaceAll("  ", " &nbsp;");
		return str;
	}

	/**
	 * Uses the same splitting as reOrder; for example, "x<br/>y" gives "x" and "y". It is used
	 * when an existing item is continued.
	 */
	private List<String> splitText(String txt) {
		List<String> list = new ArrayList<String>();
		while (txt.indexOf(BR) != -1) {
			if (txt.startsWith(BR)) {
				list.add(BR);
				txt = txt.substring(BR.length(), txt.length());
			}
			if (txt.indexOf(BR) != -1) {
				int idx = txt.indexOf(BR);
				String pre = txt.substring(0, idx);
				list.add(pre);
				txt = txt.substring(idx + BR.length(), txt.length());
			}
		}
		if (txt.length() > 0)
			list.add(txt);
		return list;
	}

	/**
	 * The break's line height equals the font size. A positive space-before is a percent of the
	 * font size, so size 20 with 50 gives margin-top 10pt, with integer division. A negative value
	 * is used as points with its sign dropped, so -6 gives 6pt, and zero adds no margin.
	 */
	private void addBR(MultiPartElement elem, RichTextRun richTextRun) {
		br br = new br();
		StringBuffer sb = new StringBuffer();
		int i = richTextRun.getFontSize();
		sb.append("line-height:" + i + "pt;");
		int x = richTextRun.getSpaceBefore();
		if (x > 0 && i != 0) {
			sb.append("margin-top:" + ((i * x) / 100) + "pt;");
		}
		else if (x < 0) {
			sb.append("margin-top:" + (-x) + "pt;");
		}
		br.setStyle(sb.toString());
		elem.addElementToRegistry(br);
	}

}
