package net.fenlanix.v2003.word.reader;

import java.util.HashMap;

import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.CharacterPropertiesAdapter;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.span;
import org.apache.poi.hwpf.usermodel.CharacterProperties;

/**
 * Writes character properties into the style of the current span, such as the span that holds a
 * list item's number. Runs are styled through their own span (SpanAttributeHelper), so a p or li
 * is left as it is.
 */
public class CharacterPropertiesReader extends AbstractReader {

	public void read(CharacterPropertiesAdapter adapter, Element elem, HashMap params, Dispatcher dispatcher) {
		if (!(elem instanceof span)) {
			return;
		}
		CharacterProperties props = adapter.getCharProps();
		MultiPartElement span = (MultiPartElement) elem;
		if (props.getFontSize() > 0) {
			SpanAttributeHelper.append(span, "font-size:" + SpanAttributeHelper.points(props.getFontSize()) + "pt");
		}
		if (props.getIco24() != -1) {
			SpanAttributeHelper.append(span, "color:" + SpanAttributeHelper.rgb(props.getIco24()));
		}
		if (props.isBold()) {
			SpanAttributeHelper.append(span, "font-weight:bold");
		}
		if (props.isItalic()) {
			SpanAttributeHelper.append(span, "font-style:italic");
		}
	}

	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		return null;
	}
}
