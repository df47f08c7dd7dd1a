/*
 * Turns a floating drawing anchor into an XHTML div, registers it under the dispatcher's current
 * element, and renders the anchor's text boxes inside that div. The horizontal offset becomes a
 * left padding on the div. For each wps:wsp shape, a single srgbClr inside the shape's solidFill
 * is stored in params as SHAPE_BG_COLOR before that shape's wps:txbx children are parsed as VML
 * text boxes and dispatched. The div is the current element only while read runs; the previous
 * current element is restored and the colour key is removed at the end.
 */
package net.fenlanix.v2007.word.visitor;

import java.io.IOException;
import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.IWordConstants;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.div;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTPosH;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import schemasMicrosoftComVml.CTTextbox;

public class AnchorVisitor extends AbstractVisitor {
	
	
	
	public void read(CTAnchor anchor, Element elem, HashMap params,
			Dispatcher dispatcher) throws XHTMLConversionException {
		anchor.getPositionV();
		Element currentElement = dispatcher.getCurrentElement();
		div div = new div();
		currentElement.addElementToRegistry(div);
		// The div becomes current before any text box is dispatched, so the text box content is
		// added to it rather than to the enclosing element.
		dispatcher.setCurrentElement(div);
		CTGraphicalObject graphic = anchor.getGraphic();
		// Only the horizontal position shapes the output; the vertical position adds no style.
		if(anchor.getPositionH()!=null){
			CTPosH posH = anchor.getPositionH();
			String style = "padding-left:"+posH.getPosOffset()/IWordConstants.CX_TO_PC+"pt;";
			div.setStyle(style);
		}
		// The raw DOM of graphicData is walked by qualified node names, so the prefixes wps: and
		// a: must match exactly as written for anything to be found.
		NodeList childNodes = graphic.getGraphicData().getDomNode().getChildNodes();
		for(int count=0;count<childNodes.getLength();count++)
		{
			Node node = childNodes.item(count);
			if(node.getNodeName().equals("wps:wsp"))
			{
				NodeList wpschildNodes = node.getChildNodes();
				// First pass over the shape's children: the fill colour is gathered before any
				// text box is rendered, so it is in params even when wps:spPr comes after
				// wps:txbx.
				for(int x=0;x<wpschildNodes.getLength();x++)
				{
					 Node wpsnode = wpschildNodes.item(x);
					if(wpsnode!=null && wpsnode.getNodeName().equals("wps:spPr"))
					{
						NodeList spPrchildNodes =  wpsnode.getChildNodes();
						for(int y=0;y<spPrchildNodes.getLength();y++)
						{
							Node spPrnode = spPrchildNodes.item(y);
							if(spPrnode.getNodeName().equals("a:solidFill")){
								org.w3c.dom.Element solidFill = (org.w3c.dom.Element)spPrnode;
								NodeList srgbColorNodes = solidFill.getElementsByTagName("a:srgbClr");
								// With zero or several srgbClr descendants the key is left as it
								// was, which may be a colour set by an earlier shape in the same
								// anchor.
								if(srgbColorNodes.getLength()==1)
								{
									String color = srgbColorNodes.item(0).getAttributes().getNamedItem("val").getNodeValue();
									if(color!=null)
									{
										params.put("SHAPE_BG_COLOR", color);
									}
								}
							}
						}
					}
				}
				// Second pass: each text box of the shape is rendered with the params set above.
				for(int x=0;x<wpschildNodes.getLength();x++)
				{
					Node wpsnode = wpschildNodes.item(x);
					if(wpsnode!=null && "wps:txbx".equals(wpsnode.getNodeName()))
					{
						// A failure while parsing or visiting one text box is printed and skipped,
						// and the loop goes on with the next child.
						try {
							CTTextbox textbox = CTTextbox.Factory.parse(prepare(getInputStream(wpsnode),"wps:txbx"));
							dispatcher.visit((XmlComplexContentImpl) textbox, params);
						} catch (XmlException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				} 
			}
		}
		// Removing the key keeps the colour from reaching content visited after this anchor; a
		// SHAPE_BG_COLOR present in params before the call is removed as well.
		params.remove("SHAPE_BG_COLOR");
		dispatcher.setCurrentElement(currentElement);	
	}
	
}
