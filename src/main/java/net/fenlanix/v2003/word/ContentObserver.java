/*
 * Measures how full the current page is against a fixed capacity of 46 units. It also forwards
 * page-end and resume signals to the Dispatcher.
 */
package net.fenlanix.v2003.word;

public class ContentObserver {
	private Handler handler;
	private Dispatcher dispatcher;
	private static final int LINESSIZE = 46;
	private double size = 0;

	public ContentObserver(Handler handler, Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.handler = handler;
	}

	public boolean doesContentFit(double _size) {
		boolean doesFit = size + _size <= LINESSIZE;
		if (!doesFit) {
			// Content that overflows is still accepted when more than half of it fits. For
			// example, with size 40 an item of 10 fits, since 6 > 5, but an item of 14 does not,
			// since 6 < 7.
			if (LINESSIZE - size > _size / 2) {
				return true;
			} else {
				return false;
			}

		} else {
			return doesFit;
		}
	}

	public void addToCurrentSize(double _size) {
		size += _size;
	}

	public void reset() {
		size = 0;
	}

	public void pageEndReached() {
		dispatcher.stopProcessing();
	}
	
	public void resume(){
		dispatcher.resume();
	}

}
