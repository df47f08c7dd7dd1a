/*
 * Holds one Range; Dispatcher.visit passes it to a RangeReader that is created anew on each visit.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.Range;

/**
 * Wraps one Range for the Dispatcher.
 */
public class RangeAdapter extends VisitorObjectImpl {
	private Range value;

	public RangeAdapter(Range value) {
		this.value = value;
	}

	public Range getRange() {
		return value;
	}
}
