/*
 * Wraps one slide in a visitor object and returns the same reference from its getter.
 */
package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.Slide;

/**
 * Holds one slide for the Dispatcher.
 */
public class SlideAdapter extends VisitorObjectImpl {
	/**
	 * Set only by the constructor.
	 */
	private Slide slide;

	public SlideAdapter(Slide slide) {
		this.slide = slide;
	}

	public Slide getSlide() {
		return slide;
	}
}
