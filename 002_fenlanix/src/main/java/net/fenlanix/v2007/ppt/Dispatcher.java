package net.fenlanix.v2007.ppt;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.ooxml.visitor.Visitor;
import net.fenlanix.ooxml.xml.impl.XmlComplexContentImpl;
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
 * This class is responsible for dispatching the calls from the Handler class to 
 * relevant visitors
 * 
 */
public class Dispatcher extends  Visitor {
	
	private Element activeElem = null;

	public void setCurrentElement(Element elem) {
		this.activeElem = elem;
	}

	public Element getCurrentElement() {
		return activeElem;
	}

	/**
	 * Routes one OOXML node to the visitor for its schema type, writing into the current element.
	 */
	@SuppressWarnings("unchecked")
	public void  visit(XmlComplexContentImpl obj, HashMap params) throws XHTMLConversionException {
		// With no current element nothing is dispatched, and the caller gets no exception.
		if (activeElem == null) {
			try {
				throw new Exception("Active Element cannot be null") ;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
		// Types are matched by the qualified name of the schema type, so one node type maps to one
		// visitor. At most one branch runs, and a node of any type not listed here is silently
		// skipped, along with its subtree unless another visitor handles it. A new visitor is
		// created per node, so visitors keep no state between nodes. Each visitor gets this
		// dispatcher so it can change the current element and dispatch child nodes. To support a
		// new element type, add a branch here with the matching cast.
		if (obj.schemaType().getName().equals(
				CTPresentation.type.getName())) {
			
			PresentationVisitor visitor = new PresentationVisitor();
			visitor.process((CTPresentation) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTSlideMasterIdList.type.getName())) {
			
			SlideMasterIdListVisitor visitor = new SlideMasterIdListVisitor();
			visitor.process((CTSlideMasterIdList) obj, activeElem,
					params, this);
		} else if (obj.schemaType().getName().equals(
				CTBackground.type.getName())) {
			
			BackgroundVisitor visitor = new BackgroundVisitor();
			visitor.process((CTBackground) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTSlideIdList.type.getName())) {
			
			SlideIdListVisitor visitor = new SlideIdListVisitor();
			visitor.process((CTSlideIdList) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTSlide.type.getName())) {
			
			SlideVisitor visitor = new SlideVisitor();
			visitor.process((CTSlide) obj, activeElem, params, this);
		} else if (obj.schemaType().getName().equals(
				CTCommonSlideData.type.getName())) {
			
			CommonSlideDataVisitor visitor = new CommonSlideDataVisitor();
			visitor.process((CTCommonSlideData) obj, activeElem,
					params, this);
		} else if (obj.schemaType().getName().equals(
				CTGroupShape.type.getName())) {
			
			GroupShapeVisitor visitor = new GroupShapeVisitor();
			visitor.process((CTGroupShape) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTShape.type.getName())) {
			
			ShapeVisitor visitor = new ShapeVisitor();
			visitor.process((CTShape) obj, activeElem, params, this);
		} else if (obj.schemaType().getName().equals(
				CTTextBody.type.getName())) {
			
			TextBodyVisitor visitor = new TextBodyVisitor();
			visitor.process((CTTextBody) obj, activeElem, params, this);
		} else if (obj.schemaType().getName().equals(
				CTTextParagraph.type.getName())) {
			
			TextParagraphVisitor visitor = new TextParagraphVisitor();
			visitor.process((CTTextParagraph) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTPicture.type.getName())) {
			
			PictureVisitor visitor = new PictureVisitor();
			visitor.process((CTPicture) obj, activeElem, params, this);
		} else if (obj.schemaType().getName().equals(
				CTTextParagraphProperties.type.getName())) {
			
			TextParagraphPropertiesVisitor visitor = new TextParagraphPropertiesVisitor();
			visitor.process((CTTextParagraphProperties) obj, activeElem,
					params, this);
		} else if (obj.schemaType().getName().equals(
				CTTextListStyle.type.getName())) {
			
			TextListStyleVisitor visitor = new TextListStyleVisitor();
			visitor.process((CTTextListStyle) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTGraphicalObject.type.getName())) {				
			GraphicalObjectVisitor visitor = new GraphicalObjectVisitor();
			visitor.process((CTGraphicalObject) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTTable.type.getName())) {				
			TableVisitor visitor = new TableVisitor();
			visitor.process((CTTable) obj, activeElem, params, this);
		} else if (obj.schemaType().getName().equals(
				CTGraphicalObjectFrame.type.getName())) {				
			GraphicalObjectFrameVisitor visitor = new GraphicalObjectFrameVisitor();
			visitor.process((CTGraphicalObjectFrame) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTTableGrid.type.getName())) {				
			TblGridVisitor visitor = new TblGridVisitor();
			visitor.process((CTTableGrid) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTOleObject.type.getName())) {				
			OleObjectVisitor visitor = new OleObjectVisitor();
			visitor.process((CTOleObject) obj, activeElem, params,
					this);
		} else if (obj.schemaType().getName().equals(
				CTTextSpacing.type.getName())) {				
			TextSpacingVisitor visitor = new TextSpacingVisitor();
			visitor.process((CTTextSpacing) obj, activeElem, params,
					this);
		}

	}

	private void debug(String msg) {		
	}

}
