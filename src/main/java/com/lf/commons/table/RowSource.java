package com.lf.commons.table;

import java.util.function.UnaryOperator;

/** A source of table rows, read page by page: counts the rows and reads a page of them.
 * A row converter (mapper, formatter, transformer: all the same) turns the raw
 * rows into the rows shown.
 */
public abstract class RowSource {
    /** Converts a raw row into a table row, or null to map the raw columns by name. */
    protected UnaryOperator<Object[]> converter;

    /** Paging figures of the last load. */
    protected int totalCount, firstRow, lastRow;

    /** Counts the rows of the source.
     * @return the number of rows
     * @throws Exception on a database error
     */
    public abstract int count() throws Exception;

    /** Reads a page of rows and converts them.
     * @param offset the (0-based) first row
     * @param max the maximum number of rows, -1 for all
     * @param columns the columns of the table
     * @return the table rows
     * @throws Exception on a database error
     */
    public abstract Object[][] read(int offset, int max, ColumnDefinition[] columns) throws Exception;

    /** Applies the converter to a raw row. */
    protected Object[] convert(Object[] raw) {
        return converter != null ? converter.apply(raw) : raw;
    }

    /** Sets the row converter. */
    public void setRowConverter(RowConverter c) {
        converter = c == null ? null : c::convertRow;
    }

    /** Same as {@link #setRowConverter(RowConverter)}. */
    public void setConverter(RowConverter c) {
        setRowConverter(c);
    }

    /** Same as {@link #setRowConverter(RowConverter)}. */
    public void setRowTransformer(RowConverter c) {
        setRowConverter(c);
    }

    /** Sets the row converter as a mapper. */
    public void setRowMapper(RowMapper m) {
        converter = m == null ? null : m::mapRow;
    }

    /** Sets the row converter as a formatter. */
    public void setFormatter(RowFormatter f) {
        converter = f == null ? null : f::formatRow;
    }

    /** Sets the paging figures of the last load (called by the table panel). */
    public void setPageInfo(int total, int first, int last) {
        this.totalCount = total;
        this.firstRow = first;
        this.lastRow = last;
    }

    /** Returns the total number of rows of the last load. */
    public int getTotalCount() {
        return totalCount;
    }

    /** Returns the (1-based) first row shown, 0 if none. */
    public int getFirstRow() {
        return firstRow;
    }

    /** Returns the (1-based) last row shown, 0 if none. */
    public int getLastRow() {
        return lastRow;
    }
}
