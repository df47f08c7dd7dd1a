/*
 * Works out the character formatting of one text run. The run's rPr is merged with an inherited
 * default rPr chosen by the enclosing shape's placeholder type. Font name, size, colour and line
 * height are then read once into fields. Title and body placeholders inherit from the paragraph's
 * list-style level held by the TextParagraphProps passed in; subtitles inherit from the layout's
 * subtitle placeholder and footers from the master's footer placeholders. Other shapes inherit
 * from the text body's list style and the presentation's default text style. The boolean getters
 * read the merged rPr on every call.
 */
package net.fenlanix.v2007.ppt.model;

import java.util.ArrayList;
import java.util.List;

import net.fenlanix.v2007.ppt.util.MergeUtils;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.visitor.ReaderUtil;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextNormalAutofit;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextStrikeType;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextUnderlineType;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPlaceholder;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMaster;
import org.openxmlformats.schemas.presentationml.x2006.main.STPlaceholderType;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTShapeImpl;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Text run properties for a given text segment.
 */
public class TextRunProps extends PresentationProps {
	/**
	 * Starts as the run's rPr and is replaced by each merge result; null here means no formatting
	 * can be read.
	 */
	private CTTextCharacterProperties textCharacterProperties;
	private PackageReader reader;
	private String slideId;
	private CTTextBody textBody;
	private String fontName;
	/**
	 * The point size reported when neither the merged run properties nor the master supply one.
	 */
	private int defFontSize = 18;
	private String colorCode;
	private CTShape parentShape;
	/**
	 * Copied from the paragraph props at the end of construction, so here too -1 means no line
	 * spacing and negative values are points.
	 */
	private float lineHeight = -1;
	
	public TextRunProps (TextParagraphProps tProps, CTTextCharacterProperties ctCp, PackageReader reader, String slideId) {
		this.textCharacterProperties = ctCp;
		this.reader = reader;
		this.slideId = slideId;
		// The enclosing text body supplies the list style and autofit, and the enclosing shape
		// supplies the placeholder type.
		this.textBody = (CTTextBody) XMLBeansUtil.getParentOfType(ctCp, CTTextBodyImpl.class, 10);
		this.parentShape = (CTShape) XMLBeansUtil.getParentOfType(ctCp, CTShapeImpl.class, 10);
		CTSlideMaster slideMaster = reader.getMasterForSlide(slideId);

		CTPlaceholder ph = null;

		if (parentShape != null) {
			ph = parentShape.getNvSpPr().getNvPr().getPh();
		}

		STPlaceholderType.Enum phType = null;
		phType = ph != null ? ph.getType() : null;
		
		List<String> ignoreList = new ArrayList<String>();
		ignoreList.add("a:gsLst"); //Gradient -->  Makes Text Transparent

		// Both this branch and the body branch need the paragraph's level pPr. When it is null,
		// for example when the shape has no list style, a title or body run falls through to the
		// final else.
		if (phType != null && tProps.getpPrFromTextListStyle() != null && (phType.equals(STPlaceholderType.TITLE) || phType.equals(STPlaceholderType.CTR_TITLE))) {
			textCharacterProperties = (CTTextCharacterProperties) MergeUtils.mergeShapes(textCharacterProperties, tProps.getpPrFromTextListStyle().getDefRPr(), true, ignoreList);
		} else if (phType != null && tProps.getpPrFromTextListStyle() != null && phType.equals(STPlaceholderType.BODY)) {
			textCharacterProperties = (CTTextCharacterProperties) MergeUtils.mergeShapes(textCharacterProperties, tProps.getpPrFromTextListStyle().getDefRPr(), true, ignoreList);
		} else if (phType != null && phType.equals(STPlaceholderType.SUB_TITLE)) {
			// Only the first layout subtitle placeholder that has a level-1 pPr is merged.
			CTShape[] shpArray = reader.getLayoutForSlide(slideId).getCSld().getSpTree().getSpArray();
			for (CTShape shp : shpArray) {
				if (shp.getNvSpPr() != null && shp.getNvSpPr().getNvPr() != null && shp.getNvSpPr().getNvPr().getPh() != null
				        && shp.getNvSpPr().getNvPr().getPh().getType().equals(STPlaceholderType.SUB_TITLE) && shp.getTxBody().getLstStyle() != null && shp.getTxBody().getLstStyle().getLvl1PPr() != null) {
					textCharacterProperties = (CTTextCharacterProperties) MergeUtils.mergeShapes(textCharacterProperties, shp.getTxBody().getLstStyle().getLvl1PPr().getDefRPr(), true,
					        ignoreList);
					break;
				}
			}
			readFromProps();
			lineHeight = tProps.getLineHeight();
			return;
		} else if (phType != null && phType.equals(STPlaceholderType.FTR)) {
			CTShape[] shpArray = slideMaster.getCSld().getSpTree().getSpArray();
			// There is no break here, so every matching footer placeholder on the master is merged
			// in turn.
			for (CTShape shp : shpArray) {
				if (shp.getNvSpPr() != null && shp.getNvSpPr().getNvPr() != null && shp.getNvSpPr().getNvPr().getPh() != null && shp.getNvSpPr().getNvPr().getPh().getType().equals(STPlaceholderType.FTR) && shp.getTxBody().getLstStyle() != null && shp.getTxBody().getLstStyle().getLvl1PPr() != null) {
					textCharacterProperties = (CTTextCharacterProperties) MergeUtils.mergeShapes(textCharacterProperties, shp.getTxBody().getLstStyle().getLvl1PPr().getDefRPr(), true, ignoreList);
				}
			}
		} else {
			// The text body's own level-1 default rPr is merged first, then the presentation's
			// default text style, when each is present.
			if (textBody != null && textBody.isSetLstStyle() && textBody.getLstStyle().isSetLvl1PPr() && textBody.getLstStyle().getLvl1PPr().isSetDefRPr()) {
					CTTextCharacterProperties defProp = textBody.getLstStyle().getLvl1PPr().getDefRPr();
					textCharacterProperties = (CTTextCharacterProperties) MergeUtils.mergeShapes(textCharacterProperties, defProp, true, ignoreList);
			}
			if (reader.getPresentationDoc().getPresentation().getDefaultTextStyle() != null) {
					CTTextCharacterProperties defProp = reader.getPresentationDoc().getPresentation().getDefaultTextStyle().getLvl1PPr().getDefRPr();
					if (defProp != null) {
						textCharacterProperties = (CTTextCharacterProperties) MergeUtils.mergeShapes(textCharacterProperties, defProp, true, ignoreList);
					}
			}

		}
		readFromProps();
		lineHeight = tProps.getLineHeight ();
	}
	
