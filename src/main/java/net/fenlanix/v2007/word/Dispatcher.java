/*
 * Routes each OOXML node passed to visit to a reader picked by the node's schema type name. Each
 * reader gets the current output element, the params map and this dispatcher, so it can call back
 * into visit for its children. Visiting a CTDocument1 starts the whole conversion on a daemon
 * thread. Body, table, row, cell, paragraph and run readers are kept in activeReaders while they
 * read, so a page break can ask each open one for content to carry onto the next page. Pages are
 * handed over in lockstep: a thread in stopProcessing blocks until writeNextContent has written
 * the page, reset the open readers and woken it.
 */
package net.fenlanix.v2007.word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.fenlanix.common.IContentIterable;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.ooxml.visitor.Visitor;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import net.fenlanix.v2007.drawingml.visitor.PicDocumentReader;
import net.fenlanix.v2007.word.visitor.AbstractVisitor;
import net.fenlanix.v2007.word.visitor.AnchorVisitor;
import net.fenlanix.v2007.word.visitor.BodyVisitor;
import net.fenlanix.v2007.word.visitor.ColorVisitor;
import net.fenlanix.v2007.word.visitor.DocumentVisitor;
import net.fenlanix.v2007.word.visitor.DrawingVisitor;
import net.fenlanix.v2007.word.visitor.GroupVisitor;
import net.fenlanix.v2007.word.visitor.HdrFtrVisitor;
import net.fenlanix.v2007.word.visitor.HyperlinkVisitor;
import net.fenlanix.v2007.word.visitor.ImageDataVisitor;
import net.fenlanix.v2007.word.visitor.InlineVisitor;
import net.fenlanix.v2007.word.visitor.LvlVisitor;
import net.fenlanix.v2007.word.visitor.OLEObjectVisitor;
import net.fenlanix.v2007.word.visitor.ObjectVisitor;
import net.fenlanix.v2007.word.visitor.PBdrVisitor;
import net.fenlanix.v2007.word.visitor.PPrVisitor;
import net.fenlanix.v2007.word.visitor.PVisitor;
import net.fenlanix.v2007.word.visitor.ParaRPrVisitor;
import net.fenlanix.v2007.word.visitor.PictureVisitor;
import net.fenlanix.v2007.word.visitor.RVisitor;
import net.fenlanix.v2007.word.visitor.RowVisitor;
import net.fenlanix.v2007.word.visitor.RprVisitor;
import net.fenlanix.v2007.word.visitor.SdtBlockVisitor;
import net.fenlanix.v2007.word.visitor.SdtContentBlockVisitor;
import net.fenlanix.v2007.word.visitor.SectPrVisitor;
import net.fenlanix.v2007.word.visitor.ShapeVisitor;
import net.fenlanix.v2007.word.visitor.ShdVisitor;
import net.fenlanix.v2007.word.visitor.SmartTagRunVisitor;
import net.fenlanix.v2007.word.visitor.SpacingVisitor;
import net.fenlanix.v2007.word.visitor.SymVisitor;
import net.fenlanix.v2007.word.visitor.TblBordersVisitor;
import net.fenlanix.v2007.word.visitor.TblGridVisitor;
import net.fenlanix.v2007.word.visitor.TblPrVisitor;
import net.fenlanix.v2007.word.visitor.TblVisitor;
import net.fenlanix.v2007.word.visitor.TcVisitor;
import net.fenlanix.v2007.word.visitor.TxbVisitor;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.body;
import org.openxmlformats.schemas.drawingml.x2006.picture.PicDocument;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPBdr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPicture;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtContentBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSym;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;

import schemasMicrosoftComOfficeOffice.CTOLEObject;

import schemasMicrosoftComVml.CTGroup;
import schemasMicrosoftComVml.CTImageData;
import schemasMicrosoftComVml.CTShape;
import schemasMicrosoftComVml.CTTextbox;

public class Dispatcher extends Visitor implements IContentIterable {

