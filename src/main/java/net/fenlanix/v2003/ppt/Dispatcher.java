package net.fenlanix.v2003.ppt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

import net.fenlanix.v2003.ppt.adapter.AutoShapeAdapter;
import net.fenlanix.v2003.ppt.adapter.MovieShapeAdapter;
import net.fenlanix.v2003.ppt.adapter.PictureAdapter;
import net.fenlanix.v2003.ppt.adapter.RichTextRunAdapter;
import net.fenlanix.v2003.ppt.adapter.ShapeGroupAdapter;
import net.fenlanix.v2003.ppt.adapter.SlideAdapter;
import net.fenlanix.v2003.ppt.adapter.SlideShowAdapter;
import net.fenlanix.v2003.ppt.adapter.TableAdapter;
import net.fenlanix.v2003.ppt.adapter.TableCellAdapter;
import net.fenlanix.v2003.ppt.adapter.TextBoxAdapter;
import net.fenlanix.v2003.ppt.adapter.TextRunAdapter;
import net.fenlanix.v2003.ppt.reader.AutoShapeReader;
import net.fenlanix.v2003.ppt.reader.MovieShapeReader;
import net.fenlanix.v2003.ppt.reader.PictureReader;
import net.fenlanix.v2003.ppt.reader.RichTextRunReader;
import net.fenlanix.v2003.ppt.reader.ShapeGroupReader;
import net.fenlanix.v2003.ppt.reader.SlideReader;
import net.fenlanix.v2003.ppt.reader.SlideShowReader;
import net.fenlanix.v2003.ppt.reader.TableCellReader;
import net.fenlanix.v2003.ppt.reader.TableReader;
import net.fenlanix.v2003.ppt.reader.TextBoxReader;
import net.fenlanix.v2003.ppt.reader.TextRunReader;
import net.fenlanix.v2003.visitor.Visitor;
import net.fenlanix.v2003.xml.VisitorObjectImpl;

import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;

/**
 * Dispatcher class delegates the MS PowerPoint Object to the suitable Reader
 */
public class Dispatcher extends Visitor
{

	/**
	 * Stays null until setCurrentElement is called, and visit will not dispatch while it is null.
	 */
	private MultiPartElement activeElem = null;

	private ArrayList<Observer> observers = new ArrayList<Observer>();

	/**
	 * Constructor
	 */
	public Dispatcher()
	{
	}

	/**
	 * Delegates the MS PowerPoint Object to the suitable Reader
	 * 
	 * @param object
	 *            - MS PowerPoint Object
	 * @param params
	 *            hash Map
	 */
    public void visit(VisitorObjectImpl object, HashMap params)
    {

	// Validity check
        if (null == activeElem) {
            // Throwing and catching here only prints a stack trace, after which the object is
            // skipped. setCurrentElement must therefore be called before any visit.
            try {
                throw new Exception("Active Element cannot be null");
            }catch(Exception e){
                e.printStackTrace();
                return;
            }
        }

        // Each visit builds a fresh reader. Passing this lets nested objects come back here with
        // the same current element. An object of no listed type is ignored.
        if( object instanceof SlideShowAdapter ) {

            // Transform the Slide Show Element to XHTML
            SlideShowReader slideShowReader = new SlideShowReader();
            // Only the slide show reader gets the observers. They are copied at each visit, so an
            // observer added later reaches only later visits.
            for( Observer observer : observers ) {
                slideShowReader.addObserver( observer );
            }
            slideShowReader.read( (SlideShowAdapter) object, activeElem, params, this );
        }else if( object instanceof SlideAdapter ) {

            // Transform the Slide Element (content) to XHTML
            new SlideReader().read( (SlideAdapter) object,activeElem, params, this);
        }        else

        // Check whether the Object is an Instance of TextBox Shape
        if( object instanceof TextBoxAdapter) {

		// Transform the Text to XHTML
            new TextBoxReader().read((TextBoxAdapter) object,activeElem, params, this);
	}

	// Check whether the Object is an Instance of AutoShape
        else
        if( object instanceof AutoShapeAdapter) {

		// Transform the Autoshape Text to XHTML
            new AutoShapeReader().read((AutoShapeAdapter) object,activeElem, params, this);
	}

	// Check whether the Object is an Instance of TextRun
        else
        if( object instanceof RichTextRunAdapter) {

		// Transform the Text to XHTML
            new RichTextRunReader().read((RichTextRunAdapter) object,activeElem, params, this);
	}

	// Check whether the Object is an Instance of Picture
		else
        if( object instanceof PictureAdapter) {

		// Transform the Picture to XHTML
            new PictureReader().read((PictureAdapter) object,activeElem, params, this);
	}

	// Check Whether the Object is an Instance of Picture
        else
        if( object instanceof PictureAdapter) {

		// Transform the Picture to XHTML
            new PictureReader().read((PictureAdapter) object,activeElem, params, this);
	}

	// Check Whether the Object is an Instance of Table
        else
        if( object instanceof TableAdapter) {

		// Transform the Table to XHTML
            new TableReader().read((TableAdapter) object,activeElem, params, this);
	}

	// Check Whether the Object is an Instance of Table Cell
        else
        if( object instanceof TableCellAdapter) {

		// Transform the Table Cell to XHTML
            new TableCellReader().read( (TableCellAdapter) object,activeElem, params, this);
	}

	// Check whether the Object is an Instance of Text Run
        else
        if( object instanceof TextRunAdapter) {

		// Transform the Text to XHTML
            new TextRunReader().read((TextRunAdapter) object,activeElem, params, this);

	}

    // Check whether the Object is an Instance of Shape Group
        else
        if( object instanceof ShapeGroupAdapter) {

		// Transform the Grouped Shape Content to XHTML
            new ShapeGroupReader().read((ShapeGroupAdapter) object,activeElem, params, this);

	}

    // Check whether the Object is an Instance of Movie Shape
        else
        if( object instanceof MovieShapeAdapter) {

		// Transform the Movie Shape to XHTML
            new MovieShapeReader().read((MovieShapeAdapter) object,activeElem, params, this);

	}
}

	/**
	 * Set the Active Element
	 * 
	 * @param elem
	 *            current xhtml elem
	 */

	public void setCurrentElement(Element elem) {

	// The cast rejects any element that is not a MultiPartElement with a ClassCastException. Null
	// is accepted and makes later visits skip their object.
	this.activeElem = (MultiPartElement) elem;
	}

	public MultiPartElement getCurrentElement() {
	return this.activeElem;
	}
	
	public void addObserver( Observer observer ) {
		observers.add( observer );
	}
}
