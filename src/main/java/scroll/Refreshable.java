package scroll;

/**
 * A view that reloads its content when its list stops scrolling.
 */
public interface Refreshable {
    void refresh();
}
