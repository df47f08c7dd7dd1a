/*
 * Converts one Word paragraph into XHTML, either as plain paragraph content or as an item in
 * nested ordered lists, and charges its estimated height against the page-size ContentObserver.
 * read applies shading, then sends list entries to readListPara and other paragraphs to readPara.
 * Both pass each character run or picture on through its adapter to the dispatcher, after pointing
 * the dispatcher's current element at where that output should land. List nesting lives in a stack
 * and counters kept in the shared params map, so it carries over from one paragraph to the next.
 * resetContentAfterLineBreak empties the last open list and leaves its item count for the next
 * list item read.
 */
package net.fenlanix.v2003.word.reader;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;

import net.fenlanix.util.MultiDecimalCache;
import net.fenlanix.v2003.word.ContentObserver;
import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.CharacterPropertiesAdapter;
import net.fenlanix.v2003.word.adapter.CharacterRunAdapter;
import net.fenlanix.v2003.word.adapter.ParagraphAdapter;
import net.fenlanix.v2003.word.adapter.ParagraphPropertiesAdapter;
import net.fenlanix.v2003.word.adapter.PictureAdapter;
import net.fenlanix.v2003.word.util.PackageReader;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.li;
import org.apache.ecs.xhtml.ol;
import org.apache.ecs.xhtml.span;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.ListEntry;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;
import org.apache.poi.hwpf.usermodel.Picture;

/**
 * <p>
 * Paragraph reader. Used to parse common text paragraphs and lists.
 * </p>
 *
 */
public class ParagraphReader extends AbstractReader {
	/**
	 * Element of the most recent read call.
	 */
	private MultiPartElement elem;
	/**
	 * Cleared by continueProcessing; nothing in this class sets it to true.
	 */
	boolean sleep = false;
	
	/**
	 * Params map of the most recent read; resetContentAfterLineBreak takes no arguments and finds
	 * the open lists through it, so it depends on read having been called first.
	 */
	private HashMap params;

	/**
	 * Item count left by resetContentAfterLineBreak for the next list item's start attribute; -1
	 * means none is pending.
	 */
	private int startLiAt = -1;

	/**
	 * elem must be a MultiPartElement, since it is cast to one here and in the shading step; the
	 * paragraph is recorded with addToProcessedList before any output is made.
	 */
	public void read(ParagraphAdapter pAdapter, Element elem, HashMap params, Dispatcher dispatcher) {
		this.elem = (MultiPartElement) elem;
		Paragraph para = pAdapter.getParagraph();
		this.params = params;
		addToProcessedList(params, para);
		// Paragraph shading becomes a background-color appended to the element's existing style;
		// the style is left unchanged when calculateColor yields null.
		if (para.cloneProperties() != null
				&& para.cloneProperties().getShd() != null) {
			String color = calculateColor(para.cloneProperties().getShd());
			if (color != null) {
				String style = getStyle((MultiPartElement) elem);
				((MultiPartElement) elem).setStyle(style + "background-color:"
						+ color + ";");
			}
		}

		if (para instanceof ListEntry) {
			ListEntry le = (ListEntry) para;
			readListPara(le, elem, params, dispatcher);
		} else {
			// Only a paragraph with non-blank text ends the open lists and forgets the current
			// list level; an empty or whitespace-only paragraph leaves them open, so a list that
			// resumes after it keeps its nesting.
			if (para.text() != null && para.text().trim().length() != 0) {
				endAllUls(params);
				params.remove("CURRENT_LI_LEVEL");
			}
			readPara(para, elem, params, dispatcher);
		}
	}

	private void readListPara(ListEntry le, Element elem, HashMap params, Dispatcher dispatcher) {
		// An entry with null or empty text produces nothing: no list, no item, no counter change.
		if (le.text() == null || le.text().equals(""))
			return;

		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());

		fontAlign(le, (ConcreteElement) elem);

		ParagraphProperties paraProps = le.cloneProperties();

		// Looks up the level definition by the list's id and this paragraph's level; it supplies
		// the item style and, for multi-level numbering, the number text and start value.
		ListLevel level = dispatcher.getWordDoc().getListTables().getLevel(le.getList().getLsid(), paraProps.getIlvl());

		String liStyle = getLiStyle(level, reader, params);

		int ilvl = paraProps.getIlvl();
		int numDefId = paraProps.getIlfo();

