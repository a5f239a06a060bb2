package com.lf.commons.views.filter;

import com.lf.commons.swing.RefreshTask;

/** A filter view: the filters of a session tab with their controls, shown in the filter dock.
 */
public class FilterState extends RefreshTask {
    /** Creates an empty filter view.
     * @param title the title
     */
    public FilterState(String title) {
        super(title);
    }
}
