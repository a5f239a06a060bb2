package com.lf.commons.swing;

import com.lf.commons.views.search.SearchPanel;

/** Asks for a search text when a search panel's text is empty; the text goes into the panel and the
 * search starts (see {@link FindDialog}).
 */
public class SearchPrompt {

    /** Asks for the search text of the panel and starts the search.
     * @param panel the search panel
     */
    public SearchPrompt(SearchPanel panel) {
        FindDialog.ask(panel, panel.getTextField(), panel.getApplyButton());
    }
}
