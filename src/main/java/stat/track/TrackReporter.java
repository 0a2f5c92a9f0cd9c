package stat.track;

/**
 * The reporter TrackDispatcher hands out for page-model tracks; none is installed.
 */
public interface TrackReporter {
}
