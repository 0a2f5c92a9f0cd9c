package model;

/**
 * Result of checking a downloaded APK: success, and a message saying why or why not.
 */
public class UpgradeResult {
    public boolean success;
    public String message;
}
