package com.lf.battman.battery;

import com.lf.battman.battery2.OrganizationPanel;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogManager;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.ui.dialog.EditorDialog;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.StringJoiner;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Data access object class for battery manufacturers
 */
@QueryDefinitions({@QueryDefinition(key="QUERY_ORGANIZATION_NAME", statement="select %ORGANIZATION%.* from %ORGANIZATION% where OGROWSTATE in %rowstates% and OGNAME='%name%'"),
		@QueryDefinition(key="QUERY_ORGANIZATION_ALL", statement ="select %ORGANIZATION%.OGID as OBJECT, %ORGANIZATION%.OGNAME as TEXT, %ORGANIZATION%.OGROWSTATE as ROWSTATE from %ORGANIZATION% where OGROWSTATE in %rowstates% and trim(%ORGANIZATION%.OGNAME) <> ' ' order by OGNAME"),
		@QueryDefinition(key="QUERY_ORG_STATE_ALL", statement ="select distinct(%ORGANIZATION%.OGSTATE) as OBJECT, %ORGANIZATION%.OGSTATE as TEXT, %ORGANIZATION%.OGROWSTATE as ROWSTATE from %ORGANIZATION% where OGROWSTATE in %rowstates% and length(trim(OGSTATE)) >= 1 order by OGSTATE"),
		@QueryDefinition(key="QUERY_ORGANIZATION_OGID", statement="select %ORGANIZATION%.* from %ORGANIZATION% where OGROWSTATE in %rowstates% and OGID in (%ogids%)"),
		@QueryDefinition(key="QUERY_ORGANIZATION_UNIQUE_OGNAME", statement="select OGNAME,OGID from %ORGANIZATION% where OGNAME='%ogname%'")})
public class OrganizationDao {

