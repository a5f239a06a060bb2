package com.lf.commons.swing.input;

import java.util.Locale;

/** Number input filters; see {@link NumberFilter}.
 */
public final class InputFilters {

    private InputFilters() {
    }

    /** Creates a filter for whole numbers.
     * @param min the smallest value
     * @param max the largest value
     * @return the filter
     */
    public static NumberFilter integerRange(int min, int max) {
        return NumberFilter.range(Integer.valueOf(min), Integer.valueOf(max));
    }

    /** Creates a filter for decimal numbers.
     * @param min the smallest value
     * @param max the largest value
     * @param locale the locale of the decimal separator
     * @param pattern the DecimalFormat pattern
     * @return the filter
     */
    public static NumberFilter decimalRange(double min, double max, Locale locale, String pattern) {
        return NumberFilter.of(min, max, locale, pattern);
    }
}
