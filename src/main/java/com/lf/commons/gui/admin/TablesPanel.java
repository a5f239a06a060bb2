/*
 * Fills the ListingPanel table with tables and views. load first collects schema, name and type
 * for each schema from schemas(ref) through the JDBC metadata, leaving the row count null. It then
 * runs one COUNT(*) per row on the same connection. A count that fails shows "?" instead, so one
 * unreadable table does not stop the listing.
 */
package com.lf.commons.gui.admin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.lf.commons.db.DatabaseRef;

/** Lists the tables and views of a database schema with their row counts.
 */
public class TablesPanel extends ListingPanel {

    private static final long serialVersionUID = 1L;

    /** Creates the panel. */
    public TablesPanel() {
        super(new String[] {"Schema", "Name", "Type", "Rows"});
    }

    @Override
    protected List<Vector<Object>> load(DatabaseRef ref, Connection conn) throws Exception {
        List<Vector<Object>> rows = new ArrayList<>();
        DatabaseMetaData md = conn.getMetaData();
        for (String schema : schemas(ref)) {
        try (ResultSet rs = md.getTables(null, schema, "%", new String[] {"TABLE", "VIEW"})) {
            while (rs.next()) {
                Vector<Object> row = new Vector<>();
                row.add(rs.getString("TABLE_SCHEM"));
                row.add(rs.getString("TABLE_NAME"));
                row.add(rs.getString("TABLE_TYPE"));
                row.add(null);
                rows.add(row);
            }
        }
        }
        for (Vector<Object> row : rows) {
            // Schema and table name are each put in double quotes, e.g. schema APP and table
            // ORDERS give "APP"."ORDERS", and a null schema gives just "ORDERS".
            String name = (row.get(0) != null ? "\"" + row.get(0) + "\"." : "") + "\"" + row.get(1) + "\"";
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + name)) {
                if (rs.next()) {
                    row.set(3, Long.valueOf(rs.getLong(1)));
                }
            } catch (Exception e) {
                row.set(3, "?");
            }
        }
        return rows;
    }
}
