/*
 * Wraps one movie shape in a visitor object and hands it back through its getter.
 */
package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.MovieShape;

/**
 * Holds one movie shape for the Dispatcher.
 */
public class MovieShapeAdapter extends VisitorObjectImpl {
	private MovieShape movieShape;

	public MovieShapeAdapter(MovieShape movieShape) {
		// No null check, so a null shape is stored as given.
		this.movieShape = movieShape;
	}

	public MovieShape getMovieShape() {
		return movieShape;
	}
}
