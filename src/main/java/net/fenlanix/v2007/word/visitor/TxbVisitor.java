package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;

import schemasMicrosoftComVml.CTTextbox;

/**
 * A text box becomes a div, on the background colour of its shape (SHAPE_BG_COLOR) when there is
 * one, holding its paragraphs and tables.
 */
public class TxbVisitor extends AbstractVisitor {

	public void read(CTTextbox textbox, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		div box = new div();
		StringBuffer style = new StringBuffer();
		if (params.get("SHAPE_BG_COLOR") != null) {
			style.append("background-color:#" + params.get("SHAPE_BG_COLOR") + ";");
		}
		if (textbox.getStyle() != null) {
			style.append(textbox.getStyle());
		}
		if (style.length() > 0) {
			box.setStyle(style.toString());
		}
		((MultiPartElement) elem).addElementToRegistry(box);
		if (textbox.getTxbxContent() != null) {
			readBlockContent(textbox.getTxbxContent(), box, params, dispatcher);
		}
		dispatcher.setCurrentElement(elem);
	}
}
