/*
 * Builds the XHTML body from a WordprocessingML body: it styles the body with page margins and the
 * Normal style's font, renders the section's header and footer, then walks the body's children in
 * document order. Numbered paragraphs become li items in MyOl lists kept on the stack returned by
 * getULStack(params); other paragraphs end the open lists and become p elements. Tables, section
 * properties and structured document tags are handed to the dispatcher. The body and params are
 * kept in fields so resetContentAfterLineBreak, which takes no arguments, can rebuild the open
 * lists after a break. Level definitions are cached in the LVLDefinitionsHolder held in params,
 * and list counters are kept through the inherited counter methods.
 */
package net.fenlanix.v2007.word.visitor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.lists.LVLDefinitionsHolder;
import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;
import net.fenlanix.v2007.word.Dispatcher;
import net.fenlanix.v2007.word.util.PackageReader;
import net.fenlanix.v2007.word.util.StylesCache;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.li;
import org.apache.ecs.xhtml.ol;
import org.apache.ecs.xhtml.p;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.ul;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTEmpty;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtrRef;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.HdrDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STSectionMark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;

/**
 * Visits the body of the document.
 */
public class BodyVisitor extends AbstractVisitor {
	/**
	 * Preview mode is read from the PackageReader on the first read of this instance only; later
	 * reads reuse the cached value.
	 */
	boolean isFeaturePreviewModeSet = false;
	boolean isFeaturePreviewMode = false;
	private int MAX_PREVIEW_READ_SIZE = 1000; 
	/**
	 * Set by read and used by resetContentAfterLineBreak and checkForPageBreak, so read must run
	 * before either of them.
	 */
	private body body;
	private HashMap params;
	/**
	 * The li created by the latest list paragraph; readListPara clears it to null before deciding
	 * where the new item goes.
	 */
	private MultiPartElement paraOrLi;
    public void read(CTBody ctBody, Element elem, HashMap params,
            Dispatcher dispatcher) throws XHTMLConversionException {

    	// Anything other than an ECS body is ignored, since elem is cast to body throughout the
    	// method and its helpers.
    	if (!(elem instanceof body)) {
            return;
        }
    	
    	this.body = (body)elem;
    	this.params = params;
    	// set body in dispatcher so that same can be used to add element to registry
        dispatcher.setBody((body)elem);
        
        if(!isFeaturePreviewModeSet){
            PackageReader reader =(PackageReader) params.get(PackageReader.class.getName());
            isFeaturePreviewMode = reader.getPreviewMode();
            isFeaturePreviewModeSet = true;
        }
        
        
        // A body without section properties has the defaults: no margins, header or footer.
        CTSectPr csect = ctBody.isSetSectPr() ? ctBody.getSectPr() : CTSectPr.Factory.newInstance();
        // Margins and font are applied first, before any header, footer or content is added.
        elem = setBodyMargins(elem, params, csect);
        CTHdrFtrRef hfr=null;
        if (null!=ctBody.getTblArray()) {
			 // A fresh inLineBorders stack is placed in params for each body read, shared by the
			 // visitors that run for this body.
			 Stack inLineBorders = new Stack<>();
			 params.put("inLineBorders", inLineBorders);
        }
        // Picks the header reference by the precedence rules of getHdrFtrRef.
        hfr  = getHdrFtrRef( csect, csect.getHeaderReferenceArray());
        if(hfr!=null){
        	String defHfrId = hfr.getId();
        	PackageReader reader =(PackageReader) params.get(PackageReader.class.getName());
        	String headerDocName = reader.getHeaderFooterDocName(defHfrId);
        	// RENDERING_HEADER and HEADER_NAME are set around the header's visit and both are
        	// removed afterwards, even when no header document name is found.
        	params.put("RENDERING_HEADER", new Boolean(true));
        	params.put("HEADER_NAME", headerDocName);
            if(headerDocName!=null){
                HdrDocument  hdrftr = reader.getHeader(headerDocName);
                CTHdrFtr ctHdrFtr = hdrftr.getHdr();
                dispatcher.visit((XmlComplexContentImpl) ctHdrFtr, params);
            }
        	params.remove("RENDERING_HEADER");
        	params.remove("HEADER_NAME");
        }
        // The footer is found the same way; the Handler puts it at the end of every page.
        CTHdrFtrRef ffr = getHdrFtrRef(csect, csect.getFooterReferenceArray());
        // Only HEADER_NAME is set for the footer, so RENDERING_HEADER is absent while the footer
        // is visited.
        if (ffr != null) {
            PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
            String footerDocName = reader.getHeaderFooterDocName(ffr.getId());
            params.put("HEADER_NAME", footerDocName);
            if (footerDocName != null) {
                dispatcher.visit((XmlComplexContentImpl) reader.getFooter(footerDocName).getFtr(), params);
            }
            params.remove("HEADER_NAME");
        }
        // Children are handled in document order, so lists, paragraphs and tables are appended to
        // the body in the order they appear.
        XmlObject[] children = XMLBeansUtil.getChildElements(ctBody);
        for (XmlObject object : children) {

            if (object instanceof CTP) {
                CTP ctp = (CTP) object;
                // A paragraph whose paragraph mark is hidden (vanish) is skipped entirely; it
                // neither adds content nor ends the open lists.
                if(ctp.getPPr()!=null && ctp.getPPr().getRPr()!=null && ctp.getPPr().getRPr().getVanish()!=null){
                	continue;
                }
                // A paragraph counts as a list paragraph only when it has a numId; a numPr with
                // just ilvl is read as a plain paragraph.
                if(ctp.getPPr()!=null && ctp.getPPr().getNumPr()!=null && ctp.getPPr().getNumPr().getNumId()!=null){
                	readListPara(ctp, params, dispatcher, (MultiPartElement) elem);
                }
                else{
                    //clear all ul's and close them as now becon a new list or new Para is being started
                    endAllUls(params);
                    readNonListPara(elem, params, dispatcher, ctp);
                }
            }else if(object instanceof CTTbl){
                CTTbl ctbl = (CTTbl) object;
                // Tables go straight into the body and do not end the open lists, so a numbered
                // paragraph after a table still finds them on the stack.
                table table = new table();
                ((body)elem).addElement(table);
            	dispatcher.setCurrentElement(table);    
                dispatcher.visit((XmlComplexContentImpl) ctbl, params);
            }else if(object instanceof CTSectPr){
                CTSectPr sectPr = (CTSectPr) object;
            	dispatcher.visit((XmlComplexContentImpl) sectPr, params);
            } else if (object instanceof CTSdtBlock){
            	CTSdtBlock sdtBlock = (CTSdtBlock)object;
            	// A structured document tag is visited with the body itself as the current
            	// element.
            	dispatcher.setCurrentElement(elem);
            	dispatcher.visit((XmlComplexContentImpl) sdtBlock, params);
            }

        }
    }

