/*
 * Adds to SearchListener a callback that takes results together with the task that fetched them.
 */
package zendelia;

/**
 * A search listener that takes result pages with the task that fetched them.
 */
public interface ResultsListener extends SearchListener {

    void onResults(SearchResults results, BaseTask task);
}
