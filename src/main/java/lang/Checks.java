/*
 * Throws NullPointerException for null values, with messages naming the offending parameter or
 * expression.
 */
package lang;

/**
 * Refuses a null where one is not allowed.
 */
public final class Checks {
    public static void checkNotNullParameter(Object value, String name) {
        // Non-null values pass without any effect.
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkNotNullValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
