package com.lf.commons.views.search;

import com.lf.commons.gui.data.DataTask;

/** A search view: the search options of a session tab, shown in the search dock.
 */
public class SearchState extends DataTask {
    /** Creates a search view.
     * @param title the title
     */
    public SearchState(String title) {
        super(title);
    }
}
