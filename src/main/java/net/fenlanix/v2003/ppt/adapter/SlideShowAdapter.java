/*
 * Carries one whole slide show as a visitor object; the getter returns exactly the instance passed
 * in.
 */
package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * Holds one slide show for the Dispatcher.
 */
public class SlideShowAdapter extends VisitorObjectImpl {
	private SlideShow slideShow;

	public SlideShowAdapter(SlideShow slideShow) {
		this.slideShow = slideShow;
	}

	public SlideShow getSlideShow() {
		return slideShow;
	}
}
