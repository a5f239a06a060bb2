/*
 * Builds a panel with a table of candidate measurement files and shows it in a modal import
 * dialog. showImportDialog fills the rows through addFileRow and enables the import button only
 * when at least one dataset has a database. If the dialog returns 1, it creates an import task.
 * For each connected database it collects the distinct MXMYID values and attaches a listener that
 * runs prognosis and waste analysis once the task reports state 2. The task is then started in the
 * main window's task dialog. FileTableModel reads the columnNames, columnClasses and rows fields
 * of this class directly.
 */
package com.lf.battman.devices;

import com.lf.battman.analyzer.LogImporter;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.model.data.DbVariable;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ValueMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * This dialog shows the recognized files of a measurement import procedure. 
 */
public class MeasurementImportDialog extends JPanel implements ConfigurableUnit {
	
	/**
	 * Set by showImportDialog after the ModalDialog is created around this panel.
	 */
	protected ModalDialog dialog = null;
	
	/**
	 * Stays null until the constructor fills it with localized headers, and stays null at design
	 * time.
	 */
	protected String[] columnNames = null;
	/**
	 * The five entries fix the column count of each row and match the five headers and column
	 * widths set in the constructor.
	 */
	protected Class[] columnClasses = { Integer.class, String.class, String.class, String.class, String.class };
	protected Object[][] rows = new Object[0][this.columnClasses.length];
	
	protected DefaultTreeModel treeModel = null;
	
	/**
     * Creates a new instance of MeasurementImportDialog
     */
	@TranslationTexts(entries = {
    		@TranslationEntry(key = "COLUMN_NO", text = "#"),
    		@TranslationEntry(key = "COLUMN_FILE", text = "File"),
    		@TranslationEntry(key = "COLUMN_DATASETS", text = "Datasets"),
    		@TranslationEntry(key = "COLUMN_DATABASE", text = "Database"),
    		@TranslationEntry(key = "COLUMN_COMMENT", text = "Comment"),
    		@TranslationEntry(key = "CUSTOM_TITLE", text = "Measurement Import Dialog"),
    		@TranslationEntry(key = "CUSTOM_SUBTITLE", text = "The list shows the recognized measurement datasets"),
    		@TranslationEntry(key = "CUSTOM_HINT", text = "Note: You must be connected to the database."),
    		@TranslationEntry(key = "BUTTON_IMPORT", text = "Import"),
    		@TranslationEntry(key = "FLAG_TEXT", text = "Delete files after successful import"),
    		@TranslationEntry(key = "COMMENT_OK", text = "OK"),
    		@TranslationEntry(key = "COMMENT_INVALID", text = "Invalid measurement file"),
    		@TranslationEntry(key = "COMMENT_INVALID_DB", text = "Invalid database (reconnect?)"),
    })
    public MeasurementImportDialog() {
        // The table must exist before the early design-time return, because the localized model
        // below needs runtime text lookups.
        this.initComponents();
        if (Beans.isDesignTime())
        	return;
        
        BatteryManager.countTexts(this, this.getClass());
        
        this.columnNames = new String[] {
        		BatteryManager.getLocalizedText(MeasurementImportDialog.class, "COLUMN_NO"),
        		BatteryManager.getLocalizedText(MeasurementImportDialog.class, "COLUMN_FILE"),
        		BatteryManager.getLocalizedText(MeasurementImportDialog.class, "COLUMN_DATASETS"),
        		BatteryManager.getLocalizedText(MeasurementImportDialog.class, "COLUMN_DATABASE"),
        		BatteryManager.getLocalizedText(MeasurementImportDialog.class, "COLUMN_COMMENT")
        };
        
        FileTableModel model = new FileTableModel(this);
		try {
			// Installing the model replaces the placeholder DefaultTableModel from initComponents.
			// invokeAndWait blocks, so the new columns exist before their widths are set below.
			Runnable r = () -> table.setModel(model);
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeAndWait(r);
		} catch (Exception ex) {}
        // Indices 0 to 4 match the five columns. They only take effect because auto-resize is off
        // in initComponents.
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(300);
        table.getColumnModel().getColumn(2).setPreferredWidth(70);
        table.getColumnModel().getColumn(3).setPreferredWidth(150);
        table.getColumnModel().getColumn(4).setPreferredWidth(200);
        this.table.setShowGrid(true);
        
        table.getTableHeader().setReorderingAllowed(false);
        this.table.setRowSelectionAllowed(false);
    }
    
