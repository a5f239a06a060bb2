/*
 * Builds the sequence rows that the background loader of ListingPanel puts into its table. load
 * runs once for each schema from schemas(ref). It reads Derby's catalog tables when the product
 * name contains "derby", and the JDBC metadata otherwise. Rows of all schemas go into one list in
 * schema order. The metadata path has no next value or increment and leaves those two columns
 * null.
 */
package com.lf.commons.gui.admin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.lf.commons.db.DatabaseRef;

/** Lists the sequences of a database schema (from the JDBC metadata, or for Apache Derby from
 * SYS.SYSSEQUENCES with the value the next record gets).
 */
public class SequencesPanel extends ListingPanel {

    private static final long serialVersionUID = 1L;

    /** Creates the panel. */
    public SequencesPanel() {
        super(new String[] {"Schema", "Name", "Next value", "Increment"});
    }

    @Override
    protected List<Vector<Object>> load(DatabaseRef ref, Connection conn) throws Exception {
        List<Vector<Object>> rows = new ArrayList<>();
        DatabaseMetaData md = conn.getMetaData();
        for (String schema : schemas(ref)) {
        // The product name is lowercased so that any capitalisation matches, and the check is
        // repeated for each schema.
        if (md.getDatabaseProductName().toLowerCase().contains("derby")) {
            // A null schema drops the WHERE clause, so Derby then lists the sequences of every
            // schema. A given schema name is bound as a parameter, not joined into the SQL.
            String sql = "SELECT s.SCHEMANAME, q.SEQUENCENAME, SYSCS_UTIL.SYSCS_PEEK_AT_SEQUENCE(s.SCHEMANAME, q.SEQUENCENAME), q.INCREMENT FROM SYS.SYSSEQUENCES q"
                    + " JOIN SYS.SYSSCHEMAS s ON q.SCHEMAID = s.SCHEMAID"
                    + (schema != null ? " WHERE s.SCHEMANAME = ?" : "") + " ORDER BY 1, 2";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                if (schema != null) {
                    ps.setString(1, schema);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Vector<Object> row = new Vector<>();
                        row.add(rs.getString(1));
                        row.add(rs.getString(2));
                        row.add(rs.getObject(3));
                        row.add(rs.getObject(4));
                        rows.add(row);
                    }
                }
            }
            // continue skips the metadata query for this schema, since the Derby rows already
            // carry the next value and the increment.
            continue;
        }
        try (ResultSet rs = md.getTables(null, schema, "%", new String[] {"SEQUENCE"})) {
            while (rs.next()) {
                Vector<Object> row = new Vector<>();
                row.add(rs.getString("TABLE_SCHEM"));
                row.add(rs.getString("TABLE_NAME"));
                row.add(null);
                row.add(null);
                rows.add(row);
            }
        }
        }
        return rows;
    }
}
