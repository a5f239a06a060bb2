package com.lf.commons.views.filter.fields;

import com.lf.commons.gui.refresh.FilterField;
import com.lf.commons.gui.refresh.QueryFilter;

/** A filter on a text, typed or chosen from a list; matches columns containing it.
 */
public class TextComboFilter extends QueryFilter {
    /** Creates the filter.
     * @param title the title
     */
    public TextComboFilter(String title) {
        super(title, new FilterField(FilterField.TEXT_SELECTION));
    }

    /** Sets what refills the list. */
    public void setRefreshCallback(Runnable callback) {
        setRefresher(callback);
    }
}
