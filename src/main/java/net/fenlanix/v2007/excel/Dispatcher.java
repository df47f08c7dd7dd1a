/*
 * Routes each spreadsheet node to a new reader chosen by its concrete type, passing the current
 * parent element, the shared params map and this dispatcher. Handler.transformDocument sets the
 * current element to its body and copies its observers onto this dispatcher. Handler.visit then
 * forwards every node here. Visitors redirect where later nodes are written by replacing the
 * current element. The body field is a separate slot that is filled and read only through its
 * setter and getter. setCurrentElement has to run before the first visit.
 */
package net.fenlanix.v2007.excel;

import java.util.HashMap;
import java.util.Observer;

import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.ooxml.visitor.Visitor;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import net.fenlanix.util.ExcelPreviewObserver;
import net.fenlanix.v2007.excel.visitor.CTCellVisitor;
import net.fenlanix.v2007.excel.visitor.CTColVisitor;
import net.fenlanix.v2007.excel.visitor.CTColsReader;
import net.fenlanix.v2007.excel.visitor.CTDrawingVisitor;
import net.fenlanix.v2007.excel.visitor.CTHyperLinksVisitor;
import net.fenlanix.v2007.excel.visitor.CTMergeCellVisitor;
import net.fenlanix.v2007.excel.visitor.CTMergeCellsReader;
import net.fenlanix.v2007.excel.visitor.CTRowVisitor;
import net.fenlanix.v2007.excel.visitor.CTShapeVisitor;
import net.fenlanix.v2007.excel.visitor.CTSheetDataVisitor;
import net.fenlanix.v2007.excel.visitor.CTSheetFormatPrVisitor;
import net.fenlanix.v2007.excel.visitor.CTSheetVisitor;
import net.fenlanix.v2007.excel.visitor.CTSheetsReader;
import net.fenlanix.v2007.excel.visitor.CTTextBodyVisitor;
import net.fenlanix.v2007.excel.visitor.CTWorkBookVisitor;
import net.fenlanix.v2007.excel.visitor.CTWorksheetVisitor;
import net.fenlanix.v2007.excel.visitor.SpreadSheetDrawingVisitor;
import net.fenlanix.v2007.excel.visitor.TextParagraphVisitor;
import net.fenlanix.v2007.excel.visitor.WsDrDocumentVisitor;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.body;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTShape;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.WsDrDocument;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCol;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCols;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTHyperlinks;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTMergeCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTMergeCells;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRow;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetData;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetFormatPr;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheets;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorksheet;

/**
 * Routes each OOXML node to the visitor for its type. It passes the current element as the parent
 * to write into, and passes itself so visitors can change that element.
 */
public class       Dispatcher extends Visitor{

   
    /**
     * The parent element that the next visited node writes into. All visitors share it through
     * this dispatcher, and it stays null until setCurrentElement is called.
     */
    private Element activeElem  =   null;
    
    /**
     * This class never writes into it. It stays null until setBody is called.
     */
    private body  body     =   null;
    
