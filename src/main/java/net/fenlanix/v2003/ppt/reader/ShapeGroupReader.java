/*
 * Renders a group shape as a div, dispatches each child shape to its adapter marked as inside a
 * group, and then appends the div to the parent element. The RENDERING_GROUP_SHAPE flag in params
 * stays set while the children are read, and open lists are closed first so the group's text
 * starts fresh. For a nested group, a rectangle at the parent's top-left corner is pushed before
 * the children and popped after them. Positioning is skipped when params marks the reader as
 * inside a table.
 */
package net.fenlanix.v2003.ppt.reader;

import java.util.HashMap;

import net.fenlanix.util.Rectangle;
import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.AutoShapeAdapter;
import net.fenlanix.v2003.ppt.adapter.PictureAdapter;
import net.fenlanix.v2003.ppt.adapter.ShapeGroupAdapter;
import net.fenlanix.v2003.ppt.adapter.TableAdapter;
import net.fenlanix.v2003.ppt.adapter.TextBoxAdapter;
import net.fenlanix.v2003.ppt.util.IReaderConstants;

import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Line;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.Shape;
import org.apache.poi.hslf.model.ShapeGroup;
import org.apache.poi.hslf.model.Table;
import org.apache.poi.hslf.model.TextBox;

public class ShapeGroupReader extends AbstractReader {

	public ShapeGroupReader() {

	}

	public void read(ShapeGroupAdapter grpShapeAdapter,
			MultiPartElement elem, HashMap params, Dispatcher dispatcher) {
		// Text readers check this flag when they choose font styling.
		params.put(IReaderConstants.RENDERING_GROUP_SHAPE, true);
		params.remove("CONTINUE_LI");
		endAllUls(params);

		ShapeGroup grpShape = grpShapeAdapter.getShapeGroup();
		div div1 = new div();
		// The z-index style depends on whether this group sits inside another group.
		div1.setStyle(getZIndex(params, grpShapeAdapter.isInShapeGroup()));

		boolean masterRendering = isRenderingMaster(params);

		applyBackgroundFill(grpShape.getFill(), div1, masterRendering);

		Boolean b = (Boolean) params.get("IN_TABLE");

		if (b == null || (b != null && !b)) {
			if (grpShapeAdapter.isInShapeGroup()) {
				// With no enclosing rectangle on the stack, the origin is used; the pushed
				// rectangle has zero size and only carries the offset.
				Rectangle parentRect = peekGroupShapeRect(params);
				if (parentRect == null) {
					parentRect = new Rectangle(0, 0, 0, 0);
				}
				Rectangle r = new Rectangle(parentRect.getLeft(),
						parentRect.getTop(), 0, 0);
				pushGroupShapeRect(r, params);
				applyShapeDimensions(grpShape.getAnchor(), div1, params,
						grpShapeAdapter.getGroupRectangle());
			}
			else {
				applyShapeDimensions(grpShape.getAnchor(), div1, params);
			}
		}

		dispatcher.setCurrentElement(div1);
		Shape[] sShapes = grpShape.getShapes();
		for (int i = 0; i < sShapes.length; i++) {
			// Set again before each child because child readers move the dispatcher's current
			// element, for example into a list.
			dispatcher.setCurrentElement(div1);
			Shape shape = sShapes[i];
			if (shape instanceof Line) {
				// lines inside a group are not rendered
			}
			else if (shape instanceof TextBox) {
				TextBoxAdapter adaptor = new TextBoxAdapter((TextBox) shape);
				adaptor.setInShapeGroup(true);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof Picture) {
				PictureAdapter picAdapter = new PictureAdapter((Picture) shape);
				picAdapter.setInShapeGroup(true);
				// Pictures and nested groups also receive this group's anchor as their group
				// rectangle; text boxes and autoshapes get only the in-group flag, and tables get
				// neither.
				picAdapter.setGroupRectangle(grpShape.getAnchor());
				picAdapter.accept(dispatcher, params);
			}
			else if (shape instanceof AutoShape) {
				AutoShapeAdapter adaptor = new AutoShapeAdapter(
						(AutoShape) shape);
				adaptor.setInShapeGroup(true);
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof ShapeGroup) {
				ShapeGroupAdapter adaptor = new ShapeGroupAdapter(
						(ShapeGroup) shape);
				adaptor.setInShapeGroup(true);
				adaptor.setGroupRectangle(grpShape.getAnchor());
				adaptor.accept(dispatcher, params);
			}
			else if (shape instanceof Table) {
				TableAdapter adaptor = new TableAdapter((Table) shape);
				adaptor.accept(dispatcher, params);
			}
		}
		((div) elem).addElement(div1);
		// The group flags are cleared so shapes after the outermost group render outside group
		// mode; a nested group leaves them to the group that holds it.
		if (!grpShapeAdapter.isInShapeGroup()) {
			params.remove(IReaderConstants.RENDERING_GROUP_SHAPE);
			params.remove("SHAPE_GROUP_OFFSET");
		}
		// The pop here matches the push made before the children, so the rectangle stack is back
		// to its earlier depth.
		if (b == null || (b != null && !b)) {
			if (grpShapeAdapter.isInShapeGroup()) {
				popGroupShapeRect(params);
			}
			else {
				applyShapeDimensions(grpShape.getAnchor(), div1, params);
			}
		}
	}

	private int toInt(double d) {
		return new Double(d).intValue();
	}

}
