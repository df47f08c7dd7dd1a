/*
 * Converts slide-show content read with Apache POI HSLF into XHTML elements built with Apache ECS,
 * mostly by appending CSS declarations to an element's inline style attribute. Most style methods
 * first read the current style through getStyle and then add to it, so successive calls build up
 * one style string. State that lasts across calls lives in the caller's params HashMap under
 * string keys: "CURRENT_UL" holds the stack of open lists, "GROUP_SHAPES_SIZES_STACK" holds the
 * stack of enclosing group rectangles, and flags such as "RENDERING_MASTER", "PAGE_NUM" and
 * "VERTICAL_ALIGN" steer the output. A PackageReader and a ShapesUtil are stored in the same map,
 * each under its class name.
 */
package net.fenlanix.v2003.ppt.reader;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;

import net.fenlanix.io.Stream;
import net.fenlanix.util.ConversionObservable;
import net.fenlanix.util.Utils;
import net.fenlanix.v2003.ppt.util.PackageReader;
import net.fenlanix.v2003.ppt.util.ShapesUtil;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.img;
import org.apache.ecs.xhtml.li;
import org.apache.ecs.xhtml.ul;
import org.apache.poi.hslf.blip.JPEG;
import org.apache.poi.hslf.blip.PNG;
import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Fill;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextShape;
import org.apache.poi.hslf.usermodel.PictureData;
import org.apache.poi.hslf.usermodel.RichTextRun;

/**
 * Declares no fields of its own, so anything that must survive between calls is passed in through
 * the params map.
 */
public abstract class AbstractReader extends ConversionObservable {
	/**
	 * Apply slide dimensions as inline style
	 * @param slide {@link Slide} instance
	 * @param elem {@link MultiPartElement} instance
	 */
	protected void applySlideDimensions(Slide slide, MultiPartElement elem) {
		StringBuffer sb = new StringBuffer();
		// The page size is a Dimension whose getters return doubles, so a 720 by 540 page gives
		// "width:720.0pt;height:540.0pt;". These declarations are appended after any style the
		// element already has.
		sb.append("position:fixed; top:0pt; left:0pt;");
		sb.append("width:" + slide.getSlideShow().getPageSize().getWidth() + "pt;");
		sb.append("height:" + slide.getSlideShow().getPageSize().getHeight() + "pt;");
		elem.setStyle(getStyle(elem) + sb.toString());
	}

	/**
	 * Apply shape dimensions as inline style
	 * @param rectangle contains x, y, width and height values
	 * @param elem {@link MultiPartElement} instance
	 * @return boolean
	 */
	protected boolean applyShapeDimensions(Rectangle rectangle, MultiPartElement elem, HashMap params) {
		StringBuffer sb = new StringBuffer();

		// Negative x and y are clamped to 0 in place, which changes the caller's Rectangle. Values
		// print as doubles, so x = 10 gives "left:10.0pt;". The method returns true in every case.
		rectangle.x = rectangle.x > 0 ? rectangle.x : 0;
		rectangle.y = rectangle.y > 0 ? rectangle.y : 0;				
		sb.append("top:" + rectangle.getY() + "pt;");
		sb.append("left:" + rectangle.getX() + "pt;");
		sb.append("width:" + rectangle.getWidth() + "pt;");
		sb.append("height:" + rectangle.getHeight() + "pt;");
		elem.setStyle(getStyle(elem) + sb.toString());
		return true;
	}

	/**
	 * Apply shape dimensions as inline style to group shapes
	 * @param rectangle contains x, y, width and height values
	 * @param elem {@link MultiPartElement} instance
	 */
	protected void applyShapeDimensions(Rectangle rectangle, MultiPartElement elem, HashMap params, Rectangle groupRectangle) {
		StringBuffer sb = new StringBuffer();

		// This overload adds "position:fixed" itself and does not clamp negative coordinates.
		double thisW = rectangle.getWidth();
		double thisH = rectangle.getHeight();
								
		double thisTop = rectangle.getY();
		double thisLeft = rectangle.getX();

		// special case for pixels to point conversion
		thisW = thisW > 2000.0 ? thisW / 1588.0 : thisW;
		thisH = thisH > 2000.0 ? thisH / 1588.0 : thisH;
		// Each value is tested on its own, so one may be divided while another is kept. A value
		// over 2000 is divided by 1588: a top of 317600 becomes 200.0, while 2000 itself stays
		// 2000.0.
		thisTop = thisTop > 2000.0 ? thisTop / 1588.0 : thisTop;
		thisLeft = thisLeft > 2000.0 ? thisLeft / 1588.0 : thisLeft;
		
		sb.append("position:fixed;top:" + thisTop + "pt;");
		sb.append("left:" + thisLeft + "pt;");
		sb.append("width:" + thisW + "pt;");
		sb.append("height:" + thisH + "pt;");
		elem.setStyle(getStyle(elem) + sb.toString());
	}

