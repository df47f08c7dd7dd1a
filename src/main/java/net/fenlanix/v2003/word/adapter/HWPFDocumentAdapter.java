/*
 * Holds the whole HWPFDocument; Handler builds it from the read document, and Dispatcher.visit
 * starts the runner thread when it meets this class.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.HWPFDocument;

/**
 * Wraps one HWPFDocument for the Dispatcher.
 */
public class HWPFDocumentAdapter extends VisitorObjectImpl {
	private HWPFDocument value;

	public HWPFDocumentAdapter(HWPFDocument value) {
		this.value = value;
	}

	public HWPFDocument getWordDoc() {
		return value;
	}
}
