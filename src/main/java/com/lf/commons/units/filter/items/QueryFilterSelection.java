package com.lf.commons.units.filter.items;

import com.lf.commons.gui.refresh.FilterField;
import com.lf.commons.gui.refresh.QueryFilter;

/** A filter selecting one value from a list.
 */
public class QueryFilterSelection extends QueryFilter {
    /** Creates the filter.
     * @param title the title
     */
    public QueryFilterSelection(String title) {
        super(title, new FilterField(FilterField.SELECTION));
    }

    /** Same as {@link #getField()}. */
    public FilterField getSelector() {
        return getField();
    }

    /** Sets what refills the selection. */
    public void setUpdater(Runnable updater) {
        setRefresher(updater);
    }
}