	/**
	 * Header precedence: with a title page, only the FIRST reference counts, and null is returned
	 * if it is absent. In a continuous section, EVEN is preferred over DEFAULT. Otherwise DEFAULT
	 * is used. Returns null when no reference matches. The references are the section's header or
	 * footer references.
	 */
	private CTHdrFtrRef getHdrFtrRef(CTSectPr csect, CTHdrFtrRef[] references) {
		boolean titlePage = false;
		// The mere presence of titlePg turns on title-page mode, whatever its value. Example: a
		// section with titlePg and only a DEFAULT reference gets no header at all.
		if (csect.getTitlePg()!=null)
			titlePage = true;
		if (titlePage) {
			for (CTHdrFtrRef hfr : references) {
				if (hfr.getType().equals(STHdrFtr.FIRST)) {
					return hfr;
				}
			}
			return null;
		}

		boolean continuous = false;
		if (csect.getType()!= null) {
			if (csect.getType().getVal() != null) {
				STSectionMark.Enum val = csect.getType().getVal();
				// The section type is compared through its string form; a section without a type
				// element is not continuous.
				if ("continuous".equals(val.toString())) {
					continuous = true;
				}
			}
		}
		if (continuous) {
			for (CTHdrFtrRef hfr : references) {
				if (hfr.getType().equals(STHdrFtr.EVEN)) {
					return hfr;
				}
			}
		}
		for (CTHdrFtrRef hfr : references) {
			if (hfr.getType().equals(STHdrFtr.DEFAULT)) {
				return hfr;
			}
		}
		return null;
	}

