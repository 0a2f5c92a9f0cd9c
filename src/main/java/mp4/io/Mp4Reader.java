package mp4.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Provides simple methods for reading MP4-structured data.
 */
public final class Mp4Reader {
    /**
     * Read a 1-byte unsigned integer.
     */
    public static int readUInt8(ByteBuffer in) {
        return toUnsigned(in.get());
    }

    /**
     * Read a 2-byte unsigned integer.
     */
    public static int readUInt16(ByteBuffer in) {
        int ret = 0;

        // Big-endian: the first byte is the high one, so 01 02 reads as 258.
        ret += toUnsigned(in.get()) << 8;
        ret += toUnsigned(in.get());

        return ret;
    }

    /**
     * Read a 3-byte unsigned integer.
     */
    public static int readUInt24(ByteBuffer in) {
        return (readUInt16(in) << 8) + toUnsigned(in.get());
    }

    /**
     * Read a 4-byte unsigned integer. Java does not have unsigned type, so a long type is used to
     * store a 4-byte value.
     */
    public static long readUInt32(ByteBuffer in) {
        // getInt follows the buffer's byte order. A negative int is moved into 0..2^32-1; -1
        // becomes 4294967295.
        long ret = in.getInt();

        if (ret < 0) {
            return 4294967296L + ret;
        } else {
            return ret;
        }
    }

    /**
     * Read an 8-byte unsigned integer. Java does not have unsigned type, so a long type is used to
     * store an 8-byte value.
     */
    public static long readUInt64(ByteBuffer in) {
        // The first word becomes the high half. A high word of 0x80000000 or more overflows the
        // shift, so this throws after four bytes are already consumed.
        long l = readUInt32(in) << 32;

        if (l < 0) {
            throw new RuntimeException(
                    "I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }

        return l + readUInt32(in);
    }

    /**
     * Read a four-character code string.
     */
    public static String readFourCC(ByteBuffer in) {
        byte[] buf = new byte[4];
        in.get(buf);

        try {
            // ISO-8859-1 maps each byte to one char, so any four bytes decode.
            return new String(buf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e); // it can't happen
        }
    }

    /**
     * Read a signed 16.16 fixed point value.
     */
    public static double readFixed1616(ByteBuffer in) {
        byte[] b = new byte[4];
        in.get(b);

        // Assembled as a signed int, so the result can be negative. 00 01 80 00 gives 1.5, and FF
        // FF 00 00 gives -1.0.
        int ret = 0;
        ret += b[0] << 24 & 0xFF000000;
        ret += b[1] << 16 & 0xFF0000;
        ret += b[2] << 8 & 0xFF00;
        ret += b[3] & 0xFF;

        return ret / 65536.0;
    }

    /**
     * Read a signed 8.8 fixed point value.
     */
    public static float readFixed88(ByteBuffer in) {
        byte[] b = new byte[2];
        in.get(b);

        short ret = 0;
        // += narrows to short, which restores the sign. 01 80 gives 1.5, and FF 00 gives -1.0.
        ret += b[0] << 8 & 0xFF00;
        ret += b[1] & 0xFF;

        return ret / 256.0f;
    }

    /**
     * Read a signed 2.30 fixed point value.
     */
    public static double readFixed230(ByteBuffer in) {
        byte[] b = new byte[4];
        in.get(b);

        int ret = 0;
        ret += b[0] << 24 & 0xFF000000;
        ret += b[1] << 16 & 0xFF0000;
        ret += b[2] << 8 & 0xFF00;
        ret += b[3] & 0xFF;

        // 2^30 is one; 40 00 00 00 gives 1.0.
        return ret / 1073741824.0;
    }

    /**
     * Read a packed language string. In MP4, a language string is 3 5-bit
     * numbers. The values are referenced to 1, not to 0x60(96) like Java.
     */
    public static String readLanguage(ByteBuffer in) {
        int l = readUInt16(in);

        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < 3; i++) {
            // Each 5-bit field plus 0x60 gives a letter, so 1 gives 'a'. 0x55C4 gives "und". The
            // top bit is ignored.
            char c = (char) ((l >> (2 - i) * 5 & 0x1F) + 0x60);
            ret.append(c);
        }

        return ret.toString();
    }

    /**
     * Read bytes from a ByteBuffer as a hexadecimal string.
     *
     * @param nBytes The number of bytes to dump.
     *
     * @return A hexadecimal string of bytes of the specified length.
     */
    public static String readHexBytes(ByteBuffer in, int nBytes) {
        // Reads exactly nBytes; ByteBuffer throws BufferUnderflowException if fewer remain.
        byte[] b = new byte[nBytes];
        in.get(b);

        return HexUtil.toHex(b);
    }

    /**
     * Convert a signed byte to an unsigned int.
     */
    public static int toUnsigned(byte b) {
        // -1 becomes 255.
        if (b < 0) {
            return (b + 0x100);
        }

        return b;
    }
}
