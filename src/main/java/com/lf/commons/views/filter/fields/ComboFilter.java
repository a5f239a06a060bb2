package com.lf.commons.views.filter.fields;

import com.lf.commons.gui.refresh.FilterField;
import com.lf.commons.gui.refresh.QueryFilter;

/** A filter selecting one value from a list (e.g. a size or a device).
 */
public class ComboFilter extends QueryFilter {
    /** Creates the filter.
     * @param title the title
     */
    public ComboFilter(String title) {
        super(title, new FilterField(FilterField.SELECTION));
    }

    /** Sets what refills the selection. */
    public void setRefreshCallback(Runnable callback) {
        setRefresher(callback);
    }

    /** Same as {@link #setRefreshCallback(Runnable)}. */
    public void setRefreshAction(Runnable callback) {
        setRefresher(callback);
    }
}
