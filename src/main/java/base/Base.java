/*
 * An empty abstract base class with no members.
 */
package base;

public abstract class Base {
}
