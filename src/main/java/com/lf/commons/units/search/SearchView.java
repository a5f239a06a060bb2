package com.lf.commons.units.search;

import com.lf.commons.gui.data.DataTask;

/** A search view: the search options of a session tab, shown in the search dock.
 */
public class SearchView extends DataTask {
    /** Creates a search view.
     * @param title the title
     */
    public SearchView(String title) {
        super(title);
    }
}
