/*
 * Opens a presentation package and, for a slide, follows the first relationship of each type from
 * slide to layout, then to master, then to the master's theme, parsing whichever part is asked
 * for. A slide that cannot be read raises XHTMLConversionException, while failures for layouts,
 * masters, themes and hyperlinks are printed and give null. Pictures are copied out through
 * ImageUtils, tagged with the file id only in preview mode. releaseData is the last call, since it
 * reverts the package and closes its input stream.
 */
package net.fenlanix.v2007.ppt.util;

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
import org.apache.poi.xslf.usermodel.XSLFRelation;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.ThemeDocument;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideLayout;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMaster;
import org.openxmlformats.schemas.presentationml.x2006.main.PresentationDocument;
import org.openxmlformats.schemas.presentationml.x2006.main.SldDocument;
import org.openxmlformats.schemas.presentationml.x2006.main.SldLayoutDocument;
import org.openxmlformats.schemas.presentationml.x2006.main.SldMasterDocument;

/**
 * Per-document access to the parts of a presentation package. Every slide id is the r:id of the
 * slide in the relationships of presentation.xml; the layout, master and theme are those the slide
 * uses. Layouts and masters are parsed afresh on each call, because the text styles are merged
 * into them in place.
 */
public class PackageReader {

	private IOUnit unit;

	private OPCPackage pkg;

	private PackagePart presentationPart;

	private PresentationDocument presentationDoc;

	/**
	 * Theme cache keyed by the theme's part name, so slides whose masters share one theme get the
	 * same parsed object.
	 */
	private HashMap<String, CTOfficeStyleSheet> themes = new HashMap<String, CTOfficeStyleSheet>();

	/**
	 * Construction time in milliseconds; getFileId hands it to image copies only while preview
	 * mode is set.
	 */
	private String fileId;

	private boolean isPreviewMode;

	public PackageReader(IOUnit unit) throws XHTMLConversionException {
		this.unit = unit;
		fileId = System.currentTimeMillis() + "";
		try {
			pkg = OPCPackage.open(unit.getInFileStream());
			// The package's first core-document relationship leads to the presentation part, whose
			// relationships resolve every slide id.
			PackageRelationship rel = pkg.getRelationshipsByType(PackageRelationshipTypes.CORE_DOCUMENT).getRelationship(0);
			presentationPart = pkg.getPart(rel);
			// Any failure in opening or parsing is wrapped, so a constructed reader always has its
			// package, presentation part and document set.
			presentationDoc = PresentationDocument.Factory.parse(presentationPart.getInputStream());
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read the presentation", e);
		}
	}

	public IOUnit getIOUnit() {
		return unit;
	}

	public PresentationDocument getPresentationDoc() {
		return presentationDoc;
	}

	public CTSlide getSlideForId(String slideId) throws XHTMLConversionException {
		try {
			// Each call parses the slide anew; the IllegalArgumentException that getSlidePart
			// raises for an unknown id is caught here and wrapped.
			return SldDocument.Factory.parse(getSlidePart(slideId).getInputStream()).getSld();
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read slide " + slideId, e);
		}
	}