	/**
	 * Output element the readers write into and move as they descend; visit does nothing while it
	 * is null, so setCurrentElement must be called first.
	 */
	private Element activeElem = null;
	private body body;
	
	private int wordCount;
	private boolean previewWritten;

	/**
	 * Readers of container nodes that are inside read right now, appended on entry and removed on
	 * exit, so nesting keeps the outermost reader first. writeNextContent walks it while the
	 * thread in stopProcessing is parked in wait.
	 */
	List<AbstractVisitor> activeReaders = new ArrayList<AbstractVisitor>();

	/**
	 * Stays true until the page written after the document visitor has ended; the consumer uses it
	 * to know more pages may follow.
	 */
	volatile boolean hasNext = true;
	/**
	 * Set by the conversion thread when it ends, normally or not; the next page written is the last.
	 */
	private volatile boolean finished = false;
	boolean started = false;
	/**
	 * The conversion thread, also used as the monitor for the pause handshake; writeNextContent
	 * and stopProcessing lock on it, so a CTDocument1 must have been visited first or the
	 * synchronized block meets null.
	 */
	private Thread runner = null;

	private DocumentVisitor docReader;

	/**
	 * Volatile because writeNextContent polls it outside the lock while another thread sets it.
	 */
	private volatile boolean processingPaused = false;
	private boolean writingContents = false;
	private Handler handler;
	private CTDocument1 wordDoc;

	/**
	 * The handler receives each finished page and any elements carried over after a page break.
	 */
	public Dispatcher(Handler handler, CTDocument1 wordDoc) {
		this.handler = handler;
		this.wordDoc = wordDoc;
	}

