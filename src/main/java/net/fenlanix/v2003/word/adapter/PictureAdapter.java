/*
 * Holds one Picture; Dispatcher.visit passes it to a PictureReader, which is not in activeReaders
 * and is not reset at page breaks.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.Picture;

/**
 * Wraps one Picture for the Dispatcher.
 */
public class PictureAdapter extends VisitorObjectImpl {
	private Picture value;

	public PictureAdapter(Picture value) {
		this.value = value;
	}

	public Picture getPicture() {
		return value;
	}
}
