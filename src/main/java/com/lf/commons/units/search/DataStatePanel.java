package com.lf.commons.units.search;

import com.lf.commons.gui.data.DataTask;

/** A search view: the search options of a session tab, shown in the search dock.
 */
public class DataStatePanel extends DataTask {
    /** Creates a search view.
     * @param title the title
     */
    public DataStatePanel(String title) {
        super(title);
    }
}
