package event;

/**
 * Posted when a native page comes to the front, with that page's name.
 */
public class PageNameEvent {

    public final String pageName;

    public PageNameEvent(String pageName) {
        this.pageName = pageName;
    }
}
