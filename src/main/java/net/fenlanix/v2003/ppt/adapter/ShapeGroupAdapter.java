package net.fenlanix.v2003.ppt.adapter;

import java.awt.Rectangle;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.ShapeGroup;

/**
 * Holds one shape group for the Dispatcher, and whether it sits in a shape group.
 */
public class ShapeGroupAdapter extends VisitorObjectImpl {
	private ShapeGroup shapeGroup;

	private boolean inShapeGroup;

	/**
	 * The anchor of the group that holds the shape.
	 */
	private Rectangle groupRectangle;

	public ShapeGroupAdapter(ShapeGroup shapeGroup) {
		this.shapeGroup = shapeGroup;
	}

	public ShapeGroup getShapeGroup() {
		return shapeGroup;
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
