package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.Line;

/**
 * Holds one line for the Dispatcher.
 */
public class LineAdapter extends VisitorObjectImpl {
	private Line line;

	public LineAdapter(Line line) {
		this.line = line;
	}
}
