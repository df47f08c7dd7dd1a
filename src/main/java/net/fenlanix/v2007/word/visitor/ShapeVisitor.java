package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;
import java.util.StringTokenizer;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.img;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import schemasMicrosoftComVml.CTShape;
import schemasMicrosoftComVml.CTTextbox;

/**
 * A VML shape: its image (v:imagedata) becomes an img of the shape's width and height, its text
 * box a div of the shape's fill colour.
 */
public class ShapeVisitor extends AbstractVisitor {

	public void read(CTShape shape, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		MultiPartElement parent = (MultiPartElement) elem;
		if (shape.sizeOfImagedataArray() > 0) {
			img image = new img();
			image.setAlt("");
			parent.addElementToRegistry(image);
			dispatcher.setCurrentElement(image);
			dispatcher.visit((XmlComplexContentImpl) shape.getImagedataArray(0), params);
			// the size of the shape, after the image data has set its own
			String style = shape.getStyle() != null ? shape.getStyle() : "";
			StringTokenizer st = new StringTokenizer(style, ";");
			while (st.hasMoreTokens()) {
				String[] property = st.nextToken().split(":");
				if (property.length == 2 && property[0].trim().equals("width")) {
					image.setWidth(property[1].trim());
				} else if (property.length == 2 && property[0].trim().equals("height")) {
					image.setHeight(property[1].trim());
				}
			}
		}
		for (CTTextbox textbox : shape.getTextboxArray()) {
			div box = new div();
			if (shape.getFillcolor() != null) {
				box.setStyle("background-color:" + shape.getFillcolor() + ";");
			}
			parent.addElementToRegistry(box);
			dispatcher.setCurrentElement(box);
			dispatcher.visit((XmlComplexContentImpl) textbox, params);
		}
		dispatcher.setCurrentElement(elem);
	}
}
