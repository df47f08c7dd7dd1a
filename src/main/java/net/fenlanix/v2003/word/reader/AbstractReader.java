package net.fenlanix.v2003.word.reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import net.fenlanix.util.OLCounter;
import net.fenlanix.util.Utils;
import net.fenlanix.v2003.word.util.ConvertIco24ToRGB;
import net.fenlanix.v2003.word.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.img;
import org.apache.ecs.xhtml.ol;
import org.apache.poi.hwpf.model.Colorref;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;

public abstract class AbstractReader  {
	
	private static final int UPPER_ROMAN = 1;

	private static final int DECIMAL = 0;

	private static final int LOWER_ROMAN = 2;

	private static final int LOWER_ALPHABET = 4;

	private static final int UPPER_ALPHABET = 3;

	private static final int UNDEFINED_LVL = -1;

	public interface IList {

		public void setParent(Element parent);
		
		public Element getParent();
		
		public int getLevel();

	} 
	
	public class MyUl extends ol implements IList {

		private Element parent;
		private int level = 0;
		public MyUl(final int level) {
			this.level = level;
		}
		@Override
		public int getLevel() {
			return level;
		}
		@Override
		public Element getParent() {
			return parent;
		}
		@Override
		public void setParent(Element parent) {
			this.parent = parent;
		}
	}

	public String calculateColor(ShadingDescriptor shd) {

		return calculateTableShadingColor(shd);

	}

	public String calculateTableShadingColor(ShadingDescriptor shd) {

		return (shd.getCvBack().getValue() & 0xff000000) != 0 ? null : getTableColor(shd.getCvBack().toByteArray());

	}

	public String calculateTableBorderColor(BorderCode border) {

		int[] colors = ConvertIco24ToRGB.ico24ToRGB(Colorref.valueOfIco(border.getColor()).getValue());

		return "rgb(" + colors[0] + "," + colors[1] + "," + colors[2] + ")";

	}

	private String getColor(byte[] all) {

		if (all == null) {

			return null;

		}

		int x1 = all[7] & 0xff;

		int x2 = all[8] & 0xff;

		int x3 = all[9] & 0xff;

		String str = "rgb(" + x1 + "," + x2 + "," + x3 + ")";

		return str;

	}

	private String getTableColor(byte[] all) {

		if (all == null) {

			return null;

		}

		int x1 = all[0] & 0xff;

		int x2 = all[1] & 0xff;

		int x3 = all[2] & 0xff;

		String str = "rgb(" + x1 + "," + x2 + "," + x3 + ")";

		return str;

	}

	protected String cleanText(String s1) {

		s1 = s1.replaceAll("&", "&amp;");
		s1 = s1.replaceAll(">", "&gt;");
		s1 = s1.replaceAll("<", "&lt;");
		s1 = s1.replaceAll("&amp;#160;", " ");

		s1 = replaceWordNewLine(s1);

		return s1;

	}

	/**
	 * Word has it own complicated rules for new line.
	 * 
	 * @param s1 string to be checked for newline vertical tab character, this is
	 * rare character and is inserted by user explicitly signalling new line
	 * inside list item
	 * 
	 * @return the string with each vertical tab replaced by a br tag
	 */

	private String replaceWordNewLine(String s1) {

		Byte b = new Byte((byte) 0x0B);

		byte[] bs = new byte[1];

		bs[0] = b;

		String s = new String(bs);

		s1 = s1.replaceAll(s, "<br/>");

		return s1;

	}

	protected void endAllUls(HashMap params) {

		params.put("CURRENT_UL", new Stack());

	}

	protected void endLastUL(HashMap params) {

		Stack<IList> stack = getULStack(params);

		if (stack.size() == 0) {

			return;

		}

		IList ul = stack.lastElement();

		stack.remove(ul);

	}

	protected IList getFirstUL(HashMap params) {

		Stack<IList> stack = getULStack(params);

		if (stack.size() == 0) {

			return null;

		}

		return stack.firstElement();

	}

