package net.fenlanix.v2003.ppt.adapter;

import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.poi.hslf.model.OLEShape;

/**
 * Holds one embedded OLE object for the Dispatcher.
 */
public class OLEShapeAdapter extends VisitorObjectImpl {
	private OLEShape oleShape;

	public OLEShapeAdapter(OLEShape oleShape) {
		this.oleShape = oleShape;
	}
}
