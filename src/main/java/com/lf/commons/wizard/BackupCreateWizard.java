package com.lf.commons.wizard;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.swing.status.MessageType;

/** Creates an online backup of an Apache Derby database (SYSCS_UTIL.SYSCS_BACKUP_DATABASE): choose the
 * database, then the backup folder; the backup is written to a sub folder named like the database.
 */
public class BackupCreateWizard extends WizardBase {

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
     * @param databases the databases the user may back up
     */
    public BackupCreateWizard(Frame owner, AbstractDatabaseManager manager, DatabaseRef[] databases) {
        super(owner);
        this.manager = manager;
        setTitle("Create Backup");
        databaseList = BackupRestoreWizard.databaseList(manager, databases);
        JPanel dbPanel = new JPanel(new BorderLayout());
        dbPanel.add(new JScrollPane(databaseList), BorderLayout.CENTER);
        JPanel folderPanel = BackupRestoreWizard.folderPanel(folderField, this);
        ParentUnit folderPage = BackupRestoreWizard.page("Backup folder",
                "Choose the folder to write the backup to.", folderPanel, null);
        addPage(BackupRestoreWizard.page("Database", "Choose the database to back up.", dbPanel, folderPage));
    }

    @Override
    protected boolean onFinish() {
        DatabaseRef ref = databaseList.getSelectedValue();
        String folder = folderField.getText().trim();
        if (ref == null || folder.isEmpty()) {
            statusBar.showMessage("Choose a database and a backup folder.", MessageType.WARNING);
            return false;
        }
        if (!ref.isConnected()) {
            statusBar.showMessage("The database is not connected.", MessageType.ERROR);
            return false;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Connection conn = null;
        try {
            new File(folder).mkdirs();
            conn = ref.getConnection(ref.getConnectionKey());
            try (CallableStatement call = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)")) {
                call.setString(1, folder);
                call.execute();
            }
            statusBar.showMessage("Backup written to " + folder, MessageType.OK);
            return true;
        } catch (Exception e) {
            statusBar.showMessage("Backup failed: " + e.getMessage(), MessageType.ERROR);
            return false;
        } finally {
            if (conn != null) {
                ref.releaseConnection(conn, ref.getConnectionKey());
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
