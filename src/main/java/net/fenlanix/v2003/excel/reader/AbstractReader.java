package net.fenlanix.v2003.excel.reader;

import java.util.Observable;

/**
 * Base of the workbook readers: they tell their observers of their progress and of the rows they
 * write.
 */
public abstract class AbstractReader extends Observable implements IReaderConstants {
}