		Integer ilvlObj = new Integer(ilvl);
		// Stack of open lists kept in params; its last entry is the innermost list that items go
		// into.
		Stack<IList> stack = getULStack(params);

		IList ul = getLastUL(params);
		if (ul == null) {
			ul = new MyUl(ilvlObj);
			// With no open list, numbering continues when this list format (ilfo) was last seen at
			// this level or deeper: the new list gets a start attribute from the counter that
			// incrementOLCounter keeps per format and level.
			if (getLastLvlForIfo(params, paraProps.getIlfo()) >= ilvl) {
				// right we need to count the list items from here
				// so the next item can fit right in
				// then we should update things

				int startNum = getOLCounter(params, paraProps.getIlfo(), ilvl);

				params.put("CURRENT_LIST_NUMBER", new Integer(startNum + 1));

				((ol)ul).addAttribute("start", startNum);
			} else {
				// Otherwise this format starts numbering again at 1.
				params.put("CURRENT_LIST_NUMBER", new Integer(1));
			}

			// The new top-level list is attached to the paragraph's element, made the current
			// level and pushed on the stack.
			ul.setParent(elem);
			params.put("CURRENT_LI_LEVEL", ilvlObj);
			stack.add(ul);
			elem.addElementToRegistry((ol) ul);
		} else {
			// An open list at the same level simply receives the next item.
			if (ul.getLevel() != ilvl) {
				// isNewULRequired decides between nesting a new list inside the current one and
				// closing lists back to this level.
				if (isNewULRequired(params, ilvl)) {
					IList thisUL = new MyUl(ilvlObj);
					if (getLastLvlForIfo(params, paraProps.getIlfo()) >= ilvl) {
						// right we need to count the list items from here
						// so the next item can fit right in
						// then we should update things

						int startNum = getOLCounter(params, paraProps.getIlfo(), ilvl);

						((ol)thisUL).addAttribute("start", startNum);
					}
					// The nested list is pushed, placed inside its parent list and becomes the
					// list this item goes into.
					stack.add(thisUL);
					((ol) ul).addElementToRegistry((ol) thisUL);
					params.put("CURRENT_LI_LEVEL", ilvlObj);
					ul = thisUL;
				} else {
					ul = getLastUL(params);
					// Pops lists until the innermost one has this level; the loop ends only once a
					// list of this level is on top.
					while (ul.getLevel() != ilvl) {
						endLastUL(params);
						ul = getLastUL(params);
					}
					// The next number follows the items the list already holds: a list with 3
					// items gives 4.
					params.put("CURRENT_LIST_NUMBER",
										new Integer(getUlElementsSize((ol) ul) + 1));
					params.put("CURRENT_LI_LEVEL", ilvlObj);
				}
			} else {
				// that means we are okay we can carry on and
				// add as last
			}
		}
		// From here the dispatcher writes into the list, and further down into the new item.
		dispatcher.setCurrentElement((ol) ul);
		
		int runs = le.numCharacterRuns();

		// Without runs the paragraph's margins are zeroed; with runs and an existing style, a
		// -18pt top margin is appended after that style instead.
		if (runs == 0) {
		    MultiPartElement para = ((MultiPartElement) elem);
		    String style = para.getAttribute("style");
		    style = style != null ? style : "";
		    if (style.trim().equals("")) {
		        para.setStyle("margin-top:0pt;margin-bottom:0pt;");
		    } else {
		        para.setStyle(style + ";margin-top:0pt;margin-bottom:0pt;");
		    }
		}
		else{
		    MultiPartElement para = ((MultiPartElement) elem);
	            String style = para.getAttribute("style");
	            style = style != null ? style : "";
	            if (style.trim().equals("")) {
	                para.setStyle("margin-top:0pt;margin-bottom:0pt;");
	            } else {
	                para.setStyle(style + ";margin-top:-18pt;margin-bottom:0pt;");
	            }
		}
		
