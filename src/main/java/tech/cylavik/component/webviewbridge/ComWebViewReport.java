package tech.cylavik.component.webviewbridge;

import java.util.Map;

/**
 * Where WVJBWebViewClient reports each step of a bridge call (queue fetched, message handled,
 * response sent); none until one is set.
 */
public final class ComWebViewReport {

    private static volatile ReporterV2 reporterV2;

    private ComWebViewReport() {
    }

    public static ReporterV2 getReporterV2() {
        return reporterV2;
    }

    public static void setReporterV2(ReporterV2 reporter) {
        reporterV2 = reporter;
    }

    public interface ReporterV2 {
        void report(String url, String event, Map<String, String> data);
    }
}
