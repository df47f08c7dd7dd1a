package net.fenlanix.v2003.excel.reader;

import java.util.HashMap;

import net.fenlanix.v2003.excel.Dispatcher;
import net.fenlanix.v2003.excel.adapter.HSSFCellAdapter;
import net.fenlanix.v2003.excel.adapter.HSSFRowAdapter;
import net.fenlanix.v2003.excel.util.PackageReader;

import org.apache.ecs.Element;
import org.apache.ecs.xhtml.tr;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Fills a row's tr with one cell for each column up to the sheet's last, missing cells included.
 * A merged region or picture range becomes its first cell; the others it covers are left out.
 */
public class HSSFRowReader extends AbstractReader {

	public void read(HSSFRowAdapter rowAdapter, Element elem, HashMap params, Dispatcher dispatcher) {
		HSSFRow row = rowAdapter.getRow();
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		((tr) elem).setStyle("height:" + row.getHeightInPoints() + "pt;");
		for (int col = 0; col < rowAdapter.getLastCol(); col++) {
			CellRangeAddress range = null;
			for (CellRangeAddress entry : reader.getMergeEntries()) {
				if (entry.isInRange(row.getRowNum(), col)) {
					range = entry;
					break;
				}
			}
			if (range != null && (range.getFirstRow() != row.getRowNum() || range.getFirstColumn() != col)) {
				continue;
			}
			HSSFCellAdapter cellAdapter = new HSSFCellAdapter(row.getCell(col), col);
			cellAdapter.setRange(range);
			cellAdapter.setShapeInformation(rowAdapter.getPicInfoMap().get(range));
			cellAdapter.accept(dispatcher, params);
		}
	}
}
