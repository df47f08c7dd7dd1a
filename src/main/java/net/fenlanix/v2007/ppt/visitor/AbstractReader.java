package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;
import java.util.Observable;
import java.util.Stack;

import net.fenlanix.util.Rectangle;
import net.fenlanix.v2007.ppt.util.BulletedImagesCache;
import net.fenlanix.v2007.ppt.util.PackageReader;
import net.fenlanix.v2007.ppt.util.ShapesUtil;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Element;
import org.apache.ecs.ElementAttributes;
import org.apache.ecs.xhtml.li;
import org.apache.ecs.xhtml.ol;
import org.apache.ecs.xhtml.ul;
import org.openxmlformats.schemas.drawingml.x2006.main.CTFontScheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;

/**
 * Base of the visitors that turn presentation parts into XHTML. State shared between visitors
 * lives in the params map: the rendering flags, the stack of group shape offsets and the stack of
 * open lists.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractReader extends Observable implements IReaderConstants {

	protected boolean isRenderingLayout(HashMap params) {
		Boolean flag = (Boolean) params.get(RENDERING_LAYOUT);
		return flag != null && flag.booleanValue();
	}

	protected boolean isRenderingSlideMaster(HashMap params) {
		Boolean flag = (Boolean) params.get(RENDERING_MASTER);
		return flag != null && flag.booleanValue();
	}

	/**
	 * Rounds a size in points to two decimals.
	 */
	protected double getSize(double size) {
		return Math.round(size * 100) / 100.0;
	}

	protected void pushGroupShapeRect(Rectangle r, HashMap params) {
		// The stack is created on the first push.
		Stack<Rectangle> groupShapesStack = (Stack<Rectangle>) params.get(GROUP_SHAPES_SIZES_STACK);
		if (groupShapesStack == null)
			groupShapesStack = new Stack<Rectangle>();

		groupShapesStack.push(r);
		params.put(GROUP_SHAPES_SIZES_STACK, groupShapesStack);
	}

	protected void popGroupShapeRect(HashMap params) {
		// Requires an earlier push.
		Stack<Rectangle> groupShapesStack = (Stack<Rectangle>) params.get(GROUP_SHAPES_SIZES_STACK);
		groupShapesStack.pop();
	}

	protected Rectangle peekGroupShapeRect(HashMap params) {
		Stack<Rectangle> groupShapesStack = (Stack<Rectangle>) params.get(GROUP_SHAPES_SIZES_STACK);
		// Returns null when no group shape is open.
		if (groupShapesStack != null && !groupShapesStack.empty())
			return groupShapesStack.peek();
		else
			return null;
	}

	/**
	 * Fixed position and size of a shape in points, moved by the offset of the open group.
	 */
	protected String getPositionStyle(CTTransform2D xfrm, HashMap params) {
		Rectangle anchor = peekGroupShapeRect(params);
		if (anchor == null) {
			anchor = new Rectangle(0L, 0L, 0L, 0L);
		}
		StringBuffer sb = new StringBuffer("position:fixed;");
		sb.append("left:" + getSize(xfrm.getOff().getX() / (double) EMU_TO_PT + anchor.getLeft()) + SIZE_SUFFIX);
		sb.append("top:" + getSize(xfrm.getOff().getY() / (double) EMU_TO_PT + anchor.getTop()) + SIZE_SUFFIX);
		sb.append("width:" + getSize(xfrm.getExt().getCx() / (double) EMU_TO_PT) + SIZE_SUFFIX);
		sb.append("height:" + getSize(xfrm.getExt().getCy() / (double) EMU_TO_PT) + SIZE_SUFFIX);
		return sb.toString();
	}

	/**
	 * Master and layout shapes are placed below the shapes of the slide.
	 */
	protected String getZIndex(HashMap params) {
		if (isRenderingSlideMaster(params) || isRenderingLayout(params)) {
			return "z-index:2;";
		}
		return "z-index:10;";
	}

	/**
	 * One ShapesUtil per document, so that the shape images get different names.
	 */
	protected ShapesUtil getShapesUtil(HashMap params) {
		ShapesUtil util = (ShapesUtil) params.get(ShapesUtil.class.getName());
		if (util == null) {
			util = new ShapesUtil();
			params.put(ShapesUtil.class.getName(), util);
		}
		return util;
	}

	protected PackageReader getReader(HashMap params) {
		return (PackageReader) params.get(PackageReader.class.getName());
	}

	/**
	 * The part whose relationships resolve the r:ids of what is being rendered: the master, the
	 * layout or the slide.
	 */
	protected String getPartLocation(HashMap params) {
		PackageReader reader = getReader(params);
		String slideId = (String) params.get(CURRENT_SLIDE_ID);
		if (isRenderingSlideMaster(params)) {
			return reader.getMasterLocation(slideId);
		}
		if (isRenderingLayout(params)) {
			return reader.getLayoutLocation(slideId);
		}
		return reader.getSlideLocation(slideId);
	}

	/**
	 * A colour given as RGB or as a scheme colour, which maps through the master's colour map to
	 * the theme. Colour transforms (tint, shade, ...) are not applied.
	 */
	protected String getColor(CTSRgbColor srgb, CTSchemeColor scheme, HashMap params) {
		if (srgb != null) {
			return ReaderUtil.getColor(srgb.getVal());
		}
		if (scheme != null) {
			PackageReader reader = getReader(params);
			String slideId = (String) params.get(CURRENT_SLIDE_ID);
			String value = ReaderUtil.getColorMapValue(reader.getMasterForSlide(slideId), scheme.getVal().toString());
			return ReaderUtil.getThemeColor(reader.getThemeForSlide(slideId), value);
		}
		return null;
	}

	/**
	 * Theme font references (+mj-lt, +mn-lt) name the theme's major and minor latin fonts.
	 */
	protected String getFontName(String fontName, HashMap params) {
		if (!THEME_MAJOR_FONT.equals(fontName) && !THEME_MINOR_FONT.equals(fontName)) {
			return fontName;
		}
		CTOfficeStyleSheet theme = getReader(params).getThemeForSlide((String) params.get(CURRENT_SLIDE_ID));
		if (theme == null || theme.getThemeElements() == null) {
			return null;
		}
		CTFontScheme fonts = theme.getThemeElements().getFontScheme();
		return THEME_MAJOR_FONT.equals(fontName) ? fonts.getMajorFont().getLatin().getTypeface()
				: fonts.getMinorFont().getLatin().getTypeface();
	}

	protected String getStyle(Element elem) {
		// Elements with no style attribute yield "", so callers can always concatenate.
		String s = ((ElementAttributes) elem).getAttribute("style");
		if (s == null)
			s = "";
		return s;
	}

	protected void addStyle(Element elem, String style) {
		((ElementAttributes) elem).setStyle(getStyle(elem) + style);
	}

	/**
	 * Escape HTML special characters in given string
	 */
	protected String cleanText(String text) {
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll("\"", "&quot;");
		return text;
	}

	protected Stack<IList> getULStack(HashMap params) {
		// The list stack is created on first use and kept in params under CURRENT_UL.
		Stack<IList> stack = (Stack<IList>) params.get(CURRENT_UL);
		if (stack == null) {
			stack = new Stack<IList>();
			params.put(CURRENT_UL, stack);
		}
		return stack;
	}

	protected IList getLastUL(HashMap params) {
		Stack<IList> stack = getULStack(params);
		if (stack.size() == 0) {
			return null;
		}
		return stack.lastElement();
	}

	/**
	 * Closes the lists deeper than lvl.
	 */
	protected void endULsUptoLevel(HashMap params, int lvl) {
		Stack<IList> stack = getULStack(params);
		while (stack.size() > 0 && stack.lastElement().getLevel() > lvl) {
			stack.pop();
		}
	}

	protected void endAllUls(HashMap params) {
		params.put(CURRENT_UL, new Stack<IList>());
	}

	public interface IList {
		public int getLevel();

		public boolean isOrdered();

		public void addItem(li item);

		/**
		 * @return the last item added, or null
		 */
		public li getLastItem();
	}

	/**
	 * Vertical margins are zeroed so list spacing comes from the paragraph margins.
	 */
	public static class MyUl extends ul implements IList {
		private int level;
		private li lastItem;

		public MyUl(int level) {
			setStyle("margin-top:0pt;margin-bottom:0pt;");
			this.level = level;
		}

		public int getLevel() {
			return level;
		}

		public boolean isOrdered() {
			return false;
		}

		public void addItem(li item) {
			addElement(item);
			lastItem = item;
		}

		public li getLastItem() {
			return lastItem;
		}
	}

	public static class MyOl extends ol implements IList {
		private int level;
		private li lastItem;

		public MyOl(int level) {
			setStyle("margin-top:0pt;margin-bottom:0pt;");
			this.level = level;
		}

		public int getLevel() {
			return level;
		}

		public boolean isOrdered() {
			return true;
		}

		public void addItem(li item) {
			addElement(item);
			lastItem = item;
		}

		public li getLastItem() {
			return lastItem;
		}
	}

	/**
	 * Maps a bullet character to a list style or a bullet image. The character is taken by its low
	 * byte, so the symbol-font bullets map as they do in 97-2003 slides: '•' (0x2022) gives 34 and
	 * '–' (0x2013) gives 19.
	 */
	protected void decorateLi(char bulletChar, li listItem, HashMap params) {
		byte b = (byte) bulletChar;
		String listType = null;
		String image = null;
		if (b == 111) {
			listType = "circle";
		} else if (b == -89) {
			listType = "square";
		} else if (b == 113) {
			image = "square-white.gif";
		} else if (b == -4) {
			image = "checkmark.gif";
		} else if (b == 118) {
			image = "star-bullets.gif";
		} else if (b == -40) {
			image = "arrow.gif";
		} else if (b == 19 || b == -83 || b == 45) {
			image = "dash.gif";
		} else {
			listType = "disc";
		}
		if (image != null) {
			setBulletImage(image, listItem, params);
		} else {
			addStyle(listItem, "list-style-type:" + listType + ";");
		}
	}

	protected void setBulletImage(String image, li listItem, HashMap params) {
		BulletedImagesCache cache = (BulletedImagesCache) params.get(BulletedImagesCache.class.getName());
		cache.copyImage(image, getReader(params).getIOUnit());
		addStyle(listItem, LI_IMAGE_DEF + "'" + image + "');");
	}

	protected void addTo(Element parent, Element child) {
		((ConcreteElement) parent).addElementToRegistry(child);
	}
}
