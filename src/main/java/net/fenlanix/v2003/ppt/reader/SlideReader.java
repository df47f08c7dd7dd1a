/*
 * Renders one slide into a div that is appended to the body element. The background goes onto the
 * body, then the master sheet's shapes are drawn with RENDERING_MASTER set, then the slide's own
 * shapes. Each shape goes to its adapter with the slide div as the current element. On the master,
 * lines are skipped, and AutoShape placeholders are skipped unless their trimmed text is "#",
 * which marks them with SLIDE_NUMBER_SHAPE.
 */
package net.fenlanix.v2003.ppt.reader;

import java.util.HashMap;

import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.AutoShapeAdapter;
import net.fenlanix.v2003.ppt.adapter.LineAdapter;
import net.fenlanix.v2003.ppt.adapter.MovieShapeAdapter;
import net.fenlanix.v2003.ppt.adapter.OLEShapeAdapter;
import net.fenlanix.v2003.ppt.adapter.PictureAdapter;
import net.fenlanix.v2003.ppt.adapter.ShapeGroupAdapter;
import net.fenlanix.v2003.ppt.adapter.SlideAdapter;
import net.fenlanix.v2003.ppt.adapter.TableAdapter;
import net.fenlanix.v2003.ppt.adapter.TextBoxAdapter;

import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.div;
import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Line;
import org.apache.poi.hslf.model.MovieShape;
import org.apache.poi.hslf.model.OLEShape;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.Shape;
import org.apache.poi.hslf.model.ShapeGroup;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.Table;
import org.apache.poi.hslf.model.TextBox;

/**
 * Provides the entry point for writing a power point slides to html.
 * 
 * 
 */
public class SlideReader extends AbstractReader {

	public SlideReader() {

	}

	public void read(SlideAdapter slideAdapter, MultiPartElement elem,
			HashMap params, Dispatcher dispatcher) {
		// Clears list continuation so this slide's first bullet does not join an item from the
		// previous slide.
		params.remove("CONTINUE_LI");

		Slide slide = slideAdapter.getSlide();
		div div1 = new div();

		applySlideDimensions(slide, div1);

		dispatcher.setCurrentElement(div1);

		// The background is set on the body element passed in, not on the slide div.
		if (slide.getBackground() != null) {
			applySlideBackgroundFill(slide.getBackground().getFill(),
					elem, true, params);
		}

		// Readers check this flag while the master's shapes are drawn; it is removed before the
		// slide's own shapes are drawn.
		params.put("RENDERING_MASTER", true);
		Shape[] msShapes = slide.getMasterSheet().getShapes();
		for (int i = 0; i < msShapes.length; i++) {			
			Shape shape = msShapes[i];
			// Cleared for each shape so the flag is seen only by the slide-number placeholder that
			// sets it.
			params.remove("SLIDE_NUMBER_SHAPE");
			// only the slide number placeholder of the master is rendered
			if(slide.getMasterSheet().isPlaceholder(shape)){
				if(shape instanceof AutoShape){
					String txt = ((AutoShape)shape).getText();
					if(txt != null && txt.trim().equals("#")){
						params.put("SLIDE_NUMBER_SHAPE", true);
					}else{
						continue;
					}
				}
			}
			dispatcher.setCurrentElement(div1);
			if (shape instanceof Line) {
				// lines on the master are not rendered
			}
			else if (shape instanceof TextBox) {
				TextBoxAdapter adaptor = new TextBoxAdapter((TextBox) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof Picture) {
				PictureAdapter picAdapter = new PictureAdapter((Picture) shape);
				picAdapter.accept(dispatcher, params);
			}
			else if (shape instanceof AutoShape) {
				AutoShapeAdapter adaptor = new AutoShapeAdapter(
						(AutoShape) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof Table) {
				TableAdapter adaptor = new TableAdapter((Table) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof ShapeGroup) {
				ShapeGroupAdapter adaptor = new ShapeGroupAdapter(
						(ShapeGroup) shape);
				adaptor.accept(dispatcher, params);
			}
		}
		params.remove("RENDERING_MASTER");
		Shape[] sShapes = slide.getShapes();
		// The slide's own shapes also cover lines, movies and OLE objects, which the master loop
		// does not dispatch.
		for (int i = 0; i < sShapes.length; i++) {
			dispatcher.setCurrentElement(div1);
			Shape shape = sShapes[i];
			if (shape instanceof Line) {
				LineAdapter adaptor = new LineAdapter((Line) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof TextBox) {
				TextBoxAdapter adaptor = new TextBoxAdapter((TextBox) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof MovieShape) {
				MovieShapeAdapter adaptor = new MovieShapeAdapter(
						(MovieShape) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof Picture) {
				PictureAdapter picAdapter = new PictureAdapter((Picture) shape);
				picAdapter.accept(dispatcher, params);
			}
			else if (shape instanceof OLEShape) {
				OLEShapeAdapter adaptor = new OLEShapeAdapter((OLEShape) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof AutoShape) {
				AutoShapeAdapter adaptor = new AutoShapeAdapter(
						(AutoShape) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof Table) {
				TableAdapter adaptor = new TableAdapter((Table) shape);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof ShapeGroup) {
				ShapeGroupAdapter adaptor = new ShapeGroupAdapter(
						(ShapeGroup) shape);
				adaptor.accept(dispatcher, params);
			}
		}
		((body) elem).addElement(div1);
	}

}
