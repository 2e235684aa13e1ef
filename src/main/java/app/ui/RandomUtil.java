package app.ui;

/**
 * The colours a user can take.
 */
public final class RandomUtil {
    public static final int[] values = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFFD81B60};

    // a value from 0 (inclusive) to 1 (exclusive) picks one of the colours
    public static int pick(float value) {
        return values[(int) (value * values.length)];
    }
}
