/*
 * Routes each visited adapter to a fresh reader of the matching kind: workbook, sheet, row or
 * cell. Each reader gets the current element, the params map and this dispatcher, so it can pass
 * child adapters back through visit. Observers added here go only to the workbook reader, while
 * sheet readers get the preview observer stored in params. A reader's XHTMLConversionException is
 * sent through doNotify as a failed-transformation message, and visit returns normally.
 */
package net.fenlanix.v2003.excel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.v2003.excel.adapter.HSSFCellAdapter;
import net.fenlanix.v2003.excel.adapter.HSSFRowAdapter;
import net.fenlanix.v2003.excel.adapter.HSSFSheetAdapter;
import net.fenlanix.v2003.excel.adapter.HSSFWorkbookAdapter;
import net.fenlanix.v2003.excel.reader.HSSFCellReader;
import net.fenlanix.v2003.excel.reader.HSSFRowReader;
import net.fenlanix.v2003.excel.reader.HSSFSheetReader;
import net.fenlanix.v2003.excel.reader.HSSFWorkbookReader;
import net.fenlanix.v2003.visitor.Visitor;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.body;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Dispatches visited workbook, sheet, row and cell adapters to their readers.
 */
public class Dispatcher extends Visitor {

	/**
	 * The element readers write into; Handler sets it to its body before the visit starts.
	 */
	private Element activeElem = null;

	private body body;

	private HSSFWorkbook workbook;

	int counter;
	/**
	 * addObserver collects into this list, which is copied onto each new workbook reader.
	 */
	private ArrayList<Observer> observers = new ArrayList<Observer>();

	public Dispatcher(HSSFWorkbook workbook) {
		this.workbook = workbook;
	}
	
	@Override
	public void visit(VisitorObjectImpl object, HashMap params) {
		try {
			// An adapter of any other type matches no branch and is ignored.
			if (object instanceof HSSFWorkbookAdapter) {
				HSSFWorkbookReader workbookReader = new HSSFWorkbookReader();
				for (Observer observer: observers) {
					workbookReader.addObserver(observer);
				}
				workbookReader.read(
						(HSSFWorkbookAdapter) object, activeElem, params, this);
			} else if (object instanceof HSSFSheetAdapter) {
				 //new sheet starts
				HSSFSheetReader sheetReader = new HSSFSheetReader();
				// Handler stores the preview observer under its class name; if that key is
				// missing, null is passed to addObserver.
				ExcelPreviewObserver excelPreviewObserver = (ExcelPreviewObserver) params.get(ExcelPreviewObserver.class.getName());
				sheetReader.addObserver(excelPreviewObserver);
				sheetReader.read(
						(HSSFSheetAdapter) object, 
						activeElem, params, this);
			} else if (object instanceof HSSFRowAdapter) {
				// Row and cell readers receive no observers.
				new HSSFRowReader().read(
						(HSSFRowAdapter) object, activeElem, params, this);
			} else if (object instanceof HSSFCellAdapter) {
				new HSSFCellReader().read(
						(HSSFCellAdapter) object, activeElem, params, this);
			}
		}
		catch (XHTMLConversionException e) {
			doNotify(UpdateMessages.createUpdateMessage(UpdateMessages.HTML_TRANSFORMATION_FAILED, e));
		}
	}

	// Getters & Setter
	public void setCurrentElement(Element activeElem) {
		this.activeElem = activeElem;
	}

	public Element getCurrentElement() {
		return activeElem;
	}

	public void setBody(body body) {
		this.body = body;
	}

	public body getBody() {
		return body;
	}
	
	public HSSFWorkbook getWorkbook() {
		return this.workbook;
	}
	
	public void setWorkbook(HSSFWorkbook workbook) {
		this.workbook = workbook;
	}

	@Override
	public void addObserver(Observer observer) {
		this.observers.add(observer);
	}
}
