package app.apmreport;

/**
 * Upload network strategy handed to the APM config; reports go through ApmReportClient.
 */
public class NetworkStrategyProvider {
}
