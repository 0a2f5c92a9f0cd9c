package app.diagnostics;

/**
 * Holds the values kept under the names oaid and guid: getLocation stores the last latitude and
 * longitude there, and the web container hands them to the page. Empty until then.
 */
public final class DeviceIdStore {

    private static final DeviceIdStore INSTANCE = new DeviceIdStore();

    private volatile String oaid = "";
    private volatile String guid = "";

    private DeviceIdStore() {
    }

    public static DeviceIdStore getInstance() {
        return INSTANCE;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
