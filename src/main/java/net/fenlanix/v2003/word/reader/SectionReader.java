/*
 * Produces no output for sections: read is empty and resetContentAfterLineBreak returns null.
 */
package net.fenlanix.v2003.word.reader;

import java.util.HashMap;

import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.SectionAdapter;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;

public class SectionReader extends AbstractReader {

	public void read(SectionAdapter sAdapter, Element activeElem, HashMap params, Dispatcher dispatcher) {
    }

	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		return null;
	}
}
