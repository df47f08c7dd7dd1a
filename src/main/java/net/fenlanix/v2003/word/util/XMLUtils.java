package net.fenlanix.v2003.word.util;

import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.xmlbeans.XmlObject;

/**
 * XML bean helpers of the Word readers.
 */
public class XMLUtils {

	/**
	 * @return the child elements of the bean, in document order
	 */
	public static XmlObject[] getChildElements(XmlObject xBean) {
		return XMLBeansUtil.getChildElements(xBean);
	}
}
