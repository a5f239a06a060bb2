package com.lf.battman.battery;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogManager;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.battery2.LifecyclePanel;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.dao.BaseDao;
import com.lf.commons.i18n.TranslationClass;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.form.FormDialog;
import com.lf.commons.swing.menu.PopupMenuItem;
import com.lf.commons.swing.menu.PopupSubMenu;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.table.RowCheck;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.StringJoiner;
import com.lf.commons.util.ValueMap;

import java.awt.Component;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;

/**
 * Routines for the battery lifecycle.
 */
@QueryDefinitions(queries = { 
		@QueryDefinition(key = "QUERY_LIFECYCLE_LIID", sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LIROWSTATE in %rowstates% and LIID in (%liids%)"),
		@QueryDefinition(key = "SELECT_FOR_DELETE_LIMYID", sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LIMYID in (%myids%)"),
		@QueryDefinition(key = "SELECT_FOR_UPDATE_LIFECYCLE_LILOID", sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LILOID in (%loids%)"),
		@QueryDefinition(key = "QUERY_LIFECYCLE_MYID", sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LIROWSTATE in %rowstates% and LIMYID in (%myids%)")
})
public class BatteryLifecycle {

	/**
	 * Carries the translations; usable at design time only.
	 * @throws InstantiationException if constructor is used outside design time
	 */
	@TranslationClass(entries = {
			@TranslationEntry(key = "PHASE_NEW", text = "New"),
			@TranslationEntry(key = "PHASE_DEPLOYED", text = "Deployed"),
			@TranslationEntry(key = "PHASE_IDLE", text = "Idle"),
			@TranslationEntry(key = "PHASE_EXHAUSTED", text = "Exhausted"),
			@TranslationEntry(key = "PHASE_DEFECT", text = "Defect"),
			@TranslationEntry(key = "PHASE_RETOUR", text = "Retour"),
			@TranslationEntry(key = "PHASE_DISPOSED", text = "Disposed"),
			@TranslationEntry(key = "PHASE_GIVENAWAY", text = "Given Away"),
			@TranslationEntry(key = "PHASE_CUST1", text = "Phase 1"),
			@TranslationEntry(key = "PHASE_CUST2", text = "Phase 2"),
			@TranslationEntry(key = "PHASE_CUST3", text = "Phase 3"),
			@TranslationEntry(key = "PHASE_UNKNOWN", text = "Unknown"),
			@TranslationEntry(key = "PHASE_EOL", text = "End of Life"),
			@TranslationEntry(key = "TOOLTIP_NEW", text = "This battery is new, has not been used"),
			@TranslationEntry(key = "TOOLTIP_DEPLOYED", text = "Currently deployed in some device"),
			@TranslationEntry(key = "TOOLTIP_IDLE", text = "This battery is not currently being used"),
			@TranslationEntry(key = "TOOLTIP_EXHAUSTED", text = "Battery works but does not charge fully"),
			@TranslationEntry(key = "TOOLTIP_DEFECT", text = "Battery has failed (e.g. leaking)"),
			@TranslationEntry(key = "TOOLTIP_RETOUR", text = "Battery is on the way back to it's manufacturer or dealer"),
			@TranslationEntry(key = "TOOLTIP_DISPOSED", text = "This battery has been disposed"),
			@TranslationEntry(key = "TOOLTIP_GIVENAWAY", text = "Battery has been sold or been given away"),
			@TranslationEntry(key = "TOOLTIP_CUST1", text = "Battery is in phase 1"), 
			@TranslationEntry(key = "TOOLTIP_CUST2", text = "Battery is in phase 2"),
			@TranslationEntry(key = "TOOLTIP_CUST3", text = "Battery is in phase 3"),
			@TranslationEntry(key = "TOOLTIP_UNKNOWN", text = "Battery status is unknown"),
			@TranslationEntry(key = "TOOLTIP_EOL", text = "This battery has reached it's end of life"),
			
			@TranslationEntry(key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
			@TranslationEntry(key = "LIFECYCLE_EDITOR_CANCEL", text = "Lifecycle phase data remains unchanged"),
			@TranslationEntry(key = "LIFECYCLE_EDITOR_SAVED", text = "Successfully updated lifecycle phase data"),
			@TranslationEntry(key = "LIFECYCLE_EDITOR_ERROR", text = "Error: Lifecycle phase data could not be opened!"),
			@TranslationEntry(key = "POPUP_LIFECYCLE_MENU", text = "Set Lifecycle Phase"),
			
	})
	public BatteryLifecycle() throws InstantiationException {
		// Outside design time every call fails, so the class can only be used through its static
		// methods.
		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Returns all allowed phases with their localized labels.
	 */
	public static ValueMap<String, String> getPhases() {
		// The capacity equals the 13 phases below. The same keys are hard-coded in
		// fillPhaseComboBox and toPhaseLabels and must be kept in step with this map and the
		// translation entries.
		final ValueMap phases = new ValueMap(13);
		
		phases.put("NEW", 		BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_NEW"));
		phases.put("DEPLOYED", 	BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DEPLOYED"));
		phases.put("IDLE", 		BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_IDLE"));
		phases.put("EXHAUSTED", BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_EXHAUSTED"));
		phases.put("DEFECT", 	BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DEFECT"));
		phases.put("RETOUR", 	BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_RETOUR"));
		phases.put("DISPOSED", 	BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DISPOSED"));
		phases.put("GIVENAWAY", BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_GIVENAWAY"));
		phases.put("CUST1", 	BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST1"));
		phases.put("CUST2", 	BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST2"));
		phases.put("CUST3", 	BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST3"));
		phases.put("UNKNOWN", 	BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_UNKNOWN"));
		phases.put("EOL", 		BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_EOL"));

		return phases;
	}

	/**
	 * Call the lifecycle phase editor with one or more lifecycle records.<br><br>
	 * 
	 * Use the {@code liids} array elements to identify individual phases in case multiple phases shall be used.
	 * The parameter {@code index} refers to this array and determines which element shall be selected in the
	 * editor.
	 * @param liids One or more Liids to identify the lifecycle phase(s).
	 * @param index Element from {@code liids} that shall be preselected in the GUI
	 * @param mode Form mode passed to the editor.
	 * @param note Optional note passed to the editor, ignored if {@code null} or empty.
	 * @return The records of the phases that have been edited or inserted, {@code null} if no database is connected.
	 */
	public static Vector editLifecycle(final String[] liids, final int index, final int mode, final String note) {
		final DialogManager dialogMgr = DialogManager.getInstance();
		final MainWindow mainWindow = BatteryManager.getInstance().getMainWindow();
		DatabaseRef dbRef = DatabaseSetup.getActiveConnector();
		// A connector that exists but is not connected is treated the same as no connector.
		if(dbRef != null && !dbRef.isConnected())
			dbRef = null;
		
		if(dbRef == null) {
			final String msg = BatteryManager.getLocalizedText(BatteryLifecycle.class, "EDITOR_NO_CONNECTOR");
			mainWindow.getDockingManager().getStatusBar().
				showMessage(msg, MessageType.ERROR, 15000);
			return null;
		}
		
		final FormDialog editor = (FormDialog) dialogMgr.getForm(DialogManager.lifecycleFormKey);
		editor.setMode(mode);
		editor.setParams(LifecyclePanel.createParams3(liids, index, dbRef));
		// A null or empty note leaves the editor's note untouched.
		if(note!= null && !note.isEmpty()) editor.setNote(note);
		
		final int editorResult = editor.showDialog();
		
		// 1 = saved, 2 = cancelled, anything else is an error
		if(editorResult == 1) {
			final String msg = BatteryManager.getLocalizedText(BatteryLifecycle.class, "LIFECYCLE_EDITOR_SAVED");
			mainWindow.getDockingManager().getStatusBar().
				showMessage(msg, MessageType.INFO, 5000);
		} else if(editorResult == 2) {
			final String msg = BatteryManager.getLocalizedText(BatteryLifecycle.class, "LIFECYCLE_EDITOR_CANCEL");
			mainWindow.getDockingManager().getStatusBar().
				showMessage(msg, MessageType.INFO, 5000);
		} else {
			final String msg = BatteryManager.getLocalizedText(BatteryLifecycle.class, "LIFECYCLE_EDITOR_ERROR");
			mainWindow.getDockingManager().getStatusBar().
				showMessage(msg, MessageType.ERROR, 30000);
		}
		// The records are returned for every result, including cancel and error.
		return editor.getRecords();
	}
	
	/**
	 * Query for lifecycle records by {@code liid}.
	 * @param dbRef The database to work on.
	 * @param conn The connection to work on.
	 * @param liids Lifecycle entries to search for
	 * @param rowState Row states to include
	 * @param resType ResultSet's concurrency/type setting
	 * @return The result set, {@code null} if the query failed.
	 */
	public static ResultSet queryLifecycleByLiids(final DatabaseRef dbRef, final Connection conn, final String[] liids, final int rowState, 
			final int resType) {
		// A null or empty id array is rejected outside the try, so this exception reaches the
		// caller instead of turning into a null result.
		if(conn == null || liids == null || liids.length == 0){
			throw new NullPointerException();
		}

		ResultSet rs = null;

		try {
			// the ids are spliced into the SQL text, so only numbers may pass
			for(final String liid : liids) {
				// Only the check trims; the spliced text carries each id exactly as given. A
				// non-numeric id throws NumberFormatException, which is caught below, so the
				// method returns null rather than throwing.
				Integer.parseInt(liid.trim());
			}
			// The parentheses in the patterns form a regex group, so only the placeholder is
			// replaced and the parentheses written in the SQL around %liids% remain.
			rs = DbUtil.query(
					conn, 
					dbRef.resolveTableNames(BatteryManager.getDatabaseText(BatteryLifecycle.class, "QUERY_LIFECYCLE_LIID", dbRef, true), 
							"LIFECYCLE").replaceAll("(%rowstates%)", DbUtil.rowStateList(rowState)).replaceAll("(%liids%)", 
									new StringJoiner(",", liids).toString()), resType);

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	/**
	 * Query for lifecycle records by {@code myid}.
	 * @param dbRef The database to work on.
	 * @param conn The connection to work on.
	 * @param myid Battery entry to search lifecycle data for
	 * @param rowState Row states to include
	 * @param resType ResultSet's concurrency/type setting
	 * @return The result set, {@code null} if the query failed.
	 */
	public static ResultSet queryLifecycleByMyid(final DatabaseRef dbRef, final Connection conn, final int myid, 
			final int rowState, final int resType) {
		// Only a null connection is rejected here. Any other failure is caught and yields null.
		if(conn == null){
			throw new NullPointerException();
		}

		ResultSet rs = null;

		try {
			// The id is an int, so it can be spliced into the SQL without a numeric check.
			rs = DbUtil.query(
					conn, 
					dbRef.resolveTableNames(BatteryManager.getDatabaseText(BatteryLifecycle.class, "QUERY_LIFECYCLE_MYID", dbRef, true), "LIFECYCLE")
							.replaceAll("(%rowstates%)", DbUtil.rowStateList(rowState)).
							replaceAll("(%myids%)", String.valueOf(myid)), resType);

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/** 
	 * Add lifecycle items to given combo box.
	 * @param cmb The {@link JComboBox} to be added with items.
	 * @param preselect Phase that shall be selected, may be {@code null}.
	 */
	public static void fillPhaseComboBox(final JComboBox cmb, final String preselect) {
		// Items are appended to whatever the box already holds, and the box is not cleared first.
		DeviceSelection selectedItem = null;
		DeviceSelection tmp = new DeviceSelection("NEW", 
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_NEW"));
		cmb.addItem(tmp);
		// The preselect value is matched against the internal phase key, not the localized label.
		if(preselect != null && preselect.equals("NEW")) selectedItem = tmp;
		
		tmp = new DeviceSelection("DEPLOYED",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DEPLOYED"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("DEPLOYED")) selectedItem = tmp;
		
		tmp = new DeviceSelection("IDLE",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_IDLE"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("IDLE")) selectedItem = tmp;
		
		tmp = new DeviceSelection("EXHAUSTED",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_EXHAUSTED"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("EXHAUSTED")) selectedItem = tmp;
		
		tmp = new DeviceSelection("DEFECT",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DEFECT"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("DEFECT")) selectedItem = tmp;
		
		tmp = new DeviceSelection("RETOUR",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_RETOUR"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("RETOUR")) selectedItem = tmp;
		
		tmp = new DeviceSelection("DISPOSED",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DISPOSED"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("DISPOSED")) selectedItem = tmp;
		
		tmp = new DeviceSelection("GIVENAWAY",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_GIVENAWAY"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("GIVENAWAY")) selectedItem = tmp;
		
		tmp = new DeviceSelection("CUST1",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST1"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("CUST1")) selectedItem = tmp;
		
		tmp = new DeviceSelection("CUST2",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST2"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("CUST2")) selectedItem = tmp;
		
		tmp = new DeviceSelection("CUST3",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST3"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("CUST3")) selectedItem = tmp;
		
		tmp = new DeviceSelection("UNKNOWN",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_UNKNOWN"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("UNKNOWN")) selectedItem = tmp;
		
		tmp = new DeviceSelection("EOL",
				BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_EOL"));
		cmb.addItem(tmp);
		if(preselect != null && preselect.equals("EOL")) selectedItem = tmp;
		
		// An unknown or null preselect leaves the box's own selection unchanged.
		if(selectedItem != null) cmb.setSelectedItem(selectedItem);
	}
	
	/**
	 * Convert the internal phases to human readable phases.<br>
	 * @param phases The phases that shall be converted
	 * @return List of readable phases same order as given
	 * @throws IllegalArgumentException if given {@code phases} contains invalid phases.
	 */
	public static String[] toPhaseLabels(final String[] phases){
		// The result grows by one element per input phase, so it has the same length and order as
		// the input. Duplicates give duplicate labels, and an empty input gives an empty array.
		String[] newLiids = new String[0];
		
		// A null element throws NullPointerException on the first comparison.
		for(final String phase : phases){
			if(phase.equals("NEW")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_NEW"));
			} else if(phase.equals("DEPLOYED")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DEPLOYED"));
			} else if(phase.equals("IDLE")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_IDLE"));
			} else if(phase.equals("EXHAUSTED")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_EXHAUSTED"));
			} else if(phase.equals("DEFECT")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DEFECT"));
			} else if(phase.equals("RETOUR")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_RETOUR"));
			} else if(phase.equals("DISPOSED")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DISPOSED"));
			} else if(phase.equals("GIVENAWAY")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_GIVENAWAY"));
			} else if(phase.equals("CUST1")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST1"));
			} else if(phase.equals("CUST2")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST2"));
			} else if(phase.equals("CUST3")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST3"));
			} else if(phase.equals("UNKNOWN")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_UNKNOWN"));
			} else if(phase.equals("EOL")){
				newLiids = (String[]) ArrayUtils.append(newLiids,
						BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_EOL"));
			} else {
				// One unknown phase aborts the whole conversion, and no partial result is
				// returned.
				throw new IllegalArgumentException("Parameter phases is invalid, unknown phase " + phase);
			}
			
		}
		
		return newLiids;
	}
	
	
	/**
	 * Create the popup menu to set the lifecycle phases.
	 * @param tableRef Component the menu items act on.
	 * @param typeSelectionCheck Check passed to each menu item.
	 * @return The popup menu object.
	 */
	public static PopupMenuItem[] createPhaseMenu(final Component tableRef, final RowCheck typeSelectionCheck) {
		// The menu items follow the iteration order of the map's keys.
		final ValueMap<String, String> phases = getPhases();
		
		final List phaseItems = new ArrayList();
		phases.getKeys().forEach(phase -> phaseItems.add(new PopupMenuItem((String)phases.get(phase), phase, 
				null, typeSelectionCheck, tableRef)));
		
		final String title = BatteryManager.getLocalizedText(BatteryLifecycle.class, "POPUP_LIFECYCLE_MENU");
		PopupSubMenu batteryTypeSetter = new PopupSubMenu(title);
		batteryTypeSetter.setItems((PopupMenuItem[]) phaseItems.toArray(new PopupMenuItem[0]));
		
		// The phases are not returned as top-level items. The result holds a single submenu that
		// contains them all.
		final PopupMenuItem[] typeSetter = new PopupMenuItem[]{
				batteryTypeSetter
		};
		
		return typeSetter;
	}
	
	/**
	 * Check whether phase is valid.
	 * @param phase The phase to be checked
	 * @return {@code true} if phase is known, otherwise {@code false}.
	 */
	public static boolean isKnownPhase(final String phase) {
		// Only the internal keys are checked, never the localized labels. Because str is never
		// null, a null phase yields false.
		final String phaseStr = getPhases().getKeys().stream().
				filter(str -> str.equals(phase)).
				findFirst().orElse(null);
		
		return phaseStr != null;
	}

	/**
	 * Add a lifecycle record to given dbRef.<br>
	 * This routine will insert a new lifecycle record.<br>
	 * If the given {@code phase} and {@code beginDate} already exists then the record won't be inserted.
	 * @param dbRef The dbRef to create lifecycle info for.
	 * @param conn Connection that can be used.
	 * @param myid ID of the battery record to be bound to
	 * @param phase Lifecycle Phase
	 * @param beginDate The begin date of the lifecycle phase
	 * @return The number of {@code BatteryLifecycle} records created.
	 */
	public static int insertLifecyclePhase(final DatabaseRef dbRef, final Connection conn, final int myid,
			final String phase, Date beginDate) {
		ResultSet rs = null;
		int recCount = 0;
		
		try {
			final DatabaseManager dbMgr = BatteryManager.getInstance().getDatabaseManager();
			
			rs = queryLifecycleByMyid(dbRef, conn, myid, 1, ResultSet.CONCUR_UPDATABLE);
			boolean existsAlready = false;
			// Both dates are cut to the day before comparing, so a phase begun at 10:15 and the
			// same phase at 18:40 on the same day count as one and the second is not inserted. A
			// null beginDate fails here and the method returns 0.
			beginDate = DateUtils.stripTime(beginDate);
			while(rs.next()){
				final String srcPhase = rs.getString("LIPHASE");
				final Date time = DateUtils.stripTime(rs.getDate("LIBEGIN"));
				// Only rows returned for the row state passed above are checked, so a matching row
				// in any other row state does not block the insert.
				if(phase.equals(srcPhase) && beginDate.equals(time)) {
					BatteryManager.log2(Level.CONFIG, "Lifecycle phase " + phase + " for MYID=" + myid + 
							" and begin=" + beginDate + " already exists, ignored");
					existsAlready = true;
					break;
				}
			}

			if(!existsAlready){
				rs.moveToInsertRow();
				
				// The id comes from the LIFECYCLE sequence and is also the key passed to
				// recordInsert.
				final int liid = dbRef.nextId(dbRef.getSequence("LIFECYCLE"), "LIFECYCLE");
				rs.updateInt("LIID", liid);
				rs.updateInt("LIMYID", myid);
				rs.updateString("LIPHASE", phase);
				rs.updateDate("LIBEGIN", new java.sql.Date(beginDate.getTime()));
				rs.updateString("LICOMMENT", "");
				rs.updateTimestamp("LICREATED", new Timestamp(new Date().getTime()));
				rs.updateString("LICRUSER", dbMgr.getUserName(dbRef));
				rs.updateString("LIROWSTATE", "A");
				
				// The record is built from the insert row while its values are set, before the row
				// is written, and is the one handed to recordInsert below.
				DbRecord createdEntry = BaseDao.toRecord(rs, dbRef, null);
				dbRef.insertRow(rs);
				// If this call throws, the row has already been written but recCount stays 0, so
				// the method reports 0 and logs no success.
				dbMgr.recordInsert(dbRef, "LIFECYCLE", createdEntry, Integer.valueOf(liid));


				// At most one row is inserted per call, so the result is only ever 0 or 1.
				recCount++;
			}			   
		} catch (final Exception e) {
			// Any failure, including a null result set from the query, ends here and the method
			// returns 0 instead of throwing.
			e.printStackTrace();
		} finally {
			// The result set is closed on every path, including after an exception.
			DbUtil.close(rs);
			if(recCount >= 1)
				BatteryManager.log2(Level.CONFIG, "Successfully created lifecycle phase " + phase + " for MYID=" + myid + " and begin=" + beginDate);
		}
		
		return recCount;
	}
}
