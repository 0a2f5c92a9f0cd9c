package result;

/**
 * Why a filter rejected a picked item.
 */
public class FilterResult {
    public final int code;
    public final String message;

    public FilterResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
