package event;

import tab.MainTabConfig;

/**
 * A page asks the main screen to show a tab, by the tab's name or its index as text; index is -1
 * when the name is no tab's.
 */
public class TabChangeEvent {

    public final int index;

    public TabChangeEvent(String tabName) {
        this.index = MainTabConfig.INSTANCE.indexOf(tabName);
    }
}
