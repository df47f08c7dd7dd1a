package net.fenlanix.v2007.ppt.xml.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Abstract utility class for XML Beans.
 * 
 *
 */
public abstract class XMLBeansUtil {

    /**
     * Collects the direct children of the root element. A null name matches every child. A
     * document bean is first unwrapped to its root element. No children, or a document bean without
     * a root element, gives an empty array.
     */
    private static XmlObject[] getChildElements(XmlObject xBean, QName name) {
        List foundElems = new ArrayList();
        xBean = getRootElement(xBean);
        if (xBean == null) {
            return new XmlObject[0];
        }
        XmlCursor xCursor = xBean.newCursor();
        boolean hasNext = xCursor.toFirstChild();
        while (hasNext) {
            if (name == null || getName(xCursor).equals(name)) {
                foundElems.add(xCursor.getObject());
            }
            hasNext = xCursor.toNextSibling();
        }
        xCursor.dispose();
        return (XmlObject[])foundElems.toArray(new XmlObject[0]);
    }

    public static XmlObject[] getChildElements(XmlObject xBean) {
        return getChildElements(xBean, null);
    }

    private static boolean isDocument(XmlObject xBean) {
        return xBean.schemaType().isDocumentType();
    }

    /**
     * At STARTDOC the name of the first child is used. The cursor is moved back, so the caller's
     * position is unchanged.
     */
    private static QName getName(XmlCursor xCursor) {
        QName name;
        if(xCursor.currentTokenType().equals(XmlCursor.TokenType.STARTDOC)) {
            xCursor.toFirstChild();
            name = xCursor.getName();
            xCursor.toParent();
        } else {
            name = xCursor.getName();
        }
        return name;
    }

    /**
     * Returns the first child of a document bean, or null if it has none. A non-document bean is
     * returned as is.
     */
    private static XmlObject getRootElement (XmlObject docXBean) {
        XmlObject rootElemXBean;
        if(isDocument(docXBean)) {
            XmlCursor xCursor = docXBean.newCursor();
            if(xCursor.toFirstChild()){
                rootElemXBean = xCursor.getObject();
            }else{
                rootElemXBean = null;
            }
            xCursor.dispose();
        } else {
            rootElemXBean = docXBean;
        }
        return rootElemXBean;
    }

    /**
     * Loads an XML InputStream into a DOM org.dom4j.Document
     */
    public static org.dom4j.Document loadDocument( InputStream is){
        // Stays null when parsing fails; the error is only printed.
        org.dom4j.Document doc = null;
        try {
            SAXReader reader = new SAXReader();
            reader.setValidation(false);
            // Parsers lacking these features throw, and parsing then goes on with their defaults.
            try {
                // do not resolve external entities or DTDs
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            doc = reader.read(is);
        } catch (org.dom4j.DocumentException e) {
            e.printStackTrace();
        }
        return doc;
    }

    private static XmlObject getParent(XmlObject xbean){
        XmlCursor cursor = xbean.newCursor();
        cursor.toParent();
        XmlObject parentXbean = cursor.getObject();
        cursor.dispose();
        return parentXbean;
    }
    
    /**
     * Walks up the parents of the given bean until one of the given class is found.
     * @param xbean
     * @param _class
     * @param checkDepth maximum number of levels to walk up before giving up
     * @return the matching parent or null
     */
    public static XmlObject getParentOfType(XmlObject xbean, Class _class, int checkDepth){
    	// Matches the exact runtime class name, not subtypes. The first and second parents are
    	// always checked, and each added unit of checkDepth adds one level. For example,
    	// checkDepth 0 checks 2 levels and checkDepth 3 checks 5.
    	int count = 0;
    	XmlObject parent = getParent(xbean);
    	String parentName = _class.getName();
    	while(parent.getClass().getName().equals(parentName)!=true){
    		if(count>checkDepth)
    			return null;
    		parent = getParent(parent);
    		count++;
    	}
    	return parent;
    }
    
    /**
	 * Merges two DOMs of the same type.
	 * The resultant DOM is essentially the union of the two DOMs
	 * but any conflicts are resolved in favour of the 'dominant' DOM
	 * If the value of a particular node in the dominant DOM is null or
	 * empty then the recessive DOM value for that node is used.
	 * The result is returned in the dominant DOM
	 * @param dominant
	 * @param recessive
     * @param ignoreList a List of nodes that must not be merged
	 */
	public static void mergeDom( Element dominant, Element recessive, List<String> ignoreList )
	{
		// nothing to merge without a recessive element
		if( recessive == null )
			return;
		
        if( isEmpty( dominant.getNodeValue() ) )
			dominant.setNodeValue( recessive.getNodeValue() );

        // A name match on either element stops the whole merge of this subtree, after the node
        // value step.
        if(ignoreList!=null){
        	for(String ignoreItem : ignoreList){
        		if(ignoreItem.equals(dominant.getNodeName()) || ignoreItem.equals(recessive.getNodeName()))
        		return;
        	}
        }
		
        // Set before the attribute copy, so the dominant element also gets merged="true" if it
        // lacks that attribute.
        recessive.setAttribute("merged","true");
        
		// copy or merge all recessive attributes into dominant
		NamedNodeMap recessiveAttrs = recessive.getAttributes();
		for( int i = 0; i < recessiveAttrs.getLength(); i++ ) {
			String attr = recessiveAttrs.item(i).getNodeName();
			// Copies only where the dominant value is null or whitespace; existing values win.
			if( isEmpty( dominant.getAttribute( attr ) ) )
                dominant.setAttribute( attr, recessive.getAttribute(attr) );
		}
		
		// get all the child nodes of the recessive element
		NodeList children = recessive.getChildNodes();
        int count = children.getLength();
		for( int i=0; i<count; i++ ) {
			// if a child node is an Element then
			// do recessive Dom merge if a corresponding child can be found
			// copy into dominant if the none exists
			Node child = children.item( i );
			if( child instanceof Element ) {
				// This lookup finds all descendants of dominant, not just direct children. Zero
				// matches: a deep copy is appended. Otherwise the child is merged into the first
				// match.
				NodeList childDomList = dominant.getElementsByTagNameNS( child.getNamespaceURI(), child.getLocalName() );
				// check that the found list contains a child to merge with
                if( childDomList == null || childDomList.getLength()==0 ){
                    // the matching dominant dom was not found
                    // so import this node into the dominant
                    dominant.appendChild( dominant.getOwnerDocument().importNode( child, true) );
                }
                if(childDomList!=null){
                	Node childDom = childDomList.item(0);
	                // merge the 2 docs
                	if(childDom!=null)
                		mergeDom( (Element)childDom, (Element)child,ignoreList );
			
                }
	                
            }
        }
    }
	
	/**
	 * Returns true if the passedString is null or formed only from whitespace
	 * Returns false otherwise
	 * @param string
	 * @return
	 */
	private static boolean isEmpty(String string)
	{
		// True for null or whitespace only, e.g. "  ".
		return !( !(string==null) && !("".equals( string.trim())));
	}
	

}
