/*
 * Visitor that hands each adapter type to a matching reader, which writes into the current ECS
 * element. It also produces output page by page as an IContentIterable. Visiting the document
 * adapter starts a daemon runner thread that reads the whole document. At each page end the runner
 * calls stopProcessing and blocks. The consumer thread polls in writeNextContent, writes the page
 * through the Handler, resets the unfinished readers and wakes the runner. setCurrentElement must
 * be called before visit.
 */
package net.fenlanix.v2003.word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2003.visitor.Visitor;
import net.fenlanix.v2003.word.adapter.CharacterPropertiesAdapter;
import net.fenlanix.v2003.word.adapter.CharacterRunAdapter;
import net.fenlanix.v2003.word.adapter.HWPFDocumentAdapter;
import net.fenlanix.v2003.word.adapter.HeaderRangeAdapter;
import net.fenlanix.v2003.word.adapter.ParagraphAdapter;
import net.fenlanix.v2003.word.adapter.ParagraphPropertiesAdapter;
import net.fenlanix.v2003.word.adapter.PictureAdapter;
import net.fenlanix.v2003.word.adapter.RangeAdapter;
import net.fenlanix.v2003.word.adapter.SectionAdapter;
import net.fenlanix.v2003.word.adapter.TableAdapter;
import net.fenlanix.v2003.word.adapter.TableCellAdapter;
import net.fenlanix.v2003.word.adapter.TableRowAdapter;
import net.fenlanix.v2003.word.reader.AbstractReader;
import net.fenlanix.v2003.word.reader.CharacterPropertiesReader;
import net.fenlanix.v2003.word.reader.CharacterRunReader;
import net.fenlanix.v2003.word.reader.HWPFDocumentReader;
import net.fenlanix.v2003.word.reader.HeaderRangeReader;
import net.fenlanix.v2003.word.reader.ParagraphPropertiesReader;
import net.fenlanix.v2003.word.reader.ParagraphReader;
import net.fenlanix.v2003.word.reader.PictureReader;
import net.fenlanix.v2003.word.reader.RangeReader;
import net.fenlanix.v2003.word.reader.SectionReader;
import net.fenlanix.v2003.word.reader.TableCellReader;
import net.fenlanix.v2003.word.reader.TableReader;
import net.fenlanix.v2003.word.reader.TableRowReader;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.poi.hwpf.HWPFDocument;

public class Dispatcher extends Visitor implements IContentIterable{
	/**
	 * Element that readers write into. visit does nothing while it is null.
	 */
	private Element activeElem = null;
	private HWPFDocument wordDoc;
	private boolean previewWritten;
	/**
	 * Table, paragraph and character-run readers whose read call has not yet returned. A page
	 * break that falls inside them can then reset each one.
	 */
	List<AbstractReader> activeReaders = new ArrayList<AbstractReader>();
	/**
	 * Written by the runner thread and read by the consumer thread, hence volatile. It is true
	 * while the document is still being read.
	 */
	volatile boolean hasNext = true;
	private volatile boolean lastPageWritten = false;
	boolean started = false;
	private Thread runner = null;
	private HWPFDocumentReader docReader;
	/**
	 * Set by the runner when a page end is reached and cleared by the consumer once that page is
	 * written. It is both the poll condition and the wait condition.
	 */
	private volatile boolean processingPaused = false;
	private boolean writingContents = false;
	private Handler handler = null;


	public Dispatcher(HWPFDocument wordDoc, Handler handler) {
		this.handler = handler;
		this.wordDoc = wordDoc;
	}

