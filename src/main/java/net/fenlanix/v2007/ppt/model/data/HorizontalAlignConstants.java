/*
 * Integer alignment codes: CENTRE, LEFT and RIGHT use 101–103, while NONE uses -1.
 */
package net.fenlanix.v2007.ppt.model.data;

public interface HorizontalAlignConstants
{
    int                     CENTRE     = 101;
    int                     LEFT       = 102;
    int                     RIGHT      = 103;
    int                     NONE       = -1;
}