	/**
	 * Appends a new p to the body and makes it current, so the paragraph's runs are rendered into
	 * it.
	 */
	private void readNonListPara(Element elem, HashMap params,
			Dispatcher dispatcher, CTP ctp) throws XHTMLConversionException {
		p para = new p();
        ((body)elem).addElement(para);
        dispatcher.setCurrentElement(para);
        dispatcher.visit((XmlComplexContentImpl) ctp, params);
	}

	/**
	 * The level definition is looked up first in the holder cached in params, then through
	 * lookUpLVL; a found definition is stored back so later paragraphs with the same numId and
	 * level skip the lookup.
	 */
	@SuppressWarnings("unchecked")
	private void readListPara(CTP ctp, HashMap params, Dispatcher dispatcher,
			MultiPartElement elem) throws XHTMLConversionException {
		paraOrLi = null;
        LVLDefinitionsHolder numberDefHolder =(LVLDefinitionsHolder)params.get(LVLDefinitionsHolder.class.getName());
        CTNumPr numPr = ctp.getPPr().getNumPr();
        int lvlId, numDefId;
        
        // A missing ilvl means level 0; numId is known to be non-null because the caller checked
        // it.
        lvlId = numPr.getIlvl() != null ? numPr.getIlvl().getVal().intValue() : 0;
        numDefId = numPr.getNumId().getVal().intValue();
        CTLvl ctlvl = numberDefHolder.getValue(numDefId, lvlId);
        if (ctlvl == null) {
        	try{
        	// A failing lookup is printed and treated as no definition.
        	ctlvl = LVLDefinitionsHolder.lookUpLVL(numDefId, lvlId, params);
        	}
        	catch(Exception e){
                e.printStackTrace();
        	}
        	if (ctlvl != null) {
	            numberDefHolder.put(numDefId, lvlId, ctlvl);
	            params.put(LVLDefinitionsHolder.class.getName(), numberDefHolder);
            }
        }	
        
        // Without a level definition (numId 0 is no numbering), the paragraph ends the lists and
        // is read as a paragraph of its own.
        if (ctlvl != null) {
            Stack<IList> listStack = getULStack(params);
            IList listItem = null;
            // The top of the stack is the list opened most recently, which the level comparison
            // below is made against.
            if (!listStack.isEmpty()) {
                listItem = listStack.peek();
            }
    
            // Three cases by level. Example: items at levels 0, 0, 1, 0. The first finds an empty
            // stack and opens a MyOl(0); the second has the same level and adds an li to it; the
            // third finds a shallower top and opens a MyOl(1); the fourth finds a deeper top,
            // resets the counters above level 0 and opens a new MyOl(0).
            if (listItem != null && listItem.getLevel() >= lvlId) {
               
                if (listItem.getLevel() == lvlId
                ) {
                	//this will add the page break
                	checkForPageBreak(ctp, params,dispatcher,listItem);
                    paraOrLi = new li();
                	dispatcher.setCurrentElement(paraOrLi);
                    ((MultiPartElement) listItem)
                            .addElementToRegistry(paraOrLi);
                    // The counter is incremented after the li is registered and before the
                    // paragraph's content is visited.
                    incrementOLCounter(params, numDefId, lvlId);
                    dispatcher.visit((XmlComplexContentImpl) ctp, params);
                } else if (listItem != null
                        && listItem.getLevel() > lvlId) {
                	// Counters of deeper levels are reset, so a later return to such a level
                	// counts again from its start.
                	resetCounterBeyondLevel(params, numDefId, lvlId);
                	MyOl myOl = new MyOl(lvlId);
                    listStack.push(myOl);
                    elem.addElementToRegistry(myOl);
                    // The start is read before the increment, so the new list goes on from the
                    // current count for this numId and level.
                    myOl.addAttribute("start",getOLCounter(params, numDefId, lvlId));
                    elem.addElementToRegistry(myOl);
                    paraOrLi = new li();
                	dispatcher.setCurrentElement(paraOrLi);
                    listItem = listStack.peek();
                    myOl.addElementToRegistry(paraOrLi);
                    incrementOLCounter(params, numDefId, lvlId);
                    dispatcher.visit((XmlComplexContentImpl) ctp, params);
                    
                }
               
            } else {
            	// Reached when the stack is empty or the top list is shallower than this
            	// paragraph; the new MyOl is pushed as the innermost list.
            	paraOrLi = new li();
            	dispatcher.setCurrentElement(paraOrLi);
                MyOl myOl = new MyOl(lvlId);
                elem.addElementToRegistry(myOl);
                myOl.addElement(paraOrLi);

                listStack.push(myOl);
                dispatcher.visit((XmlComplexContentImpl) ctp, params);
                // The check runs after the visit, so it sees BULLET_LIST_STYLE as the paragraph's
                // visitors left it in params. A list opened on an empty stack without that key
                // gets no start attribute.
                if(params.get("BULLET_LIST_STYLE")!=null)
                {
                    myOl.addAttribute("start",getOLCounter(params, numDefId, lvlId));
                }
                else
                {
                	if (listItem != null) {
                		myOl.addAttribute("start",
								getOLCounter(params, numDefId, lvlId));

					}
                	
                }
                // Incremented after start is set, so start holds the count from before this item.
                incrementOLCounter(params, numDefId, lvlId);
            }
    
        } else {
            endAllUls(params);
            readNonListPara(elem, params, dispatcher, ctp);
        }
	}

