/*
 * Finds the auto-numbering of list items in slide text and maps numbering codes to CSS list-style
 * names. getBulletType locates the TextBox or AutoShape that holds the given run, by object
 * identity and including table cells, and takes the StyleTextProp9Atom of that shape's run. It
 * returns the ordinal of the numbering scheme stored at textRunNumber. It returns -1 when the
 * sheet has no shapes, no shape holds the run, or the atom, its data or that entry is missing.
 * getLvl turns a code into a list-style-type name through five int tables.
 */
package net.fenlanix.v2003.ppt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Shape;
import org.apache.poi.hslf.model.SimpleShape;
import org.apache.poi.hslf.model.Table;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.model.TextShape;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.StyleTextProp9Atom;
import org.apache.poi.hslf.record.StyleTextPropAtom;
import org.apache.poi.hslf.record.TextAutoNumberSchemeEnum;
import org.apache.poi.hslf.model.textproperties.TextPFException9;

public class LVLUtil {

    /**
     * The five code tables share no value, so the order of checks in getLvl does not change its
     * result.
     */
    private static final int[] UPPER_ROMAN = { 7, 14, 15 };

    private static final int[] DECIMAL = { 2, 3, 12, 13 };

    private static final int[] LOWER_ROMAN = { 4, 5, 6 };

    private static final int[] LOWER_ALPHABET = { 8, 9 };

    private static final int[] UPPER_ALPHABET = { 1, 10, 11 };

    /**
     * Each key is a prefix length with an optional "_n" suffix, and each array has exactly that
     * many entries, e.g. "14_1" holds 14 values; getKnown depends on this, since equal rejects
     * arrays of another length.
     */
    private static Map<String, int[]> knownMap = new HashMap<String, int[]>();

    private static String[] knownNull = { "14", "14_1", "16", "12", "7", "12_1",
            "16_1", "7_1" };

