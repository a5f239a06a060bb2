package com.lf.commons.table.models;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.QueryBuilder;

/** The same as {@link com.lf.commons.table.model.DataTableModel} (referred to by this name too).
 */
public class DataTableModel extends com.lf.commons.table.model.DataTableModel {
    /** Creates a model.
     * @param database the database
     * @param countQuery builds the count query
     * @param dataQuery builds the data query
     */
    public DataTableModel(DatabaseRef database, QueryBuilder countQuery, QueryBuilder dataQuery) {
        super(database, countQuery, dataQuery);
    }
}
