package net.fenlanix.util;

import java.util.Observable;
import java.util.Observer;

import net.fenlanix.v2007.excel.Handler;

import org.apache.ecs.XhtmlDocument;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.meta;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.tr;

/**
 * @see Observer
 * **/

public class ExcelPreviewObserver implements Observer {
	 
	public static final int PREVIEW_ROWS = 100;
	private table currentTable;
	private int rowCount = 0;
	private XhtmlDocument previewDoc = new XhtmlDocument();
	private boolean previewMode = true;
	private boolean previewGenerated = false; 
	/**
	 * Set once the preview document is built; previewGenerated tells that its image is made.
	 */
	private boolean previewHtmlGenerated = false;
	@Override
	public void update(Observable o, Object arg) { 
		// Only the rows of the sheet in preview mode are collected.
		if ( previewMode && arg instanceof tr ) {
			if ( null == currentTable ) {
				currentTable = new table();
				currentTable.setCellPadding("0.1");
				currentTable.setCellSpacing( "0" );
			}
			tr row = ((tr)  arg);
			currentTable.addElement(row);
			rowCount++;
			// Only the first PREVIEW_ROWS rows reach the preview. Later rows go into a fresh table
			// that is never rendered, because generatePreviewHtml builds the document once.
			if((ExcelPreviewObserver.PREVIEW_ROWS == rowCount)) {
				generatePreviewHtml();
			}	 
		}
		
	}
	
	/**
	 * Builds the document at most once. getPreviewDoc also calls this, which covers workbooks with
	 * fewer than PREVIEW_ROWS rows.
	 */
	public void generatePreviewHtml() {
		if(!previewHtmlGenerated) {
			body bodyElement = new body();
			if (currentTable != null) {
				bodyElement.addElement(currentTable);
			}
			previewDoc.setDoctype(new Handler.MyXHtml10Strict());  
			previewDoc.setCodeset("UTF-8");
			meta charsetMeta = new meta();
			charsetMeta.addAttribute("charset", "utf-8");
			previewDoc.getHead().addElementToRegistry(charsetMeta);
			previewDoc.setBody(bodyElement);
			//Reset the collected table after conversion
			currentTable = null;
			previewHtmlGenerated = true;
		}
	}

	public XhtmlDocument getPreviewDoc() {
		generatePreviewHtml();
		return previewDoc;
	}

	public boolean isPreviewMode() {
		return previewMode;
	}

	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @return true once the preview image has been made
	 */
	public boolean isPreviewGenerated() {
		return previewGenerated;
	}

	public void setPreviewGenerated(boolean previewGenerated) {
		this.previewGenerated = previewGenerated;
	}

	/**
	 * Drops the collected rows and leaves preview mode, once the preview image is made. The preview
	 * page built from them is kept, so the preview can be made again after the conversion.
	 */
	public void invalidate() {
		currentTable = null;
		previewMode = false;
	}
}
