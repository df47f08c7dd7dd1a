/*
 * Works out the effective paragraph formatting of one DrawingML text paragraph on a slide and
 * exposes it as plain numbers and strings. The constructor picks a style source from the enclosing
 * shape's placeholder type: the slide master's title, other or body styles, the layout's subtitle
 * placeholder, or the shape's own list style. It falls back to presentation defaults, then merges
 * the paragraph's own pPr in and stores the result in props. readParaMargins and read run only
 * after that merge, because both read nothing but props. Fields they don't set keep their initial
 * values (-1, 18, false, null).
 */
package net.fenlanix.v2007.ppt.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.fenlanix.v2007.ppt.model.data.HorizontalAlignConstants;
import net.fenlanix.v2007.ppt.util.MergeUtils;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.visitor.ReaderUtil;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextListStyle;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextNormalAutofit;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAlignType;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPlaceholder;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMaster;
import org.openxmlformats.schemas.presentationml.x2006.main.STPlaceholderType;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTShapeImpl;

public class TextParagraphProps extends PresentationProps {
	private PackageReader		reader;
	private String				slideId;
	/**
	 * -1 means "not resolved" for this field and for the margin, alignment and line-height fields.
	 * readParaMargins and read overwrite it only when the merged props carry a matching value.
	 */
	private int					textIndentation		= -1;
	private int					marginTop			= -1;
	private int					marginBottom		= -1;
	private int					horizontalAlignment	= -1;
	private float				lineHeight			= -1;
	private String				fontStyle;
	private CTTextNormalAutofit	textNormalAutofit;
	// default font size
	private int					fontSize			= 18;
	private boolean				isBold;
	private String				fontColor;
	private CTShape				parentShape;
	/**
	 * Found for the parent shape by the inherited getTextStyle, and stays null when
	 * getParentOfType finds no enclosing shape.
	 */
	private CTTextListStyle		textListStyle;
	/**
	 * The final merged paragraph properties. They stay null if the constructor returns early, in
	 * which case every getter reports its initial value.
	 */
	private CTTextParagraphProperties props;
	private STTextAlignType.Enum horizontalAlignmentFromMaster = null;

	private STTextAnchoringType.Enum anchor;

