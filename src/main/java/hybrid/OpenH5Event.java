package hybrid;

/**
 * Asks an open H5 screen to open another H5 screen.
 */
public class OpenH5Event {
}
