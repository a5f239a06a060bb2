/*
 * Mirrors file search results into the application preferences under the "FindResults" entry. A
 * search task calls onResultAdded and onResultUpdated, and these forward each FindResult to the
 * shared AppPreferences object. When clearBeforeAdd is set, the entry is dropped and recreated
 * before every append. The other search callbacks do nothing.
 */
package com.lf.battman.gui;

import com.lf.battman.core.AppPreferences;
import com.lf.commons.search.events.SearchListener;
import com.lf.commons.search.events.SearchResult;
import com.lf.commons.search.events.SearchTask;
import com.lf.commons.search.files.FindResult;

class FindResultsListener implements SearchListener {

    final boolean clearBeforeAdd;
    final AppPreferences results;

    final MainWindow owner;

    FindResultsListener(MainWindow mw, boolean clear_be_added, AppPreferences resl) {
        super();

        owner = mw;
        clearBeforeAdd = clear_be_added;
        results = resl;
    }

    /**
     * Casts the generic result to FindResult, so the listener must only be attached to searches
     * that deliver FindResult objects, or the cast throws ClassCastException.
     */
    public void onResultAdded(SearchTask w, String reference, SearchResult as) {

        // With the flag set, the entry is removed and added again before each append; for example,
        // three added results each go into a freshly recreated entry rather than building up one
        // list.
        if(clearBeforeAdd) {

            results.removeEntry("FindResults");

            results.addEntry("FindResults");
        }

        results.addFindResult("FindResults", (FindResult)as);
    }

    public void onResultStarted(SearchResult as) {
    }

    /**
     * Updates are passed through with no entry name and no clearing, whatever clearBeforeAdd says.
     */
    public void onResultUpdated(SearchTask w, String reference, SearchResult as) {

        results.updateFindResult((FindResult)as);
    }

    public void onResultRemoved(SearchResult as) {
    }

    /** @inheritdoc **/
    public void onResultChanged(SearchResult as) {
    }

    /** @inheritdoc **/
    public void onResultCompleted(SearchResult as) {
    }

    /** @inheritdoc **/
    public void onResultCancelled(SearchResult as) {
    }
};
