/*
 * Holds one Section; Dispatcher.visit matches this class and hands the adapter to a new
 * SectionReader.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.Section;

/**
 * Wraps one Section for the Dispatcher.
 */
public class SectionAdapter extends VisitorObjectImpl {
	private Section value;

	public SectionAdapter(Section value) {
		this.value = value;
	}
}
