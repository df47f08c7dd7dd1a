/*
 * Holds one ParagraphProperties; Dispatcher.visit passes it to a ParagraphPropertiesReader, which
 * is not kept in activeReaders, so page breaks do not reset it.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.ParagraphProperties;

/**
 * Wraps one ParagraphProperties for the Dispatcher.
 */
public class ParagraphPropertiesAdapter extends VisitorObjectImpl {
	private ParagraphProperties value;

	public ParagraphPropertiesAdapter(ParagraphProperties value) {
		this.value = value;
	}

	public ParagraphProperties getParaProps() {
		return value;
	}
}
