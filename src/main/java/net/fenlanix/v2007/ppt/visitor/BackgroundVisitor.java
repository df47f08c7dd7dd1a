package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.presentationml.x2006.main.CTBackground;
import org.openxmlformats.schemas.presentationml.x2006.main.CTBackgroundProperties;

/**
 * Puts a slide background on the current element: a solid colour, a picture, or the colour of a
 * theme background reference.
 */
public class BackgroundVisitor extends AbstractReader {

	public Element process(CTBackground background, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		String style = null;
		if (background.getBgPr() != null) {
			CTBackgroundProperties props = background.getBgPr();
			if (props.getSolidFill() != null) {
				style = getBackgroundColor(getColor(props.getSolidFill().getSrgbClr(), props.getSolidFill().getSchemeClr(), params));
			} else if (props.getBlipFill() != null && props.getBlipFill().getBlip() != null
					&& props.getBlipFill().getBlip().getEmbed() != null) {
				long width = Math.round((Double) params.get(SLIDE_X));
				long height = Math.round((Double) params.get(SLIDE_Y));
				String src = getReader(params).getImage(getPartLocation(params), props.getBlipFill().getBlip().getEmbed(),
						params, width, height, null);
				if (src != null) {
					// A tiled picture repeats; any other is stretched over the slide.
					style = "background-image:url('" + src + "');" + (props.getBlipFill().getTile() != null ? "background-repeat:repeat;"
							: "background-repeat:no-repeat;background-size:100% 100%;");
				}
			}
		} else if (background.getBgRef() != null) {
			// The theme's background fill styles are drawn in the colour of the reference.
			style = getBackgroundColor(getColor(background.getBgRef().getSrgbClr(), background.getBgRef().getSchemeClr(), params));
		}
		if (style != null) {
			addStyle(elem, style);
		}
		return elem;
	}

	private String getBackgroundColor(String color) {
		return color != null ? "background-color:" + color + ";" : null;
	}
}
