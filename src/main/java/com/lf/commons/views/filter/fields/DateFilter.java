package com.lf.commons.views.filter.fields;

import com.lf.commons.gui.refresh.FilterField;
import com.lf.commons.gui.refresh.QueryFilter;

/** A filter on a day or a range of days ("from - to") of a timestamp column.
 */
public class DateFilter extends QueryFilter {
    /** Creates the filter.
     * @param title the title
     * @param format the date format of a day
     * @param regex the pattern of a valid day entry
     */
    public DateFilter(String title, String format, String regex) {
        super(title, new FilterField(format, regex));
    }

    /** Same as {@link #getField()}. */
    public FilterField getPanel() {
        return getField();
    }
}
