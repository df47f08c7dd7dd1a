package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.AutoShape;

/**
 * Holds one auto shape for the Dispatcher, and whether it sits in a shape group.
 */
public class AutoShapeAdapter extends VisitorObjectImpl {
	private AutoShape autoShape;

	private boolean inShapeGroup;

	public AutoShapeAdapter(AutoShape autoShape) {
		this.autoShape = autoShape;
	}

	public AutoShape getAutoShape() {
		return autoShape;
	}

	public boolean isInShapeGroup() {
		return inShapeGroup;
	}

	public void setInShapeGroup(boolean inShapeGroup) {
		this.inShapeGroup = inShapeGroup;
	}
}
