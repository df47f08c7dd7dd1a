package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;
import net.fenlanix.v2007.word.util.StylesCache;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.table;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

/**
 * Table properties: width, alignment and indent go into the CSS of the table; the table style is
 * put in params for the rows and cells, and its borders, then the table's own, and the shading go
 * to their visitors.
 */
public class TblPrVisitor extends AbstractVisitor {

	public void read(CTTblPr tblPr, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		if (!(elem instanceof table)) {
			return;
		}
		table t = (table) elem;
		if (tblPr.getTblStyle() != null) {
			StylesCache cache = (StylesCache) params.get(StylesCache.class.getName());
			CTStyle style = cache.getCTStyle(tblPr.getTblStyle().getVal(), STStyleType.INT_TABLE);
			if (style != null) {
				params.put(IWordConstants.CURRENT_TABLE_STYLE, style);
				if (style.getTblPr() != null && style.getTblPr().getTblBorders() != null) {
					dispatcher.visit((XmlComplexContentImpl) style.getTblPr().getTblBorders(), params);
				}
			}
		}
		StringBuffer sb = new StringBuffer(getStyle(t));
		sb.append(getWidth("width", tblPr.getTblW()));
		sb.append(getWidth("margin-left", tblPr.getTblInd()));
		if (tblPr.getJc() != null && tblPr.getJc().getVal() == STJc.CENTER) {
			sb.append("margin-left:auto;margin-right:auto;");
		} else if (tblPr.getJc() != null && tblPr.getJc().getVal() == STJc.RIGHT) {
			sb.append("margin-left:auto;margin-right:0pt;");
		}
		t.setStyle(sb.toString());
		if (tblPr.getTblBorders() != null) {
			dispatcher.visit((XmlComplexContentImpl) tblPr.getTblBorders(), params);
		}
		if (tblPr.getShd() != null) {
			dispatcher.visit((XmlComplexContentImpl) tblPr.getShd(), params);
		}
	}

	/**
	 * @return the CSS of a width: twips as points, fiftieths of a percent as percent; nothing for
	 *         an automatic or missing one
	 */
	static String getWidth(String property, CTTblWidth width) {
		if (width == null || width.getW() == null) {
			return "";
		}
		if (width.getType() == STTblWidth.PCT) {
			return property + ":" + width.getW().intValue() / 50 + "%;";
		}
		if (width.getType() == null || width.getType() == STTblWidth.DXA) {
			return property + ":" + width.getW().intValue() / 20 + "pt;";
		}
		return "";
	}
}
