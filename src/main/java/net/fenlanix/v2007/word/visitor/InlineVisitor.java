/*
 * Reads an inline drawing by scanning the DOM children of its graphic data for elements named pic.
 * Each one is parsed on its own as a picture document and passed to the dispatcher with the
 * caller's element as its target. The current element is restored at the end.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.picture.PicDocument;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An inline drawing object: a picture (pic:pic) in its graphic data is read into the current
 * element.
 */
public class InlineVisitor extends AbstractVisitor {

	public void read(CTInline inline, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		// With no graphic or graphic data there is nothing to read, and the current element is
		// left as it was.
		if (inline.getGraphic() == null || inline.getGraphic().getGraphicData() == null) {
			return;
		}
		NodeList nodes = inline.getGraphic().getGraphicData().getDomNode().getChildNodes();
		for (int count = 0; count < nodes.getLength(); count++) {
			Node node = nodes.item(count);
			// Only the local name is compared, so the namespace prefix does not matter; text nodes
			// have no local name and are skipped.
			if (!"pic".equals(node.getLocalName())) {
				continue;
			}
			// A picture that cannot be parsed is printed and skipped.
			try {
				PicDocument picDoc = PicDocument.Factory.parse(getInputStream(node));
				dispatcher.setCurrentElement(elem);
				dispatcher.visit((XmlComplexContentImpl) picDoc, params);
			} catch (XHTMLConversionException e) {
				// Conversion errors stop the whole read, unlike parse errors below.
				throw e;
			} catch (Exception e) {
				// The remaining pic elements are still tried.
				e.printStackTrace();
			}
		}
		dispatcher.setCurrentElement(elem);
	}
}