	public CTSlideLayout getLayoutForSlide(String slideId) {
		try {
			// When the slide has no layout relationship, getLayoutPart gives null and the call on
			// it throws, which lands in this catch and yields null.
			return SldLayoutDocument.Factory.parse(getLayoutPart(slideId).getInputStream()).getSldLayout();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public CTSlideMaster getMasterForSlide(String slideId) {
		try {
			return SldMasterDocument.Factory.parse(getMasterPart(slideId).getInputStream()).getSldMaster();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Themes are only read, so each is parsed once.
	 */
	public CTOfficeStyleSheet getThemeForSlide(String slideId) {
		try {
			// The theme is looked up through the master part, so a slide without a layout or
			// master gets null here.
			PackagePart part = getRelatedPart(getMasterPart(slideId), XSLFRelation.THEME.getRelation());
			String name = part.getPartName().getName();
			if (!themes.containsKey(name)) {
				themes.put(name, ThemeDocument.Factory.parse(part.getInputStream()).getTheme());
			}
			return themes.get(name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getSlideLocation(String slideId) {
		return getName(getSlidePart(slideId));
	}

	public String getLayoutLocation(String slideId) {
		return getName(getLayoutPart(slideId));
	}

	public String getMasterLocation(String slideId) {
		return getName(getMasterPart(slideId));
	}

	/**
	 * Writes the picture that the part at location relates to by relId under its own file name,
	 * and points the img at it with the given size.
	 *
	 * @return the URI of the picture, or null when the relationship names no picture
	 */
	public String getImage(String location, String relId, HashMap params, long width, long height, img img)
			throws XHTMLConversionException {
		try {
			// location is a part name, such as one returned by the Location methods, turned back
			// into its part.
			PackagePart part = pkg.getPart(PackagingURIHelper.createPartName(location));
			PackageRelationship rel = part.getRelationship(relId);
			if (rel == null) {
				return null;
			}
			PackagePart imagePart = part.getRelatedPart(rel);
			if (imagePart == null) {
				return null;
			}
			String name = imagePart.getPartName().getName();
			// Keeps only the last path segment: "/ppt/media/image1.png" gives "image1.png".
			name = name.substring(name.lastIndexOf('/') + 1);
			// fileId is null outside preview mode, as getFileId shows.
			return ImageUtils.copyImage(imagePart.getInputStream(), name, new Double(width), new Double(height), unit,
					getFileId(), img);
		} catch (Exception e) {
			throw new XHTMLConversionException("Cannot read picture " + relId + " of " + location, e);
		}
	}

	/**
	 * @return the target of a hyperlink relationship of the part at location, or null
	 */
	public String getHyperlink(String location, String relId) {
		try {
			PackagePart part = pkg.getPart(PackagingURIHelper.createPartName(location));
			PackageRelationship rel = part.getRelationship(relId);
			// The target URI is returned as written, whether it points inside or outside the
			// package.
			return rel != null ? rel.getTargetURI().toString() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private PackagePart getSlidePart(String slideId) {
		try {
			// Any failure to find or resolve the relationship becomes an IllegalArgumentException
			// naming the slide id.
			return presentationPart.getRelatedPart(presentationPart.getRelationship(slideId));
		} catch (Exception e) {
			throw new IllegalArgumentException("No slide " + slideId, e);
		}
	}

	private PackagePart getLayoutPart(String slideId) {
		return getRelatedPart(getSlidePart(slideId), XSLFRelation.SLIDE_LAYOUT.getRelation());
	}

	private PackagePart getMasterPart(String slideId) {
		return getRelatedPart(getLayoutPart(slideId), XSLFRelation.SLIDE_MASTER.getRelation());
	}

	private PackagePart getRelatedPart(PackagePart part, String type) {
		try {
			PackageRelationshipCollection rels = part.getRelationshipsByType(type);
			// Only the first relationship of the type is followed; a part with none of that type
			// gives null rather than an error.
			return rels.size() > 0 ? part.getRelatedPart(rels.getRelationship(0)) : null;
		} catch (Exception e) {
			throw new IllegalArgumentException("No " + type + " for " + getName(part), e);
		}
	}

	private String getName(PackagePart part) {
		return part.getPartName().getName();
	}

	private String getFileId() {
		if (isPreviewMode) {
			return fileId;
		}
		return null;
	}

	public void setPreviewMode(boolean isPreviewMode) {
		this.isPreviewMode = isPreviewMode;
	}

	/**
	 * Closes the package and the input stream.
	 */
	public void releaseData() {
		// revert closes the package without writing anything back; the stream is closed after it,
		// and a failed close is only printed.
		pkg.revert();
		try {
			unit.getInFileStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
