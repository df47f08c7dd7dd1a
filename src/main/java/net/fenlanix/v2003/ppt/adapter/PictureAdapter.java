package net.fenlanix.v2003.ppt.adapter;

import java.awt.Rectangle;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.Picture;

/**
 * Holds one picture for the Dispatcher, and whether it sits in a shape group.
 */
public class PictureAdapter extends VisitorObjectImpl {
	private Picture picture;

	private boolean inShapeGroup;

	/**
	 * The anchor of the group that holds the shape.
	 */
	private Rectangle groupRectangle;

	public PictureAdapter(Picture picture) {
		this.picture = picture;
	}

	public Picture getPicture() {
		return picture;
	}

	public boolean isInShapeGroup() {
		return inShapeGroup;
	}

	public void setInShapeGroup(boolean inShapeGroup) {
		this.inShapeGroup = inShapeGroup;
	}

	public Rectangle getGroupRectangle() {
		return groupRectangle;
	}

	public void setGroupRectangle(Rectangle groupRectangle) {
		this.groupRectangle = groupRectangle;
	}
}
