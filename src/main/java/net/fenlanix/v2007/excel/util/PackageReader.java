package net.fenlanix.v2007.excel.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.v2007.excel.visitor.IReaderConstants;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.openxml4j.opc.PackageRelationshipTypes;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.xssf.usermodel.XSSFRelation;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.WsDrDocument;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTChartsheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRElt;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRst;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTStylesheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorksheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.ChartsheetDocument;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.SstDocument;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.StyleSheetDocument;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.WorkbookDocument;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.WorksheetDocument;

/**
 * Per-document access to the parts of an .xlsx package: the workbook, its sheets, shared strings,
 * styles, drawings and pictures, plus the sizes of the sheet being read (heights and widths in pt).
 * Sheets and drawings are found by the r:ids of their relationships.
 */
public class PackageReader {

	/**
	 * Points per character of a column width: a character is 7 pixels of 0.75 pt.
	 */
	public static final double CHAR_WIDTH_TO_PT = 5.25;

	private IOUnit unit;

	private OPCPackage pkg;

	private PackagePart workbookPart;

	private WorkbookDocument workbookDoc;

	private CTRst[] sharedStrings = new CTRst[0];

	private CTStylesheet styles;

	private Map<String, PackagePart> sheetParts = new HashMap<String, PackagePart>();

	private Map<String, PackagePart> images = new HashMap<String, PackagePart>();

	private double defRowHeight;

	private double defColWidth;

	private Map<Integer, Double> colWidths = new HashMap<Integer, Double>();

	/**
	 * Reads the package of the unit's input; an input that is no spreadsheet package throws.
	 */
	public PackageReader(IOUnit unit) throws Exception {
		this.unit = unit;
		pkg = OPCPackage.open(unit.getInFileStream());
		PackageRelationship rel = pkg.getRelationshipsByType(PackageRelationshipTypes.CORE_DOCUMENT).getRelationship(0);
		workbookPart = pkg.getPart(rel);
		workbookDoc = WorkbookDocument.Factory.parse(workbookPart.getInputStream());
		PackagePart part = getRelatedPart(workbookPart, XSSFRelation.SHARED_STRINGS.getRelation());
		if (part != null) {
			sharedStrings = SstDocument.Factory.parse(part.getInputStream()).getSst().getSiArray();
		}
		part = getRelatedPart(workbookPart, XSSFRelation.STYLES.getRelation());
		if (part != null) {
			styles = StyleSheetDocument.Factory.parse(part.getInputStream()).getStyleSheet();
		}
		resetSheetSizes();
	}

	private PackagePart getRelatedPart(PackagePart source, String type) throws Exception {
		PackageRelationshipCollection rels = source.getRelationshipsByType(type);
		return rels.size() == 0 ? null : source.getRelatedPart(rels.getRelationship(0));
	}

	public WorkbookDocument getWorkbookDoc() {
		return workbookDoc;
	}

	public IOUnit getIOUnit() {
		return unit;
	}

	public boolean isDate1904() {
		return workbookDoc.getWorkbook().getWorkbookPr() != null && workbookDoc.getWorkbook().getWorkbookPr().getDate1904();
	}

	/**
	 * @return the worksheet the workbook's relationship rId points at, or null for any other sheet
	 */
	public CTWorksheet getWorksheetForId(String rId) throws XHTMLConversionException {
		PackageRelationship rel = workbookPart.getRelationship(rId);
		if (rel == null || !XSSFRelation.WORKSHEET.getRelation().equals(rel.getRelationshipType())) {
			return null;
		}
		try {
			PackagePart part = workbookPart.getRelatedPart(rel);
			sheetParts.put(rId, part);
			return WorksheetDocument.Factory.parse(part.getInputStream()).getWorksheet();
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read sheet " + rId, e);
		}
	}

