package analytics;

import com.cylavik.statistic.StatisticHelper;
import com.cylavik.statistic.StatisticTrack;

/**
 * Keeps which main tab is selected and reports each tab shown.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    /** The sell tab is the first one. */
    private static final int SELL_TAB = 0;

    private volatile int selectedTab = -1;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackTab(int index, String source) {
        selectedTab = index;
        StatisticHelper.getInstance().submitTrack(new StatisticTrack("main_tab")
                .putParams("index", String.valueOf(index)).putParams("source", source));
    }

    public boolean isSellTabSelected() {
        return selectedTab == SELL_TAB;
    }
}
