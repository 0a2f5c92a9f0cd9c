/*
 * Contract for starting and canceling a search task, with a listener that receives its events.
 */
package app.bluetooth.search;

import response.SearchListener;

public interface SearchController {
    void cancel();
    void start(SearchTask request, SearchListener listener);
}