	@Override
	public void visit(VisitorObjectImpl object, HashMap params) {
		if (activeElem == null) {
			try {
				// The exception is thrown and caught only to print a stack trace. visit then
				// returns without reading anything.
				throw new Exception("Active Element cannot be null");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		// Only the document adapter is read on a separate thread, so this call returns at once.
		// Every other adapter is read synchronously on the calling thread, usually the runner
		// itself.
		if (object instanceof HWPFDocumentAdapter) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					start((HWPFDocumentAdapter) object, params);
				}
			};
			runner = new Thread(r);
			// A runner left waiting by a consumer that stops early must not keep the JVM alive.
			runner.setDaemon(true);
			runner.start();

		} else if (object instanceof RangeAdapter) {
			new RangeReader().read((RangeAdapter) object, activeElem, params,
					this);
		} else if (object instanceof TableAdapter) {
			TableReader tableReader = new TableReader();
			// The reader is registered only for the length of its read, so a page reset reaches it
			// only while it is mid-content.
			activeReaders.add(tableReader);
			tableReader.read((TableAdapter) object, activeElem, params, this);
			activeReaders.remove(tableReader);
		} else if (object instanceof ParagraphAdapter) {
			ParagraphReader paragraphReader = new ParagraphReader();
			activeReaders.add(paragraphReader);
			paragraphReader.read((ParagraphAdapter) object, activeElem, params,
					this);
			activeReaders.remove(paragraphReader);
		} else if (object instanceof ParagraphPropertiesAdapter) {
			new ParagraphPropertiesReader().read(
					(ParagraphPropertiesAdapter) object, activeElem, params,
					this);
		} else if (object instanceof SectionAdapter) {
			new SectionReader().read((SectionAdapter) object, activeElem,
					params, this);
		} else if (object instanceof CharacterRunAdapter) {
			CharacterRunReader characterRunReader = new CharacterRunReader();
			activeReaders.add(characterRunReader);
			characterRunReader.read((CharacterRunAdapter) object, activeElem, params, this);
			activeReaders.remove(characterRunReader);
		} else if (object instanceof PictureAdapter) {
			new PictureReader().read((PictureAdapter) object, activeElem,
					params, this);
		} else if (object instanceof CharacterPropertiesAdapter) {
			new CharacterPropertiesReader().read(
					(CharacterPropertiesAdapter) object, activeElem, params,
					this);
		} else if (object instanceof TableRowAdapter) {
			new TableRowReader().read((TableRowAdapter) object, activeElem,
					params, this);
		} else if (object instanceof TableCellAdapter) {
			new TableCellReader().read((TableCellAdapter) object, activeElem,
					params, this);
		} else if (object instanceof HeaderRangeAdapter) {
			new HeaderRangeReader().read((HeaderRangeAdapter) object,
					activeElem, params, this);
		}
	}

	public void setCurrentElement(Element elem) {
		activeElem = elem;
	}

	public Element getCurrentElement() {
		return activeElem;
	}

	public HWPFDocument getWordDoc() {
		return wordDoc;
	}

	public boolean isPreviewWritten() {
		return previewWritten;
	}

	public void setPreviewWritten(boolean previewWritten) {
		this.previewWritten = previewWritten;
	}

	public void resetContentAfterPageBreak() {
		Iterator<AbstractReader> iter = activeReaders.iterator();
		while (iter.hasNext()) {
			// Each active reader gives back the element that has to continue on the next page, if
			// any. Non-null elements are queued on the handler again.
			MultiPartElement elem = iter.next().resetContentAfterLineBreak();
			if (elem != null) {
				handler.addBack(elem);
			}
		}
		
	}
	
	public void resume(){
		
	}

	/** 
	 * IContentIterable implementation
	 */
	@Override
	public boolean hasNext() {
		// Stays true until reading has ended and the page written after that end has been marked
		// last. This lets the final partial page still be requested.
		return hasNext || !lastPageWritten;
	}

	@Override
	public void writeNextContent() throws XHTMLConversionException {
		// Polls every 100 ms until the runner pauses at a page end or reading finishes.
		// Interruptions are ignored and polling simply continues.
		while (!processingPaused && hasNext) {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {}
		}

		// Once the reading is over, this page is the last one.
		lastPageWritten = !hasNext;
		handler.writePage();
		// The readers are reset while holding the runner's monitor, and only then is the runner
		// woken from its wait in stopProcessing. The flag is cleared so that the next call waits
		// for the next page end.
		synchronized (runner) {
			resetContentAfterPageBreak();
			processingPaused = false;
			runner.notify();
		}
	}

	/**
	 * Runs on the runner thread. A failure is printed and reported to observers as a finished
	 * transformation that carries the exception.
	 */
	private void start(HWPFDocumentAdapter docAdapter, HashMap params) {
		try {
			docReader = new HWPFDocumentReader();
			docReader.read(docAdapter, activeElem, params, this);
			docReader.read();
		} catch (Exception e) {
			e.printStackTrace();
			doNotify(UpdateMessages
					.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FINISHED, e));
		} finally {
			// Also on an exception, so that what was read is written as the last page.
			hasNext = false;
		}
	}

	public void stopProcessing() {
		// Set before blocking so that the polling in writeNextContent can stop and write the page.
		// The runner thread then waits on its own monitor until writeNextContent clears the flag.
		try {
			synchronized (runner) {
				processingPaused = true;
				writingContents = true;
				// The loop guards against spurious wakeups. wait releases the monitor so that
				// writeNextContent can enter its synchronized block and clear the flag.
				while (processingPaused) {
					runner.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
	}

}
