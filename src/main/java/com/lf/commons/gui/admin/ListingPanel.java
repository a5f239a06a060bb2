package com.lf.commons.gui.admin;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import com.lf.commons.db.DatabaseRef;

/** A read-only table of database objects, loaded in the background from a database connection.
 */
abstract class ListingPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The table model. */
    protected final DefaultTableModel model;
    /** The status line. */
    protected final JLabel statusLabel = new JLabel(" ");
    /** The button that closes the surrounding dialog, or null. */
    protected JButton closeButton;

    /** Creates the panel.
     * @param columns the column names
     */
    ListingPanel(String[] columns) {
        super(new BorderLayout(0, 4));
        model = new DefaultTableModel(columns, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
    }

    /** Sets the button that closes the surrounding dialog (it gets the focus).
     * @param button the button
     */
    public void setCloseButton(JButton button) {
        closeButton = button;
        if (button != null) {
            button.requestFocusInWindow();
        }
    }

    /** Loads the list of the database.
     * @param ref the database
     */
    public void setDatabase(DatabaseRef ref) {
        model.setRowCount(0);
        if (ref == null || !ref.isConnected()) {
            statusLabel.setText("The database is not connected.");
            return;
        }
        statusLabel.setText("Loading...");
        new SwingWorker<List<Vector<Object>>, Void>() {
            @Override
            protected List<Vector<Object>> doInBackground() throws Exception {
                Connection conn = ref.getConnection(ref.getConnectionKey());
                try {
                    return load(ref, conn);
                } finally {
                    ref.releaseConnection(conn, ref.getConnectionKey());
                }
            }

            @Override
            protected void done() {
                try {
                    List<Vector<Object>> rows = get();
                    for (Vector<Object> row : rows) {
                        model.addRow(row);
                    }
                    statusLabel.setText(rows.size() + " entries");
                } catch (Exception e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    statusLabel.setText("Error: " + cause.getMessage());
                }
            }
        }.execute();
    }

    /** Reads the rows.
     * @param ref the database
     * @param conn an open connection
     * @return the rows
     * @throws Exception on database errors
     */
    protected abstract List<Vector<Object>> load(DatabaseRef ref, Connection conn) throws Exception;

    /** Returns the physical schemas of the database's default schemas (system and data schema).
     * @param ref the database
     * @return the schema names
     */
    protected static String[] schemas(DatabaseRef ref) {
        String[] logical = ref.getManager() != null ? ref.getManager().getDefaultSchemaNames() : new String[0];
        String[] physical = new String[logical.length];
        for (int i = 0; i < logical.length; i++) {
            physical[i] = ref.getSchema(logical[i]);
        }
        return logical.length > 0 ? physical : new String[] {ref.getSchema()};
    }
}
