/*
 * Holds one CharacterRun; Dispatcher.visit passes it to a CharacterRunReader, which stays in
 * activeReaders while it reads so a page break can reset it.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.CharacterRun;

/**
 * Wraps one CharacterRun for the Dispatcher.
 */
public class CharacterRunAdapter extends VisitorObjectImpl {
	private CharacterRun value;

	public CharacterRunAdapter(CharacterRun value) {
		this.value = value;
	}

	public CharacterRun getCharacterRun() {
		return value;
	}
}
