package com.lf.commons.units.filter.items;

import com.lf.commons.gui.refresh.FilterField;
import com.lf.commons.gui.refresh.QueryFilter;

/** A filter on a day or a range of days ("from - to"), typed as text.
 */
public class QueryFilterText extends QueryFilter {
    /** Creates the filter.
     * @param title the title
     * @param format the date format of a day
     * @param regex the pattern of a valid day entry
     */
    public QueryFilterText(String title, String format, String regex) {
        super(title, new FilterField(format, regex));
    }

    /** Same as {@link #getField()}. */
    public FilterField getEditor() {
        return getField();
    }
}