		// A MULTI_LEVEL_NUMBER style hides the marker and writes the number text itself; any other
		// value is used directly as the item's CSS.
		li li = new li();
		if (liStyle.equals("MULTI_LEVEL_NUMBER")) {
			li.setStyle("list-style-type:none");

			// Turn the level number text into a lookup pattern:
			// level placeholders (bytes 0-9) become %n
			String txt = level.getNumberText();
			// Example trace: number text with bytes 0, '.', 1 gives the pattern "%0.%1".
			byte[] bytes = txt.getBytes();
			String lookupStr = "";
			for (byte b : bytes) {
				if (b == '.') {
					lookupStr += '.';
				} else if (b < 10 && b > -1) {
					lookupStr += "%" + b;
				} else {
					byte[] _b = new byte[1];
					_b[0] = b;
					lookupStr += new String(_b);
				}
			}

			// The number goes into a span styled from the first run that has properties, followed
			// by a non-breaking space.
			span multilevelTextHolder = constructMultilevelSpanText(le, dispatcher, params);
			String val = getMultiLevelVal(lookupStr, params, numDefId, level
					.getStartAt());

			multilevelTextHolder.addElement(val + "&#160;");

			li.addElementToRegistry(multilevelTextHolder);
		} else {
			li.setStyle(liStyle);
		}

		// A count left by resetContentAfterLineBreak is applied to this one item and then cleared.
		if (startLiAt != -1) {
			li.removeAttribute("start");
			li.addAttribute("start", startLiAt);
			startLiAt = -1;
		}

		((MyUl) ul).addElementToRegistry(li);
		// Counters are updated only after the item is added, so the next list of this format and
		// level continues from here.
		incrementOLCounter(params, paraProps.getIlfo(), ilvl);
		setLastLvlForIfo(params, paraProps.getIlfo(), ilvl);
		// The entry's runs and pictures are then written inside the item.
		dispatcher.setCurrentElement(li);
		
		setMargins(paraProps, li);

		for (int z = 0; z < runs; z++) {
			CharacterRun run = le.getCharacterRun(z);

			if (dispatcher.getWordDoc().getPicturesTable().hasPicture(run)) {
				Picture pic = dispatcher.getWordDoc().getPicturesTable().extractPicture(run, false);
				PictureAdapter pictureAdapter = new PictureAdapter(pic);
				pictureAdapter.accept(dispatcher, params);
			} else {
				CharacterRunAdapter characterAdapter = new CharacterRunAdapter(run);
				// IS_IN_TABLE exists in params only while the run adapter runs.
				params.put("IS_IN_TABLE", new Boolean(le.isInTable()));
				characterAdapter.accept(dispatcher, params);
				params.remove("IS_IN_TABLE");

			}
		}

		// CHARACTERS_COUNT is read from params after all runs have been handled.
		Double charRunCount = (Double) params.get("CHARACTERS_COUNT");

		ContentObserver contentObserver = (ContentObserver) params.get(ContentObserver.class.getName());

