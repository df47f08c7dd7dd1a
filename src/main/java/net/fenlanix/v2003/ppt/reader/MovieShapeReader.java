package net.fenlanix.v2003.ppt.reader;

import java.util.HashMap;

import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.MovieShapeAdapter;
import net.fenlanix.v2003.ppt.util.PackageReader;

import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.a;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.img;
import org.apache.poi.hslf.model.MovieShape;

/**
 * Turns a movie into a positioned div holding its poster picture, linked to the movie's file.
 */
public class MovieShapeReader extends AbstractReader {

	public void read(MovieShapeAdapter movieShapeAdapter, MultiPartElement elem,
			HashMap params, Dispatcher dispatcher) {
		MovieShape movie = movieShapeAdapter.getMovieShape();
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());

		img poster = new img();
		// A movie with no poster picture is left out.
		if (reader.getImage(movie, poster) == null) {
			return;
		}
		poster.setAlt("");

		div div1 = new div();
		div1.setStyle(getZIndex(params, false));
		applyShapeDimensions(movie.getAnchor(), div1, params);
		String path = movie.getPath();
		if (path != null) {
			a link = new a();
			link.setHref(path);
			link.addElement(poster);
			div1.addElement(link);
		} else {
			div1.addElement(poster);
		}
		elem.addElementToRegistry(div1);
	}
}
