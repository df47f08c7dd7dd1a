package net.fenlanix.ooxml.visitor;

import java.util.HashMap;
import java.util.Observable;

import net.fenlanix.common.UpdateMessages;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.ooxml.xml.impl.XmlComplexContentImpl;

public abstract class Visitor extends Observable { 
	public abstract void visit(XmlComplexContentImpl content, HashMap context) throws XHTMLConversionException; 
	 
    /**
     * Observable only notifies after setChanged, so it must come first.
     */
    public void doNotify(UpdateMessages msg) { 
        setChanged(); 
        notifyObservers(msg); 
    } 
}
