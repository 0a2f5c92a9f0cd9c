package logging;

import java.util.Date;

// Converts between dates and seconds since 1904-01-01 00:00:00 UTC
public class MacEpochTime {
    public static long toMacTimestamp(Date date) {
        // 2082844800 is the seconds from 1904 to 1970; dividing drops milliseconds.
        return date.getTime() / 1000 + 2082844800L;
    }
    public static Date fromMacTimestamp(long timestamp) {
        return new Date((timestamp - 2082844800L) * 1000);
    }
}
