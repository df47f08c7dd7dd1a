package net.fenlanix.v2007.ppt.util;

import java.util.List;

import net.fenlanix.v2007.ppt.xml.util.XMLBeansUtil;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.TypeStore;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is to merge XMLBEANS objects
 * 
 * 
 */
public class MergeUtils
{
    /**
     * Merges two shapes objects together into a single one applying information from the slave shape
     * non-null object info
     * 
     * @param master
     *            master object
     * @param slave
     *            slave object
     * @return merged object master + slave
     */
    public static XmlObject mergeShapes(XmlObject master, XmlObject slave)
    {
        // Keeps the element name check and ignores nothing from the slave.
        return mergeShapes(master, slave, false);
    }

    /**
     * Merges two shapes objects together into a single one applying information from the slave shape
     * non-null object info
     * for those elements that belong to a list of elements to ignore from slave it will also ignore such elements
     * 
     * @param master
     *            master object
     * @param slave
     *            slave object
     * @param ignoreList
     *            the list of elements to ignore
     * @return merged object master + slave
     */
    public static XmlObject mergeShapes(XmlObject master, XmlObject slave, List<String> ignoreList)
    {
        return mergeShapes(master, slave, false, ignoreList);
    }

    /**
     * Merges two shapes objects together into a single one applying information from the slave shape
     * non-null object info
     * 
     * @param master
     *            master object
     * @param slave
     *            slave object
     * @param overRideNSCheck
     *            defines if the node names of a slave and master should be ignored
     * @return merged object master + slave
     */
    public static XmlObject mergeShapes(XmlObject master, XmlObject slave, boolean overRideNSCheck)
    {
        try
        {
            // mergeNodes gives null only when both inputs are null, so the null master is returned
            // then.
            Node node = MergeUtils.mergeNodes(master, slave, overRideNSCheck, null);
            if (node == null)
            {
                return master;
            }
            // The cast only works for a DOM node backed by XMLBeans. Otherwise the exception is
            // caught below and the master is returned.
            return ((TypeStore) node).new_cursor().getObject();
        }
        catch (Exception e)
        {
            // Failures are printed and swallowed. The caller always gets an object back, never an
            // exception.
            e.printStackTrace();
            return master;
        }
    }

    /**
     * Merges two shapes objects together into a single one applying information from the slave shape
     * non-null object info
     * for those elements that belong to a list of elements to ignore from slave it will also ignore such elements
     * 
     * @param master
     *            master object
     * @param slave
     *            slave object
     * @param overRideNSCheck
     *            defines if the node names of a slave and master should be ignored
     * @param ignoreList
     *            the list of elements to ignore
     * @return merged object master + slave
     */
    public static XmlObject mergeShapes(XmlObject master, XmlObject slave, boolean overRideNSCheck, List<String> ignoreList)
    {
        try
        {
            Node node = MergeUtils.mergeNodes(master, slave, overRideNSCheck, ignoreList);
            if (node == null)
            {
                return master;
            }
            return ((TypeStore) node).new_cursor().getObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return master;
        }
    }

    /**
     * Merging happens in place. masterNode is handed to mergeDom and then returned, so the result
     * is the master's own node. If one side is null, the other side's node is returned unmerged.
     * If both are null, null is returned.
     */
    private static Element mergeNodes(XmlObject master, XmlObject slave, boolean overRideNSCheck, List<String> ignoreList) throws Exception
    {
        boolean areSameType;
        if (master == null && slave == null)
        {
            return null;
        }

        if (slave == null)
        {
            return ((Element) master.getDomNode());
        }
        else if (master == null)
        {
            return ((Element) slave.getDomNode());
        }

        Element masterNode = (Element) master.getDomNode();
        Element slaveNode = (Element) slave.getDomNode();

        // Compares qualified node names. The same element under a different prefix therefore
        // counts as a different type, unless overRideNSCheck is set.
        String masterName = master.getDomNode().getNodeName();
        String slaveName = slave.getDomNode().getNodeName();

        // When the names differ and there is no override, nothing is merged and the master comes
        // back unchanged.
        areSameType = masterName.equals(slaveName) || overRideNSCheck;

        if (areSameType)
        {
            XMLBeansUtil.mergeDom(masterNode, slaveNode, ignoreList);
        }
        return masterNode;
    }

}
