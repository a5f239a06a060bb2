package com.lf.commons.search.events;

/** Follows a file search: the result set is added once, then updated as matches come in, until the
 * search completes or is cancelled.
 */
public interface SearchListener {

    /** A search started.
     * @param result the (empty) result set
     */
    void onResultStarted(SearchResult result);

    /** The result set of a search is added.
     * @param task the search
     * @param reference the search reference (what was searched for)
     * @param result the result set
     */
    void onResultAdded(SearchTask task, String reference, SearchResult result);

    /** The result set got new matches.
     * @param task the search
     * @param reference the search reference
     * @param result the result set
     */
    void onResultUpdated(SearchTask task, String reference, SearchResult result);

    /** The result set was removed.
     * @param result the result set
     */
    void onResultRemoved(SearchResult result);

    /** The result set changed otherwise.
     * @param result the result set
     */
    void onResultChanged(SearchResult result);

    /** The search completed.
     * @param result the result set
     */
    void onResultCompleted(SearchResult result);

    /** The search was cancelled.
     * @param result the result set
     */
    void onResultCancelled(SearchResult result);
}
