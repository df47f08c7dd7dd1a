package net.fenlanix.v2003.word.reader;

import java.util.HashMap;

import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.ParagraphPropertiesAdapter;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;

/**
 * A reader for paragraph properties. Called during paragraph features
 * read operations.
 *
 */
public class ParagraphPropertiesReader extends AbstractReader {
	public void read(ParagraphPropertiesAdapter pAdapter, Element elem, HashMap params, Dispatcher dispatcher) {
		ParagraphProperties ppr = pAdapter.getParaProps();
		// Calculate the indentation
		// left indentation
		int dxaLeft = ppr.getDxaLeft();
		// For the output make everything of the paragraph
		// indented - indentation for the other lines
		int left = dxaLeft;
		// Only a nonzero left indent adds a margin; the first line's offset from it is not shown.
		// At 20 twips per point, 720 twips becomes 36pt, and remainders under one point are dropped.
		if (left != 0) {
			String style = getStyle((MultiPartElement) elem);
			// Twips to pt
			((MultiPartElement)elem).setStyle(style + "margin-left:" + (left/20) + "pt;");
		}
	}

	/**
	 * Holds no content that would need carrying over a line break.
	 */
	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		return null;
	}
}