	protected boolean applyBackgroundFill(Fill fill, MultiPartElement elem, boolean renderingMaster) {
		// Because params is null, a picture fill cannot write an image file here and falls through
		// to the colour fallback in the four-argument version.
		return applyBackgroundFill(fill, elem, renderingMaster, null);
	}

	/**
	 * Apply background fill to given HTML element
	 * @param fill {@link Fill} instance
	 * @param elem {@link MultiPartElement} instance
	 * @param renderingMaster boolean
	 * @return boolean
	 */
	protected boolean applyBackgroundFill(Fill fill, MultiPartElement elem, boolean renderingMaster, HashMap params) {
		// applied becomes true only when a background-color is appended; writing a background
		// image leaves it false.
		boolean applied = false;
		if (fill == null) 
			return applied;

		StringBuffer sb = new StringBuffer();
		sb.append(getStyle(elem));
		Color bkgClr = null;
		byte[] clr;

		switch (fill.getFillType()) {
		case Fill.FILL_SOLID:
			// Uses the foreground colour when there is one, otherwise the background colour.
			bkgClr = fill.getForegroundColor() != null ? fill.getForegroundColor() : fill.getBackgroundColor();
			if (bkgClr != null) {
				// Colour components from 128 to 255 wrap to negative bytes in this cast (200
				// becomes -56); calculateColor masks them back to the range 0 to 255.
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;

		case Fill.FILL_PICTURE:
			PictureData data = fill.getPictureData();
			if (data != null && params != null) {

				// For picture fills, params must hold the PackageReader under its class name and
				// an Integer under "PAGE_NUM". pageNum.intValue() is called before the try block,
				// so a missing page number throws for PNG and JPEG data.
				PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
				Integer pageNum = (Integer)params.get("PAGE_NUM");

				OutputStream os;
				if (data instanceof PNG) {
					// On page 3 the name is "slide_3_background.png".
					String fName = "slide_" + pageNum.intValue() + "_background.png";
					try {
						// Any exception while creating or writing the file is swallowed, and the
						// style then gets no background for this fill.
						Stream stream = reader.getIOUnit().getStreamProvider().createFile(fName);
						os = stream.getStream();
						os.write(data.getData());
						// Uses the stream's URI when the provider gives one; otherwise it uses the
						// bare file name.
						fName = stream.getUri() != null ? stream.getUri() : fName;
						sb.append("background-image:url('" + fName + "');background-size:100%;");
					} catch (Exception e) {
					}
				} else if (data instanceof JPEG) {
					String fName = "slide_" + pageNum.intValue() + "_background.jpg";
					try {
						Stream stream = reader.getIOUnit().getStreamProvider().createFile(fName);
						os = stream.getStream();
						os.write(data.getData());
						// Unlike the PNG branch, this one uses the stream's URI directly, with no
						// fallback to the file name.
						sb.append("background-image:url('" + stream.getUri() + "');background-size:100%;");
					} catch (Exception e) {
					}
				} else {
					// Other picture formats only print a stack trace and add no style.
					new Exception("unhandled picture type in picture type fill")
					.printStackTrace();
				}
			} else {
				// Reached when there is no picture data or no params; it uses the same colour
				// choice as a solid fill.
				bkgClr = fill.getForegroundColor() != null ? fill.getForegroundColor() : fill.getBackgroundColor();
				if (bkgClr != null) {
					clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
					sb.append("background-color:" + calculateColor(clr) + ";");
					applied = true;
				}
			}
			break;
		case Fill.FILL_SHADE:
		case Fill.FILL_BACKGROUND:
			// Shade and background fills use only the background colour.
			bkgClr = fill.getBackgroundColor();
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;
		case Fill.FILL_SHADE_CENTER:
		case Fill.FILL_SHADE_SCALE:
			// Prefers the foreground colour and falls back to the background colour.
			bkgClr = fill.getForegroundColor() != null ? fill.getForegroundColor() : fill.getBackgroundColor();
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;
		case Fill.FILL_SHADE_SHAPE:
			// Uses only the foreground colour, with no fallback.
			bkgClr = fill.getForegroundColor();
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;
		default:
			break;
		}

		elem.setStyle(sb.toString());
		return applied;
	}
	
	/**
	 * Apply slide background fill to given HTML element
	 * @param fill {@link Fill} instance
	 * @param elem {@link MultiPartElement} instance
	 * @param renderingMaster boolean
	 * @return boolean
	 */
	protected boolean applySlideBackgroundFill(Fill fill, MultiPartElement elem, boolean renderingMaster, HashMap params) {
		// Writes the same styles as applyBackgroundFill, with one difference: a solid fill here
		// uses only the foreground colour.
		boolean applied = false;
		if (fill == null) 
			return applied;

		StringBuffer sb = new StringBuffer();
		sb.append(getStyle(elem));
		Color bkgClr = null;
		byte[] clr;

		switch (fill.getFillType()) {
		case Fill.FILL_SOLID:
			// If the foreground colour is null, a solid fill adds nothing and the method returns
			// false.
			bkgClr = fill.getForegroundColor();
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;

		case Fill.FILL_PICTURE:
			PictureData data = fill.getPictureData();
			if (data != null && params != null) {

				PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
				Integer pageNum = (Integer)params.get("PAGE_NUM");

				OutputStream os;
				if (data instanceof PNG) {
					String fName = "slide_" + pageNum.intValue() + "_background.png";
					try {
						Stream stream = reader.getIOUnit().getStreamProvider().createFile(fName);
						os = stream.getStream();
						os.write(data.getData());
						fName = stream.getUri() != null ? stream.getUri() : fName;
						sb.append("background-image:url('" + fName + "');background-size:100%;");
					} catch (Exception e) {
					}
				} else if (data instanceof JPEG) {
					String fName = "slide_" + pageNum.intValue() + "_background.jpg";
					try {
						Stream stream = reader.getIOUnit().getStreamProvider().createFile(fName);
						os = stream.getStream();
						os.write(data.getData());
						sb.append("background-image:url('" + stream.getUri() + "');background-size:100%;");
					} catch (Exception e) {
					}
				} else {
					new Exception("unhandled picture type in picture type fill")
					.printStackTrace();
				}
			} else {
				bkgClr = fill.getForegroundColor() != null ? fill.getForegroundColor() : fill.getBackgroundColor();
				if (bkgClr != null) {
					clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
					sb.append("background-color:" + calculateColor(clr) + ";");
					applied = true;
				}
			}
			break;
		case Fill.FILL_SHADE:
			bkgClr = fill.getBackgroundColor();
			fill.getForegroundColor();
		
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;
		case Fill.FILL_SHADE_CENTER:
			bkgClr = fill.getForegroundColor() != null ? fill.getForegroundColor() : fill.getBackgroundColor();
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;
		case Fill.FILL_SHADE_SHAPE:
			bkgClr = fill.getForegroundColor();
			fill.getBackgroundColor();
		
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;
		case Fill.FILL_SHADE_SCALE:
			fill.getForegroundColor();
			fill.getBackgroundColor();
			
			bkgClr = fill.getForegroundColor() != null ? fill.getForegroundColor() : fill.getBackgroundColor();
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;
		case Fill.FILL_BACKGROUND:
			bkgClr = fill.getBackgroundColor();
			if (bkgClr != null) {
				clr = new byte[] {(byte) bkgClr.getRed(), (byte) bkgClr.getGreen(), (byte) bkgClr.getBlue()};
				sb.append("background-color:" + calculateColor(clr) + ";");
				applied = true;
			}
			break;
		default:
			break;
		}

		elem.setStyle(sb.toString());
		return applied;
	}

	/**
	 * Calculate color based on byte array
	 * @param rgb byte[]
	 * @return String
	 */
	public String calculateColor(byte[] rgb) {
		String color = "";
		// The & 0xff mask undoes the signed byte cast, so byte -56 becomes 200. The array must
		// have at least three entries.
		int r = rgb[0] & 0xff;
		int g = rgb[1] & 0xff;
		int b = rgb[2] & 0xff;

		if (r != -1 && g != -1 && b != -1) {
			Color c = new Color(r, g, b);
			String red = Integer.toHexString(c.getRed());
			String green = Integer.toHexString(c.getGreen());
			String blue = Integer.toHexString(c.getBlue());

			// Single hex digits are padded with a leading zero, and the hex is lowercase:
			// {(byte)255, 10, 0} gives "#ff0a00".
			if (red.length() == 1)
				red = "0" + red;
			if (green.length() == 1)
				green = "0" + green;
			if (blue.length() == 1)
				blue = "0" + blue;
			color = "#" + red + green + blue;
		}

		return color;
	}

	/**
	 * Escape HTML special characters in given string
	 * @param text String
	 * @return String
	 */
	protected String cleanText(String text) {
		// "&" must be escaped first, or the entities added below would turn into "&amp;gt;" and
		// similar. The last step restores the non-breaking space entity that this first step
		// broke. Null text throws.
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("<", "&lt;");
		// "x&#160;y" becomes "x&amp;#160;y" after the first step and returns to "x&#160;y" here;
		// "a<b" becomes "a&lt;b".
		text = text.replaceAll("&amp;#160;", "&#160;");

		return text;
	}

	protected Stack<IList> getULStack(HashMap params) {
		// Creates the stack on first use and stores it in params, so every later call with the
		// same map gets the same stack. Callers change it in place, and params must not be null.
		Stack<IList> stack = (Stack<IList>) params.get("CURRENT_UL");
		if (stack == null) {
			params.put("CURRENT_UL", new Stack<IList>());
		}

		return (Stack<IList>) params.get("CURRENT_UL");
	}
	
	protected IList getLastUL(HashMap params) {
		// Returns the most recently pushed list, or null when no list is open.
		Stack<IList> stack = getULStack(params);
		if (stack.size() == 0) {
			return null;
		}

		return stack.lastElement();
	}	

	protected IList getFirstUL(HashMap params) {
		// Returns the bottom of the stack, which is the first list pushed, or null when the stack
		// is empty.
		Stack<IList> stack = getULStack(params);
		if (stack.size() == 0) {
			return null;
		}
		
		return stack.firstElement();
	}
	
	protected void endULsUptoLevel(HashMap params, int lvl) {
		// With open lists at levels [0, 1, 2] and lvl 0, the lists at levels 2 and 1 are removed
		// and only level 0 stays open.
		Stack<IList> stack = getULStack(params);
		if (stack.size() == 0) {
			return ;
		}
		
		IList ul;
		// Pops lists whose level is deeper than lvl and stops at the first list at lvl or
		// shallower, or when no list is left.
		do {
			ul = stack.lastElement();
			if (ul.getLevel() > lvl)
				stack.remove(ul);
			else 
				return;
		} while (!stack.isEmpty());
	}	
	
	protected void endAllUls(HashMap params) {
		// Replaces the stack instead of clearing it, so a stack reference taken earlier still
		// holds its old lists.
		params.put("CURRENT_UL", new Stack<IList>());
	}	
	
	/**
	 * Level is the nesting depth that endULsUptoLevel and isNewULRequired compare against.
	 * getParent returns whatever setParent last stored.
	 */
	public interface IList {
		public void 	setParent(Element ele);
		public Element 	getParent();
		public int		getLevel();
	}
	
	/**
	 * An inner, non-static class, so creating one needs an enclosing AbstractReader instance. Its
	 * parent is null until setParent is called.
	 */
	public class MyUl extends ul implements IList {
		private Element parent;
		private int level = 0;

		public MyUl(int level) {
			super();
			// Zero top and bottom margins keep nested lists from adding vertical space.
			setStyle("margin-top:0pt;margin-bottom:0pt;");	
			this.level = level;
		}
		
		public int getLevel() {
			return this.level;
		}
		
		public Element getParent() {
			return this.parent;
		}
		
		public void setParent(Element ele) {
			this.parent = ele;
		}

	}
	
	protected boolean isNewULRequired(HashMap params, int lvl) { 
		// Scans the whole stack, not just its top. With open levels [0, 2], lvl 1 returns true and
		// lvl 2 returns false; an empty stack returns true.
		Stack<IList> stack = getULStack(params);
		Enumeration<IList> elements = stack.elements();
		while(elements.hasMoreElements()) {
			IList next = elements.nextElement();
			if (next.getLevel() == lvl)
				return false;
		}
		return true;
	}
	
	
	/**
	 * bulletChar is a signed byte, so character codes above 127 arrive as negative values.
	 */
	protected void decorateLi(byte bulletChar, li listItem, PackageReader reader) {
		// A new Utils is created on each call; reader is used only on the image branches, where
		// the bullet image is copied into the output.
		Utils utils = new Utils();
		String listType = null;
		img image = null;

		// map symbol font bullet characters to list styles or bullet images
		if (bulletChar == 111) {
			listType = "circle";
		} else if (bulletChar == -89) {
			listType = "square";
		} else if (bulletChar == 113) {
			image = new img();
			image.setStyle("vertical-align:middle");
			image.setSrc("square-white.gif");
			utils.copyBulletImage("square-white.gif", reader.getIOUnit());				
		} else if (bulletChar == -4) {
			image = new img();
			image.setStyle("vertical-align:middle");
			image.setSrc("checkmark.gif");
			utils.copyBulletImage("checkmark.gif", reader.getIOUnit());
		} else if (bulletChar == 118) {
			image = new img();
			image.setStyle("vertical-align:middle");
			image.setSrc("star-bullets.gif");
			utils.copyBulletImage("star-bullets.gif", reader.getIOUnit());
		} else if (bulletChar == -40) {
			image = new img();
			image.setStyle("vertical-align:middle");
			image.setSrc("arrow.gif");
			utils.copyBulletImage("arrow.gif", reader.getIOUnit());
		} else if (bulletChar == 63) {
			listType = "disc";
		} else if (bulletChar == 34) {
			listType = "disc";			
		} else if (bulletChar == 19 || bulletChar == -83 
				|| bulletChar == 45) {
			image = new img();
			image.setStyle("vertical-align:middle");
			image.setSrc("dash.gif");
			utils.copyBulletImage("dash.gif", reader.getIOUnit());
		} else if (bulletChar == -69) {
			listType = "doublearrow";
		} else {
			// Any code not matched above gets a disc.
			listType = "disc";
		}

		// Each branch sets exactly one of listType or image. setStyle here replaces the list
		// item's style rather than appending to it.
		if (listType != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("list-style-type:" + listType + ";");
			listItem.setStyle(sb.toString());			
		} else if (image != null) {
			StringBuffer sb = new StringBuffer();
			// Only the image's src is used, for example "list-style-image:url('arrow.gif');"; the
			// img element itself is not added to the list item.
			sb.append("list-style-image:url('" + image.getAttribute("src") + "');");
			listItem.setStyle(sb.toString());
		}
	}
	
	protected boolean isRenderingMaster(HashMap params) {
		boolean isRenderingMaster = false;

		// Returns false when the key is absent or false; a value that is not a Boolean throws
		// ClassCastException.
		Object o = params.get("RENDERING_MASTER");
		if (o != null) {
			Boolean flag = (Boolean) o;
			if (flag.booleanValue()) {
				isRenderingMaster = true;
			}
		}
		return isRenderingMaster;
	}

	protected void applyMargins(div container, AutoShape autoShape) {
		String style = getStyle(container);

		// The shape's four margin values are written as padding with a pt unit and appended to the
		// container's current style.
		style = style + "padding-top:" + autoShape.getMarginTop() + "pt;";
		style = style + "padding-bottom:" + autoShape.getMarginBottom() + "pt;";
		style = style + "padding-left:" + autoShape.getMarginLeft() + "pt;";
		style = style + "padding-right:" + autoShape.getMarginRight() + "pt;";

		container.setStyle(style);
	}
	

	
	protected String getStyle(MultiPartElement elem) {
		// Returns "" for an element with no style, so appending never produces the text "null".
		String s = elem.getAttribute("style");
		if (s == null)
			s = "";
		return s; 
	}
	
	protected void setAlignment(TextShape shape, div container, HashMap params) {
		int hAlign = shape.getHorizontalAlignment();

		String style = getStyle(container);
		// Only center, right and left add a declaration; any other alignment value adds nothing.
		// This always appends, even when text-align is already set.
		if (hAlign == TextShape.AlignCenter) {
			style = style + "text-align:center;";
		} else if (hAlign == TextShape.AlignRight) {
			style = style + "text-align:right;";			
		} else if (hAlign == TextShape.AlignLeft) {
			style = style + "text-align:left;";
		}

		// Adds "display:table" only when "VERTICAL_ALIGN" is present and true.
		Boolean b = (Boolean) params.get("VERTICAL_ALIGN");
		if ((b != null) && b.booleanValue()) {
			style = style + "display:table;";
		}

		container.setStyle(style);

	}

	/**
	 * Build positioning and z-index style; master shapes are placed below slide shapes
	 * @param params HashMap
	 * @param inShapeGroup boolean
	 * @return String
	 */
	protected String getZIndex(HashMap params, boolean inShapeGroup) {
		Boolean isRenderingMaster = (Boolean) params.get("RENDERING_MASTER");

		// Only returns the string; the caller must put it into a style. A slide shape outside a
		// group gets "position:fixed;z-index:10;".
		StringBuffer sb = new StringBuffer();
		// When inShapeGroup is true, position:fixed is left out so the caller can position the element.
		if (!inShapeGroup) {
			sb.append("position:fixed;");
		}
		
		if (isRenderingMaster != null && isRenderingMaster.booleanValue()) {
			sb.append("z-index:1;");
		} else {
			sb.append("z-index:10;");
		}

		return sb.toString();
	}

	protected void applyTextAlign(MultiPartElement d, RichTextRun richTextRun) {
		String style = getStyle(d);

		// If text-align is already set, for example by setAlignment, the method returns here, and
		// the line height below is skipped as well.
		if (style.contains("text-align")) {
			return;
		}
		StringBuffer sb = new StringBuffer(style);

		switch (richTextRun.getAlignment()) {
		case TextShape.AlignLeft:
			sb.append("text-align:left;");
			break;
		case TextShape.AlignCenter:
			sb.append("text-align:center;");
			break;
		case TextShape.AlignRight:
			sb.append("text-align:right;");
			break;
		default:
			break;
		}
		if (richTextRun.getFontSize() != 0) {
			String lineHeight = getLineSpacing(richTextRun);
			if (lineHeight != null) {
				// getLineSpacing already ends with a semicolon, so a spacing of 120 gives
				// "line-height:120%;".
				sb.append("line-height:" + lineHeight);
			}
		}

		d.setStyle(sb.toString());
	}
	
	/**
	 * get the line spacing elements of the style from the rich text run. 
	 * returns null if there is no line spacing element.
	 * 
	 * @param richTextRun a run of text
	 * @return String with line spacing in points or percent, null if no line spacing is defined
	 */
	protected String getLineSpacing(RichTextRun richTextRun) {
		// A negative spacing is scaled by 72/576, that is divided by 8 with integer division:
		// -1152 gives "144pt;" and -1000 gives "125pt;". A positive value is a percentage: 120
		// gives "120%;". Both forms end in a semicolon.
		int spacing = richTextRun.getLineSpacing();
		if (spacing < 0) {
			return (-spacing) * 72 / 576 + "pt;";
		} else if (spacing > 0) {
			return spacing + "%;";
		} else
			return null;
	}

	protected void applyFont(RichTextRun richTextRun, StringBuffer sb, boolean isInGroupShape, boolean isRenderingMaster) {
		// Appends to the caller's builder instead of to an element, and does not touch any style
		// already in it.
		sb.append("font-family:" + richTextRun.getFontName() + ";");

		byte[] clr;
		Color color = richTextRun.getFontColor();
		if (color != null) {
			clr = new byte[] { (byte) color.getRed(),
					(byte) color.getGreen(), (byte) color.getBlue() };
			sb.append("color:" + calculateColor(clr) + ";");	
		}
		
		if (richTextRun.isBold()) {
			sb.append("font-weight:bold;");
		}
		if (richTextRun.isItalic()) {
			sb.append("font-style:italic;");
		}
		if (richTextRun.isUnderlined()) {
			sb.append("text-decoration: underline;");
		}

		if (richTextRun.isStrikethrough()) {
			sb.append("text-decoration: line-through;");
		}

		// 0x1e (30) adds superscript and -25 adds subscript; any other value adds no
		// vertical-align.
		if (richTextRun.getSuperscript() == 0x1e) {
			sb.append("vertical-align:super;");
		} else if (richTextRun.getSuperscript() == -25) {
			sb.append("vertical-align:sub;");
		}
	}

	protected void applyFontSizeAndLineSpacing(RichTextRun richTextRun, StringBuffer sb, boolean isInGroupShape, boolean isRenderingMaster) {
		// A font size of 0 is still written, as "font-size:0pt;", but line-height is then skipped.
		sb.append("font-size:" + richTextRun.getFontSize() + "pt;");	
		
		if (richTextRun.getFontSize() != 0) {
			String lineHeight = getLineSpacing(richTextRun);
			if (lineHeight != null) {
				sb.append("line-height:" + lineHeight + ";");
			}
		}
	}

	protected float getMarginBefore(RichTextRun richTextRun, HashMap params) {
		// Returns -1 for no margin: when spacing is zero or a positive value is above 250.
		int spaceBefore = richTextRun.getSpaceBefore();
		
		float marginBefore = -1;
		if (spaceBefore > 0) {
			if (spaceBefore > 250)
				return -1;
			// A positive value is a percentage of the font size, computed in int arithmetic: size
			// 18 at 50 gives 9.0, and size 15 at 50 gives 7.0.
			marginBefore = richTextRun.getFontSize() * spaceBefore / 100;
		} else if (spaceBefore < 0) {
			// A negative value is divided by 8 using integer division: -100 gives 12.0.
			marginBefore = (-spaceBefore) * 72 / 576;
		}

		return marginBefore;		
	}
	
	protected float getMarginAfter(RichTextRun richTextRun, HashMap params) {
		// Uses the same rules as getMarginBefore, but reads space after: -1 for zero or for above
		// 250, a font-size percentage when positive, and a divide-by-8 when negative.
		int spaceAfter = richTextRun.getSpaceAfter();
		
		float marginAfter = -1;
		if (spaceAfter > 0) {
			if (spaceAfter > 250)
				return -1;
			marginAfter = richTextRun.getFontSize() * spaceAfter / 100;
		} else if (spaceAfter < 0) {
			marginAfter = (-spaceAfter) * 72 / 576;
		}

		return marginAfter;		
	}
	
	protected ShapesUtil getShapesUtil(HashMap params) {
		// Created on first use and stored in params, so every call with the same map shares one
		// ShapesUtil.
		ShapesUtil util = (ShapesUtil) params.get(ShapesUtil.class.getName());
		if (util == null) {
			util = new ShapesUtil();
			params.put(ShapesUtil.class.getName(), util);
		}
		
		return util;
	}
	
	protected void pushGroupShapeRect(net.fenlanix.util.Rectangle r, HashMap params) {
		// Uses net.fenlanix.util.Rectangle, not the java.awt.Rectangle taken by
		// applyShapeDimensions. The stack is created on the first push.
		Stack<net.fenlanix.util.Rectangle> groupShapesStack = (Stack<net.fenlanix.util.Rectangle>) params.get("GROUP_SHAPES_SIZES_STACK");
		if (groupShapesStack == null)
			groupShapesStack = new Stack<net.fenlanix.util.Rectangle>();
		
		groupShapesStack.push(r);
		params.put("GROUP_SHAPES_SIZES_STACK", groupShapesStack);
	}
	

	protected void popGroupShapeRect(HashMap params) {
		Stack<net.fenlanix.util.Rectangle> groupShapesStack = (Stack<net.fenlanix.util.Rectangle>) params.get("GROUP_SHAPES_SIZES_STACK");
		// Needs a matching earlier push: with no stack this throws NullPointerException, and with
		// an empty stack it throws EmptyStackException.
		groupShapesStack.pop();
		
		params.put("GROUP_SHAPES_SIZES_STACK", groupShapesStack);
	}
	
	protected net.fenlanix.util.Rectangle peekGroupShapeRect(HashMap params) {
		Stack<net.fenlanix.util.Rectangle> groupShapesStack = (Stack<net.fenlanix.util.Rectangle>) params.get("GROUP_SHAPES_SIZES_STACK");
		// Returns the innermost open group's rectangle, or null when no group is open.
		if (groupShapesStack != null && !groupShapesStack.empty())
			return groupShapesStack.peek();
		else
			return null;
	}	

}
