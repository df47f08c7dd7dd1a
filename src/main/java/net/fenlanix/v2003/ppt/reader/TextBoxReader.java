/*
 * Turns one text box into a div added to the given parent element. It clears the list and div
 * continuation flags and calls endAllUls. It then builds an inline style from the fixed page
 * position (skipped inside tables), the background fill and a border from the line color. The div
 * becomes the dispatcher's current element, and the text run's adapter fills it before it is added
 * to the parent.
 */
package net.fenlanix.v2003.ppt.reader;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;

import net.fenlanix.v2003.ppt.Dispatcher;
import net.fenlanix.v2003.ppt.adapter.TextBoxAdapter;
import net.fenlanix.v2003.ppt.adapter.TextRunAdapter;
import net.fenlanix.v2003.ppt.util.IReaderConstants;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.div;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.model.TextRun;

public class TextBoxReader extends AbstractReader {
    public TextBoxReader() {
    }

    public void read(TextBoxAdapter textBoxAdapter, Element elem,
            HashMap params, Dispatcher dispatcher) {
        TextBox textBox = textBoxAdapter.getTextBox();

        // Each text box starts without continuing a list item or div from the shape before it.
        params.remove(IReaderConstants.CONTINUE_LI);
        params.remove(IReaderConstants.CONTINUE_DIV);

        endAllUls(params);

        String position = "";

        Boolean inTable = (Boolean) params.get(IReaderConstants.IN_TABLE);
        // Inside a table the box gets no position, only its fill and border.
        if ((inTable == null) || !inTable) {
            position = getTextBoxPosition(textBox.getAnchor(),
                    textBoxAdapter.isInShapeGroup());
        }

        Color color = textBox.getLineColor();

        TextRun tRun = textBox.getTextRun();

        StringBuffer sb = new StringBuffer(position);

        div divElement = new div();
        boolean masterRendering = isRenderingMaster(params);
        applyBackgroundFill(textBox.getFill(), divElement, masterRendering);

        // The border takes the line color and width, so a width of 2.0 ends the entry with "2.0pt
        // solid;".
        if (color != null) {
            byte clr[] = { (byte) color.getRed(), (byte) color.getGreen(),
                    (byte) color.getBlue() };
            sb.append("border:" + calculateColor(clr) + " "
                            + textBox.getLineWidth() + "pt solid;");
        }

        dispatcher.setCurrentElement(divElement);

        // The style is whatever the div already carries after applyBackgroundFill, then ";" and
        // the position and border text.
        divElement.setStyle(sb.length() != 0 ? getStyle(divElement) + ";"
                        + sb.toString() : getStyle(divElement) + ";");

        // With no text run, or when the first rich run's text is exactly "*", the method returns
        // before the div is added to the parent.
        if (tRun == null)
            return;

        if (tRun.getRichTextRunAt(0) != null) {
            String txt = tRun.getRichTextRunAt(0).getText();
            if (txt != null && txt.equals("*")) {
                return;
            }
        }

        TextRunAdapter textRunAdapter = new TextRunAdapter(tRun);
        textRunAdapter.accept(dispatcher, params);

        elem.addElementToRegistry(divElement);
    }

    /**
     * Negative coordinates are clamped to 0 in the passed Rectangle itself; x -5, y 20, width 100,
     * height 50 yields "z-index:10;position:fixed;left:0pt;top:20pt;width:100pt;height:50pt;". A
     * null anchor gives an empty string.
     */
    private String getTextBoxPosition(Rectangle rect, boolean isShapeInGroup) {
        StringBuffer buffer = new StringBuffer();

        if (rect != null) {
            rect.x = (rect.x > 0) ? rect.x : 0;
            rect.y = (rect.y > 0) ? rect.y : 0;

            buffer.append("z-index:10;");
            // Shapes in a group are placed on the page too, as their anchors are page coordinates.
            buffer.append("position:fixed;");
            buffer.append("left:");
            buffer.append(rect.x + "pt;");
            buffer.append("top:");
            buffer.append(rect.y + "pt;");
            buffer.append("width:");
            buffer.append(rect.width + "pt;");
            buffer.append("height:");
            buffer.append(rect.height + "pt;");
        }

        return buffer.toString();
    }
}