	public float getLineHeight(){
		return lineHeight;
	}

	private void readFromProps() {
		// With no properties, every field keeps its default: 18 pt, no font name and no colour.
		if (textCharacterProperties == null) {
			return;
		}

		if (textCharacterProperties.getLatin() != null) {
			// Theme font references such as '+mn-lt' are stored unchanged here.
			fontName = textCharacterProperties.getLatin().getTypeface();
		}

		if (textCharacterProperties.getSz() != 0) {
			// Integer division turns sz 1050 into 10 before autofit scaling.
			defFontSize = getScaledFontSize(textCharacterProperties.getSz() / 100);
		} else {
			// With no run size, the master supplies one by placeholder type: the title style, the
			// body style, the last master footer placeholder with a level-1 default rPr, or the
			// other style for everything else. Sizes taken from the master are not autofit-scaled.
			CTSlideMaster ms = reader.getMasterForSlide(slideId);

			CTPlaceholder ph = null;

			int sizeFromMaster = -1;

			if (parentShape != null) {
				ph = parentShape.getNvSpPr().getNvPr().getPh();
			}

			STPlaceholderType.Enum phType = null;
			phType = ph != null ? ph.getType() : null;

			CTShape[] shpArray = ms.getCSld().getSpTree().getSpArray();

			if (ms.getTxStyles() != null) {
				if (phType != null && (phType.equals(STPlaceholderType.TITLE) || phType.equals(STPlaceholderType.CTR_TITLE))) {
					sizeFromMaster = ms.getTxStyles().getTitleStyle().getLvl1PPr().getDefRPr().getSz();
				} else if (phType != null && phType.equals(STPlaceholderType.BODY)) {
					sizeFromMaster = ms.getTxStyles().getBodyStyle().getLvl1PPr().getDefRPr().getSz();
				} else if (phType != null && phType.equals(STPlaceholderType.FTR)) {

					for (CTShape mshp : shpArray) {
						if (mshp.getNvSpPr() != null && mshp.getNvSpPr().getNvPr() != null && mshp.getNvSpPr().getNvPr().getPh() != null && mshp.getNvSpPr().getNvPr().getPh().getType().equals(STPlaceholderType.FTR) && mshp.getTxBody().getLstStyle() != null && mshp.getTxBody().getLstStyle().getLvl1PPr() != null && mshp.getTxBody().getLstStyle().getLvl1PPr().getDefRPr() != null) {
							sizeFromMaster = mshp.getTxBody().getLstStyle().getLvl1PPr().getDefRPr().getSz();
						}
					}
				} else {
					sizeFromMaster = ms.getTxStyles().getOtherStyle().getLvl1PPr().getDefRPr().getSz();
				}
			}

			// A non-positive master size keeps the 18 pt default; a master size of 3200 gives 32.
			if (sizeFromMaster > 0) {
				defFontSize = sizeFromMaster / 100;
			}
		}
		colorCode = getColor(textCharacterProperties);
	}