	@TranslationTexts({@TranslationEntry(key="EDITOR_NO_CONNECTOR", en="Please connect to a database first"),
			@TranslationEntry(key="ORGANIZATION_EDITOR_CANCEL", en="Manufacturer data remains unchanged"),
			@TranslationEntry(key="ORGANIZATION_EDITOR_SAVED", en="Successfully updated manufacturer data"),
			@TranslationEntry(key="ORGANIZATION_EDITOR_ERROR", en="Error: Manufacturer data could not be opened!")})
	public OrganizationDao() throws InstantiationException {
		// Outside design time the constructor always throws, so the class is reached only through
		// its static methods; design tools can still create an instance.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Find Organization by exact Match of OGNAME attribute
	 * @param dbRef the database reference
	 * @param conn the connection to query with
	 * @param ognameFilter the exact manufacturer name
	 * @param rowState the row states to return
	 * @param resultSetType the ResultSet concurrency
	 * @return the matching rows, or null if the query failed
	 */
	public static ResultSet findByName(DatabaseRef dbRef, Connection conn, String ognameFilter, int rowState, int resultSetType) {
		// A null connection or name throws NullPointerException instead of returning null.
		if (conn == null || ognameFilter == null) throw new NullPointerException();

		ResultSet results = null;
		try {
			String format = BatteryManager.getDatabaseText(OrganizationDao.class, "QUERY_ORGANIZATION_NAME", dbRef, true);
			// Single quotes are doubled to fit inside the quoted SQL literal, so O'Neil becomes
			// O''Neil. quoteReplacement keeps any $ or \ in the name from being read as a group
			// reference by replaceAll.
			String query = format.replaceAll("(%rowstates%)", DbUtil.toRowStateList(rowState))
					.replaceAll("(%name%)", Matcher.quoteReplacement(ognameFilter.replace("'", "''")));
			results = DbUtil.executeQuery(conn, query, resultSetType);
		}catch(Exception sqlExc) {
			sqlExc.printStackTrace();
		}
		return results;
	}

	/**
	 * Open the battery manufacturer editor
	 * @param ogids the manufacturer's numeric ID as string
	 * @param rowState the filter row state
	 * @param idAttribute the restriction id attribute
	 * @return the editor's result, or null without an active connection
	 */
	public static Vector openEditor(String[] ogids, int rowState, String idAttribute) {
		DialogManager dialogManager = DialogManager.getInstance();
		MainWindow mw = BatteryManager.getInstance().getMainWindow();

		DatabaseRef defaultType = DatabaseSetup.getActiveConnector();
		// A connector that exists but is not connected is treated the same as no connector.
		if (defaultType != null && !defaultType.isConnected()) {
			defaultType = null;
		}

		if (defaultType == null) {
			String msg = BatteryManager.getLocalizedText(OrganizationDao.class, "EDITOR_NO_CONNECTOR");
			// The error stays on the status bar for 15000 ms, which is 15 s.
			mw.getStatusBar().getMessageArea().showMessage(msg, MessageType.ERROR, 15000);
			return null;
		}

		EditorDialog panel = (EditorDialog)dialogManager.openDialog(DialogManager.organizationFormKey);
		panel.setMode(rowState);
		panel.setParameters(OrganizationPanel.createParams(
				ogids, defaultType));
		if (idAttribute != null && !idAttribute.isEmpty()) {
			panel.setRestriction(idAttribute);
		}
		int answer = panel.showDialog();
		// Dialog answers are 1 for saved and 2 for cancelled. Any other value is shown as an error
		// for 30 s.
		if (answer == 1) {
			String msg = BatteryManager.getLocalizedText(OrganizationDao.class, "ORGANIZATION_EDITOR_SAVED");
			mw.getStatusBar().getMessageArea().showMessage(msg, MessageType.INFO, 5000);
		}else if (answer == 2){
			String msg = BatteryManager.getLocalizedText(OrganizationDao.class, "ORGANIZATION_EDITOR_CANCEL");
			mw.getStatusBar().getMessageArea().showMessage(msg, MessageType.INFO, 5000);
		}else {
			String msg = BatteryManager.getLocalizedText(OrganizationDao.class, "ORGANIZATION_EDITOR_ERROR");
			mw.getStatusBar().getMessageArea().showMessage(msg, MessageType.ERROR, 30000);
		}
		// The panel's result is returned whatever the answer was.
		return panel.getResult();
	}

	/**
	 * Find battery manufacturers by their IDs
	 * @param dbRef the database reference
	 * @param conn the connection to query with
	 * @param ogids the manufacturer IDs
	 * @param rowState the row states to return
	 * @param resultSetType the ResultSet concurrency
	 * @return the matching rows, or null if the query failed
	 */
	public static ResultSet findByOgids(DatabaseRef dbRef, Connection conn, String[] ogids, int rowState, int resultSetType) {
		// An empty array is rejected like null, since it would leave the in list with no ids.
		if (conn == null || ogids == null || ogids.length == 0) throw new NullPointerException();

		ResultSet results = null;
		try {
			String format = BatteryManager.getDatabaseText(OrganizationDao.class, "QUERY_ORGANIZATION_OGID", dbRef, true);
			String[] numericIds = new String[ogids.length];
			for (int i = 0; i < ogids.length; i++) {
				// Each id is parsed as a long and printed again, so " 42 " becomes "42". A
				// non-numeric id throws NumberFormatException, which is caught below, and the
				// method returns null.
				numericIds[i] = String.valueOf(Long.parseLong(ogids[i].trim()));
			}
			// For ids {"3", "17"} this gives "3,17", and the query ends with OGID in (3,17).
			String ids = new StringJoiner(",", numericIds).toString();
			String query = format.replaceAll("(%rowstates%)", DbUtil.toRowStateList(rowState))
					.replaceAll("(%ogids%)", ids);
			results = DbUtil.executeQuery(conn, query, resultSetType);
		}catch(Exception sqlExc) {
			sqlExc.printStackTrace();
		}
		return results;
	}

	// Returns the OGID of the row whose OGNAME equals the name exactly, without any row state
	// filter. Returns null when no row matches or the query fails.
	public static Integer findIdByUniqueName(DatabaseRef dbRef, Connection conn, String uniqueName) {
		if (conn == null || uniqueName == null) throw new NullPointerException();

		ResultSet results = null;
		try {
			String format = BatteryManager.getDatabaseText(OrganizationDao.class, "QUERY_ORGANIZATION_UNIQUE_OGNAME", dbRef, true);
			String query = format.replaceAll("(%ogname%)", Matcher.quoteReplacement(uniqueName.replace("'", "''")));
			results = DbUtil.executeQuery(conn, query, ResultSet.CONCUR_READ_ONLY);

			// Only the first matching row is read, so the name is expected to be unique.
			if (results.next()) {
				Integer ogid = results.getInt("OGID");
				DbUtil.close(results);
				return ogid;
			}
		}catch(Exception sqlExc) {
			sqlExc.printStackTrace();
		}
		// Reached when no row matched or when an exception was caught.
		DbUtil.close(results);
		return null;
	}
}
