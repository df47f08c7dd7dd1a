/*
 * Carries four mutable long values with plain getters and setters; nothing links them, so changing
 * left or top leaves width and height as they were.
 */
package net.fenlanix.util;

/**
 * Position and size of a shape group, which offsets the shapes inside it.
 */
public class Rectangle {
	private long left;

	private long top;

	private long width;

	private long height;

	/**
	 * Stores all four values as given, with no check on sign, so zero or negative sizes pass
	 * through unchanged.
	 */
	public Rectangle(long left, long top, long width, long height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public long getLeft() {
		return left;
	}

	public void setLeft(long left) {
		this.left = left;
	}

	public long getTop() {
		return top;
	}

	public void setTop(long top) {
		this.top = top;
	}

	public long getWidth() {
		return width;
	}

	public void setWidth(long width) {
		this.width = width;
	}

	public long getHeight() {
		return height;
	}

	public void setHeight(long height) {
		this.height = height;
	}
}
