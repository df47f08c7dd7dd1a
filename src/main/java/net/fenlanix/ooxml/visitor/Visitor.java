/*
 * Base for visitors that convert one XML content node using a shared context map and report
 * progress to observers as UpdateMessages; failures surface as XHTMLConversionException.
 */
package net.fenlanix.ooxml.visitor;

import java.util.HashMap;

import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.util.ConversionObservable;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public abstract class Visitor extends ConversionObservable { 
	public abstract void visit(XmlComplexContentImpl content, HashMap context) throws XHTMLConversionException; 
	 
    /**
     * Observable only notifies after setChanged, so it must come first.
     */
    public void doNotify(UpdateMessages msg) { 
        setChanged(); 
        notifyObservers(msg); 
    } 
}
