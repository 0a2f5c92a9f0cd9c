package tech.cylavik.component.webviewbridge.blank;

import java.util.Map;

/**
 * Blank-page detection for the web views; impl receives each detection result.
 */
public class BlankChecker {
    public static Reporter impl;

    public interface Reporter {
        void report(Map<Object, Object> message);
    }
}
