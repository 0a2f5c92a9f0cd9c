// Stand-in for the closed Szlm device-id SDK's manager, which no registry serves: a plain one
// that lets the app run. It holds no SDK, so it has no id to give and answers "".
package szlm;

public final class SzlmManager {

    public static final SzlmManager INSTANCE = new SzlmManager();

    private SzlmManager() {
    }

    /** The SDK's device id; "" because no SDK runs here. */
    public String getSzlmId() {
        return "";
    }
}
