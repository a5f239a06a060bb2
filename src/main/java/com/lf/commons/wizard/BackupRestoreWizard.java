package com.lf.commons.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.swing.status.MessageType;

/** Restores an embedded Apache Derby database from a backup made by {@link BackupCreateWizard}: choose the
 * database, then the backup (the backup folder or the database folder in it). The database is
 * disconnected, shut down, restored with "restoreFrom" and connected again.
 */
public class BackupRestoreWizard extends WizardBase {

    private static final long serialVersionUID = 1L;

    /** The database manager. */
    protected final AbstractDatabaseManager manager;
    /** The databases to choose from. */
    protected final JList<DatabaseRef> databaseList;
    /** The backup folder. */
    protected final JTextField folderField = new JTextField(new File(System.getProperty("user.home"), "battman-backup").getPath());

    /** Creates the wizard.
     * @param owner the owner frame or null
     * @param manager the database manager
     * @param databases the databases the user may restore
     */
    public BackupRestoreWizard(Frame owner, AbstractDatabaseManager manager, DatabaseRef[] databases) {
        super(owner);
        this.manager = manager;
        setTitle("Restore Backup");
        databaseList = databaseList(manager, databases);
        JPanel dbPanel = new JPanel(new BorderLayout());
        dbPanel.add(new JScrollPane(databaseList), BorderLayout.CENTER);
        dbPanel.add(new JLabel("The database is replaced by the backup."), BorderLayout.SOUTH);
        ParentUnit folderPage = page("Backup", "Choose the backup folder.", folderPanel(folderField, this), null);
        addPage(page("Database", "Choose the embedded database to restore.", dbPanel, folderPage));
    }

    /** Creates the list of databases.
     * @param manager the manager giving the display names
     * @param databases the databases
     * @return the list (first entry selected)
     */
    static JList<DatabaseRef> databaseList(AbstractDatabaseManager manager, DatabaseRef[] databases) {
        JList<DatabaseRef> list = new JList<>(databases == null ? new DatabaseRef[0] : databases);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
                    boolean focus) {
                String text = manager != null ? manager.getDisplayName((DatabaseRef) value) : String.valueOf(value);
                return super.getListCellRendererComponent(l, text, index, selected, focus);
            }
        });
        if (list.getModel().getSize() > 0) {
            list.setSelectedIndex(0);
        }
        return list;
    }

    /** Creates a folder field with a Browse button.
     * @param field the field
     * @param parent the chooser parent
     * @return the panel
     */
    static JPanel folderPanel(JTextField field, Component parent) {
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(field.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getPath());
            }
        });
        JPanel row = new JPanel(new BorderLayout(6, 0));
        row.add(field, BorderLayout.CENTER);
        row.add(browse, BorderLayout.EAST);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(row, BorderLayout.NORTH);
        return panel;
    }

    /** Creates a wizard page.
     * @param title the title
     * @param overview the text below the title
     * @param component the page component
     * @param next the following page or null
     * @return the page
     */
    static ParentUnit page(String title, String overview, Component component, ParentUnit next) {
        return new ParentUnit() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getOverviewText() {
                return overview;
            }

            @Override
            public Component asComponent() {
                return component;
            }

            @Override
            public ParentUnit[] getChildUnits() {
                return next == null ? null : new ParentUnit[] {next};
            }
        };
    }

    @Override
    protected boolean onFinish() {
        DatabaseRef ref = databaseList.getSelectedValue();
        if (ref == null) {
            statusBar.showMessage("Choose a database.", MessageType.WARNING);
            return false;
        }
        String url = ref.getConnectionUrl();
        if (url == null || !url.startsWith("jdbc:derby:") || url.startsWith("jdbc:derby://")) {
            statusBar.showMessage("Only embedded Derby databases can be restored here.", MessageType.ERROR);
            return false;
        }
        String path = url.substring("jdbc:derby:".length());
        int semicolon = path.indexOf(';');
        if (semicolon >= 0) {
            path = path.substring(0, semicolon);
        }
        File source = new File(folderField.getText().trim());
        if (!new File(source, "service.properties").isFile()) {
            source = new File(source, new File(path).getName());
        }
        if (!new File(source, "service.properties").isFile()) {
            statusBar.showMessage("No database backup found in " + folderField.getText(), MessageType.ERROR);
            return false;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (manager != null) {
                manager.disconnect(ref);
            } else {
                ref.disconnect();
            }
            try {
                DriverManager.getConnection("jdbc:derby:" + path + ";shutdown=true", ref.getConnectionProperties()).close();
            } catch (SQLException e) {
                // 08006: the database was shut down
            }
            DriverManager.getConnection("jdbc:derby:" + path + ";restoreFrom=" + source.getAbsolutePath(),
                    ref.getConnectionProperties()).close();
            if (manager != null) {
                manager.connect(ref, false, Boolean.FALSE, false);
            }
            statusBar.showMessage("Database restored from " + source, MessageType.OK);
            return true;
        } catch (Exception e) {
            statusBar.showMessage("Restore failed: " + e.getMessage(), MessageType.ERROR);
            return false;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
