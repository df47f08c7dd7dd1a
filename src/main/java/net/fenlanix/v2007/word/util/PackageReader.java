package net.fenlanix.v2007.word.util;

import java.io.IOException;
import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.ImageUtils;

import org.apache.ecs.xhtml.img;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.openxml4j.opc.PackageRelationshipTypes;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.ThemeDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumbering;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.DocumentDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.FtrDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.HdrDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.NumberingDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.StylesDocument;

/**
 * Reads the parts of a Word 2007 package and copies its pictures out through the IOUnit.
 */
public class PackageReader {

	private static final String REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

	private IOUnit unit = null;

	private OPCPackage pkg;

	private PackagePart documentPart;

	private CTDocument1 doc;

	private final String wordPicName = "wordImage";

	private int picCount = 0;

	private String fileId;

	private boolean isPreviewMode = true;

	public PackageReader(IOUnit streamUnit) {
		this.unit = streamUnit;
		fileId = System.currentTimeMillis() + "";
	}

	/**
	 * The package is opened and the main part parsed on the first call only.
	 */
	public CTDocument1 getWordDoc() throws Exception {
		if (doc != null) {
			return doc;
		}
		pkg = OPCPackage.open(unit.getInFileStream());
		PackageRelationship rel = pkg.getRelationshipsByType(PackageRelationshipTypes.CORE_DOCUMENT).getRelationship(0);
		documentPart = pkg.getPart(rel);
		doc = DocumentDocument.Factory.parse(documentPart.getInputStream()).getDocument();
		return doc;
	}

	/**
	 * @return the first part the main part relates to with that type, or null
	 */
	private PackagePart getRelatedPart(String type) throws Exception {
		PackageRelationshipCollection rels = documentPart.getRelationshipsByType(REL_TYPE + type);
		if (rels.size() == 0) {
			return null;
		}
		return documentPart.getRelatedPart(rels.getRelationship(0));
	}

	public CTStyles getStyles() throws Exception {
		PackagePart part = getRelatedPart("styles");
		return part == null ? null : StylesDocument.Factory.parse(part.getInputStream()).getStyles();
	}

	public CTNumbering getNumbering() throws Exception {
		PackagePart part = getRelatedPart("numbering");
		return part == null ? null : NumberingDocument.Factory.parse(part.getInputStream()).getNumbering();
	}

	public CTOfficeStyleSheet getTheme() throws Exception {
		PackagePart part = getRelatedPart("theme");
		return part == null ? null : ThemeDocument.Factory.parse(part.getInputStream()).getTheme();
	}

	/**
	 * @return the name of the part the relationship of the main part points at, or null
	 */
	public String getHeaderFooterDocName(String relId) {
		PackageRelationship rel = documentPart.getRelationship(relId);
		if (rel == null) {
			return null;
		}
		return PackagingURIHelper.resolvePartUri(documentPart.getPartName().getURI(), rel.getTargetURI()).toString();
	}

	public HdrDocument getHeader(String name) throws XHTMLConversionException {
		try {
			return HdrDocument.Factory.parse(getPart(name).getInputStream());
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read " + name, e);
		}
	}

	public FtrDocument getFooter(String name) throws XHTMLConversionException {
		try {
			return FtrDocument.Factory.parse(getPart(name).getInputStream());
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read " + name, e);
		}
	}

	private PackagePart getPart(String name) throws Exception {
		return pkg.getPart(PackagingURIHelper.createPartName(name));
	}

	/**
	 * @return the target of an external relationship of the main part, or null
	 */
	public String getHyperlinkForId(String id) {
		PackageRelationship rel = id == null ? null : documentPart.getRelationship(id);
		if (rel == null || rel.getTargetMode() != TargetMode.EXTERNAL) {
			return null;
		}
		return rel.getTargetURI().toString();
	}

	/**
	 * Copies the picture the relationship points at to the output as wordImage<n>.<ext> and points
	 * the img at it. While a header or footer is read (HEADER_NAME in params) the id is one of that
	 * part's relationships.
	 *
	 * @return the URI of the copied picture, or null when there is none
	 */
	public String getImage(String relId, HashMap params, int width, int height, img img) throws Exception {
		PackagePart source = documentPart;
		if (params.get("HEADER_NAME") != null) {
			source = getPart((String) params.get("HEADER_NAME"));
		}
		PackageRelationship rel = relId == null ? null : source.getRelationship(relId);
		if (rel == null || rel.getTargetMode() == TargetMode.EXTERNAL) {
			return null;
		}
		PackagePart picture = source.getRelatedPart(rel);
		String partName = picture.getPartName().getName();
		if (partName.lastIndexOf(".") == -1) {
			return null;
		}
		String pictName = wordPicName + picCount++ + partName.substring(partName.lastIndexOf("."));
		return ImageUtils.copyImage(picture.getInputStream(), pictName, new Double(width), new Double(height), unit,
				getFileId(), img);
	}

	private String getFileId() {
		if (isPreviewMode) {
			return fileId;
		}
		return null;
	}

	public boolean getPreviewMode() {
		return isPreviewMode;
	}

	/**
	 * Drops the package and closes the input; an IOException on close is printed, not thrown.
	 */
	public void releaseData() {
		if (pkg != null) {
			pkg.revert();
		}
		try {
			unit.getInFileStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
