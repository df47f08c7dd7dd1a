package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.li;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STNumberFormat;

/**
 * A list level gives the current list item its marker: the number format, or for a bullet the
 * shape its text suggests. While the item is a bullet BULLET_LIST_STYLE holds its marker.
 */
public class LvlVisitor extends AbstractVisitor {

	public void read(CTLvl lvl, Element elem, HashMap params, Dispatcher dispatcher) {
		if (!(elem instanceof li)) {
			return;
		}
		params.remove("BULLET_LIST_STYLE");
		STNumberFormat.Enum format = lvl.getNumFmt() != null ? lvl.getNumFmt().getVal() : STNumberFormat.DECIMAL;
		String type = "decimal";
		if (format == STNumberFormat.BULLET) {
			String text = lvl.getLvlText() != null && lvl.getLvlText().getVal() != null ? lvl.getLvlText().getVal() : "";
			// o is the circle and the Wingdings square is U+F0A7 or U+F0A8
			type = text.equals("o") ? "circle" : text.equals("\uF0A7") || text.equals("\uF0A8") || text.equals("\u25AA") ? "square" : "disc";
			params.put("BULLET_LIST_STYLE", type);
		} else if (format == STNumberFormat.LOWER_LETTER) {
			type = "lower-alpha";
		} else if (format == STNumberFormat.UPPER_LETTER) {
			type = "upper-alpha";
		} else if (format == STNumberFormat.LOWER_ROMAN) {
			type = "lower-roman";
		} else if (format == STNumberFormat.UPPER_ROMAN) {
			type = "upper-roman";
		} else if (format == STNumberFormat.NONE) {
			type = "none";
		}
		li item = (li) elem;
		item.setStyle(getStyle(item) + "list-style-type:" + type + ";");
	}
}