    public void configureUnit(String name, Config props) {
    	// The key "tableFiles" is the table's component name from initComponents, so column layout
    	// is saved and restored under it.
    	ConfigBinder.restoreTable(name, props, this.table, "tableFiles");
    }
    
    public void storeUnit(String name, Config props) {
    	ConfigBinder.storeTable(name, props, this.table, "tableFiles");
    }
    
    public void unitRegistered(UnitRef uref, String name) {
    }
    
    public void unitUnregistered(UnitRef uref, String name) {
    }
    
    /**
     * Appends one row and returns how many datasets it counts as importable. For example, a file
     * with 3 datasets whose header record has a database shows 3, that database's display name and
     * COMMENT_OK, and returns 3. A header without a database gives a blank name and
     * COMMENT_INVALID_DB, and a file without a header gives COMMENT_INVALID. Both of those return
     * 0.
     */
    public int addFileRow(int no, File file, ValueMap fileHeaders, Hashtable numDatasets) {
    	int countImported = 0;
    	// The append yields a new array one row longer, so the new row's index is the old length.
    	this.rows = (Object[][])ArrayUtils.append(this.rows, new Object[this.columnClasses.length]);
    	int rowCount = this.rows.length - 1;
    	this.rows[rowCount][0] = no;
    	this.rows[rowCount][1] = file.getName();
    	Integer numDsObj = (Integer)numDatasets.get(file);
    	// Files with no dataset count show an empty cell, not null.
    	this.rows[rowCount][2] = numDsObj != null ? numDsObj : "";
    	DbRecord dbRec = (DbRecord)fileHeaders.get(file);
    	if (dbRec != null) {
    		String dbname = null;
    		DatabaseRef dbref = dbRec.getDatabase();
    		if (dbref != null) {
    			dbname = dbref.getProvider().getDisplayName(dbref);
				if (numDsObj != null)
					countImported += numDsObj.intValue();
    		}
    		this.rows[rowCount][3] = dbname != null ? dbname : "";
	    	this.rows[rowCount][4] = BatteryManager.getLocalizedText(MeasurementImportDialog.class, 
	    			dbname == null ? "COMMENT_INVALID_DB" : "COMMENT_OK");
    	} else {
    		this.rows[rowCount][3] = "";
	    	this.rows[rowCount][4] = BatteryManager.getLocalizedText(MeasurementImportDialog.class, "COMMENT_INVALID");
    	}
    	return countImported;
    }
    