	/**
	 * Page margins are in twentieths of a point, and integer division truncates: 1440 gives 72pt,
	 * 1450 also gives 72pt. The style, including the font part, is set only when the section has
	 * pgMar.
	 */
	private Element setBodyMargins(Element elem, HashMap params,
			CTSectPr csect) throws XHTMLConversionException {
		StringBuffer sb = new StringBuffer();
		sb.append(getDefaultDocFontFamily(params));
        if (csect.isSetPgMar()) {
            CTPageMar margins = csect.getPgMar();
            if (margins.getLeft() != null) {
                sb.append("margin-left:" + margins.getLeft().intValue()
                        / 20 + "pt;");
            }
            if (margins.getRight() != null) {
                sb.append("margin-right:" + margins.getRight().intValue()
                        / 20 + "pt;");
            }
            if (margins.getTop() != null) {
                sb.append("margin-top:" + margins.getTop().intValue() / 20
                        + "pt;");
            }
            if (margins.getBottom() != null) {
                sb.append("margin-bottom:" + margins.getBottom().intValue()
                        / 20 + "pt;");
            }

            if (sb.length() > 0) {
                ((body) elem).setStyle(sb.toString());
            }
        }
		return elem;
	}
	private String getDefaultDocFontFamily(HashMap params) throws XHTMLConversionException {
		StringBuffer sb = new StringBuffer();
        StylesCache cache =(StylesCache) params.get(StylesCache.class.getName());
        // The document's default font comes from the paragraph style named Normal; without that
        // style the result is an empty string.
        CTStyle ctstyle = cache.getCTStyle("Normal", STStyleType.INT_PARAGRAPH);
        if(ctstyle !=null){

            CTRPr rpr = ctstyle.getRPr();
            // Only the ascii font of rFonts is used.
            if (rpr!=null && rpr.getRFonts()!=null&&rpr.getRFonts().getAscii()!=null)
            {
                sb.append("font-family:"+rpr.getRFonts().getAscii()+";");
            }
            if (rpr!=null && rpr.getSz()!=null){
            	// w:sz is in half-points, so 22 gives 11pt and 23 truncates to 11pt. The
            	// whole-point size is also stored in the StylesCache as the document font size.
            	int size = rpr.getSz().getVal().intValue();
            	int fontSize = size/2;
            	sb.append("font-size:"+fontSize+"pt;");
            	cache.setDocFontSize(fontSize);
            }
            else if (rpr!=null && rpr.getSz()!=null&&rpr.getSz().getVal()!=null){
            	int size = rpr.getSz().getVal().intValue();
            	int fontSize = size/2;
            	sb.append("font-size:"+fontSize+"pt;");
            	cache.setDocFontSize(fontSize);
            }
        	
        }
		return sb.toString();
	}
	/**
	 * Acts only when the first child of the first run, after its properties, is
	 * w:lastRenderedPageBreak. A page anchor is
	 * added to the current list and the break marked pending. Then all open lists are emptied of
	 * items, and the outermost one is re-added to the body so the list continues after the break.
	 */
	private void checkForPageBreak(CTP ctp, HashMap params, Dispatcher dispatcher, IList listItem) {
		if(ctp.getRArray()!=null&& ctp.getRArray().length!=0){
			CTR ctr = ctp.getRArray()[0];
        	XmlObject[] children = XMLBeansUtil.getChildElements(ctr);
        	if(children!=null&&children.length!=0){
        		// A leading rPr is skipped, unless it is the run's only child; then index 0 is
        		// tested and fails the CTEmpty check.
        		int first = children[0] instanceof CTRPr && children.length > 1 ? 1 : 0;
        		if(children[first] instanceof CTEmpty){
        			CTEmpty _break =(CTEmpty)children[first];
        			String name = _break.getDomNode().getNodeName();
        			if ("w:lastRenderedPageBreak".equals(name)) {
        				if (listItem instanceof MyOl) {
							addPageAnchor((MyOl)listItem, params, dispatcher,true);
							setPageBreakPending(params);
						} else if (listItem instanceof MyUl) {
							addPageAnchor((MyUl)listItem, params, dispatcher,true);
							setPageBreakPending(params);
						}
        				cleanList(getULStack(params));
        				// firstElement is the bottom of the stack, the outermost open list, which
        				// is re-added to the body after the break.
        				body.addElementToRegistry((Element)getULStack(params).firstElement());
                  	}
	        	}
    		}
		}
	}