	protected IList getLastUL(HashMap params) {

		Stack<IList> stack = getULStack(params);

		if (stack.size() == 0) {

			return null;

		}

		return stack.lastElement();

	}

	protected Stack<IList> getULStack(HashMap params) {

		Stack<IList> stack =  (Stack) params.get("CURRENT_UL");

		if (stack == null) {

			params.put("CURRENT_UL", new Stack<IList>());

		}

		return (Stack<IList>) params.get("CURRENT_UL");

	}

	protected void putULStack(HashMap params, Stack<IList> stack) {

		params.put("CURRENT_UL", stack);

	}

	protected boolean isCloseULRequired(HashMap params, int lvl) {

		Integer currentLevel = (Integer) params.get("CURRENT_LI_LEVEL");

		if (currentLevel != null) {

			if (currentLevel.intValue() > lvl) {

				return true;

			}

		}

		return false;

	}

	protected boolean isNewULRequired(HashMap params, int lvl) {

		Stack<IList> allUls = getULStack(params);

		for (IList list : allUls) {

			if (list.getLevel() == lvl) {

				return false;

			}

		}

		return true;

	}

	protected String getLiStyle(final ListLevel level, final PackageReader reader, final HashMap params) {

		String text = null;

		img img1 = null;

		int nfp = ((level != null) ? (level.getNumberFormat()) : UNDEFINED_LVL);

		if (DECIMAL == nfp) {

			text = "decimal";

			/*
			 * getNumberText can have text before and after the number, like 1, 1.1, 1.1.1
			 * 
			 * A single '*' is rendered as disc, any other number text
			 * is treated as a multi level number.
			 */

			String txt = level.getNumberText();

			if(txt != null){
				
				if (txt.length() == 1) {

					if (txt.getBytes()[0] == '*') {

						text = "disc";

					} else {

						return "MULTI_LEVEL_NUMBER";

					}
					
				} else {

					return "MULTI_LEVEL_NUMBER";

				}

			}else {
				String s = "sample";
			}

		} else if (UPPER_ROMAN == nfp) {

			text = "upper-roman";

		} else if (LOWER_ROMAN == nfp) {

			text = "lower-roman";

		} else if (LOWER_ALPHABET == nfp) {

			text = "lower-alpha";

		} else if (UPPER_ALPHABET == nfp) {

			text = "upper-alpha";

		} else if ((level != null) && (level.getNumberText() != null)
				&& (level.getNumberText().length() > 0)) {
			
			char[] numberTexts = level.getNumberText().toCharArray();


			byte b_utf8 = (byte)(numberTexts[0]);

			Utils utils = new Utils();

			if (b_utf8 == 'o') {

				text = "circle";

			}else if (b_utf8 == -89) {

				text = "square";

			} else if (b_utf8 == 'q') {

				text = "square";

			} else if (b_utf8 == 'v') {

				img1 = new img();

				img1.setStyle("vertical-align:middle");

				img1.setSrc("star-bullets.gif");

				utils.copyBulletImage("star-bullets.gif", reader.getIOUnit());

			} else if (b_utf8 == -40) {

				img1 = new img();

				img1.setStyle("vertical-align:middle");

				img1.setSrc("arrow.gif");

				utils.copyBulletImage("arrow.gif", reader.getIOUnit());

			} else if (b_utf8 == -4) {

				img1 = new img();

				img1.setStyle("vertical-align:middle");

				img1.setSrc("checkmark.gif");
				
				utils.copyBulletImage("checkmark.gif", reader.getIOUnit());

			} else if (b_utf8 == 63 || b_utf8 == -73) {// DOT for Symbol font

				text = "disc";

			} else if (b_utf8 == -106 || b_utf8 == -83) {// DASH for Symbol font

				img1 = new img();

				img1.setStyle("vertical-align:middle");

				img1.setSrc("dash.gif");

				utils.copyBulletImage("dash.gif", reader.getIOUnit());

			}

		} else {

			text = "disc";

		}

		StringBuffer sb = new StringBuffer();

		if (text != null) {

			sb.append("list-style-type:" + text + ";");

		} else if (img1 != null) {
			
			sb.append("list-style-image:url('" + img1.getAttribute("src") + "');");

		}

		return sb.toString();

	}
	
