/*
 * Holds one Paragraph; Dispatcher.visit reads it with a ParagraphReader that stays in
 * activeReaders for the length of the read.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.Paragraph;

/**
 * Wraps one Paragraph for the Dispatcher.
 */
public class ParagraphAdapter extends VisitorObjectImpl {
	private Paragraph value;

	public ParagraphAdapter(Paragraph value) {
		this.value = value;
	}

	public Paragraph getParagraph() {
		return value;
	}
}
