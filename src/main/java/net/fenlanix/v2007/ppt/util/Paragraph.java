/*
 * Holds Apache POI RichTextRun objects for one paragraph. A static helper copies a run array into
 * a List<Object>, keeping the array's order.
 */
package net.fenlanix.v2007.ppt.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hslf.usermodel.RichTextRun;

/**
 * A paragraph is made up of RichTextRuns.
 */
public class Paragraph
{

    private List<RichTextRun> runs = null;

    /**
     * The constructor is private, so no Paragraph can be built outside this class; callers
     * elsewhere can use only the static helper.
     */
    private Paragraph()
    {
        runs = new ArrayList<RichTextRun>();
    }

    public void addRun(RichTextRun run)
    {
        runs.add(run);
    }

    public void addRun(List<RichTextRun> run)
    {
        runs.addAll(run);
    }

    public List<RichTextRun> getRuns()
    {
        return runs;
    }

    /**
     * Collect the runs into a list, keeping their given order
     */
    public static List<Object> orderRuns(RichTextRun[] richTextRuns)
    {
        List<Object> pList = new ArrayList<Object>();

        // A null array throws NullPointerException on this length check; an empty array returns
        // the new empty list.
        if (richTextRuns.length == 0)
        {
            return pList;
        }

        for (RichTextRun run : richTextRuns)
        {
            pList.add(run);
        }

        return pList;
    }

    /**
     * Two runs match only when space after, space before, line spacing, alignment and text offset
     * are all equal; the first difference returns false.
     */
    private static boolean sameStyles(RichTextRun run1, RichTextRun run2)
    {
        if (run1.getSpaceAfter() != run2.getSpaceAfter())
        {
            return false;
        }
        if (run1.getSpaceBefore() != run2.getSpaceBefore())
        {
            return false;
        }
        if (run1.getLineSpacing() != run2.getLineSpacing())
        {
            return false;
        }
        if (run1.getAlignment() != run2.getAlignment())
        {
            return false;
        }

        if (run1.getTextOffset() != run2.getTextOffset())
        {
            return false;
        }
        return true;
    }

}
