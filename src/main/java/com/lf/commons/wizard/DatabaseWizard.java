package com.lf.commons.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.wizard.database.DatabaseWizardResult;

/** The database wizard: choose the database connection to work with (the default embedded database is
 * preselected) and whether to connect to it at once.
 */
public class DatabaseWizard extends WizardBase {

    private static final long serialVersionUID = 1L;

    /** The database manager. */
    protected final AbstractDatabaseManager manager;
    /** The connections. */
    protected final DefaultListModel<DatabaseInfo> connections = new DefaultListModel<>();
    /** The connection list. */
    protected final JList<DatabaseInfo> connectionList = new JList<>(connections);
    /** The "connect now" check box. */
    protected final JCheckBox connectBox = new JCheckBox("Connect to the database when the wizard is finished", true);

    /** Creates the wizard.
     * @param owner the owner frame or null
     * @param manager the database manager
     * @param connection the preselected connection or null
     */
    public DatabaseWizard(Frame owner, AbstractDatabaseManager manager, DatabaseInfo connection) {
        super(owner);
        this.manager = manager;
        setTitle("Database Wizard");
        connectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        connectionList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focus) {
                DatabaseInfo info = (DatabaseInfo) value;
                String text = info.getName(info.getKey("?")) + "  (" + info.getUrl("") + ")";
                return super.getListCellRendererComponent(list, text, index, selected, focus);
            }
        });
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new JScrollPane(connectionList), BorderLayout.CENTER);
        panel.add(connectBox, BorderLayout.SOUTH);
        connectionList.addListSelectionListener(e -> setFinishEnabled(connectionList.getSelectedValue() != null));
        addPage(new ParentUnit() {
            @Override
            public String getTitle() {
                return "Database";
            }

            @Override
            public String getOverviewText() {
                return "Choose the database to keep the battery data in. The embedded database needs no server.";
            }

            @Override
            public Component asComponent() {
                return panel;
            }

            @Override
            public void onEnter() {
                setFinishEnabled(connectionList.getSelectedValue() != null);
            }
        });
        setConnection(connection);
    }

    /** Fills the list with the manager's connections and selects the given one (added when missing).
     * @param connection the connection or null
     */
    public void setConnection(DatabaseInfo connection) {
        connections.clear();
        if (manager != null) {
            for (DatabaseInfo info : manager.getDatabaseInfos()) {
                connections.addElement(info);
            }
        }
        if (connection != null && !connections.contains(connection)) {
            connections.add(0, connection);
        }
        if (connection != null) {
            connectionList.setSelectedValue(connection, true);
        } else if (!connections.isEmpty()) {
            connectionList.setSelectedIndex(0);
        }
    }

    /** Returns the chosen connection and options (after Finish).
     * @return the result
     */
    public DatabaseWizardResult getResult() {
        DatabaseInfo info = resultCode == 1 ? connectionList.getSelectedValue() : null;
        return new DatabaseWizardResult(info, info != null, info != null && connectBox.isSelected());
    }
}
