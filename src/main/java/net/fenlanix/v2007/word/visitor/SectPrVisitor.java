package net.fenlanix.v2007.word.visitor;

import java.util.HashMap;

import net.fenlanix.v2007.word.Dispatcher;

import org.apache.ecs.Element;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STSectionMark;

/**
 * Section properties. Those of the body, its last section, are read by the BodyVisitor. Those of
 * a paragraph end a section there; unless the next section is continuous, it starts on a new page,
 * and SECTION_BREAK tells the paragraph to end the page after its content.
 */
public class SectPrVisitor extends AbstractVisitor {

	public void read(CTSectPr sectPr, Element elem, HashMap params, Dispatcher dispatcher) {
		XmlCursor cursor = sectPr.newCursor();
		if (!cursor.toParent() || !(cursor.getObject() instanceof CTPPr) || !cursor.toParent()) {
			cursor.dispose();
			return;
		}
		// the next section's properties: in a later paragraph, or those of the body
		CTSectPr next = null;
		while (next == null && cursor.toNextSibling()) {
			XmlObject sibling = cursor.getObject();
			if (sibling instanceof CTSectPr) {
				next = (CTSectPr) sibling;
			} else if (sibling instanceof CTP && ((CTP) sibling).getPPr() != null) {
				next = ((CTP) sibling).getPPr().getSectPr();
			}
		}
		cursor.dispose();
		if (next == null || next.getType() == null || next.getType().getVal() != STSectionMark.CONTINUOUS) {
			params.put("SECTION_BREAK", Boolean.TRUE);
		}
	}
}
