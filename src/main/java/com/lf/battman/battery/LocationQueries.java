/*
 * Runs location lookups against the database and opens the location editor dialog. Each query
 * method reads its SQL text from the annotated definitions through BatteryManager.getDatabaseText.
 * It then replaces the %…% placeholders with regex replaceAll and runs the statement with
 * DbUtil.executeQuery. saveLocations needs a connected active connector before it builds and shows
 * the editor form. It reports the dialog's outcome on the main window's status bar.
 */
package com.lf.battman.battery;

import com.lf.battman.battery2.LocationEditor;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogManager;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.ui.form.EditorForm;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.StringJoiner;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * The methods below fill the %rowstates%, %name%, %loids% and %loname% placeholders; the
 * list-style queries return OBJECT/TEXT/ROWSTATE columns, and the unique-name query has no
 * row-state filter, so it matches rows in any state.
 */
@QueryDefinitions(queries = { // rowstates, name
	@QueryDefinition(key = "QUERY_LOCATION_NAME", sql = "select %LOCATION%.* from %LOCATION% where LOROWSTATE in %rowstates% and LONAME='%name%'"), //$NON-NLS-1$ $NON-NLS-2$
	@QueryDefinition(key = "QUERY_LOCATION_ALL", sql = "select %LOCATION%.LOID as OBJECT, %LOCATION%.LONAME as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE from %LOCATION% where LOROWSTATE in %rowstates% and trim(%LOCATION%.LONAME) <> ' ' order by LONAME"), //$NON-NLS-1$ $NON-NLS-2$
	@QueryDefinition(key = "QUERY_LOC_STATE_ALL", sql = "select distinct(%LOCATION%.LOSTATE) as OBJECT, %LOCATION%.LOSTATE as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE from %LOCATION% where LOROWSTATE in %rowstates% and length(trim(LOSTATE)) >= 1 order by LOSTATE"), //$NON-NLS-1$ $NON-NLS-2$
	@QueryDefinition(key = "QUERY_LOCATION_LOID", sql = "select %LOCATION%.* from %LOCATION% where LOROWSTATE in %rowstates% and LOID in (%loids%)"), //$NON-NLS-1$ $NON-NLS-2$
	@QueryDefinition(key = "QUERY_TEMPUNIT_ALL", sql = "select %LOCATION%.LOTEMPUNIT as OBJECT, %LOCATION%.LOTEMPUNIT as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE from %LOCATION% where LOROWSTATE in %rowstates% and trim(%LOCATION%.LOTEMPUNIT) <> ' ' group by LOTEMPUNIT,LOROWSTATE order by LOTEMPUNIT"), //$NON-NLS-1$ $NON-NLS-2$
	@QueryDefinition(key = "QUERY_LOCATION_UNIQUE_LONAME", sql = "select LONAME,LOID from %LOCATION% where LONAME='%loname%'"),
})
public class LocationQueries {

	@TranslationTexts(entries = {
		@TranslationEntry(key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),	
		@TranslationEntry(key = "LOCATION_EDITOR_CANCEL", text = "Location data remains unchanged"),
		@TranslationEntry(key = "LOCATION_EDITOR_SAVED", text = "Successfully updated location data"),	
		@TranslationEntry(key = "LOCATION_EDITOR_ERROR", text = "Error: Location data could not be opened!"),	
	})
	public LocationQueries() throws InstantiationException {
		// Construction fails outside design time; every method here is static.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!"); //$NON-NLS-1$
	}

