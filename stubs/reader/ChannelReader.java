/*
 * Stand-in for the channel reader of the APK channel-packaging tool, which no registry serves:
 * written from this app's call only. It reads the channel from the JSON value with the id
 * 0x71777777 in the APK Signing Block of the installed APK, and gives null where there is none.
 */
package reader;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private ChannelReader() {
    }

    public static String getChannel(Context context) throws IOException {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null || !new java.io.File(apk).isFile()) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long cdOffset = centralDirectoryOffset(f);
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = read(f, cdOffset - 24, 24);
            long size = footer.getLong();
            if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI) {
                return null;
            }
            ByteBuffer pairs = read(f, cdOffset - size - 8 + 8, (int) (size - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                int id = pairs.getInt();
                int valueLen = (int) len - 4;
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLen];
                    pairs.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
                pairs.position(pairs.position() + valueLen);
            }
        } catch (org.json.JSONException | RuntimeException e) {
            return null;
        }
        return null;
    }

    /** Offset of the central directory, from the End of Central Directory record; -1 if none. */
    private static long centralDirectoryOffset(RandomAccessFile f) throws IOException {
        long length = f.length();
        int scan = (int) Math.min(length, 0xffff + 22);
        ByteBuffer tail = read(f, length - scan, scan);
        for (int i = scan - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile f, long pos, int len) throws IOException {
        byte[] b = new byte[len];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}
