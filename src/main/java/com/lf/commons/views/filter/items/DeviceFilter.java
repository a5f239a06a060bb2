package com.lf.commons.views.filter.items;

import com.lf.commons.gui.refresh.FilterField;
import com.lf.commons.gui.refresh.QueryFilter;

/** A filter selecting one value from a list.
 */
public class DeviceFilter extends QueryFilter {
    /** Creates the filter.
     * @param title the title
     */
    public DeviceFilter(String title) {
        super(title, new FilterField(FilterField.SELECTION));
    }

    /** Same as {@link #getField()}. */
    public FilterField getPanel() {
        return getField();
    }

    /** Sets what refills the selection. */
    public void setReloader(Runnable reloader) {
        setRefresher(reloader);
    }
}
