package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;

/**
 * The run properties of the paragraph mark. They size the paragraph only when it has no runs, as
 * the mark is then all it shows.
 */
public class ParaRPrVisitor extends AbstractVisitor {

	public void read(CTParaRPr rpr, Element elem, HashMap params, Dispatcher dispatcher) {
		if (!(elem instanceof MultiPartElement) || rpr.getSz() == null) {
			return;
		}
		XmlCursor cursor = rpr.newCursor();
		cursor.toParent();
		cursor.toParent();
		XmlObject paragraph = cursor.getObject();
		cursor.dispose();
		if (paragraph instanceof CTP && ((CTP) paragraph).sizeOfRArray() > 0) {
			return;
		}
		MultiPartElement e = (MultiPartElement) elem;
		e.setStyle(getStyle(e) + "font-size:" + AbstractAttributeHelper.getFontSize(null, rpr, params) + "pt;");
	}
}
