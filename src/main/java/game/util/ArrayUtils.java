/*
 * Copies the half-open range startIndex..endIndex of one object array into another at
 * destinationOffset, after null checks on both arrays.
 */
package game.util;

import base.Base;
import lang.Checks;

public abstract class ArrayUtils extends Base {
    public static final void copyRange(int destinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        Checks.checkNotNullParameter(source, "<this>");
        Checks.checkNotNullParameter(destination, "destination");
        // The count is endIndex - startIndex, so 2..5 copies three elements.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
