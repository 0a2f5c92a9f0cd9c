package hybrid;

/**
 * Asks the H5 screen in front to open another H5 screen with url and title.
 */
public class OpenH5Event {

    public final String url;
    public final String title;

    public OpenH5Event(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
