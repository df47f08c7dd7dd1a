package net.fenlanix.v2007.ppt.model;

import net.fenlanix.v2007.ppt.util.MergeUtils;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.visitor.ReaderUtil;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextListStyle;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextNormalAutofit;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPlaceholder;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideLayout;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMaster;
import org.openxmlformats.schemas.presentationml.x2006.main.PresentationDocument;

/**
 * Lookups shared by the paragraph and run properties: the text styles a shape inherits, autofit
 * scaling, the presentation's default text style and scheme colours.
 */
public abstract class PresentationProps {

	/**
	 * @return the normAutofit of the text body holding the paragraph, or null
	 */
	protected CTTextNormalAutofit getTextNormalAutofit(CTTextParagraph textParagraph) {
		CTTextBody body = (CTTextBody) XMLBeansUtil.getParentOfType(textParagraph, CTTextBodyImpl.class, 1);
		if (body == null || body.getBodyPr() == null) {
			return null;
		}
		return body.getBodyPr().getNormAutofit();
	}

	/**
	 * The shape's own list style, merged with those of the layout and master placeholders it
	 * inherits from and with the master text style of its placeholder type. Own values win. Never
	 * null for a shape.
	 */
	protected CTTextListStyle getTextStyle(CTShape shape, PackageReader reader, String slideId) {
		CTTextListStyle style = shape.getTxBody() != null ? shape.getTxBody().getLstStyle() : null;
		CTPlaceholder ph = shape.getNvSpPr().getNvPr().getPh();
		if (ph != null) {
			CTSlideLayout layout = reader.getLayoutForSlide(slideId);
			CTSlideMaster master = reader.getMasterForSlide(slideId);
			CTShape layoutShape = layout != null ? ReaderUtil.getPlaceholder(layout.getCSld().getSpTree(), ph) : null;
			CTPlaceholder masterPh = layoutShape != null ? layoutShape.getNvSpPr().getNvPr().getPh() : ph;
			CTShape masterShape = master != null ? ReaderUtil.getPlaceholder(master.getCSld().getSpTree(), masterPh) : null;
			style = mergeListStyle(style, layoutShape);
			style = mergeListStyle(style, masterShape);
			style = (CTTextListStyle) MergeUtils.mergeShapes(style, ReaderUtil.getMasterTextStyle(master, masterPh), true);
		}
		return style != null ? style : CTTextListStyle.Factory.newInstance();
	}

	private CTTextListStyle mergeListStyle(CTTextListStyle style, CTShape from) {
		if (from == null || from.getTxBody() == null || from.getTxBody().getLstStyle() == null) {
			return style;
		}
		return (CTTextListStyle) MergeUtils.mergeShapes(style, from.getTxBody().getLstStyle());
	}

	/**
	 * Scales a font size by the autofit font scale, given in thousandths of a percent: 18 with
	 * 62500 gives 11.
	 */
	protected int getScaledSize(int size, CTTextNormalAutofit autofit) {
		if (autofit == null || autofit.getFontScale() == 0) {
			return size;
		}
		return (int) Math.floor(size * (double) autofit.getFontScale() / 100000);
	}

	/**
	 * @return the presentation's default text style at the paragraph's level, or null
	 */
	protected CTTextParagraphProperties getDefaultparaProps(PresentationDocument doc, CTTextParagraph textParagraph) {
		CTTextListStyle style = doc.getPresentation().getDefaultTextStyle();
		if (style == null) {
			return null;
		}
		int lvl = textParagraph.getPPr() != null ? textParagraph.getPPr().getLvl() : 0;
		switch (lvl) {
		case 0:
			return style.getLvl1PPr();
		case 1:
			return style.getLvl2PPr();
		case 2:
			return style.getLvl3PPr();
		case 3:
			return style.getLvl4PPr();
		case 4:
			return style.getLvl5PPr();
		case 5:
			return style.getLvl6PPr();
		case 6:
			return style.getLvl7PPr();
		case 7:
			return style.getLvl8PPr();
		case 8:
			return style.getLvl9PPr();
		default:
			return null;
		}
	}

	/**
	 * @return the theme colour of a scheme colour name, mapped through the slide's master, e.g.
	 *         "tx1" gives the theme's dk1 colour
	 */
	protected String getColorCode(String schemeClr, PackageReader reader, String slideId) {
		String value = ReaderUtil.getColorMapValue(reader.getMasterForSlide(slideId), schemeClr);
		return ReaderUtil.getThemeColor(reader.getThemeForSlide(slideId), value);
	}
}
