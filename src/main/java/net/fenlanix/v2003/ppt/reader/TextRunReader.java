package net.fenlanix.v2003.ppt.reader;

import java.util.HashMap;

import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.RichTextRunAdapter;
import net.fenlanix.v2003.ppt.adapter.TextRunAdapter;

import org.apache.ecs.MultiPartElement;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.RichTextRun;

/**
 * Hands each styled piece of a shape's text to the RichTextRunReader, into the element of the
 * shape. The lists and paragraphs left open by one piece are continued by the next.
 */
public class TextRunReader extends AbstractReader {

	public void read(TextRunAdapter textRunAdapter, MultiPartElement elem,
			HashMap params, Dispatcher dispatcher) {
		TextRun textRun = textRunAdapter.getTextRun();
		// LVLUtil finds the numbering of a bulleted piece through the run that holds it.
		params.put(TextRun.class.getName(), textRun);
		RichTextRun[] richTextRuns = textRun.getRichTextRuns();
		for (int i = 0; i < richTextRuns.length; i++) {
			// A bulleted piece leaves its list as the current element; each piece starts again
			// from the shape's element.
			dispatcher.setCurrentElement(elem);
			new RichTextRunAdapter(richTextRuns[i]).accept(dispatcher, params);
		}
	}
}
