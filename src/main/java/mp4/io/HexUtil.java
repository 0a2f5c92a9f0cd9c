/*
 * Turns byte arrays into uppercase hex text, two digits per byte; toHex is toHexGrouped with no
 * grouping.
 */
package mp4.io;

public class HexUtil {

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Returns string of hex digits representing byte array.
     * Each byte has 2 hex digits.
     */
    public static String toHex(byte[] b) {
        return toHexGrouped(b, 0);
    }

    public static String toHexGrouped(byte[] bytes, int groupSize) {
        // Two chars per byte plus one dash between groups, e.g. 5 bytes with groupSize 2 gives 10
        // + (4 / 2) = 12 chars, "AABB-CCDD-EE".
        char[] c = new char[(bytes.length << 1) + (groupSize > 0 && bytes.length > 0 ? ((bytes.length - 1)
                / groupSize) : 0)];
        for (int i = 0, j = 0, l = bytes.length; i < l; i++) {
            // The j > 0 test keeps a dash off the front, and a groupSize of zero or less never
            // adds a dash.
            if (groupSize > 0 && i % groupSize == 0 && j > 0) {
                c[j++] = '-';
            }
            c[j++] = hexDigits[(bytes[i] & 0xf0) >>> 4];
            c[j++] = hexDigits[bytes[i] & 0x0f];
        }
        return new String(c);
    }
}
