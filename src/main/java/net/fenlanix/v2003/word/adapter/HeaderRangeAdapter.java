/*
 * Holds one header Range; Dispatcher.visit sends it to a HeaderRangeReader, while a plain
 * RangeAdapter goes to a RangeReader instead.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.Range;

/**
 * Wraps one Range for the Dispatcher.
 */
public class HeaderRangeAdapter extends VisitorObjectImpl {
	private Range value;

	public HeaderRangeAdapter(Range value) {
		this.value = value;
	}

	public Range getHeaderRange() {
		return value;
	}
}
