package bridge;

/**
 * Marks an activity that hosts a web page fragment; the fragment keeps its host through it.
 */
public interface WebViewHostCallback {
}
