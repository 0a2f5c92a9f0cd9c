package event;

/**
 * Posted when the main screen shows a tab; pageId is the tab's index.
 */
public class ShowTabEvent {

    public final int pageId;

    public ShowTabEvent(int pageId) {
        this.pageId = pageId;
    }
}
