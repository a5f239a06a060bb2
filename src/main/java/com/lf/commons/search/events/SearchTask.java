package com.lf.commons.search.events;

/** A running file search that can be cancelled.
 */
public class SearchTask {

    /** The result set. */
    private final SearchResult result;
    /** Whether the search was cancelled. */
    private volatile boolean cancelled;

    /** Creates the task.
     * @param result the result set it fills
     */
    public SearchTask(SearchResult result) {
        this.result = result;
    }

    /** Returns the result set.
     * @return the result set
     */
    public SearchResult getResult() {
        return result;
    }

    /** Cancels the search. */
    public void cancel() {
        cancelled = true;
    }

    /** Tells whether the search was cancelled.
     * @return true if cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }
}
