/*
 * Walks the range's paragraphs in order, wrapping each plain paragraph in a new p element and
 * handing each table to TableAdapter once, from its first paragraph. isReadingTable stays set
 * across the following table paragraphs so they are skipped, and any non-table paragraph clears it
 * so the next table is read. The dispatcher's current element is set to each new p or table before
 * its adapter runs.
 */
package net.fenlanix.v2003.word.reader;

import java.util.HashMap;

import net.fenlanix.v2003.word.Dispatcher;
import net.fenlanix.v2003.word.adapter.ParagraphAdapter;
import net.fenlanix.v2003.word.adapter.RangeAdapter;
import net.fenlanix.v2003.word.adapter.TableAdapter;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.p;
import org.apache.ecs.xhtml.table;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableIterator;

/**
 * <p>
 * Range reader. Used to parse range elements ie paragraphs and tables.
 * </p>
 * 
 *
 */
public class RangeReader extends AbstractReader {

	public void read(RangeAdapter adapter, Element elem, HashMap params, Dispatcher dispatcher) {
		Range range = adapter.getRange();

		boolean isInTable = false;
		boolean isReadingTable = false;
		for (int count = 0; count < range.numParagraphs(); count++) {

			Integer pages = (Integer) params.get("PAGE_NUM");

			if (pages == null)
				pages = new Integer(0);

			Paragraph para = range.getParagraph(count);

			if (para.isInTable()) {
				isInTable = true;
			} else {

				isInTable = false;
			}

			if (isInTable) {
				if (!isReadingTable) {
					isReadingTable = true;

					Table tbl = getTable(para, range);

					if (tbl != null) {
						TableAdapter tAdapter = new TableAdapter(tbl, para.getTableLevel());
						table table = new table();
						elem.addElementToRegistry(table);
						dispatcher.setCurrentElement(table);
						tAdapter.accept(dispatcher, params);
					} else {
						// With no table found, the flag is cleared so the next table paragraph
						// tries again.
						isReadingTable = false;
					}
				}
			} else {
				isInTable = false;
				isReadingTable = false;
				ParagraphAdapter pAdapter = new ParagraphAdapter(para);
				p p = new p();
				elem.addElementToRegistry(p);
				dispatcher.setCurrentElement(p);
				pAdapter.accept(dispatcher, params);
				// Restores the range's element so later output does not land inside this p.
				dispatcher.setCurrentElement(elem);
			}
		}
	}
	
	private Table getTable(Paragraph para, Range range) {
		int count = 1;
		TableIterator tr = new TableIterator(range);
		while (tr.hasNext()) {
			Table table = tr.next();
			// Takes the first table that starts and ends at or after the paragraph's offsets, and
			// only for a level-1 paragraph; otherwise Range.getTable is used.
			if (table.getStartOffset() >= para.getStartOffset()
					&& table.getEndOffset() >= para.getEndOffset()) {

				// a top level table starting at this paragraph is taken
				// to be its table
				if (para.getTableLevel() == 1) {
					return table;
				}
			}
		}

		// fall back to POI's own lookup
		Table tbl = range.getTable(para);
		if (tbl != null)
			return tbl;
		return null;
	}

	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		return null;
	}
}
