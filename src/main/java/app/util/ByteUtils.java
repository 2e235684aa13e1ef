/*
 * Converts between ints and four big-endian bytes.
 */
package app.util;

/**
 * Big-endian int encoding, as ByteBuffer writes the longs.
 */
public final class ByteUtils {
    public static int readInt(int offset, byte[] data) {
        // Masking stops sign extension: bytes 00 00 01 02 give 258.
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