    public static void showImportDialog(Component owner, File[] files, ValueMap fileHeaders, Hashtable fileDatasets, DbVariable dbVar) {
    	MeasurementImportDialog importPanel = new MeasurementImportDialog();
    	// Starts from an empty row array, so row numbers follow the order of the files passed in.
    	importPanel.rows = new Object[0][importPanel.columnClasses.length];
    	
    	int countImported = 0;
    	for (int i=0; i<files.length; i++)
    		countImported += importPanel.addFileRow(i+1, files[i], fileHeaders, fileDatasets);
    	
        ModalDialog dlg = ModalDialog.create(owner, 
        		BatteryManager.getLocalizedText(MeasurementImportDialog.class, "CUSTOM_TITLE"),
        		BatteryManager.getLocalizedText(MeasurementImportDialog.class, "CUSTOM_SUBTITLE"), 
        		BatteryManager.getLocalizedText(MeasurementImportDialog.class, "CUSTOM_HINT"),
        		importPanel);
        importPanel.dialog = dlg;
    	dlg.setSize(800, 450);
        
        ImageIcon iconData = (ImageIcon) IconLoader.getInstance().getIcon((Object) BattmanConstants.oscillographIcon.toString());
        dlg.setIconImage(iconData.getImage());
        dlg.setButtons(27);
		BatteryManager.getInstance().attachMenu((JDialog) dlg);
		
        // The flag starts selected, and its state is passed to the import task as isFlagSelected.
        dlg.addFlag(BatteryManager.getLocalizedText(MeasurementImportDialog.class, "FLAG_TEXT"), true);
        dlg.getActionButton().setText(BatteryManager.getLocalizedText(MeasurementImportDialog.class, "BUTTON_IMPORT"));
        // Import stays disabled unless some file contributed at least one dataset with a database.
        dlg.getActionButton().setEnabled(countImported >= 1);
        
        final String dialogName = "CustomDialogFileLogs";
        // The dialog is registered under this fixed name only while showModal runs and is removed
        // right after.
        BatteryManager.registerUnit(dialogName, dlg);
        int res = dlg.showModal();
        BatteryManager.removeUnit(dialogName);
        // The caller's dataset table is emptied after the dialog closes, whether or not import was
        // chosen.
        fileDatasets.clear();
        if (res != 1)
        	return;
        
        // start import task
        PrintSettings printWatcher = LogImporter.create(
        		iconData, null, files, fileHeaders, null, dlg.isFlagSelected(), true);
        
        // collect the MXMYID values per connected database
        Hashtable dbIds = new Hashtable(0);
        // Records without a database, or whose database is not connected, are skipped. A missing
        // MXMYID reads as -1 and is ignored. Duplicates per database are dropped, so two records
        // with MXMYID 7 for one database yield the single entry "7".
        for (DbRecord dbRec : (Vector<DbRecord>) (Vector) fileHeaders.valueVector()) {
        	DatabaseRef dbRef = dbRec.getDatabase();
        	if (dbRef == null || !dbRef.isConnected())
        		continue;
        	
        	String[] dbIDArray = (String[])dbIds.get(dbRef);
        	if (dbIDArray == null)
        		dbIDArray = new String[0];
        	
	    	int i_mxmyId = dbRec.getInt("MXMYID", -1);
	    	if (i_mxmyId != -1 && !ArrayUtils.contains(String.valueOf(i_mxmyId), dbIDArray))
				dbIds.put(dbRef, (String[])ArrayUtils.append(dbIDArray, String.valueOf(i_mxmyId)));
        }
        
        // run prognosis and waste analysis once the task reports state 2
        if (!dbIds.isEmpty()) {
	        // The listener ignores every state except 2. It then runs, for each collected
	        // database, a prognosis followed by a waste analysis on the same ID array. The waste
	        // call passes 0 when the prognosis reported it was called, otherwise 5.
	        printWatcher.addListener((set) -> {
	        	if (set.getState() != 2)
	        		return;
	        	String prognoseTag = "CustomDialogPrognosis";
	        	Config props = (BatteryManager.getInstance()).getOptions().getConfig();
	        	Enumeration dbRefEn = dbIds.keys();
	        	while (dbRefEn.hasMoreElements()) {
	        		DatabaseRef dbRef = (DatabaseRef)dbRefEn.nextElement();
					String[] dbIDArray = (String[])dbIds.get(dbRef);
		        	boolean prognosisCalled = PrognosisPanel.analyzeNewMeasurements(dbIDArray,
		        			dbRef, prognoseTag, props, 0, false);
		        	// The tag variable is overwritten here and never reset, so prognosis calls
		        	// after the first database receive this value.
		        	prognoseTag = "CustomDialogWaste";
		        	WastePreventionPanel.runMeasurementAnalysis(dbIDArray,
		        			dbRef, prognoseTag, props, true, prognosisCalled ? 0 : 5, false);
	        	}
        	});
        }
        
    	// The task is started only after any analysis listener has been attached to it. The same
    	// icon is used for the dialog and for the task.
    	BatteryManager.getInstance().getMainWindow().getTaskDialog().start(printWatcher, iconData, "LogImporterTaskDialog", null);
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        JScrollPane scrollPane = new JScrollPane();
        table = new JTable();

        this.setBorder(BorderFactory.createEmptyBorder());
        this.setName("this"); // NOI18N
        this.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));

        scrollPane.setName("scrollPane"); // NOI18N

        // Placeholder model with English headers. The constructor replaces it with FileTableModel
        // at runtime.
        table.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "#", "File", "Datasets", "Database", "Comment"
            }
        ));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Auto-resize is off so the preferred column widths hold, and the scroll pane scrolls
        // horizontally when the columns are wider than the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setName("tableFiles"); // NOI18N
        scrollPane.setViewportView(table);

        this.add(scrollPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
    }//GEN-END:initComponents
                              
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTable table;
    // End of variables declaration//GEN-END:variables
}
