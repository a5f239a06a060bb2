package com.lf.commons.units.filter.items;

import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/** A day filter; its texts give the day format, the short (quick) format and the pattern of a valid entry.
 */
@TranslationTexts({
    @TranslationEntry(key = "DAY_FORMAT", text = "yyyy-MM-dd"),
    @TranslationEntry(key = "DAY_QUICK_FORMAT", text = "yyyyMMdd"),
    @TranslationEntry(key = "DAY_REGEX", text = "[0-9]{4}-?[0-9]{2}-?[0-9]{2}")
})
public class QueryFilterDay extends QueryFilterText {
    /** Creates the filter.
     * @param title the title
     * @param format the date format of a day
     * @param regex the pattern of a valid day entry
     */
    public QueryFilterDay(String title, String format, String regex) {
        super(title, format, regex);
    }
}
