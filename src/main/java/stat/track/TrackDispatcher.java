/*
 * Process-wide singleton created lazily by its holder class; getReporter returns null to every
 * caller.
 */
package stat.track;

public class TrackDispatcher {

    private static class InstanceHolder {
        private static final TrackDispatcher instance = new TrackDispatcher();
    }

    public static TrackDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private TrackDispatcher() {
    }

    public TrackReporter getReporter() {
        return null;
    }
}