	private String getMultiLevelText(String txt){
		
		String x = "x";
		char _x = x.charAt(0);
		char y = "y".charAt(0);

		if (txt.indexOf(1) != -1) {

			txt = txt.replace('\u0001', _x);

		}

		if (txt.indexOf(0) != -1) {

			txt = txt.replace('\u0000', y);

		}
		
		return txt;
		
	}
	
	private boolean isMultiLevelDecimal(String txt){
		
		byte[] bytes = txt.getBytes();
		
		for(byte b : bytes){
		}
		
		if(bytes.length < 3){
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Place to store all paragraphs which are part of cell, or list.
	 * List items and paragraph which are inside the table are received more
	 * than once due to their nested nature.
	 * By storing their range id, duplicate processing is avoided.
	 */

	private List<ParaRangeData> getProcessedParaList(HashMap params) {

		if (params.get("PROCESSED_P_LIST") == null) {

			params.put("PROCESSED_P_LIST", new ArrayList());

		}

		return (List<ParaRangeData>) params.get("PROCESSED_P_LIST");

	}

	protected boolean isProcessed(HashMap params, Paragraph para) {

		List<ParaRangeData> list = getProcessedParaList(params);

		for (ParaRangeData p : list) {

			if ((p.getStartId() == para.getStartOffset())
					&& (p.getEndId() == para.getEndOffset())) {

				return true;

			}

		}

		return false;

	}

	protected void addToProcessedList(HashMap params, Paragraph para) {

		List<ParaRangeData> list = getProcessedParaList(params);

		if (!isProcessed(params, para)) {

			list.add(new ParaRangeData(para.getStartOffset(), para.getEndOffset()));

		}

	}

	class ParaRangeData {

		/**
		 * @return the startId
		 */
		public int getStartId() {
			return startId;
		}

		/**
		 * @return the endId
		 */
		public int getEndId() {
			return endId;
		}

		int startId;

		public ParaRangeData(int startId, int endId) {
			this.startId = startId;
			this.endId = endId;
		}

		int endId;
		
	}

	protected String getStyle(MultiPartElement elem) {

		String s = elem.getAttribute("style");

		if (s == null) {

			s = "";

		}

		return s;

	}

	public void continueProcessing(){}

	
	protected void incrementOLCounter(final HashMap params, final int ifo, final int ilvl){
		
		
		OLCounter counter = (OLCounter)params.get(OLCounter.class.getName());
		
		if(counter == null){
			
			counter = new OLCounter();
			
		}
		
		counter.increment(ifo, ilvl);
		
		params.put(OLCounter.class.getName(), counter);
		
	}
	
	protected int getOLCounter(final HashMap params, final int ifo, final int ilvl){
		
		OLCounter counter = (OLCounter)params.get(OLCounter.class.getName());
		
		if(counter == null){
			
			counter = new OLCounter();
			
		}
		
		return counter.getCounter(ifo, ilvl);
		
	}
	
	protected int getLastLvlForIfo(final HashMap params, final int ilfo){
		
		OLCounter counter = (OLCounter)params.get(OLCounter.class.getName());
		
		if(counter == null){
			
			counter = new OLCounter();
			
		}
		
		int lvl = counter.getLastLVLForIFO(ilfo);
		
		return lvl;
		
	}
	
	protected void setLastLvlForIfo(final HashMap params, final int ilfo, final int lvl){
		
		OLCounter counter = (OLCounter)params.get(OLCounter.class.getName());
		
		if(counter == null){
			
			counter = new OLCounter();
			
		}
		
		counter.setLastLVLForIFO(ilfo, lvl);
		
		params.put(OLCounter.class.getName(), counter);
		
	}

	public abstract MultiPartElement resetContentAfterLineBreak();
	
}
