/*
 * An empty abstract class with no members.
 */
package task;

public abstract class TaskHolder {
}
