package util;

import java.math.BigDecimal;

/**
 * Amounts are kept in fen; shown in yuan with two decimals (12345 gives "123.45").
 */
public final class MoneyUtil {
    private MoneyUtil() {
    }

    public static String format(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }
}