	/**
	 * Compares the node's schema type name with each known type in order, and only the first
	 * matching branch runs. A node whose type matches none is ignored without error.
	 */
	@SuppressWarnings("unchecked")
	public void visit(final XmlComplexContentImpl object, final HashMap params) throws XHTMLConversionException {
		// With no current element there is nowhere to write, so a stack trace is printed and the
		// node is skipped.
		if (activeElem == null)
			try {
				throw new Exception("Active Element cannot be null");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			};

		// Tested with instanceof rather than by schema type name, unlike every branch below.
		if (object instanceof PicDocument) {
			new PicDocumentReader().read((PicDocument) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(CTR.type.getName())) {
			// Added before read and removed after, so the run reader is open only for the span of
			// its own read and can take part in a page-break reset.
			RVisitor rVisitor = new RVisitor();
			activeReaders.add(rVisitor);
			rVisitor.read((CTR) object, activeElem, params, this);
			activeReaders.remove(rVisitor);
		} else if (object.schemaType().getName().equals(CTP.type.getName())) {
			PVisitor pVisitor = new PVisitor();
			activeReaders.add(pVisitor);
			pVisitor.read((CTP) object, activeElem, params, this);
			activeReaders.remove(pVisitor);
		}

		else if (object.schemaType().getName().equals(CTSym.type.getName())) {
			new SymVisitor().read((CTSym) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTSmartTagRun.type.getName())) {
			new SmartTagRunVisitor().read((CTSmartTagRun) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTDocument1.type.getName())) {

			// The document is read on a separate thread, and visit returns at once; the consumer
			// then pulls pages through hasNext and writeNextContent.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					start((CTDocument1) object, params);
				}
			};

			// Assigned before start, so the monitor exists by the time the conversion thread can
			// call stopProcessing.
			runner = new Thread(r);
			// As a daemon thread, the conversion does not keep the JVM alive if the caller stops
			// pulling pages.
			runner.setDaemon(true);
			runner.start();
		} else if (object.schemaType().getName().equals(
				CTBody.type.getName())) {
			// Tracked like the run and paragraph readers, so a page break inside the body can
			// reset it.
			BodyVisitor bodyVisitor = new BodyVisitor();
			activeReaders.add(bodyVisitor);
			bodyVisitor.read((CTBody) object, activeElem, params, this);
			activeReaders.remove(bodyVisitor);
		} else if (object.schemaType().getName().equals(
				CTHdrFtr.type.getName())) {
			new HdrFtrVisitor().read((CTHdrFtr) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTTbl.type.getName())) {
			
			// Table, row and cell readers are tracked too; for a break inside a cell,
			// resetContentAfterPageBreak reaches body, table, row, cell, paragraph and run in that
			// order.
			TblVisitor tblVisitor = new TblVisitor();
			activeReaders.add(tblVisitor);
			tblVisitor.read((CTTbl) object, activeElem, params, this);
			activeReaders.remove(tblVisitor);
		} else if (object.schemaType().getName().equals(
				CTRow.type.getName())) {
			
			RowVisitor rowVisitor = new RowVisitor();
			activeReaders.add(rowVisitor);
			rowVisitor.read((CTRow) object, activeElem, params, this);
			activeReaders.remove(rowVisitor);
		} else if (object.schemaType().getName().equals(
				CTTc.type.getName())) {
			TcVisitor tcVisitor = new TcVisitor();
			activeReaders.add(tcVisitor);
			tcVisitor.read((CTTc) object, activeElem, params, this);
			activeReaders.remove(tcVisitor);
		} else if (object.schemaType().getName().equals(CTPPr.type.getName())) {
			// The property readers below are not tracked, so a page break resets nothing for them.
			new PPrVisitor().read((CTPPr) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(CTRPr.type.getName())) {
			new RprVisitor().read((CTRPr) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(CTLvl.type.getName())) {
			new LvlVisitor().read((CTLvl) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTHyperlink.type.getName())) {
			new HyperlinkVisitor().read((CTHyperlink) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTPicture.type.getName())) {
			new PictureVisitor().read((CTPicture) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTObject.type.getName())) {
			new ObjectVisitor().read((CTObject) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTDrawing.type.getName())) {
			new DrawingVisitor().read((CTDrawing) object, activeElem, params,
					this);
		} else if (object.schemaType().getName()
				.equals(CTShape.type.getName())) {
			new ShapeVisitor().read((CTShape) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTGroup.type.getName())) {
			new GroupVisitor().read((CTGroup) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTOLEObject.type.getName())) {
			new OLEObjectVisitor().read((CTOLEObject) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTInline.type.getName())) {
			new InlineVisitor().read((CTInline) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTAnchor.type.getName())) {
			new AnchorVisitor().read((CTAnchor) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTImageData.type.getName())) {
			new ImageDataVisitor().read((CTImageData) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(CTShd.type.getName())) {
			new ShdVisitor().read((CTShd) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(CTPBdr.type.getName())) {
			new PBdrVisitor().read((CTPBdr) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTParaRPr.type.getName())) {
			new ParaRPrVisitor().read((CTParaRPr) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTColor.type.getName())) {
			new ColorVisitor().read((CTColor) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTSpacing.type.getName())) {
			new SpacingVisitor().read((CTSpacing) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTSectPr.type.getName())) {
			new SectPrVisitor().read((CTSectPr) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTTbl.type.getName())) {
			new TblVisitor().read((CTTbl) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTTblPr.type.getName())) {
			new TblPrVisitor().read((CTTblPr) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTRow.type.getName())) {
			new RowVisitor().read((CTRow) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTTblBorders.type.getName())) {
			new TblBordersVisitor().read((CTTblBorders) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTSdtBlock.type.getName())) {
			new SdtBlockVisitor().read((CTSdtBlock) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTSdtContentBlock.type.getName())) {
			new SdtContentBlockVisitor().read((CTSdtContentBlock) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTTblGrid.type.getName())) {
			new TblGridVisitor().read((CTTblGrid) object, activeElem,
					params, this);
		}  else if (object.schemaType().getName().equals(
				CTTextbox.type.getName())) {
			new TxbVisitor().read((CTTextbox) object, activeElem,
					params, this);
		} 


	}

	/**
	 * Readers call this to point later writes at a child element and to restore the parent
	 * afterwards.
	 */
	public void setCurrentElement(Element elem) {
		activeElem = elem;
	}

	public Element getCurrentElement() {
		return activeElem;
	}

	public void setBody(body elem) {
		this.body = elem;
	}

	public body getBody() {
		return body;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(final int wordCount) {
		this.wordCount = wordCount;
	}

	public boolean isPreviewWritten() {
		return previewWritten;
	}

	public void setPreviewWritten(final boolean previewWritten) {
		this.previewWritten = previewWritten;
	}

	/**
	 * For each open reader, outermost first, resetContentAfterLineBreak may return an element;
	 * each non-null one goes to handler.addBack in that order, and null means that reader carries
	 * nothing over.
	 */
	public void resetContentAfterPageBreak() {
		Iterator<AbstractVisitor> iter = activeReaders.iterator();
		while (iter.hasNext()) {
				
			AbstractVisitor next = iter.next();
			MultiPartElement elem = next.resetContentAfterLineBreak();
			if (elem != null) {
				handler.addBack(elem);
			}
		}
	};

	public void resume() {

	}

	/**
	 * Read by the consumer to decide whether to call writeNextContent again.
	 */
	@Override
	public boolean hasNext() {
		return hasNext;
	}

	/**
	 * Called by the consumer thread. It waits until the conversion has paused at a page end or has
	 * finished, writes the page, and then lets the conversion go on.
	 */
	@Override
	public void writeNextContent() throws XHTMLConversionException {
		// Polls every 100 ms. The loop also exits when the reading has ended, so the last, partial
		// page is still written, and that page is the last.
		while (!processingPaused) {
			if (finished) {
				hasNext = false;
				break;
			}
			try {
				// An interrupt only ends this sleep early; the loop goes back to checking the
				// flags.
				Thread.currentThread().sleep(100);
			} catch (InterruptedException ignored) {
			}
		}

		// write value to handler.
		handler.writePage();

		// reset contents after writing page.
		synchronized (runner) {
			// Runs under the runner lock while the paused thread is still waiting, so the open
			// readers are not changing during the reset.
			resetContentAfterPageBreak();
			// Cleared under the lock, so the next poll waits for the following page rather than
			// rewriting this one, and the conversion thread cannot pause again before it.
			processingPaused = false;
			runner.notify();
		}

	}

	/**
	 * Body of the conversion thread. It reads the whole document through DocumentVisitor, which
	 * pauses through stopProcessing at page ends. Observers then get a finished message, with the
	 * exception attached if reading failed.
	 */
	private void start(final CTDocument1 document, HashMap params) {

		try {
			docReader = new DocumentVisitor();
			docReader.read(document, activeElem, params, this);
			// Reached only when reading completed without an exception.
			doNotify(UpdateMessages.createUpdateMessage(
					UpdateMessages.HTML_TRANSFORMATION_FINISHED));

		} catch (Exception e) {
			e.printStackTrace();
			doNotify(UpdateMessages.createUpdateMessage(
					UpdateMessages.HTML_TRANSFORMATION_FINISHED, e));
		} finally {
			// Set in finally so the polling in writeNextContent ends even when reading throws;
			// otherwise the consumer would poll forever.
			finished = true;
		}

	}

	/**
	 * Blocks the calling thread until writeNextContent clears processingPaused and notifies. The
	 * while loop also absorbs spurious wakeups.
	 */
	public void stopProcessing() {
		writingContents = true;
		try {
			synchronized (runner) {
				// Set under the lock, so writeNextContent cannot notify before this thread waits.
				processingPaused = true;
				while (processingPaused)
					runner.wait();
			}
		} catch (InterruptedException e) {
			// On interrupt the wait ends with processingPaused possibly still true;
			// writeNextContent then writes the current contents as a page.
			e.printStackTrace();
		}
	}

}
