package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.TextRun;

/**
 * Holds one text run of a shape for the Dispatcher.
 */
public class TextRunAdapter extends VisitorObjectImpl {
	private TextRun textRun;

	public TextRunAdapter(TextRun textRun) {
		this.textRun = textRun;
	}

	public TextRun getTextRun() {
		return textRun;
	}
}
