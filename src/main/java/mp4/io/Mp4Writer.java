package mp4.io;

import org.mp4parser.tools.Utf8;

import java.nio.ByteBuffer;

/**
 * Provides simple methods for writing MP4-structured data.
 */
public final class Mp4Writer {
    /**
     * Write a 1-byte unsigned integer.
     */
    public static void writeUInt8(ByteBuffer data, int value) {
        // Only the low 8 bits are written; 0x1FF writes 0xFF.
        data.put((byte) (value & 0xff));
    }

    /**
     * Write a 2-byte unsigned integer.
     */
    public static void writeUInt16(ByteBuffer data, int value) {
        // Higher bits are dropped silently; 0x12345 writes 23 45.
        value = (value & 0xFFFF);

        writeUInt8(data, value >> 8);
        writeUInt8(data, value & 0xFF);
    }

    /**
     * Write a 3-byte unsigned integer.
     */
    public static void writeUInt24(ByteBuffer data, int value) {
        value = (value & 0xFFFFFF);

        writeUInt16(data, value >> 8);
        // writeUInt8 keeps only the low byte, so the last byte comes out right.
        writeUInt8(data, value);
    }

    /**
     * Write a 4-byte unsigned integer.
     * <p/>
     * Java does not have unsigned type, so a long type is used to store a 4-byte value.
     */
    public static void writeUInt32(ByteBuffer data, long value) {
        // The cast keeps the low 32 bits; 4294967295 writes FF FF FF FF.
        data.putInt((int) value);
    }

    /**
     * Write a 8-byte unsigned integer.
     * <p/>
     * Java does not have unsigned type, so a long type is used to store an 8-byte value.
     */
    public static void writeUInt64(ByteBuffer data, long value) {
        data.putLong(value);
    }

    /**
     * Write the four bytes of a box type or brand code.
     */
    public static void writeFourCC(ByteBuffer data, String value) {
        data.put(Utf8.convert(value));
    }

    /**
     * Write a signed 16.16 fixed point value.
     */
    public static void writeFixed1616(ByteBuffer data, double value) {
        // The cast truncates toward zero; 1.5 becomes 0x00018000.
        int fixed = (int) (value * 65536.0);

        data.put((byte) ((fixed & 0xFF000000) >> 24));
        data.put((byte) ((fixed & 0xFF0000) >> 16));
        data.put((byte) ((fixed & 0xFF00) >> 8));
        data.put((byte) (fixed & 0xFF));
    }

    /**
     * Write a signed 8.8 fixed point value.
     */
    public static void writeFixed88(ByteBuffer data, double value) {
        // 1.5 becomes 0x0180, and -1.0 becomes 0xFF00.
        short fixed = (short) (value * 256.0f);

        data.put((byte) ((fixed & 0xFF00) >> 8));
        data.put((byte) (fixed & 0xFF));
    }

    /**
     * Write a signed 2.30 fixed point value.
     */
    public static void writeFixed230(ByteBuffer data, double value) {
        // 1.0 becomes 0x40000000.
        int fixed = (int) (value * 1073741824.0);

        data.put((byte) ((fixed & 0xFF000000) >> 24));
        data.put((byte) ((fixed & 0xFF0000) >> 16));
        data.put((byte) ((fixed & 0xFF00) >> 8));
        data.put((byte) (fixed & 0xFF));
    }

    /**
     * Write a packed language string. In MP4, a language string is 3 5-bit
     * numbers. The values are referenced to 1, not to 0x60(96) like Java.
     */
    public static void writeLanguage(ByteBuffer data, String value) {
        // Checks byte length in the default charset, not char count. Each byte minus 0x60 must fit
        // in 5 bits.
        if (value.getBytes().length != 3) {
            throw new IllegalArgumentException(
                    "\"" + value + "\" language string isn't exactly 3 characters long!");
        }

        int packed = 0;

        for (int i = 0; i < 3; i++) {
            // Subtraction binds tighter than shift, so 0x60 is removed before shifting. "und"
            // packs to 0x55C4.
            packed += value.getBytes()[i] - 0x60 << (2 - i) * 5;
        }

        writeUInt16(data, packed);
    }
}
