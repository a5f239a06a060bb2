package com.lf.commons.table;

/** Turns a row read from the database (the result set's columns in select order)
 * into the row shown in a table (one value per ColumnDefinition).
 */
@FunctionalInterface
public interface RowMapper {
    /** Converts one row.
     * @param row the values of the result set row
     * @return the values of the table row
     */
    Object[] mapRow(Object[] row);
}