	public TextParagraphProps (CTTextParagraph textParagraph, PackageReader reader, String slideId, Boolean isBillBoard) {
		this.reader = reader;
		this.slideId = slideId;
		textNormalAutofit = getTextNormalAutofit(textParagraph);
		// The enclosing shape supplies both the list style and the placeholder type, and the
		// placeholder type decides which master style is inherited.
		parentShape = (CTShape) XMLBeansUtil.getParentOfType(textParagraph, CTShapeImpl.class, 10);
		if (parentShape != null) {
			textListStyle = getTextStyle(parentShape, reader, slideId);
		}
		CTPlaceholder ph = null;
		if (parentShape != null) {
			ph = parentShape.getNvSpPr().getNvPr().getPh();
		}

		STPlaceholderType.Enum phType = null;
		phType = ph != null ? ph.getType() : null;

		CTSlideMaster master = reader.getMasterForSlide(slideId);
		List<String> ignoreList = new ArrayList<String>();
		// Gradient stop lists are the one element name handed to the merges as the ignore list.
		ignoreList.add("a:gsLst");

		CTTextParagraphProperties paraProps = null;
		
		// Title and centred-title placeholders merge the master's level-1 title style with the
		// shape's level-1 list style. Footers use the master's other style, and body placeholders
		// use its body style. Every branch tests phType first, so a shape that is not a
		// placeholder reaches the final else.
		if (phType != null && master.getTxStyles() != null && (phType.equals(STPlaceholderType.TITLE) || phType.equals(STPlaceholderType.CTR_TITLE))) {
			paraProps = (CTTextParagraphProperties) MergeUtils.mergeShapes(master.getTxStyles().getTitleStyle().getLvl1PPr(), textListStyle.getLvl1PPr(), ignoreList);
		} else if (phType != null && master.getTxStyles() != null && phType.equals(STPlaceholderType.FTR)) {
			paraProps = (CTTextParagraphProperties) MergeUtils.mergeShapes(master.getTxStyles().getOtherStyle().getLvl1PPr(), textListStyle.getLvl1PPr(), ignoreList);
		} else if (phType != null && master.getTxStyles() != null && phType.equals(STPlaceholderType.BODY)) {
			paraProps = (CTTextParagraphProperties) MergeUtils.mergeShapes(master.getTxStyles().getBodyStyle().getLvl1PPr(), textListStyle.getLvl1PPr(), ignoreList);
		} else if (phType != null && master.getTxStyles() != null && phType.equals(STPlaceholderType.SUB_TITLE)) {
			// Subtitles take the first subtitle placeholder on the slide's layout that has a list
			// style, then merge in the master's level-1 body style.
			CTShape[] shpArray = reader.getLayoutForSlide(slideId).getCSld().getSpTree().getSpArray();
			for (CTShape shp : shpArray) {
				if (shp.getNvSpPr() != null && shp.getNvSpPr().getNvPr() != null && shp.getNvSpPr().getNvPr().getPh() != null
				        && shp.getNvSpPr().getNvPr().getPh().getType().equals(STPlaceholderType.SUB_TITLE) && shp.getTxBody().getLstStyle() != null) {
					paraProps = (CTTextParagraphProperties) MergeUtils.mergeShapes(paraProps, shp.getTxBody().getLstStyle().getLvl1PPr(), true, ignoreList);
					break;
				}
			}

			paraProps = (CTTextParagraphProperties) MergeUtils.mergeShapes(paraProps, master.getTxStyles().getBodyStyle().getLvl1PPr());
		} else {
			// Any other shape takes the list-style entry for the paragraph's own level, then
			// merges in the master's body style.
			if (textListStyle != null) {
				// props is not assigned until the merge below, so the paragraph's own pPr gives the
				// level.
				paraProps = getpPrFromTextListStyle(textListStyle, textParagraph.getPPr());
			}

			// If this merge throws, the stack trace is printed and paraProps keeps the list-style
			// level entry, or null.
			try {
				if (master.getTxStyles() != null)
					paraProps = (CTTextParagraphProperties) MergeUtils.mergeShapes(paraProps, master.getTxStyles().getBodyStyle().getLvl1PPr(), ignoreList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// When no style has been found, presentation-wide defaults are tried. If those are missing
		// too, the constructor returns and all fields keep their initial values.
		if (paraProps == null) {
			paraProps = getDefaultparaProps(reader.getPresentationDoc(), textParagraph);

		}
		if (paraProps == null) {
			return;
		}
		// Saving horizontal alignment from master before defaults overwrite it
		horizontalAlignmentFromMaster = paraProps.getAlgn ();

				// The spacing children of the paragraph's own pPr are merged with the inherited
				// ones before the whole pPr merge below.
				if (textParagraph.getPPr() != null) {
			MergeUtils.mergeShapes(textParagraph.getPPr().getLnSpc(), paraProps.getLnSpc(), true);
			MergeUtils.mergeShapes(textParagraph.getPPr().getSpcAft(), paraProps.getSpcAft(), true);
			MergeUtils.mergeShapes(textParagraph.getPPr().getSpcBef(), paraProps.getSpcBef(), true);
			MergeUtils.mergeShapes(textParagraph.getPPr().getLnSpc(), paraProps.getLnSpc(), true);
		}
		// Whatever this merge returns becomes the only input for readParaMargins and read, so it
		// must come before them. The paragraph's pPr may be null here.
		props = (CTTextParagraphProperties) MergeUtils.mergeShapes(textParagraph.getPPr(), paraProps, false, ignoreList);
		readParaMargins();
		read();
	}

	/**
	 * Makes an independent copy by saving the element to bytes and parsing them back. If either
	 * step fails, it prints the stack trace and returns null.
	 */
	private CTTextParagraphProperties copy (CTTextParagraphProperties paraProps) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			paraProps.save(bos);
			return CTTextParagraphProperties.Factory.parse(new ByteArrayInputStream(bos.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void readParaMargins() {

		// Indent is relative to marL, so the two are added before dividing. For example, marL
		// 342900 with indent -342900 gives 0, and marL 457200 with indent 0 gives 36. When indent
		// is unset, the value stays -1 even if marL is set.
		if (props != null && props.isSetIndent()) {
			// EMU to points
			textIndentation = (props.getIndent() + props.getMarL()) / 12700;
		}

		if (props != null && props.getSpcBef() != null) {
			if (props.getSpcBef().getSpcPts() != null) {
				// Point spacing is stored in hundredths of a point and is negated, so the sign
				// tells points from percentages. Points of 1200 give -12, while a percentage of
				// 20000 (thousandths of a percent) gives 20. Integer division truncates, so 1250
				// points also give -12.
				marginTop = -props.getSpcBef().getSpcPts().getVal() / 100;
			} else if (props.getSpcBef().getSpcPct() != null) {
				marginTop = props.getSpcBef().getSpcPct().getVal() / 1000;
			}
		}

		if (props != null && props.getSpcAft() != null) {
			if (props.getSpcAft().getSpcPts() != null) {
				// Uses the same sign encoding as marginTop, for the space after the paragraph.
				marginBottom = -props.getSpcAft().getSpcPts().getVal() / 100;
			} else if (props.getSpcAft().getSpcPct() != null) {
				marginBottom = props.getSpcAft().getSpcPct().getVal() / 1000;
			}
		}
	}

	private void read() {
		CTSlideMaster master = reader.getMasterForSlide(slideId);
		CTOfficeStyleSheet theme = reader.getThemeForSlide(slideId);
		// Font name, size, weight and colour come only from the merged default run properties, not
		// from the runs themselves.
		if (props != null && props.getDefRPr() != null) {
			// '+mj-lt' and '+mn-lt' point to the theme's major and minor Latin fonts rather than
			// naming a face, so fontStyle stays null for them.
			if (props.getDefRPr().getLatin() != null && !"+mj-lt".equalsIgnoreCase(props.getDefRPr().getLatin().getTypeface())
			        && !"+mn-lt".equalsIgnoreCase(props.getDefRPr().getLatin().getTypeface())) {
				fontStyle = props.getDefRPr().getLatin().getTypeface();
			}
			if (props.getDefRPr().getSz() != 0) {
				// sz is in hundredths of a point, so 2400 becomes 24 before the inherited
				// getScaledSize applies the autofit read in the constructor.
				fontSize = getScaledSize(props.getDefRPr().getSz() / 100, textNormalAutofit);
			}
			if (props.getDefRPr().getB()) {
				isBold = true;
			}
			if (props.getDefRPr().getSolidFill() != null) {
				String colorCode = null;
				if (props.getDefRPr().getSolidFill().getSchemeClr() != null) {
					// A scheme colour name goes through the master's colour map and then the theme
					// to reach a colour code, while an RGB value is converted directly. A null
					// result leaves fontColor unchanged.
					String temp = props.getDefRPr().getSolidFill().getSchemeClr().getVal().toString();
					String schemeColorVal = ReaderUtil.getColorMapValue(master, temp);
					colorCode = ReaderUtil.getThemeColor(theme, schemeColorVal);

				} else if (props.getDefRPr().getSolidFill().getSrgbClr() != null) {
					colorCode = ReaderUtil.getColor(props.getDefRPr().getSolidFill().getSrgbClr().getVal());
				}
				if (colorCode != null) {
					fontColor = colorCode;
				}
			}
		}

		// Precedence runs from the merged algn, to anchor, to the alignment saved before the
		// merge. Only 'l', 'ctr' and 'r' map to constants; a value such as 'just' leaves -1.
		if (props != null && props.getAlgn() != null) {
			if ("l".equalsIgnoreCase(props.getAlgn().toString())) {
				horizontalAlignment = HorizontalAlignConstants.LEFT;
			} else if ("ctr".equalsIgnoreCase(props.getAlgn().toString())) {
				horizontalAlignment = HorizontalAlignConstants.CENTRE;
			} else if ("r".equalsIgnoreCase(props.getAlgn().toString())) {
				horizontalAlignment = HorizontalAlignConstants.RIGHT;
			}
		} else if (anchor != null) {
			if ("l".equalsIgnoreCase(anchor.toString())) {
				horizontalAlignment = HorizontalAlignConstants.LEFT;
			} else if ("ctr".equalsIgnoreCase(anchor.toString())) {
				horizontalAlignment = HorizontalAlignConstants.CENTRE;
			} else if ("r".equalsIgnoreCase(anchor.toString())) {
				horizontalAlignment = HorizontalAlignConstants.RIGHT;
			}
		} else if (horizontalAlignmentFromMaster != null) {
			if ("l".equalsIgnoreCase(horizontalAlignmentFromMaster.toString())) {
				horizontalAlignment = HorizontalAlignConstants.LEFT;
			} else if ("ctr".equalsIgnoreCase(horizontalAlignmentFromMaster.toString())) {
				horizontalAlignment = HorizontalAlignConstants.CENTRE;
			} else if ("r".equalsIgnoreCase(horizontalAlignmentFromMaster.toString())) {
				horizontalAlignment = HorizontalAlignConstants.RIGHT;
			}
		}

		float actualGap = -1;
		// Percent spacing becomes a positive percentage, for example 90000 to 90. Point spacing
		// stays in hundredths of a point and is negated, for example 1800 to -1800. The integer
		// division happens before widening to float, so 92500 gives 92.
		if (props != null && props.getLnSpc() != null) {
			if (props.getLnSpc().getSpcPct() != null) {
				actualGap = props.getLnSpc().getSpcPct().getVal() / 1000;
			} else if (props.getLnSpc().getSpcPts() != null) {
				actualGap = -props.getLnSpc().getSpcPts().getVal();
			}
		}
		if (actualGap != -1)
			lineHeight = actualGap;
	}

	/**
	 * @return the line height
	 */
	public float getLineHeight() {
		return lineHeight;
	}

	public int getTextIndentation() {
		return textIndentation;
	}

	public void setTextIndentation (int textIndentation) {
		this.textIndentation = textIndentation;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public int getFontSize() {
		return fontSize;
	}

	public boolean isBold() {
		return isBold;
	}

	public String getFontColor() {
		return fontColor;
	}

	protected CTTextParagraphProperties getpPrFromTextListStyle (CTTextListStyle textListStyle, CTTextParagraphProperties props) {

		// A paragraph without pPr counts as level 0. Levels 0 to 8 map to lvl1pPr through lvl9pPr,
		// and any other level, or a null list style, gives null.
		int lvl = props != null ? props.getLvl() : 0;

		if (null != textListStyle) {
			switch (lvl) {
				case 0:
					return textListStyle.getLvl1PPr();
				case 1:
					return textListStyle.getLvl2PPr();
				case 2:
					return textListStyle.getLvl3PPr();
				case 3:
					return textListStyle.getLvl4PPr();
				case 4:
					return textListStyle.getLvl5PPr();
				case 5:
					return textListStyle.getLvl6PPr();
				case 6:
					return textListStyle.getLvl7PPr();
				case 7:
					return textListStyle.getLvl8PPr();
				case 8:
					return textListStyle.getLvl9PPr();

			}

		}
		return null;
	}

	/**
	 * Reads the level from the merged props, so it reflects the paragraph only after construction
	 * has finished; a null props yields the level-1 entry.
	 */
	public CTTextParagraphProperties getpPrFromTextListStyle() {
		return getpPrFromTextListStyle(textListStyle, props);
	}
}