	public static ResultSet queryLocationByName(DatabaseRef connector, Connection conn, String lname, int rowstate, int resultsetType) {
		// A null connection or name fails at once rather than being caught below.
		if ((conn == null) || (lname == null))
			throw new NullPointerException();

		ResultSet ret = null;
		try {
			// Any failure while building or running the query is printed and yields a null result
			// instead of an exception.
			String sql = BatteryManager.getDatabaseText(LocationQueries.class, "QUERY_LOCATION_NAME", connector, true); //$NON-NLS-1$
			sql = sql.replaceAll("(%rowstates%)", DbUtil.getRowStates(rowstate)); //$NON-NLS-1$
			// Single quotes are doubled for the SQL literal, and quoteReplacement stops replaceAll
			// from reading $ or \ as group references, e.g. Jo's Depot becomes LONAME='Jo''s
			// Depot'.
			sql = sql.replaceAll("(%name%)", Matcher.quoteReplacement(lname.replace("'", "''"))); //$NON-NLS-1$
			ret = DbUtil.executeQuery(conn, sql, resultsetType);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The result set is not closed here; the caller owns it.
		return ret;
	}	
	
	public static Vector saveLocations(String[] ids, int mode, String loname) {
		DialogManager dman = DialogManager.getInstance();
		MainWindow mainWindow = BatteryManager.getInstance().getMainWindow();
		DatabaseRef connector = DatabaseSetup.getActiveConnector();
		// A connector that exists but is not connected is treated as absent.
		if(connector != null && !connector.isConnected())
			connector = null;
		if (connector == null) {
			String msg = BatteryManager.getLocalizedText(LocationQueries.class, "EDITOR_NO_CONNECTOR"); //$NON-NLS-1$
			mainWindow.getDockingManager().getStatusBar().showMessage(msg, MessageType.ERROR, 15000);			
			// Without a connection the status bar shows an error for 15000 and nothing is edited.
			return null;
		}		
				
		// The shared location form is reconfigured on each call, so mode, parameters and
		// description must be set before showDialog.
		EditorForm editor = (EditorForm) dman.getForm(DialogManager.locationFormKey);
		editor.setMode(mode);
		Object[] params = LocationEditor.createParams4(ids, connector);		
		editor.setParameters(params);
		if(loname != null && !loname.isEmpty())
			editor.setDescription(loname);

		// 1 = saved, 2 = cancelled, anything else = error
		int edResult = editor.showDialog();
		if (edResult == 1) {
			String msg = BatteryManager.getLocalizedText(LocationQueries.class, "LOCATION_EDITOR_SAVED"); //$NON-NLS-1$
			mainWindow.getDockingManager().getStatusBar().showMessage(msg, MessageType.INFO, 5000);	
		} else if (edResult == 2) {
			String msg = BatteryManager.getLocalizedText(LocationQueries.class, "LOCATION_EDITOR_CANCEL"); //$NON-NLS-1$
			mainWindow.getDockingManager().getStatusBar().showMessage(msg, MessageType.INFO, 5000);			
		} else {
			String msg = BatteryManager.getLocalizedText(LocationQueries.class, "LOCATION_EDITOR_ERROR"); //$NON-NLS-1$
			mainWindow.getDockingManager().getStatusBar().showMessage(msg, MessageType.ERROR, 30000);	
		}
		
		// Results are returned whatever the dialog outcome, including cancel or error.
		return editor.getResults();
	}	
	
	public static ResultSet queryLocationsByIds(DatabaseRef connector, Connection conn, String[] ids, int rowstate, int resultsetType) {
		// An empty id array is rejected too, since it would produce an empty IN list.
		if ((conn == null) || (ids == null) || (ids.length == 0))
			throw new NullPointerException();

		ResultSet ret = null;
		try {
			String sql = BatteryManager.getDatabaseText(LocationQueries.class, "QUERY_LOCATION_LOID", connector, true); //$NON-NLS-1$
			sql = sql.replaceAll("(%rowstates%)", DbUtil.getRowStates(rowstate)); //$NON-NLS-1$
			// The ids are joined with commas into the IN list unquoted, e.g. {"3","7"} gives LOID
			// in (3,7).
			sql = sql.replaceAll("(%loids%)", new StringJoiner(",", ids).toString()); //$NON-NLS-1$ $NON-NLS-2$
			ret = DbUtil.executeQuery(conn, sql, resultsetType);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}	
	
	public static Integer findLocationId(DatabaseRef connector, Connection conn, String loname) {
		if ((conn == null) || (loname == null))
			throw new NullPointerException();
		
		ResultSet rs = null;
		try {
			String sql = BatteryManager.getDatabaseText(LocationQueries.class, "QUERY_LOCATION_UNIQUE_LONAME", connector, true); //$NON-NLS-1$
			// Quotes are escaped the same way as in queryLocationByName.
			sql = sql.replaceAll("(%loname%)", Matcher.quoteReplacement(loname.replace("'", "''"))); //$NON-NLS-1$ $NON-NLS-2$
			rs = DbUtil.executeQuery(conn, sql, ResultSet.CONCUR_READ_ONLY);
			// Only the first matching row's LOID is used when several share the name.
			if(rs.next()) {
				int id = rs.getInt("LOID"); //$NON-NLS-1$
				return id;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The result set is closed here even when the id is returned from inside the try.
			DbUtil.closeResultSet(rs);
		}
		// Null means no row matched or the lookup failed.
		return null;
	}	
}
