/*
 * Holds the state shared by a whole presentation conversion: the element being written into and
 * the observers to hand on. Handler fills both before visiting the presentation. From then on
 * every nested object passes back through this one instance, so all visitors see the same element,
 * the same params map and the same observer list. Each call builds a fresh visitor, so nothing is
 * kept between two objects of the same kind except what the params map and the current element
 * carry.
 */
package net.fenlanix.v2007.ppt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.ooxml.visitor.Visitor;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import net.fenlanix.v2007.ppt.visitor.BackgroundVisitor;
import net.fenlanix.v2007.ppt.visitor.CommonSlideDataVisitor;
import net.fenlanix.v2007.ppt.visitor.GraphicalObjectFrameVisitor;
import net.fenlanix.v2007.ppt.visitor.GraphicalObjectVisitor;
import net.fenlanix.v2007.ppt.visitor.GroupShapeVisitor;
import net.fenlanix.v2007.ppt.visitor.OleObjectVisitor;
import net.fenlanix.v2007.ppt.visitor.PictureVisitor;
import net.fenlanix.v2007.ppt.visitor.PresentationVisitor;
import net.fenlanix.v2007.ppt.visitor.ShapeVisitor;
import net.fenlanix.v2007.ppt.visitor.SlideIdListVisitor;
import net.fenlanix.v2007.ppt.visitor.SlideMasterIdListVisitor;
import net.fenlanix.v2007.ppt.visitor.SlideVisitor;
import net.fenlanix.v2007.ppt.visitor.TableVisitor;
import net.fenlanix.v2007.ppt.visitor.TblGridVisitor;
import net.fenlanix.v2007.ppt.visitor.TextBodyVisitor;
import net.fenlanix.v2007.ppt.visitor.TextListStyleVisitor;
import net.fenlanix.v2007.ppt.visitor.TextParagraphPropertiesVisitor;
import net.fenlanix.v2007.ppt.visitor.TextParagraphVisitor;
import net.fenlanix.v2007.ppt.visitor.TextSpacingVisitor;

import org.apache.ecs.Element;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTable;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableGrid;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextListStyle;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextSpacing;
import org.openxmlformats.schemas.presentationml.x2006.main.CTBackground;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCommonSlideData;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGraphicalObjectFrame;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTOleObject;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPresentation;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideIdList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMasterIdList;

/**
 * Routes each schema object to a new visitor of the matching kind. All visitors write into the
 * current element and get this dispatcher back so they can dispatch their own children.
 */
public class Dispatcher extends Visitor {

	/**
	 * Null until setCurrentElement runs. It is one field shared by every nested visit, so a
	 * visitor that sets another element changes where each later object is written until the
	 * element is set again.
	 */
	private Element activeElem = null;
	/**
	 * Kept in insertion order, with duplicates, and never emptied. It is read only when a slide id
	 * list is dispatched.
	 */
	private ArrayList<Observer> observers = new ArrayList<Observer>();