    static {
        int[] fourLetter = { 0, 0, -128, 3, -1, -1, 1, 0 };

        int[] numClr = { 0, 0, 0, 3, 1, 0 };

        int[] numClrSize = { 0, 0, -128, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        int[] len14 = { 0, 0, -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        int[] len16 = { 0, 0, -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        int[] boolean0with16 = { 0, 0, -128, 2, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0 };

        int[] size0 = { 0, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0, 0 };

        int[] len12 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        int[] none = { 0, 0, 0, 2, 1, 0, 0 };

        int[] none03 = { 0, 0, 0, 3, 0, 0, 3 };

        knownMap.put("8", fourLetter);
        knownMap.put("6", numClr);
        knownMap.put("14", numClrSize);
        knownMap.put("14_1", len14);
        knownMap.put("16", len16);
        knownMap.put("16_1", boolean0with16);
        knownMap.put("12", len12);
        knownMap.put("12_1", size0);

        knownMap.put("7", none);
        knownMap.put("7_1", none03);
    }

    /**
     * Returns -1 when the sheet's shape array is null; otherwise the result is that of the Shape
     * overload below, with the shape found again through getParentShape.
     */
    public static int getBulletType(TextRun pRun, int lvl,
            int textRunNumber) {

        Shape[] shapes = pRun.getSheet().getShapes();

        if (shapes != null) {

            StyleTextProp9Atom style9Atom = getStyle9Atom(
                    getParentShape(shapes, pRun), lvl, textRunNumber);
            StyleTextPropAtom styleAtom = getStyleAtom(
                    getParentShape(shapes, pRun), lvl, textRunNumber);

            if (style9Atom != null) {

                byte[] contents = getRawContents(style9Atom);
                // An atom whose content could not be written gives an empty array, which no key
                // matches.
                String known = getKnown(contents);

                if (known != null && !known.equals("7") && !inKnownNull(known)) {
                    int[] offset = knownMap.get(known);

                    for (int x = offset.length; x < contents.length; x += 20) {
                        int type = contents[x];
                        String res = getLvl(type);
                    }
                }
            }
            return getBulletType(getParentShape(shapes, pRun), lvl,
                    textRunNumber);
        }
        return -1;
    }

    private static boolean inKnownNull(String known) {
        for (String s : knownNull) {
            if (s.equals(known)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries each key in HashMap order, which is unspecified, so when two tables match the same
     * contents either may be returned. The number before "_" is the prefix length: key "16_1"
     * copies the first 16 bytes and compares them with its table. Keys longer than the contents
     * are skipped.
     */
    private static String getKnown(byte[] contents) {
        for (Object s : knownMap.keySet().toArray()) {
            // Get the key to a string
            String _s = s + "";
            if (_s.indexOf("_") != -1) {
                _s = _s.substring(0, _s.indexOf("_"));
            }

            int x = Integer.parseInt("" + _s);

            if (x <= contents.length) {
                byte[] y = new byte[x];
                System.arraycopy(contents, 0, y, 0, y.length);

                if (equal(y, knownMap.get(s))) {
                    return s + "";
                }
            }
        }

        return null;
    }

    /**
     * Compares signed byte values with ints, so a table entry can only match if it lies within
     * -128 to 127.
     */
    private static boolean equal(byte[] y, int[] s) {
        if (y.length != s.length) {
            return false;
        }
        for (int x = 0; x < y.length; x++) {
            if (y[x] != s[x]) {
                return false;
            }
        }
        return true;
    }

    private static Shape getParentShape(Shape[] shapes, TextRun run) {

        // The first TextBox or AutoShape whose run is the same object wins. A Table's cells are
        // searched in turn, and the search goes on after the table when no cell holds the run.
        for (Shape shape : shapes) {

            if (shape instanceof AutoShape) {
                if (isContained((AutoShape) shape, run)) {
                    return shape;
                }
            } else if (shape instanceof TextBox) {

                if (isContained((TextBox) shape, run)) {
                    return shape;
                }
            } else if (shape instanceof Table) {
                Shape cell = getParentShape(((Table) shape).getShapes(), run);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static boolean isContained(AutoShape shape, TextRun run) {
        return shape.getTextRun() == run;
    }

    private static boolean isContained(TextBox shape, TextRun run) {
        return shape.getTextRun() == run;
    }

    /**
     * Example: with three numbering entries, textRunNumber 1 returns that entry's scheme ordinal,
     * while 3 or -1 returns -1.
     */
    private static int getBulletType(Shape shape, int lvl, int textRunNumber) {

        if (shape == null)
            return -1;

        // getParentShape only returns AutoShape or TextBox, both TextShape subclasses, so this
        // cast holds for its results.
        StyleTextProp9Atom style9Atom = ((TextShape) shape).getTextRun().getStyleTextProp9Atom();

        if (style9Atom == null) {
            return -1;
        }

        TextPFException9[] lvlData = style9Atom.getAutoNumberTypes();

        if (lvlData == null) {
            return -1;
        }

        if (textRunNumber > (lvlData.length - 1)) {
            return -1;
        }

        if (textRunNumber == -1) {
            return -1;
        }

        // The code is the ordinal of the numbering scheme; a bullet without numbering has none.
        TextAutoNumberSchemeEnum scheme = lvlData[textRunNumber].getAutoNumberScheme();
        return scheme == null ? -1 : scheme.ordinal();
    }

    /**
     * The atom's contents after its 8-byte record header, as writeOut writes them.
     */
    private static byte[] getRawContents(StyleTextProp9Atom atom) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            atom.writeOut(out);
        } catch (IOException e) {
            // A failed write yields no content rather than an exception.
            return new byte[0];
        }
        byte[] all = out.toByteArray();
        return Arrays.copyOfRange(all, 8, all.length);
    }

    /**
     * Returns null for a null shape; otherwise the cast needs a TextShape, which getParentShape's
     * results are.
     */
    private static StyleTextProp9Atom getStyle9Atom(Shape shape, int lvl,
            int textRunNumber) {

        if (shape == null)
            return null;

        return ((TextShape) shape).getTextRun().getStyleTextProp9Atom();
    }

    private static StyleTextPropAtom getStyleAtom(Shape shape, int lvl,
            int textRunNumber) {

        if (shape == null)
            return null;

        return ((TextShape) shape).getTextRun().getStyleTextPropAtom();
    }

    /**
     * Checks every record on a level before descending into child records, so an atom on a
     * shallower level wins over one nested under an earlier sibling; null records count as not
     * found.
     */
    private static StyleTextProp9Atom findStyle9Atom(Record[] records) {
        if (records == null) { // cannot find
            return null;
        }

        for (Record record : records) {
            if (record instanceof StyleTextProp9Atom) {
                // find in this level
                return (StyleTextProp9Atom) record;
            }
        }
        // recursively find in child records
        for (Record record : records) {
            StyleTextProp9Atom rec = findStyle9Atom(record.getChildRecords());
            if (rec != null) {
                return rec;
            }
        }

        return null;
    }

    /**
     * Same search order as findStyle9Atom, applied to StyleTextPropAtom.
     */
    private static StyleTextPropAtom findStyleAtom(Record[] records) {
        if (records == null) { // cannot find
            return null;
        }

        for (Record record : records) {
            if (record instanceof StyleTextPropAtom) {
                // find in this level
                return (StyleTextPropAtom) record;
            }
        }
        // recursively find in child records
        for (Record record : records) {
            StyleTextPropAtom rec = findStyleAtom(record.getChildRecords());
            if (rec != null) {
                return rec;
            }
        }

        return null;
    }

    /**
     * Example: 5 gives "lower-roman" and 12 gives "decimal"; a code in no table, such as 0, gives
     * null.
     */
    public static String getLvl(int lvlType) {

        String text = null;
        if (valueIn(DECIMAL, lvlType)) {
            text = "decimal";
        } else if (valueIn(UPPER_ROMAN, lvlType)) {
            text = "upper-roman";
        } else if (valueIn(LOWER_ROMAN, lvlType)) {
            text = "lower-roman";
        } else if (valueIn(LOWER_ALPHABET, lvlType)) {
            text = "lower-alpha";
        } else if (valueIn(UPPER_ALPHABET, lvlType)) {
            text = "upper-alpha";
        }

        return text;
    }

    private static boolean valueIn(int[] range, int value) {
        for (int x : range) {
            if (value == x) {
                return true;
            }
        }
        return false;
    }
}