	/**
	 * Removes the items of every open list. Nested ol and ul elements are kept and cleaned
	 * recursively. An ol then starts after the items removed, so its numbering goes on.
	 */
	private void cleanList(Stack<IList> ulStack) {
		Enumeration<IList> ulElements = ulStack.elements();
		while(ulElements .hasMoreElements()){
			IList list = ulElements.nextElement();
			cleanList(list);
		}
		
	}

	private void cleanList(IList list) {
		if(list instanceof ol){
			cleanOL((ol)list);
		}
		else if(list instanceof ul){
			cleanUL((ul)list);
		}
		
	}

	private void cleanOL(ol list) {
		Enumeration ulElements = list.elements();
		int removed = 0;
		while (ulElements.hasMoreElements()) {
			Object next = ulElements.nextElement();
			if (next instanceof ol) {
				cleanOL(((ol) next));
			} else if (next instanceof ul) {
				cleanUL(((ul) next));
			} else if (next instanceof Element) {
				list.removeElementFromRegistry((Element) next);
				// Only li elements count toward the new start. Example: if getStart returns 3 and
				// two li are removed, start becomes 5, so the next item is numbered 5.
				removed += next instanceof li ? 1 : 0;
			}
		}
		if (list instanceof MyOl) {
			list.addAttribute("start", ((MyOl) list).getStart() + removed);
		}
	}

	private void cleanUL(ul list) {
		Enumeration ulElements = list.elements();
		while (ulElements.hasMoreElements()) {
			Object next = ulElements.nextElement();
			if (next instanceof ol) {
				cleanOL(((ol) next));
			} else if (next instanceof ul) {
				cleanUL(((ul) next));
			} else if (next instanceof Element) {
				list.removeElementFromRegistry((Element) next);
			}
		}
	}

	/**
	 * Uses the body and params saved by read. With open lists, every list is emptied, then the
	 * outermost and the innermost are re-added to the body and the outermost is returned as the
	 * new container; with no open lists, it returns null.
	 */
	@Override
	public MultiPartElement resetContentAfterLineBreak() {
		if(getULStack(params).size()!=0){
			cleanList(getULStack(params));
			body.addElementToRegistry((Element)getULStack(params).firstElement());
			// the list new items go into, when it is not the first
			body.addElementToRegistry((Element)getULStack(params).peek());
			return (MultiPartElement)getULStack(params).firstElement();
		}
		return null;
	}
}
