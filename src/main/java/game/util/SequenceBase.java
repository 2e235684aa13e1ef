/*
 * Adds nothing to ArrayUtils; subclasses get only its members.
 */
package game.util;

public abstract class SequenceBase extends ArrayUtils {
}
