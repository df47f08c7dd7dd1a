/*
 * Places the pictures and shapes of a spreadsheet drawing into the XHTML table of the current
 * sheet. read fetches that table from the dispatcher's body under CURRENT_TABLE, so it must run
 * after the sheet visitor has put it there, and passes each two-cell anchor to readAnchors. For
 * each anchor, readAnchors pads the table with rows down to the anchor's end and updates MAX_SPAN,
 * LAST_ROW and TOTAL_HEIGHT in params. It then spans the cell at the top-left marker over the
 * anchor's columns and fills it with an image or with the output of a dispatched shape visit. The
 * width, height and anchors fields carry state from one anchor to the next.
 */
package net.fenlanix.v2007.excel.visitor;

import java.util.ArrayList;
import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.excel.Dispatcher;
import net.fenlanix.v2007.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.img;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.tr;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObjectData;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTDrawing;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTGraphicalObjectFrame;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTMarker;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTPicture;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTShape;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTTwoCellAnchor;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpreadSheetDrawingVisitor extends AbstractReader {
	/**
	 * Size in whole points of the anchor being processed; it is recomputed for each anchor and
	 * truncated from the summed sizes.
	 */
	private int width;
	private int height;
	private PackageReader packageReader;

	/**
	 * The anchors of this drawing read so far, visible to getTd. An anchor is added only after it
	 * is read, so it is not part of its own lookup.
	 */
	private ArrayList<CTTwoCellAnchor> anchors = new ArrayList<CTTwoCellAnchor>();

	@SuppressWarnings("unchecked")
	public Element read(CTDrawing ctDrawing, Element elem, HashMap params, Dispatcher dispatcher) throws XHTMLConversionException {
		
		// Replaced on every read, so the getter returns the reader of the latest drawing.
		packageReader = (PackageReader) params.get(PackageReader.class.getName());
		org.apache.ecs.xhtml.body body = dispatcher.getBody();
		table table = (table) body.getElement(CURRENT_TABLE);
		if (ctDrawing.getTwoCellAnchorArray() != null) {
			for (CTTwoCellAnchor twoAnchor : ctDrawing.getTwoCellAnchorArray()) {
				readAnchors(twoAnchor, ctDrawing, table, params,dispatcher);
				anchors.add(twoAnchor);
			}
		}
		return elem;
	}

	public PackageReader getPackageReader() {
		return packageReader;
	}
	@SuppressWarnings("unchecked")
	private void readAnchors(CTTwoCellAnchor twoAnchor, CTDrawing ctDrawing, table table, HashMap params, Dispatcher dispatcher) {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		CTMarker from = twoAnchor.getFrom();
		CTMarker to = twoAnchor.getTo();
		// Markers are 0-based, hence the +1: with MAX_SPAN 5, an anchor ending at column 7 raises
		// it to 8, and one ending at column 3 leaves it alone. Nothing is set when the key is
		// absent.
		if (params.get(MAX_SPAN) != null) {
			int maxSpan = ((Integer) params.get(MAX_SPAN)).intValue();
			if (to.getCol() >= maxSpan)
				params.put(MAX_SPAN, new Integer(to.getCol() + 1));
		}
		// Pads the table so the anchor's rows exist, capped at MAX_SHEET_ROWS. With LAST_ROW "10"
		// and an anchor ending at row 12, rows "11" and "12" are added at the default height,
		// LAST_ROW becomes "12" and TOTAL_HEIGHT grows by two default heights. TOTAL_HEIGHT must
		// be present whenever LAST_ROW is.
		if (params.get(LAST_ROW) != null) {
			int lastRow = Integer.parseInt((String) params.get(LAST_ROW));
			double totalRowHeight = Double.parseDouble((String) params.get(TOTAL_HEIGHT));
			int anchorLastRow = Math.min(to.getRow(), MAX_SHEET_ROWS);
			if (anchorLastRow > lastRow) {
				tr trow;
				for (int i = lastRow + 1; i <= anchorLastRow; i++) {
					trow = new tr();
					trow.setStyle("height:" + reader.getDefRowHeight() + "pt;");
					totalRowHeight += reader.getDefRowHeight();// add default height
					table.addElement("" + i, trow);
				}
				params.put(LAST_ROW, "" + anchorLastRow);
				params.put(TOTAL_HEIGHT, String.valueOf(totalRowHeight));
			}
		}
		// get td corresponding to the left top corner of drawing
		td td = getTd(table, from.getRow() + 1, from.getCol() + 1, reader, true, anchors);
		// The cell's earlier style is cleared and its content centered.
		td.setAlign("center");
		td.setStyle("");
		// Both spans count the end marker, so columns 2 to 4 give a colSpan of 3.
		int rowSpan = to.getRow() - from.getRow() + 1;
		int colSpan = to.getCol() - from.getCol() + 1;
		tr tr = getTr(table, from.getRow() + 1);
		// Width sums the reader's column widths, using the default width for columns without one;
		// height sums row heights from the table.
		width = new Double(getWidth(tr, from.getCol() + 1, colSpan, reader)).intValue();
		height = new Double(getHeight(table, from.getRow() + 1, rowSpan)).intValue();
		if (colSpan > 0) {
			td.setColSpan(colSpan);
			String widthStr = td.getAttribute("width");
			try {
			// A cell width such as "30.0pt;" is multiplied by the span, giving "90.0pt;" for a
			// colSpan of 3; a width in other units, or one that fails to parse, is left as it is.
			if (widthStr != null && widthStr.endsWith(SIZE_SUFFIX)) {
				widthStr = widthStr.substring(0, widthStr.length() - 3);
				Double width = Double.parseDouble(widthStr);
				double newWidth = width * colSpan;
				
					td.setWidth(newWidth + SIZE_SUFFIX);
				} 
			}catch (Exception e) {}
		}
		CTPicture pict = twoAnchor.getPic();
		if (pict != null) {
			img img = new img();
			CTBlip blip = pict.getBlipFill().getBlip();
			String drawingSheetId = (String) params.get(CURRENT_DRAWING_SHEET_ID);
			// Returning here also skips the shape step, so an anchor with a picture but no drawing
			// sheet id adds nothing to its cell beyond the span and style.
			if (drawingSheetId == null) {
				return;
			}
			String src = reader.getImage(blip.getEmbed(), drawingSheetId);
			// Only the file name is kept, so "../media/a.png" becomes "a.png"; that name is used
			// both as the img source and for the copy into the output folder.
			if (src.indexOf("/") != -1) {
				// remove the relative path
				src = src.substring(src.lastIndexOf("/") + 1);
			}
			img.setSrc(src);
			reader.copyImageToFolder(src);
			// A size is zero when the sum is under one point or the span is empty, and the image
			// then takes 100% of the cell.
			if (width != 0) {
				img.setWidth(width + SIZE_SUFFIX);
			} else {
				img.setWidth("100%");
			}
			if (height != 0) {
				img.setHeight(height + SIZE_SUFFIX);
			} else {
				img.setHeight("100%");
			}
			td.addElement(img);
		}
		CTShape shape = twoAnchor.getSp(); 
		if (shape!= null) {
			// The cell becomes the dispatcher's current element so the shape visitor writes into
			// it. The previous element is restored afterwards, also after a failed visit, whose
			// error is only printed.
			Element oldElem = dispatcher.getCurrentElement(); 
			dispatcher.setCurrentElement(td);
			try {
				dispatcher.visit((XmlComplexContentImpl) shape, params);				
			} catch (XHTMLConversionException e) {
				e.printStackTrace();
			}
			
			dispatcher.setCurrentElement(oldElem); 
		}
	}

	/**
	 * Rows that are missing or have no height repeat the previous row's height, starting from 15;
	 * heights 20, none and 12 sum to 52.
	 */
	private double getHeight(table table, int row, int rowSpan) {
		double height = 0;
		double prevheight = 15; // default row height
		tr tr = null;
		for (int count = 0; count < rowSpan; count++) {
			tr = getTr(table, row + count);
			if (tr != null) {
				double rowHeight = getTrHeight(tr);
				if (rowHeight != 0)
					prevheight = getTrHeight(tr);
			}
			height += prevheight;
		}
		return height;
	}

	/**
	 * Takes the number between "height:" and the following "pt;", so "height:18.5pt;" gives 18.5.
	 * It returns 0 when there is no style or no height, and needs "pt;" after the height.
	 */
	private double getTrHeight(tr tr) {
		String style = tr.getAttribute("style");
		if (style == null)
			return 0;
		int idx = style.indexOf("height:");
		if (idx == -1)
			return 0;
		style = style.substring(idx);
		style = style.substring("height:".length(), style.indexOf("pt;"));
		return Double.parseDouble(style);
	}

	/**
	 * Column widths are looked up by 1-based column number in the reader's map.
	 */
	private double getWidth(tr tr, int col, int colSpan, PackageReader reader) {
		double w = 0;
		for (int count = 0; count < colSpan; count++) {
			double colWidth = reader.getDefColWidth();
			if (reader.getColWidths().get(col + count) != null)
				colWidth = ((Double) reader.getColWidths().get(col + count)).doubleValue();
			w += colWidth;
		}
		return w;
	}

	/**
	 * Returns the r:id attribute of the first child of the graphic data whose name is exactly
	 * "c:chart", so other prefixes do not match. It returns null when the graphic, its data, that
	 * child or the attribute is missing.
	 */
	private String getIdFromGraphicFrame(CTGraphicalObjectFrame graphicFrame) {
		
		String id;
		CTGraphicalObject graphic = graphicFrame.getGraphic();
		if (graphic == null || graphic.getGraphicData() == null) {
			return null;
		}
		CTGraphicalObjectData graphicData = graphic.getGraphicData();
		// look for the chart node
		Node chartNode = null;
		NodeList l = graphicData.getDomNode().getChildNodes();
		for (int count = 0; count < l.getLength(); count++) {
			Node node = l.item(count);
			if ("c:chart".equals(node.getNodeName())) {
				chartNode = node;
				break;
			}
		}
		if (chartNode == null) {  
			return null;
		}
		// get ref id
		NamedNodeMap attrs = chartNode.getAttributes();
		Node idItem = attrs.getNamedItem("r:id");
		if (idItem == null) {
			return null;
		}
		id = idItem.getNodeValue();
		return id;
	}
}
