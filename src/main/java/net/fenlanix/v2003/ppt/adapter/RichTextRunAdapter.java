package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.usermodel.RichTextRun;

/**
 * Holds one run of equally styled text for the Dispatcher.
 */
public class RichTextRunAdapter extends VisitorObjectImpl {
	private RichTextRun richTextRun;

	public RichTextRunAdapter(RichTextRun richTextRun) {
		this.richTextRun = richTextRun;
	}

	public RichTextRun getRichTextRun() {
		return richTextRun;
	}
}