	/**
	 * The else-if chain runs at most one visitor. Once an element is set, the object must not be
	 * null, because schemaType is called on it straight away. The names compared are qualified
	 * names, so both the namespace and the local name must agree. For example, CT_TextBody in the
	 * DrawingML main namespace matches only the CTTextBody branch.
	 */
	public void visit(XmlComplexContentImpl object, HashMap params)
			throws XHTMLConversionException {
		// setCurrentElement must be called before any visit. If it was not, the stack trace is
		// printed and the object is skipped without throwing.
		if (activeElem == null) {
			try {
				throw new Exception("Active Element cannot be null");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// Matches on the schema type name rather than the Java class. A type with no branch below
		// is ignored with no output.
		if (object.schemaType().getName().equals(CTPresentation.type.getName())) {
			// The cast rests on the name match alone, so an object whose schema name matches but
			// whose Java class differs would fail with ClassCastException. Every branch follows
			// this pattern and passes activeElem as it stands at that moment.
			new PresentationVisitor().process((CTPresentation) object,
					activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTSlideMasterIdList.type.getName())) {
			new SlideMasterIdListVisitor().process(
					(CTSlideMasterIdList) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(CTBackground.type.getName())) {
			new BackgroundVisitor().process((CTBackground) object,
					activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTSlideIdList.type.getName())) {
			// Only this visitor gets the registered observers, so observers must be added before
			// the slide id list is visited. Observers added later are not attached.
			SlideIdListVisitor slideIdListVisitor = new SlideIdListVisitor();

			// Each slide id list gets its own new visitor carrying all registered observers, in
			// the order they were added. The observers list itself is left unchanged.
			for (Observer observer : this.observers) {
				slideIdListVisitor.addObserver(observer);
			}

			// The observers are attached before process runs, so they are in place for the whole
			// of the processing.
			slideIdListVisitor.process((CTSlideIdList) object,
					activeElem, params, this);
		} else if (object.schemaType().getName().equals(CTSlide.type.getName())) {
			new SlideVisitor().process((CTSlide) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTCommonSlideData.type.getName())) {
			new CommonSlideDataVisitor().process((CTCommonSlideData) object,
					activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTGroupShape.type.getName())) {
			new GroupShapeVisitor().process((CTGroupShape) object,
					activeElem, params, this);
		} else if (object.schemaType().getName().equals(CTShape.type.getName())) {
			new ShapeVisitor().process((CTShape) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTTextBody.type.getName())) {
			new TextBodyVisitor().process((CTTextBody) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTTextParagraph.type.getName())) {
			new TextParagraphVisitor().process((CTTextParagraph) object,
					activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTPicture.type.getName())) {
			new PictureVisitor().process((CTPicture) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTTextParagraphProperties.type.getName())) {
			new TextParagraphPropertiesVisitor().process(
					(CTTextParagraphProperties) object, activeElem, params,
					this);
		} else if (object.schemaType().getName().equals(
				CTTextListStyle.type.getName())) {
			new TextListStyleVisitor().process((CTTextListStyle) object,
					activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTGraphicalObject.type.getName())) {
			new GraphicalObjectVisitor().process((CTGraphicalObject) object,
					activeElem, params, this);
		} else if (object.schemaType().getName().equals(CTTable.type.getName())) {
			new TableVisitor().process((CTTable) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTGraphicalObjectFrame.type.getName())) {
			new GraphicalObjectFrameVisitor().process(
					(CTGraphicalObjectFrame) object, activeElem, params, this);
		} else if (object.schemaType().getName().equals(
				CTTableGrid.type.getName())) {
			new TblGridVisitor().process((CTTableGrid) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTOleObject.type.getName())) {
			new OleObjectVisitor().process((CTOleObject) object, activeElem,
					params, this);
		} else if (object.schemaType().getName().equals(
				CTTextSpacing.type.getName())) {
			// Each schema name appears in only one branch, so branch order never changes which
			// visitor runs. CTTextSpacing is the nineteenth and last name compared, so it and any
			// unmatched type each cost nineteen comparisons.
			new TextSpacingVisitor().process((CTTextSpacing) object,
					activeElem, params, this);
		}

	}

	/**
	 * Visitors may replace the current element. Each visit uses whatever element is current when
	 * it is dispatched.
	 */
	public void setCurrentElement(Element elem) {
		// There is no null check here. Setting null makes the next visit print a stack trace and
		// skip its object, rather than fail at this point.
		this.activeElem = elem;
	}

	public Element getCurrentElement() {
		// Gives the element as it is now, which may be one a nested visitor set rather than the
		// one the caller set. A caller can therefore save it before dispatching and set it back
		// afterwards.
		return this.activeElem;
	}

	private void debug(String s) {
	}

	/**
	 * Copies are handed to each SlideIdListVisitor created after this call.
	 */
	public void addObserver(Observer observer) {
		// Not synchronized, and with no null or duplicate check, so the same observer added twice
		// is handed on twice.
		this.observers.add(observer);
	}

}
