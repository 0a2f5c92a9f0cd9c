package tech.cylavik.component.network;

/**
 * The device id that the device-info reader sets, read by crash reports, pay and statistics.
 */
public class PhoneInfoHelper {
    public static String IMEI = "";
}
