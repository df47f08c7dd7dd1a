/*
 * Holds one CharacterProperties so that Dispatcher.visit, matching on this class, hands it to a
 * new CharacterPropertiesReader; the value is kept as given.
 */
package net.fenlanix.v2003.word.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hwpf.usermodel.CharacterProperties;

/**
 * Wraps one CharacterProperties for the Dispatcher.
 */
public class CharacterPropertiesAdapter extends VisitorObjectImpl {
	private CharacterProperties value;

	public CharacterPropertiesAdapter(CharacterProperties value) {
		this.value = value;
	}

	public CharacterProperties getCharProps() {
		return value;
	}
}
