package net.fenlanix.v2007.ppt.visitor;

import java.util.HashMap;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.v2007.ppt.Dispatcher;
import net.fenlanix.v2007.ppt.util.PackageReader;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Element;
import org.apache.ecs.xhtml.div;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideLayout;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMaster;

/**
 * Renders one slide into the root div of the slide body: the master's and the layout's shapes
 * and backgrounds first, then the slide's own. Later backgrounds override earlier ones.
 */
@SuppressWarnings("unchecked")
public class SlideVisitor extends AbstractReader {

	public Element process(CTSlide slide, Element elem, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		PackageReader reader = getReader(params);
		String slideId = (String) params.get(CURRENT_SLIDE_ID);
		div root = (div) ((ConcreteElement) elem).getElement(ROOT_DIV);
		root.setStyle("position:fixed;top:0pt;left:0pt;width:" + params.get(SLIDE_X) + SIZE_SUFFIX + "height:"
				+ params.get(SLIDE_Y) + SIZE_SUFFIX);

		CTSlideMaster master = reader.getMasterForSlide(slideId);
		CTSlideLayout layout = reader.getLayoutForSlide(slideId);
		// The master's and the layout's shapes are shown unless the slide or the layout hides them;
		// their backgrounds are inherited in any case.
		if (slide.getShowMasterSp() && layout.getShowMasterSp()) {
			render(master.getCSld(), RENDERING_MASTER, root, params, dispatcher);
		} else if (master.getCSld().getBg() != null) {
			render(master.getCSld().getBg(), RENDERING_MASTER, root, params, dispatcher);
		}
		if (slide.getShowMasterSp()) {
			render(layout.getCSld(), RENDERING_LAYOUT, root, params, dispatcher);
		} else if (layout.getCSld().getBg() != null) {
			render(layout.getCSld().getBg(), RENDERING_LAYOUT, root, params, dispatcher);
		}
		render(slide.getCSld(), null, root, params, dispatcher);
		return elem;
	}

	private void render(XmlObject object, String flag, div root, HashMap params, Dispatcher dispatcher)
			throws XHTMLConversionException {
		if (flag != null) {
			params.put(flag, Boolean.TRUE);
		}
		try {
			dispatcher.setCurrentElement(root);
			dispatcher.visit((XmlComplexContentImpl) object, params);
		} finally {
			if (flag != null) {
				params.remove(flag);
			}
		}
	}
}
