package com.lf.commons.units.filter.fields;

import com.lf.commons.gui.refresh.FilterField;
import com.lf.commons.gui.refresh.QueryFilter;

/** A filter on a day or a range of days ("from - to") of a timestamp column.
 */
public class DateRangeFilter extends QueryFilter {
    /** Creates the filter.
     * @param title the title
     * @param format the date format of a day
     * @param regex the pattern of a valid day entry
     */
    public DateRangeFilter(String title, String format, String regex) {
        super(title, new FilterField(format, regex));
    }
}