    /**
     * params is a raw HashMap, so the reads from it in the branches below are unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void visit(XmlComplexContentImpl object, HashMap params)
                throws XHTMLConversionException{
         // With no current element, the node is skipped after a stack trace is printed. The caller
         // gets no exception.
         if(activeElem == null){
          try {
              throw new Exception("Active Element cannot be null");
          } catch (Exception e) {
            e.printStackTrace();
            // The return sits inside the catch, so the visit ends here and none of the type checks
            // below run.
            return;
          }
      }

      // A new visitor is created per node, so no visitor state survives between nodes. Shared
      // state travels in params and in this dispatcher. Node types not listed are ignored.
      if( object instanceof CTWorkbook){
        // The checks run from top to bottom and only the first matching branch runs. The workbook
        // is the root node that Handler sends first.
        new CTWorkBookVisitor().read((CTWorkbook) object, activeElem, params, this);
      }else if( object instanceof CTSheets){
          // Unlike the other readers, the sheets reader is given observers.
          CTSheetsReader sheetsReader = new CTSheetsReader();
          // The observers registered on this dispatcher are copied onto the sheets reader before
          // read, so notifications sent during reading reach the same listeners. Observers added
          // after read would miss them.
          for (Observer observer : getObservers()) {
              sheetsReader.addObserver(observer);
          }
          sheetsReader.read((CTSheets) object, activeElem, params, this);
      }else if( object instanceof CTSheet){
          new CTSheetVisitor().read((CTSheet) object, activeElem, params, this);
      }else if( object instanceof CTWorksheet){
          (new CTWorksheetVisitor()).read((CTWorksheet) object, activeElem, params, this);
      }else if( object instanceof CTSheetData){
          // params must hold the ExcelPreviewObserver under its class name, as
          // Handler.transformDocument puts it. Sheet data is the only node given an observer.
          CTSheetDataVisitor  sheetDataVisitor    =   new CTSheetDataVisitor();
          // The cast fails with ClassCastException if something other than an ExcelPreviewObserver
          // is stored under this key.
          ExcelPreviewObserver excelPreviewObserver =   (ExcelPreviewObserver) params.get(ExcelPreviewObserver.class.getName());
          // The observer is registered before read so that updates sent while the rows are read
          // reach it.
          sheetDataVisitor.addObserver(excelPreviewObserver);
          sheetDataVisitor.read((CTSheetData) object, activeElem, params, this);
      }else if( object instanceof CTRow){
          new CTRowVisitor().read((CTRow) object, activeElem, params, this);
      }else if( object instanceof CTCell){
          new CTCellVisitor().read((CTCell) object, activeElem, params, this);
      }else if( object instanceof CTMergeCells){
          (new CTMergeCellsReader()).read((CTMergeCells) object, activeElem, params, this);
      }else if( object instanceof CTMergeCell){
          (new CTMergeCellVisitor()).read((CTMergeCell) object, activeElem, params, this);
      }else if( object instanceof CTCols){
          (new CTColsReader()).read((CTCols) object, activeElem, params, this);
      }else if( object instanceof CTCol){
          (new CTColVisitor()).read((CTCol) object, activeElem, params, this);
      }else if( object instanceof CTSheetFormatPr){
          (new CTSheetFormatPrVisitor()).read((CTSheetFormatPr) object, activeElem, params, this);
      }else if( object instanceof CTDrawing){
          (new CTDrawingVisitor()).read((CTDrawing) object, activeElem, params, this);
      }else if( object instanceof CTShape){
          (new CTShapeVisitor()).read((CTShape) object, activeElem, params, this);
      }else if( object instanceof WsDrDocument){
          new WsDrDocumentVisitor().read((WsDrDocument) object, activeElem, params, this);
      }
      else if( object instanceof org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTDrawing){
          // The full name is needed because the spreadsheetml CTDrawing imported above has the
          // same simple name. The two are separate types, so each reaches only its own branch.
          new SpreadSheetDrawingVisitor().read((org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTDrawing) object, activeElem, params, this);
      }else if( object instanceof CTHyperlinks){
          new CTHyperLinksVisitor().read((CTHyperlinks) object, activeElem, params, this);
      }else if( object instanceof CTTextBody){
          // A text body and each of its paragraphs arrive as separate nodes, and each goes to its
          // own reader.
          new CTTextBodyVisitor().read((CTTextBody) object, activeElem, params, this);
      }else if( object instanceof CTTextParagraph){
          new TextParagraphVisitor().read((CTTextParagraph) object, activeElem, params, this);
      }
    }

      /**
       * Must be set before the first visit. Visitors replace it to direct where child nodes are
       * written.
       */
      public void setCurrentElement(Element elem){
        // The value is not checked, so passing null makes every later visit print a stack trace
        // and skip its node.
        activeElem  =   elem;
      }

      public Element getCurrentElement(){
        // Returns the live reference that visitors last set, not a copy. A visitor can read it
        // before replacing it.
        return activeElem;
      }

      public void setBody(body elem){
          // Stored without a check. This element is separate from the current element and does not
          // change it.
          this.body    =   elem;
      }
      
      public body getBody(){
          // Returns null until setBody has been called.
          return body;
      }
       
    
}
