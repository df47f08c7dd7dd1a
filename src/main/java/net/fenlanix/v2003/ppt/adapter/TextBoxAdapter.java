package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.TextBox;

/**
 * Holds one text box for the Dispatcher, and whether it sits in a shape group.
 */
public class TextBoxAdapter extends VisitorObjectImpl {
	private TextBox textBox;

	private boolean inShapeGroup;

	public TextBoxAdapter(TextBox textBox) {
		this.textBox = textBox;
	}

	public TextBox getTextBox() {
		return textBox;
	}

	public boolean isInShapeGroup() {
		return inShapeGroup;
	}

	public void setInShapeGroup(boolean inShapeGroup) {
		this.inShapeGroup = inShapeGroup;
	}
}
