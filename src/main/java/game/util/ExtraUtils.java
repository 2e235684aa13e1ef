/*
 * Empty abstract subclass of Intrinsics declaring no members of its own.
 */
package game.util;

public abstract class ExtraUtils extends Intrinsics {
}