	private int getScaledFontSize(int fontSize) {
		// fontScale is in thousandths of a percent, so 100000 leaves the size unchanged, and 0 is
		// treated the same way. For example, 24 pt with fontScale 62500 gives floor(1500000 /
		// 100000) = 15.
		double scale = 100000;
		if (textBody != null) {
			CTTextNormalAutofit autoFit = textBody.getBodyPr().getNormAutofit();
			if (autoFit != null && autoFit.getFontScale() != 0) {
				scale = autoFit.getFontScale();
			}
		}
		return (new Double(Math.floor((fontSize * scale) / 100000))).intValue();
	}

	private String getColor(CTTextCharacterProperties props) {
		String colorCode = null;

		if (props == null) {
			return null;
		}

		// A hyperlink takes the "hlink" colour from getColorCode whatever fill the run has.
		if (props.getHlinkClick() != null) {
			colorCode = getColorCode("hlink", reader, slideId);
			return colorCode;
		} else if (props.getSolidFill() != null) {
			if (props.getSolidFill().getSrgbClr() != null) {
				colorCode = ReaderUtil.getColor(props.getSolidFill().getSrgbClr().getVal());

				// Find color if added or changed in user ppt content
				NamedNodeMap nodeMap = props.getSolidFill().getSrgbClr().getDomNode().getAttributes();
				// An RGB colour is returned at once unless its node has merged="true". In that
				// case a scheme colour, if present, replaces it; otherwise the RGB code is still
				// returned at the end. A null RGB code with no merged attribute also falls
				// through.
				Node mergedAttr = nodeMap.getNamedItem("merged");

				// if no 'merged' attribute return actual value
				if ((colorCode != null && mergedAttr == null) || ((null != mergedAttr) && !"true".equals(mergedAttr.getNodeValue()))) {
					return colorCode;
				}
			}

			if (props.getSolidFill().getSchemeClr() != null) {
				String schemaColorStr = props.getSolidFill().getSchemeClr().getVal().toString();
				colorCode = getColorCode(schemaColorStr, reader, slideId);
				return colorCode;
			}
		}

		// Set default colour
		if (colorCode == null) {
			// The last fallback is the RGB fill of the presentation's default text style. A
			// missing element along that chain throws, the exception is swallowed, and the result
			// stays null.
			try {
				colorCode = ReaderUtil.getColor(reader.getPresentationDoc().getPresentation().getDefaultTextStyle().getLvl1PPr().getDefRPr().getSolidFill().getSrgbClr().getVal());
			} catch (Exception e) {
			}
		}

		return colorCode;
	}

	public String getFontColor() {
		return colorCode;
	}

	public String getFontName() {
		return fontName;
	}

	public int getFontSize() {
		return defFontSize;
	}

	public boolean isSuperScript() {
		// The baseline is a signed offset in thousandths of a percent, such as 30000 for raised
		// text or -25000 for lowered text; 0 counts as neither.
		return (textCharacterProperties != null && textCharacterProperties.getBaseline() > 0);
	}

	public boolean isSubScript() {
		return (textCharacterProperties != null && textCharacterProperties.getBaseline() < 0);

	}

	public boolean isBold() {
		return (textCharacterProperties != null && textCharacterProperties.getB());
	}

	public boolean isStrikethrough() {

		if (textCharacterProperties != null && textCharacterProperties.isSetStrike()) {
			STTextStrikeType.Enum strike = textCharacterProperties.getStrike();
			// Any strike value other than noStrike counts, so both single and double strikes do.
			if (strike.intValue() != STTextStrikeType.INT_NO_STRIKE) {
				return true;
			}
		}
		return false;
	}

	public boolean isUnderlined() {

		if (textCharacterProperties != null && textCharacterProperties.isSetU()) {
			STTextUnderlineType.Enum u = textCharacterProperties.getU();
			// Any underline style other than none counts, including dotted, double or wavy ones.
			if (!STTextUnderlineType.NONE.equals(u)) {
				return true;
			}
		}
		return false;
	}

}