	/**
	 * @return the chart sheet the workbook's relationship rId points at, or null for any other sheet
	 */
	public CTChartsheet getChartSheetForId(String rId) throws XHTMLConversionException {
		PackageRelationship rel = workbookPart.getRelationship(rId);
		if (rel == null || !XSSFRelation.CHARTSHEET.getRelation().equals(rel.getRelationshipType())) {
			return null;
		}
		try {
			return ChartsheetDocument.Factory.parse(workbookPart.getRelatedPart(rel).getInputStream()).getChartsheet();
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read chart sheet " + rId, e);
		}
	}

	/**
	 * @return the text of the shared string at the 0-based index, runs joined
	 */
	public String getSharedString(int index) {
		if (index < 0 || index >= sharedStrings.length) {
			return "";
		}
		CTRst si = sharedStrings[index];
		return getText(si);
	}

	public static String getText(CTRst si) {
		if (si.isSetT()) {
			return si.getT();
		}
		StringBuffer text = new StringBuffer();
		for (CTRElt r : si.getRArray()) {
			text.append(r.getT());
		}
		return text.toString();
	}

	/**
	 * @return the style sheet, or null when the package has none
	 */
	public CTStylesheet getStyles() {
		return styles;
	}

	/**
	 * @return the target of the hyperlink relationship relId of the sheet sheetId
	 */
	public String getHyperlink(String sheetId, String relId) {
		PackagePart sheet = sheetParts.get(sheetId);
		PackageRelationship rel = sheet == null ? null : sheet.getRelationship(relId);
		return rel == null ? null : rel.getTargetURI().toString();
	}

	/**
	 * @return the part name of the drawing that the sheet sheetId relates as relId, or null
	 */
	public String getDrawingName(String sheetId, String relId) throws XHTMLConversionException {
		PackagePart sheet = sheetParts.get(sheetId);
		PackageRelationship rel = sheet == null ? null : sheet.getRelationship(relId);
		if (rel == null) {
			return null;
		}
		try {
			return sheet.getRelatedPart(rel).getPartName().getName();
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read drawing " + relId, e);
		}
	}

	public WsDrDocument getDrawing(String drawingName) throws XHTMLConversionException {
		try {
			return WsDrDocument.Factory.parse(getPart(drawingName).getInputStream());
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read drawing " + drawingName, e);
		}
	}

	private PackagePart getPart(String name) throws Exception {
		return pkg.getPart(PackagingURIHelper.createPartName(name));
	}

	/**
	 * @return the part name of the picture that the drawing drawingName relates as blipEmbedRelId,
	 *         e.g. "/xl/media/image1.png", which copyImageToFolder then writes under its file name
	 */
	public String getImage(String blipEmbedRelId, String drawingName) {
		try {
			PackagePart drawing = getPart(drawingName);
			PackagePart image = drawing.getRelatedPart(drawing.getRelationship(blipEmbedRelId));
			String name = image.getPartName().getName();
			images.put(name.substring(name.lastIndexOf('/') + 1), image);
			return name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Writes the picture that getImage found under this file name into the unit's resources.
	 */
	public void copyImageToFolder(String fileName) {
		PackagePart image = images.get(fileName);
		if (image == null) {
			return;
		}
		try {
			FileUtilities.addFile(fileName, image.getInputStream(), unit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the sizes back to Excel's defaults before a sheet is read.
	 */
	public void resetSheetSizes() {
		defRowHeight = 15;
		defColWidth = IReaderConstants.DEFAULT_COL_WIDTH * CHAR_WIDTH_TO_PT;
		colWidths.clear();
	}

	public double getDefRowHeight() {
		return defRowHeight;
	}

	public void setDefRowHeight(double defRowHeight) {
		this.defRowHeight = defRowHeight;
	}

	public double getDefColWidth() {
		return defColWidth;
	}

	public void setDefColWidth(double defColWidth) {
		this.defColWidth = defColWidth;
	}

	/**
	 * @return the widths in pt of the sheet's columns that have one, by 1-based column
	 */
	public Map getColWidths() {
		return colWidths;
	}

	/**
	 * Closes the input stream and drops the package without saving it.
	 */
	public void releaseData() {
		pkg.revert();
		try {
			unit.getInFileStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
