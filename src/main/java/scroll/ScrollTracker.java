package scroll;

/**
 * Whether a list on the screen is in a fling; lists set it, and Refreshable views wait for it to
 * end before loading.
 */
public interface ScrollTracker {
    boolean isScroll();

    void setIsScroll(boolean isScroll);
}
