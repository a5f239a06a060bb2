package com.lf.commons.table.model;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowSource;

/** The rows of a table read from a database: a count query gives the total,
 * a data query the rows (the page is cut out of its result).
 */
public class DataTableModel extends RowSource {
    /** The database. */
    protected final DatabaseRef database;

    /** Build the count and data queries (called at each load). */
    protected final QueryBuilder countQuery, dataQuery;

    /** Creates a model.
     * @param database the database
     * @param countQuery builds the count query (one row, one number)
     * @param dataQuery builds the data query
     */
    public DataTableModel(DatabaseRef database, QueryBuilder countQuery, QueryBuilder dataQuery) {
        this.database = database;
        this.countQuery = countQuery;
        this.dataQuery = dataQuery;
    }

    /** Returns the database. */
    public DatabaseRef getDatabase() {
        return database;
    }

    @Override
    public int count() throws Exception {
        String key = database.getConnectionKey();
        Connection conn = database.getConnection(key);
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(countQuery.build())) {
            return rs.next() ? rs.getInt(1) : 0;
        } finally {
            database.releaseConnection(conn, key);
        }
    }

    @Override
    public Object[][] read(int offset, int max, ColumnDefinition[] columns) throws Exception {
        String key = database.getConnectionKey();
        Connection conn = database.getConnection(key);
        List<Object[]> rows = new ArrayList<>();
        try (Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
            if (max > 0) st.setMaxRows(offset + max);
            try (ResultSet rs = st.executeQuery(dataQuery.build())) {
                ResultSetMetaData meta = rs.getMetaData();
                int n = meta.getColumnCount();
                int[] byName = null;
                if (converter == null && columns != null) {
                    byName = new int[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        byName[c] = -1;
                        for (int i = 1; i <= n; i++) {
                            if (meta.getColumnLabel(i).equalsIgnoreCase(columns[c].getName())) {
                                byName[c] = i - 1;
                                break;
                            }
                        }
                    }
                }
                int index = 0;
                while (rs.next()) {
                    if (index++ < offset) continue;
                    Object[] raw = new Object[n];
                    for (int i = 0; i < n; i++) raw[i] = readValue(rs, i + 1);
                    if (byName != null) {
                        Object[] row = new Object[byName.length];
                        for (int c = 0; c < byName.length; c++) row[c] = byName[c] >= 0 ? raw[byName[c]] : null;
                        rows.add(row);
                    } else {
                        rows.add(convert(raw));
                    }
                    if (max > 0 && rows.size() >= max) break;
                }
            }
        } finally {
            database.releaseConnection(conn, key);
        }
        return rows.toArray(new Object[rows.size()][]);
    }

    /** Reads one value; character and binary large objects are read into a String / byte array. */
    protected Object readValue(ResultSet rs, int column) throws Exception {
        Object value = rs.getObject(column);
        if (value instanceof Clob) {
            StringWriter out = new StringWriter();
            try (Reader in = ((Clob) value).getCharacterStream()) {
                in.transferTo(out);
            }
            return out.toString();
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        return value;
    }
}
