package net.fenlanix.v2007.xml.util;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;

/**
 * Merges two property sets of WordprocessingML into a new one. The master's properties win; the
 * slave gives those the master lacks. Neither input is changed, as both may belong to the styles
 * part.
 */
public class MergeUtils {

	public static CTTcPr mergeCTTcPr(CTTcPr master, CTTcPr slave) {
		return (CTTcPr) merge(master, slave);
	}

	public static CTRPr mergeCTRpr(CTRPr master, CTRPr slave) {
		return (CTRPr) merge(master, slave);
	}

	/**
	 * @return a copy of the master holding, in addition, each child element of the slave whose name
	 *         the master has no child of
	 */
	private static XmlObject merge(XmlObject master, XmlObject slave) {
		XmlObject merged = master.copy();
		if (slave == null) {
			return merged;
		}
		XmlCursor from = slave.newCursor();
		for (boolean more = from.toFirstChild(); more; more = from.toNextSibling()) {
			XmlCursor to = merged.newCursor();
			if (!to.toChild(from.getName())) {
				to.toEndToken();
				from.copyXml(to);
			}
			to.dispose();
		}
		from.dispose();
		return merged;
	}
}