		// Paragraphs in tables are not charged at all; outside tables, an entry without a
		// character count or without runs is charged 1.0.
		if (!le.isInTable()) {
			if (charRunCount != null && runs != 0) {
				// Estimate from the character count and the last run's font size: 100 characters
				// at size 24 give ceil(100*24/1776) = 2, then round(2*24/24 + 0.49) = 2.
				double thisSize = Math.ceil((charRunCount * le.getCharacterRun(runs - 1).getFontSize() / 1776.0));
				thisSize = Math.round((thisSize * le.getCharacterRun(runs - 1).getFontSize() / 24.0) + 0.49);
				// When the estimate does not fit, a page end is signalled, the observer is reset,
				// and the size is charged to the new page.
				if (!contentObserver.doesContentFit(thisSize)) {
					contentObserver.pageEndReached();
					contentObserver.reset();
					contentObserver.addToCurrentSize(thisSize);
				} else {
					contentObserver.addToCurrentSize(thisSize);
				}
				params.remove("CHARACTERS_COUNT");
			} else {
				contentObserver.addToCurrentSize(1.0);
			}

			// Removed in both branches, so a count never carries over into the next paragraph.
			params.remove("CHARACTERS_COUNT");
		}
	}

	/**
	 * Counts the list items only, not the nested lists.
	 */
	private int getUlElementsSize(ol ul) {
		int count = 0;
		Enumeration elems = ul.elements();
		while (elems.hasMoreElements()) {
			if (elems.nextElement() instanceof li) {
				count++;
			}
		}
		return count;
	}

	private String getUlStyle(ol ul) {
		Enumeration elems = ul.elements();
		if (elems.hasMoreElements()) {
			Object next = elems.nextElement();
			if (!(next instanceof li)) {
				return null;
			}
			li li = (li) next;
			String liStyle = li.getAttribute("style");
			int idx = liStyle.indexOf("list-style");
			liStyle = liStyle
					.substring(idx, liStyle.indexOf(";", idx) + 1);
			return liStyle;
		} else {
			return null;
		}
	}

	private boolean isListStyleDifferent(IList lastUL, String liStyle) {
		Enumeration enumeration = ((ol) lastUL).elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			if (obj instanceof li) {
				li li = (li) obj;
				String style = li.getAttribute("style");
				if (style.trim().equals(liStyle))
					return false;
				else
					return true;
			}
		}
		return false;
	}

	private void setMargins(ParagraphProperties paraProps, li li) {
		if (paraProps != null) {
			// left indentation
			int dxaLeft = paraProps.getDxaLeft();
			// left indentation for the first line
			int dxaLeft1 = paraProps.getDxaLeft1();
			int ilvl = paraProps.getIlvl();
			// Example: dxaLeft 720 with dxaLeft1 -360 gives (720 + 360) / 20 = 54pt, appended
			// after a semicolon.
			int hangingIndent = -dxaLeft1;
			// Indent the whole item by the left and hanging indentation (twips to pt)
			int tot = (dxaLeft + hangingIndent) / 20;
			li.setStyle(getStyle(li) + ";margin-left:" + tot + "pt;");
		}
	}

	/**
	 * Style pieces are appended in this order: line spacing, alignment, top and bottom margins,
	 * then whatever the properties adapter adds.
	 */
	private void readPara(Paragraph ctp, Element elem, HashMap params, Dispatcher dispatcher) {
		ParagraphProperties paraProps = ctp.cloneProperties();
		setLineSpacing(paraProps, (MultiPartElement)elem);
		fontAlign(ctp, (ConcreteElement)elem);
		marginTopAndBottom(paraProps, (MultiPartElement) elem);
		if (paraProps != null) {
			ParagraphPropertiesAdapter pPr = new ParagraphPropertiesAdapter(paraProps);
			pPr.accept(dispatcher, params);
		}
		int runs = ctp.numCharacterRuns();
		for (int z = 0; z < runs; z++) {
			// SKIP_PARA, once set while a run is handled, stops the remaining runs; it is removed
			// so the next paragraph is read normally.
			if (params.get("SKIP_PARA") != null) {
				params.remove("SKIP_PARA");
				break;
			}

			CharacterRun run = ctp.getCharacterRun(z);

			if (dispatcher.getWordDoc().getPicturesTable().hasPicture(run)) {
				Picture pic = null;
				// An extraction failure leaves pic null, and that run is skipped.
				try {
					pic = dispatcher.getWordDoc().getPicturesTable().extractPicture(run, false);
				} catch (Exception e) {
					// pictures that can't be extracted are skipped
				}
				if (pic != null) {
					PictureAdapter pictureAdapter = new PictureAdapter(pic);
					pictureAdapter.accept(dispatcher, params);
				}
			} else {
				CharacterRunAdapter characterAdapter = new CharacterRunAdapter(run);
				params.put("IS_IN_TABLE", new Boolean(ctp.isInTable()));
				characterAdapter.accept(dispatcher, params);
				params.remove("IS_IN_TABLE");
			}
		}

		Double charRunCount = (Double) params.get("CHARACTERS_COUNT");

		ContentObserver contentObserver = (ContentObserver) params.get(ContentObserver.class.getName());

		// Same height accounting as for list entries.
		if (!ctp.isInTable()) {
			if (charRunCount != null && runs != 0) {
				double thisSize = Math.ceil((charRunCount * ctp.getCharacterRun(runs - 1).getFontSize() / 1776.0));
				thisSize = Math.round((thisSize * ctp.getCharacterRun(runs - 1).getFontSize() / 24.0) + 0.49);
				if (!contentObserver.doesContentFit(thisSize)) {
					contentObserver.pageEndReached();
					contentObserver.reset();
					contentObserver.addToCurrentSize(thisSize);
				} else {
					contentObserver.addToCurrentSize(thisSize);
				}
				params.remove("CHARACTERS_COUNT");
			} else {
				contentObserver.addToCurrentSize(1.0);
			}

			params.remove("CHARACTERS_COUNT");
		}
	}

	private void setLineSpacing(ParagraphProperties paraProps, MultiPartElement elem) {
		LineSpacingDescriptor lsd = paraProps != null ? paraProps.getLineSpacing() : null;
		String style = elem.getAttribute("style");
		style = style != null ? style : "";
		/*
		 * Line spacing as a percentage of single spacing (240).
		 */
		int l = 100;
		// Only spacing other than 240 writes a line-height: 360 gives 360*100/240 = 150, so
		// "line-height:150%;".
		if(lsd != null && (short) lsd.toInt() != 240) {
		    l = (short) lsd.toInt() * 100 / 240;
		    style += ("line-height:" + l + "%;");
		    elem.setStyle(style);
		}
	}

	private void fontAlign(Paragraph ctp, ConcreteElement elem) {
		// Justification 1 centers, 2 right-aligns, 3 adds four non-breaking spaces as content;
		// other values add nothing.
		int j = ctp.getJustification();
		String style = elem.getAttribute("style");
		style = style != null ? style : "";
		if (j == 1) {
		    style += ";text-align:center";
		    elem.setStyle(style);
		} else if (j == 2) {
		    style += ";text-align:right";
		    elem.setStyle(style);
		} else if (j == 3) {
		    // approximated by a leading indent
		    elem.addElementToRegistry("&nbsp;&nbsp;&nbsp;&nbsp;");
		}
	}

	private void marginTopAndBottom(ParagraphProperties props,
			MultiPartElement para) {
		String style = getStyle(para);
		// Twips to whole points: 240 gives 12pt, and zero or negative values give 0pt; both
		// margins are always written.
		int before = props != null && props.getDyaBefore() > 0 ? props.getDyaBefore() / 20 : 0;
		int after = props != null && props.getDyaAfter() > 0 ? props.getDyaAfter() / 20 : 0;
		if (style.trim().equals("")) {
			para.setStyle("margin-top:" + before + "pt;margin-bottom:"
					+ after + "pt;");
		} else {
			para.setStyle(style + ";margin-top:" + before
					+ "pt;margin-bottom:" + after + "pt;");
		}
	}

	/**
	 * Returns an empty span when the entry has no runs or none of them has properties.
	 */
	private span constructMultilevelSpanText(ListEntry le, Dispatcher dispatcher, HashMap params) {
		span multilevelTextHolder = new span();

		if (le.numCharacterRuns() == 0)
			return multilevelTextHolder;

		int count = 0;
		while (count < le.numCharacterRuns()) {
			CharacterRun r = le.getCharacterRun(count);

			if (r.cloneProperties() == null) {
				count++;
				continue;
			}

			// The current element points at the span only while the character properties are
			// applied, then is restored; only the first run that has properties is used.
			Element prev = dispatcher.getCurrentElement();
			dispatcher.setCurrentElement(multilevelTextHolder);
			CharacterPropertiesAdapter cra = new CharacterPropertiesAdapter(r.cloneProperties());
			cra.accept(dispatcher, params);
			dispatcher.setCurrentElement(prev);
			break;
		}
		return multilevelTextHolder;
	}

	private String getMultiLevelVal(String val, HashMap params, int numdefId, int startLevel) {
		String lookupStr = val;

		MultiDecimalCache cache = (MultiDecimalCache) params.get(MultiDecimalCache.class.getName());

		// The cache is created on first use and stored in params, so numbering state lasts across
		// paragraphs; the format id is passed as a string key.
		if (cache == null) {
			params.put(MultiDecimalCache.class.getName(), new MultiDecimalCache());
			cache = (MultiDecimalCache) params.get(MultiDecimalCache.class.getName());
		}

		return cache.getNext(lookupStr, numdefId + "", startLevel);
	}

	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		// Returns null when no list is open.
		MultiPartElement lastUl = (MultiPartElement) getLastUL(params);
		if (lastUl == null)
			return null;

		// Every item is removed from the last list, while nested lists stay; the removed count
		// becomes the start value of the next item read.
		int liCount = 0;
		Enumeration elems = lastUl.elements();
		while (elems.hasMoreElements()) {
			Object next = elems.nextElement();
			if (next instanceof li) {
				lastUl.removeElementFromRegistry((li) next);
				liCount++;
			}
		}
		startLiAt = liCount;
		return lastUl;
	}

	@Override
	public void continueProcessing() {
		sleep = false;
	}
}
