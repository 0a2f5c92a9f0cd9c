/*
 * Byte-array helpers: a shared empty array, a null-tolerant emptiness test, and a hex formatter
 * that returns an empty string for null or zero-length input.
 */
package bluetooth.util;

public class ByteUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static String toHexString(byte[] value) {
        StringBuilder sb = new StringBuilder();
        if(isEmpty(value)){
            return sb.toString();
        }

        for(int i = 0; i < value.length; i++){
            // Writes two uppercase digits per byte with no separator, so {0x0A, (byte) 0xFF} gives
            // "0AFF".
            sb.append(String.format("%02X", value[i]));
        }
        return sb.toString();
    }

    public static boolean isEmpty(byte[] value) {
        return value == null || value.length == 0;
    }
}
