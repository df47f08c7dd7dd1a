/*
 * Each setter reads one property of a POI CharacterRun and returns the same element it was given,
 * so the setters can be chained. All of them write through the static append, which adds to the
 * element's existing style text. CharacterPropertiesReader also uses the static points, rgb and
 * append helpers for its spans. The order of the calls sets the order of the declarations, and
 * nothing is deduplicated, so calling a setter twice repeats its declaration.
 */
package net.fenlanix.v2003.word.reader;

import net.fenlanix.v2003.word.util.ConvertIco24ToRGB;

import org.apache.ecs.MultiPartElement;
import org.apache.poi.hwpf.model.Colorref;
import org.apache.poi.hwpf.usermodel.CharacterRun;

/**
 * Writes the character formatting of a run into the style of the element that holds its text.
 * Each setter appends one CSS declaration when the run calls for it, and leaves the style
 * attribute unset otherwise.
 */
public class SpanAttributeHelper {

	public MultiPartElement setElementFontFamily(MultiPartElement elem, CharacterRun run) {
		String font = run.getFontName();
		// A blank or whitespace-only name adds nothing. Single quotes are stripped from the name,
		// so O'Font becomes OFont.
		return font == null || font.trim().length() == 0 ? elem : append(elem, "font-family:" + font.replace("'", ""));
	}

	public MultiPartElement setElementColor(MultiPartElement elem, CharacterRun run) {
		int ico24 = run.getIco24();
		// -1 means no explicit colour, and any other value goes through rgb.
		return ico24 == -1 ? elem : append(elem, "color:" + rgb(ico24));
	}

	public MultiPartElement setElementFontWeight(MultiPartElement elem, CharacterRun run) {
		return run.isBold() ? append(elem, "font-weight:bold") : elem;
	}

	public MultiPartElement setElementFontStyle(MultiPartElement elem, CharacterRun run) {
		return run.isItalic() ? append(elem, "font-style:italic") : elem;
	}

	public MultiPartElement setElementTextDecoration(MultiPartElement elem, CharacterRun run) {
		// Each part carries a leading space that trim removes, so underline plus strike gives
		// "text-decoration:underline line-through".
		String decoration = (run.getUnderlineCode() != 0 ? " underline" : "")
				+ (run.isStrikeThrough() || run.isDoubleStrikeThrough() ? " line-through" : "");
		return decoration.length() == 0 ? elem : append(elem, "text-decoration:" + decoration.trim());
	}

	/**
	 * Superscript (1) and subscript (2).
	 */
	public MultiPartElement setElementVerticalAlign(MultiPartElement elem, CharacterRun run) {
		short iss = run.getSubSuperScriptIndex();
		// Any other index, 0 included, adds nothing.
		return iss == 1 ? append(elem, "vertical-align:super") : iss == 2 ? append(elem, "vertical-align:sub") : elem;
	}

	/**
	 * Word keeps the size in half points: 21 gives 10.5pt.
	 */
	public MultiPartElement setElementFontSize(MultiPartElement elem, CharacterRun run) {
		int halfPoints = run.getFontSize();
		return halfPoints <= 0 ? elem : append(elem, "font-size:" + points(halfPoints) + "pt");
	}

	/**
	 * The highlight is a colour of Word's 16-colour palette.
	 */
	public MultiPartElement setElementBackGroundColor(MultiPartElement elem, CharacterRun run) {
		// Palette index 0 is skipped, as are unhighlighted runs. Other indexes map through
		// Colorref to a value that rgb splits.
		return run.isHighlighted() && run.getHighlightedColor() > 0 ? append(elem, "background-color:"
				+ rgb(Colorref.valueOfIco(run.getHighlightedColor()).getValue())) : elem;
	}

	public MultiPartElement setElementTextTransform(MultiPartElement elem, CharacterRun run) {
		return run.isCapitalized() ? append(elem, "text-transform:uppercase") : elem;
	}

	public MultiPartElement setElementFontVariant(MultiPartElement elem, CharacterRun run) {
		return run.isSmallCaps() ? append(elem, "font-variant:small-caps") : elem;
	}

	static String points(int halfPoints) {
		// Even values print whole (24 gives "12"), and odd ones get one decimal (21 gives "10.5").
		return halfPoints % 2 == 0 ? String.valueOf(halfPoints / 2) : String.valueOf(halfPoints / 2.0);
	}

	static String rgb(int ico24) {
		int[] colors = ConvertIco24ToRGB.ico24ToRGB(ico24);
		// Parts come out as red, green, blue, so 0x0000FF gives rgb(255,0,0).
		return "rgb(" + colors[0] + "," + colors[1] + "," + colors[2] + ")";
	}

	static MultiPartElement append(MultiPartElement elem, String declaration) {
		String style = elem.getAttribute("style");
		// A null style counts as empty, and each declaration ends in ";", giving
		// "font-weight:bold;font-style:italic;".
		elem.setStyle((style == null ? "" : style) + declaration + ";");
		return elem;
	}
}
