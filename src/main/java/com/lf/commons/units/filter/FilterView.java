package com.lf.commons.units.filter;

import com.lf.commons.swing.RefreshTask;

/** A filter view: the filters of a session tab with their controls, shown in the filter dock.
 */
public class FilterView extends RefreshTask {
    /** Creates an empty filter view.
     * @param title the title
     */
    public FilterView(String title) {
        super(title);
    }
}
