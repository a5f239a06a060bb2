/*
 * Mirrors virtual-file-system search results into the application preferences under the
 * "VFSFindResults" entry. onResultAdded and onResultUpdated forward each VfsFindResult to the
 * shared AppPreferences. When clearBeforeAdd is set, the entry is dropped and recreated before
 * each append. The other callbacks do nothing.
 */
package com.lf.battman.gui;

import com.lf.battman.core.AppPreferences;
import com.lf.commons.search.events.SearchListener;
import com.lf.commons.search.events.SearchResult;
import com.lf.commons.search.events.SearchTask;
import com.lf.commons.search.vfs.VfsFindResult;

class VfsFindResultsListener implements SearchListener {

    final boolean clearBeforeAdd;
    final AppPreferences results;

    final MainWindow owner;

    VfsFindResultsListener(MainWindow mw, boolean clear_be_added, AppPreferences resl) {
        super();

        owner = mw;
        clearBeforeAdd = clear_be_added;
        results = resl;
    }

    /**
     * The cast requires the search to deliver VfsFindResult objects, or it throws
     * ClassCastException.
     */
    public void onResultAdded(SearchTask w, String reference, SearchResult as) {

        // With the flag set, each new result goes into a freshly recreated "VFSFindResults" entry
        // instead of being appended to the earlier ones.
        if(clearBeforeAdd) {

            results.removeEntry("VFSFindResults");

            results.addEntry("VFSFindResults");
        }

        results.addVfsFindResult("VFSFindResults", (VfsFindResult)as);
    }

    public void onResultStarted(SearchResult as) {
    }

    /**
     * Updates are forwarded without an entry name and are never preceded by clearing.
     */
    public void onResultUpdated(SearchTask w, String reference, SearchResult as) {

        results.updateVfsFindResult((VfsFindResult)as);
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
