/*
 * Holds the SQL templates for the battery type table and the owned-battery table, plus static
 * helpers that fill them, run them and turn rows into combo box items, HTML summaries and charge
 * figures. Each query method fetches a template by key through BatteryManager.getDatabaseText,
 * swaps its %...% tokens with regex replaceAll calls, and passes the SQL to DbUtil.executeQuery.
 * Any returned ResultSet is left open for the caller. Values reach the SQL only through
 * quoteLiteral, joinIds or joinLiterals, or as ints. The DbRecord getters feed
 * buildHtmlDescription, calculateChargeRates and describeBattery, and chemistry keys such as
 * "LiIon" tie matchesChemistry, calculateChargeRates and getChargeCurve together.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.ChargeCurves;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogManager;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.battery2.BatteryTypePanel;
import com.lf.battman.battery2.MyBatteryPanel;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.gui.combo.ComboBoxUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.ui.dialog.EditorDialog;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.plugin.Plugin;
import com.lf.commons.plugin.PluginCore;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.StringJoiner;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.table.renderer.StateRenderer;

import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Vector;
import java.util.function.Function;
import java.util.regex.Matcher;

import javax.swing.JComboBox;

import lombok.SneakyThrows;

/**
 * Each key names one SQL template. %BATTERY%, %MYBATTERY% and %VWLICURRENTPHASE% are table tokens
 * left for getDatabaseText, while lower-case tokens such as %rowstates%, %name% or %myids% are
 * filled by the methods below. The *_ALL lists return OBJECT, TEXT and ROWSTATE columns, the shape
 * fillBatteryComboBox reads; grouping by value and row state lets one value appear once per state.
 * The coalesce columns of QUERY_MYBATTERY_BATTERY_MYID prefer the owned battery's own field and
 * fall back to its battery type's. The text of QUERY_MYBATTERY_SIZE must keep the exact form
 * matched in queryMyBatterySizes.
 */
@QueryDefinitions(value = {
		@QueryDefinition(key = "QUERY_BATTERY_NAME", query = ""
				+ "select %BATTERY%.* from %BATTERY% "
				+ "where BAROWSTATE in %rowstates% "
				+ "and BANAME='%name%'"),
		@QueryDefinition(key = "QUERY_BATTERY_ALL", query = ""
				+ "select %BATTERY%.BAID as OBJECT"
				+ ", %BATTERY%.BANAME as TEXT"
				+ ", %BATTERY%.BAROWSTATE as ROWSTATE"
				+ " from %BATTERY% "
				+ "where BAROWSTATE in %rowstates% "
				+ "order by BANAME"),
		@QueryDefinition(key = "QUERY_BATTERY_BAID", query = ""
				+ "select %BATTERY%.* from %BATTERY% "
				+ "where BAROWSTATE in %rowstates% "
				+ "and BAID in (%baids%)"),
		@QueryDefinition(key = "QUERY_SIZE_ALL", query = ""
				+ "select %BATTERY%.BASIZE as OBJECT"
				+ ", %BATTERY%.BASIZE as TEXT"
				+ ", %BATTERY%.BAROWSTATE as ROWSTATE"
				+ " from %BATTERY%" + " where BAROWSTATE in %rowstates%"
				+ " and trim(%BATTERY%.BASIZE) <> ' '" + " group by BASIZE,BAROWSTATE"
				+ " order by BASIZE"),
		@QueryDefinition(key = "QUERY_SIZE_OTHER_ALL", query = ""
				+ "select %BATTERY%.BASIZEOTHER as OBJECT"
				+ ", %BATTERY%.BASIZEOTHER as TEXT"
				+ ", %BATTERY%.BAROWSTATE as ROWSTATE"
				+ " from %BATTERY%"
				+ " where BAROWSTATE in %rowstates%"
				+ " and trim(%BATTERY%.BASIZEOTHER) <> ' '"
				+ " group by BASIZEOTHER,BAROWSTATE"
				+ " order by BASIZEOTHER"),
		@QueryDefinition(key = "QUERY_CELLTYPE_ALL", query = ""
				+ "select %BATTERY%.BACELLTYPE as OBJECT"
				+ ", %BATTERY%.BACELLTYPE as TEXT"
				+ ", %BATTERY%.BAROWSTATE as ROWSTATE"
				+ " from %BATTERY%"
				+ " where BAROWSTATE in %rowstates%"
				+ " and trim(%BATTERY%.BACELLTYPE) <> ' '"
				+ " group by BACELLTYPE,BAROWSTATE"
				+ " order by BACELLTYPE"),
		@QueryDefinition(key = "QUERY_CAPAUNIT_ALL", query = ""
				+ "select %BATTERY%.BACAPAUNIT as OBJECT"
				+ ", %BATTERY%.BACAPAUNIT as TEXT"
				+ ", %BATTERY%.BAROWSTATE as ROWSTATE"
				+ " from %BATTERY%"
				+ " where BAROWSTATE in %rowstates%"
				+ " and trim(%BATTERY%.BACAPAUNIT) <> ' '"
				+ " group by BACAPAUNIT,BAROWSTATE"
				+ " order by BACAPAUNIT"),
		@QueryDefinition(key = "QUERY_YEAR_ALL", query = ""
				+ "select %BATTERY%.BAYEAR as OBJECT"
				+ ", %BATTERY%.BAYEAR as TEXT"
				+ ", %BATTERY%.BAROWSTATE as ROWSTATE"
				+ " from %BATTERY%"
				+ " where BAROWSTATE in %rowstates%"
				+ " and BAYEAR is not NULL"
				+ " group by BAYEAR,BAROWSTATE"
				+ " order by BAYEAR"),
		@QueryDefinition(key = "QUERY_IEC_ALL", query = ""
				+ "select %BATTERY%.BAIEC as OBJECT"
				+ ", %BATTERY%.BAIEC as TEXT"
				+ ", %BATTERY%.BAROWSTATE as ROWSTATE"
				+ " from %BATTERY%"
				+ " where BAROWSTATE in %rowstates%"
				+ " and trim(%BATTERY%.BAIEC) <> ' '"
				+ " group by BAIEC,BAROWSTATE"
				+ " order by BAIEC"),
		@QueryDefinition(key = "QUERY_CATEGORY_ALL", query = ""
				+ "select distinct(%MYBATTERY%.MYCATEGORY) as OBJECT"
				+ ", %MYBATTERY%.MYCATEGORY as TEXT"
				+ " from %MYBATTERY%"
				+ " where MYROWSTATE in %rowstates%"
				+ " and length(trim(MYCATEGORY)) >= 1"
				+ " order by MYCATEGORY"),
		@QueryDefinition(key = "QUERY_MYBATTERY_NAME", query = ""
				+ "select %MYBATTERY%.* from %MYBATTERY% "
				+ "where MYROWSTATE in %rowstates% "
				+ "and MYNAME='%name%'"),
		@QueryDefinition(key = "QUERY_MYBATTERY_MYID", query = ""
				+ "select %MYBATTERY%.* from %MYBATTERY% "
				+ "where MYROWSTATE in %rowstates% "
				+ "and MYID in (%myids%)"),
		@QueryDefinition(key = "QUERY_MYBATTERY_SIZE", query = ""
				+ "select MYID,MYNAME from %MYBATTERY% "
				+ "left outer join %BATTERY% on BAID=MYBAID "
				+ "where MYROWSTATE in %rowstates% "
				+ "and (MYSIZE in (%sizes%) or BASIZE in (%sizes%)) "
				+ "and (MYRECHARGEABLE = 'Y' or BARECHARGEABLE = 'Y') "
				+ "order by MYNAME "),
		@QueryDefinition(key = "QUERY_MYBATTERY_BATTERY_MYID",
				query = ""
						+ "select MYID,MYBAID"
						+ ",coalesce(MYOGID,BAOGID) as MYOGID"
						+ ",MYDEALOGID"
						+ ",MYNAME,BANAME,LIPHASE,MYCATEGORY"
						+ ",coalesce(MYSIZE,BASIZE) as MYSIZE,MYIEC,BAIEC"
						+ ",coalesce(MYSIZEOTHER,BASIZEOTHER) as MYSIZEOTHER"
						+ ",coalesce(MYCELLTYPE,BACELLTYPE) as MYCELLTYPE"
						+ ",coalesce(MYVOLTAGE,BAVOLTAGE) as MYVOLTAGE"
						+ ",coalesce(MYCAPACITY,BACAPACITY) as MYCAPACITY"
						+ ",coalesce(MYCAPAUNIT,BACAPAUNIT) as MYCAPAUNIT"
						+ ",coalesce(MYRECHARGEABLE,BARECHARGEABLE) as MYRECHARGEABLE"
						+ ",coalesce(MYSTDCHARGEH,BASTDCHARGEH) as MYSTDCHARGEH"
						+ ",coalesce(MYSTDCHARGEMA,BASTDCHARGEMA) as MYSTDCHARGEMA"
						+ ",coalesce(MYFSTCHARGEH,BAFSTCHARGEH) as MYFSTCHARGEH"
						+ ",coalesce(MYFSTCHARGEMA,BAFSTCHARGEMA) as MYFSTCHARGEMA"
						+ ",coalesce(MYID1,BAID1) as MYID1"
						+ ",coalesce(MYID2,BAID2) as MYID2"
						+ ",coalesce(MYYEAR,BAYEAR) as MYYEAR"
						+ ",coalesce(MYPHOTO,BAPHOTO) as MYPHOTO"
						+ ",coalesce(MYPHOTONAME,BAPHOTONAME) as MYPHOTONAME"
						+ ",coalesce(MYURL,BAURL) as MYURL"
						+ ",coalesce(MYCOMMENT,BACOMMENT) as MYCOMMENT"
						+ ",MYORDERID"
						+ ",MYORDERDATE"
						+ ",MYPRICE"
						+ ",MYCURRENCY"
						+ ",MYWARRANTY"
						+ ",MYROWSTATE,MYCREATED,MYCRUSER,MYCHANGED,MYCHUSER"
						+ " from %MYBATTERY% "
						+ "left outer join %BATTERY% on BAID=MYBAID "
						+ "left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
						+ "where MYROWSTATE in %rowstates% "
						+ "and MYID in (%myids%) "
						+ "order by MYNAME "),
		@QueryDefinition(key = "QUERY_MYBATTERY_MYNAME_MYID",
				query = ""
						+ "select MYID,MYNAME,LIPHASE, coalesce(MYSIZE,BASIZE) as MYSIZE, coalesce(MYCELLTYPE,BACELLTYPE) as MYCELLTYPE, coalesce(MYRECHARGEABLE,BARECHARGEABLE) as MYRECHARGEABLE, coalesce(MYVOLTAGE,BAVOLTAGE) as MYVOLTAGE, coalesce(MYCAPACITY,BACAPACITY) as MYCAPACITY , coalesce(MYCAPAUNIT,BACAPAUNIT) as MYCAPAUNIT, coalesce(MYPHOTO,BAPHOTO) as MYPHOTO "
						+ "from %MYBATTERY% "
						+ "left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
						+ "left outer join %BATTERY% on BAID=MYBAID "
						+ "where MYROWSTATE in %rowstates% "
						+ "and (MYNAME='%myname%' or MYID=%myid%) "
						+ "order by MYNAME asc"),
		@QueryDefinition(key = "QUERY_MYBATTERY_ALL", query = ""
				+ "select %MYBATTERY%.MYID as OBJECT"
				+ ", %MYBATTERY%.MYNAME as TEXT"
				+ ", %MYBATTERY%.MYROWSTATE as ROWSTATE"
				+ " from %MYBATTERY%"
				+ " where MYROWSTATE in %rowstates%"
				+ " order by MYNAME"),
		@QueryDefinition(key = "SELECT_FOR_UPDATE_MYBATTERY_MYBAID", query = ""
				+ "select %MYBATTERY%.* from %MYBATTERY% "
				+ "where MYBAID in (%baids%)"),
		@QueryDefinition(key = "SELECT_FOR_UPDATE_BATTERY_BAOGID", query = ""
				+ "select %BATTERY%.* from %BATTERY% "
				+ "where BAOGID in (%ogids%)"),
		@QueryDefinition(key = "SELECT_FOR_UPDATE_MYBATTERY_MYOGID", query = ""
				+ "select %MYBATTERY%.* from %MYBATTERY% "
				+ "where MYOGID in (%ogids%)"),
		@QueryDefinition(key = "SELECT_FOR_UPDATE_MYBATTERY_MYDEALOGID", query = ""
				+ "select %MYBATTERY%.* from %MYBATTERY% "
				+ "where MYDEALOGID in (%ogids%)"),
		@QueryDefinition(key = "QUERY_MYBATTERY_MYID_LIPHASE",
				query = ""
						+ "select %MYBATTERY%.* from %MYBATTERY% "
						+ "left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
						+ "where MYROWSTATE in %rowstates% "
						+ "and MYID in (%myids%) "
						+ "and LIPHASE in (%phases%) "),
		@QueryDefinition(key = "QUERY_MYBATTERY_UNIQUE_MYNAME", query = ""
				+ "select MYNAME,MYID from %MYBATTERY% "
				+ "where MYNAME='%myname%'"),
		@QueryDefinition(key = "QUERY_BATTERY_UNIQUE_BANAME", query = ""
				+ "select BANAME,BAID from %BATTERY% "
				+ "where BANAME='%baname%'") })
public class BatteryQueries {

	// These entries are the default texts read back with
	// BatteryManager.getLocalizedText(BatteryQueries.class, key) by the editors, the unit fillers
	// and the HTML builders, so every key used there needs a matching entry here.
	@TranslationTexts(value = {
			@TranslationEntry(key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
			@TranslationEntry(key = "BATTERY_EDITOR_CANCEL", text = "Battery data remains unchanged"),
			@TranslationEntry(key = "BATTERY_EDITOR_SAVED", text = "Successfully updated battery data"),
			@TranslationEntry(key = "BATTERY_EDITOR_ERROR", text = "Error: Battery data could not be opened!"),
			@TranslationEntry(key = "MYBATTERY_EDITOR_CANCEL", text = "My battery data remains unchanged"),
			@TranslationEntry(key = "MYBATTERY_EDITOR_SAVED", text = "Successfully updated my battery data"),
			@TranslationEntry(key = "MYBATTERY_EDITOR_ERROR", text = "Error: My battery data could not be opened!"),
			@TranslationEntry(key = "TIMEUNIT_SECONDS", text = "seconds"),
			@TranslationEntry(key = "TIMEUNIT_MINUTES", text = "minutes"),
			@TranslationEntry(key = "TIMEUNIT_HOURS", text = "hours"),
			@TranslationEntry(key = "HTML_BATTERY_TYPE", text = "Battery Type"),
			@TranslationEntry(key = "HTML_BATTERY_SIZE", text = "Size"),
			@TranslationEntry(key = "HTML_BATTERY_IEC", text = "IEC Name"),
			@TranslationEntry(key = "HTML_BATTERY_OTHER", text = "Other Sizes"),
			@TranslationEntry(key = "HTML_BATTERY_CELL", text = "Cell Type"),
			@TranslationEntry(key = "HTML_BATTERY_VOLTAGE", text = "Voltage"),
			@TranslationEntry(key = "HTML_BATTERY_CAPACITY", text = "Capacity"),
			@TranslationEntry(key = "HTML_BATTERY_CATEGORY", text = "Category"),
			@TranslationEntry(key = "HTML_BATTERY_COMMENT", text = "Comment"),
			@TranslationEntry(key = "HTML_RESULT_STDCHARGE", text = "Standard Charge"),
			@TranslationEntry(key = "HTML_RESULT_FSTCHARGE", text = "Fast Charge"),
			@TranslationEntry(key = "HTML_RESULT_STDDISCHARGE", text = "Standard Discharge"),
			@TranslationEntry(key = "HTML_RESULT_FSTDISCHARGE", text = "Fast Discharge") })
	public BatteryQueries() throws InstantiationException {
		// Every helper is static, so construction throws InstantiationException except when
		// java.beans reports design time, which still lets GUI builders create the bean.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Escapes a value for use inside a quoted SQL literal of a query template
	 */
	private static String quoteLiteral(String value) {
		// Single quotes are doubled so a value such as O'Neil stays inside its '...' literal as
		// O''Neil. quoteReplacement then escapes backslash and dollar, because the result is used
		// as a replaceAll replacement, where those signs would otherwise be read as group
		// references.
		return Matcher.quoteReplacement(value.replace("'", "''"));
	}

	/**
	 * Joins numeric ids for use inside an unquoted id list of a query template
	 */
	private static String joinIds(String ids[]) {
		// The result keeps the input order and length, one canonical number per id.
		String values[] = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Each id is trimmed, parsed as a long and written back, so " 12" becomes 12 and "007"
			// becomes 7. A non-numeric entry throws NumberFormatException, which the calling query
			// method catches, so it returns null without running SQL.
			values[i] = String.valueOf(Long.parseLong(ids[i].trim()));
		}
		// Joined with commas as the body of an "in (...)" list, for example 12,7.
		return new StringJoiner(",", values).toString();
	}

	/**
	 * Joins values as quoted SQL literals for use inside a list of a query template
	 */
	private static String joinLiterals(String values[]) {
		String quoted[] = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Null entries stay null rather than being escaped; every other value passes through
			// quoteLiteral before the joiner adds the quote signs.
			quoted[i] = values[i] == null ? null : quoteLiteral(values[i]);
		}
		// The joiner gets a single quote as prefix and suffix so the values go into the "in (...)"
		// list as SQL string literals.
		return new StringJoiner(",", quoted, "'", "'").toString();
	}

	/**
	 * Battery table
	 */

	public static ResultSet queryBatteryByName(DatabaseRef idatabaseref, Connection connection, String name,
			int rowstates, int resultsettype) {
		// A null connection or name is rejected up front. Any failure after this point is printed
		// and turns into a null return, so callers must check the result before use.
		if (connection == null || name == null)
			throw new NullPointerException();

		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_BATTERY_NAME",
					idatabaseref, true);
			// The parentheses in "(%rowstates%)" only form a regex group; the token itself is
			// matched literally. The rowstates bit mask becomes list text through
			// DbUtil.toRowStates.
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(rowstates));
			// The name is escaped so it cannot end the BANAME='...' literal early or be misread as
			// a replacement pattern.
			query = query.replaceAll("(%name%)", quoteLiteral(name));
			resultset = DbUtil.executeQuery(connection, query, resultsettype);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Null here means the template lookup, the substitution or the query failed.
		return resultset;
	}

	// Opens the shared battery type editor dialog for the active database and reports the outcome
	// on the main window status bar. mode and a non-empty selectedID go to the dialog before it is
	// shown, and dbconnector goes into the parameters built by BatteryTypePanel.createParams2.
	// Returns null without opening anything when no connected database is active; otherwise it
	// returns the dialog's getResult whatever the outcome.
	public static Vector editBatteries(String dbconnector[], int mode, String selectedID) {
		DialogManager dialogmanager = DialogManager.getInstance();
		MainWindow mainwindow = BatteryManager.getInstance().getMainWindow();
		DatabaseRef idatabaseref = DatabaseSetup.getActiveConnector();
		// A connector that exists but is not connected is treated exactly like a missing one.
		if (idatabaseref != null && !idatabaseref.isConnected()) {
			idatabaseref = null;
		}
		if (idatabaseref == null) {
			String msg = BatteryManager.getLocalizedText(BatteryQueries.class, "EDITOR_NO_CONNECTOR");
			mainwindow.getStatusBar().getMessagePanel().showMessage(msg, MessageType.ERROR,
					15000);
			return null;
		}
		EditorDialog batteryeditor = (EditorDialog) dialogmanager
				.getDialog(DialogManager.batteryFormKey);
		batteryeditor.setMode(mode);
		batteryeditor.setParameters(BatteryTypePanel.createParams2(dbconnector, idatabaseref));
		// A null or empty id is not passed to the dialog.
		if (selectedID != null && !selectedID.isEmpty()) {
			batteryeditor.setSelectedId(selectedID);
		}
		int result = batteryeditor.showDialog();
		// showDialog result 1 counts as saved and 2 as cancelled. Every other value counts as an
		// error and is shown with the longest display value, 30000.
		if (result == 1) {
			String msg = BatteryManager.getLocalizedText(BatteryQueries.class, "BATTERY_EDITOR_SAVED");
			mainwindow.getStatusBar().getMessagePanel().showMessage(msg, MessageType.INFO,
					5000);
		} else if (result == 2) {
			String msg = BatteryManager.getLocalizedText(BatteryQueries.class, "BATTERY_EDITOR_CANCEL");
			mainwindow.getStatusBar().getMessagePanel().showMessage(msg, MessageType.INFO,
					5000);
		} else {
			String msg = BatteryManager.getLocalizedText(BatteryQueries.class, "BATTERY_EDITOR_ERROR");
			mainwindow.getStatusBar().getMessagePanel().showMessage(msg, MessageType.ERROR,
					30000);
		}
		// The result is fetched on every outcome, including cancel and error.
		Vector vector = batteryeditor.getResult();
		return vector;
	}

	// Loads full battery type rows whose BAID is in baid and whose row state is in the rowstates
	// mask; failures are printed and give null.
	public static ResultSet queryBatteriesByIds(DatabaseRef idatabaseref, Connection connection, String baid[],
			int rowstates, int resultsettype) {
		// An empty array is rejected together with null, since there would be no ids to fill the
		// "in (...)" list.
		if (connection == null || baid == null || baid.length == 0)
			throw new NullPointerException();

		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_BATTERY_BAID",
					idatabaseref, true);
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(rowstates));
			query = query.replaceAll("(%baids%)", joinIds(baid));
			resultset = DbUtil.executeQuery(connection, query, resultsettype);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultset;
	}

	/**
	 * My Battery table
	 */

	public static ResultSet queryMyBatteryByName(DatabaseRef idatabaseref, Connection connection, String name,
			int rowstates, int resultsettype) {
		if (connection == null || name == null)
			throw new NullPointerException();

		// Same flow as queryBatteryByName, applied to MYNAME of the owned-battery table.
		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_MYBATTERY_NAME",
					idatabaseref, true);
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(rowstates));
			query = query.replaceAll("(%name%)", quoteLiteral(name));
			resultset = DbUtil.executeQuery(connection, query, resultsettype);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultset;
	}

	// Same flow as editBatteries, but for the owned-battery editor, with parameters from
	// MyBatteryPanel.createParams7 and the MYBATTERY_EDITOR_* status texts.
	public static Vector editMyBatteries(String dbconnector[], int mode, String selectedID) {
		DialogManager dialogmanager = DialogManager.getInstance();
		MainWindow mainwindow = BatteryManager.getInstance().getMainWindow();
		DatabaseRef idatabaseref = DatabaseSetup.getActiveConnector();
		if (idatabaseref != null && !idatabaseref.isConnected()) {
			idatabaseref = null;
		}
		if (idatabaseref == null) {
			String msg = BatteryManager.getLocalizedText(BatteryQueries.class, "EDITOR_NO_CONNECTOR");
			mainwindow.getStatusBar().getMessagePanel().showMessage(msg, MessageType.ERROR,
					15000);
			return null;
		}
		EditorDialog mybatterycontrol = (EditorDialog) dialogmanager
				.getDialog(DialogManager.myBatteryFormKey);
		mybatterycontrol.setMode(mode);
		mybatterycontrol.setParameters(MyBatteryPanel.createParams7(dbconnector, idatabaseref));
		if (selectedID != null && !selectedID.isEmpty()) {
			mybatterycontrol.setSelectedId(selectedID);
		}
		int result = mybatterycontrol.showDialog();
		if (result == 1) {
			String msg = BatteryManager.getLocalizedText(BatteryQueries.class, "MYBATTERY_EDITOR_SAVED");
			mainwindow.getStatusBar().getMessagePanel().showMessage(msg, MessageType.INFO,
					5000);
		} else if (result == 2) {
			String msg = BatteryManager.getLocalizedText(BatteryQueries.class, "MYBATTERY_EDITOR_CANCEL");
			mainwindow.getStatusBar().getMessagePanel().showMessage(msg, MessageType.INFO,
					5000);
		} else {
			String msg = BatteryManager.getLocalizedText(BatteryQueries.class, "MYBATTERY_EDITOR_ERROR");
			mainwindow.getStatusBar().getMessagePanel().showMessage(msg, MessageType.ERROR,
					30000);
		}
		Vector vector = mybatterycontrol.getResult();
		return vector;
	}

	// Loads full owned-battery rows whose MYID is in myid, under the same null and empty rules as
	// queryBatteriesByIds.
	public static ResultSet queryMyBatteriesByIds(DatabaseRef idatabaseref, Connection connection, String myid[],
			int rowstates, int resultsettype) {
		if (connection == null || myid == null || myid.length == 0)
			throw new NullPointerException();

		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_MYBATTERY_MYID",
					idatabaseref, true);
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(rowstates));
			query = query.replaceAll("(%myids%)", joinIds(myid));
			resultset = DbUtil.executeQuery(connection, query, resultsettype);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultset;
	}

	// Appends items to the combo box from an SQL text returning OBJECT, TEXT and ROWSTATE columns,
	// such as a filled *_ALL template. Items already in the box are kept, and addempty first adds
	// an empty entry. The item whose value equals mandatoryvalue is selected at the end.
	// Exceptions are printed and leave the items added so far in place.
	public static void fillBatteryComboBox(JComboBox object, DatabaseRef databaseref, Connection connection,
			String query, String mandatoryvalue, boolean addempty) {
		if (object == null || databaseref == null || connection == null || query == null) {
			throw new NullPointerException();
		}
		ResultSet resultset = null;
		Vector listitems = new Vector(0);
		try {
			String sel = null;
			// Icon placed in normal and struck items; warned items use
			// StateRenderer.WARNING_ICON_URL instead.
			URL res = ComboBoxUtil.class
					.getResource("/com/lf/commons/resource/empty_16.png");
			if (addempty) {
				object.addItem(new DeviceSelection("", ""));
			}
			resultset = DbUtil.executeQuery(connection, query, ResultSet.CONCUR_READ_ONLY);
			while (resultset.next()) {
				String value = String.valueOf(resultset.getObject("OBJECT"));
				// TEXT is split on single spaces, and each word becomes its own item with the
				// row's OBJECT as value. For TEXT "AA LR6" and OBJECT 5, two items "AA" and "LR6"
				// both carry value 5. A word already added by an earlier row is skipped, even when
				// that later row has another value.
				String textsarray[] = resultset.getString("TEXT").split(" ");
				for (String text : textsarray) {
					if (!listitems.contains(text)) {
						listitems.addElement(text);
						// If ROWSTATE is missing or cannot be parsed, the exception is swallowed
						// and the plain word is added without HTML.
						try {
							String rowstate = resultset.getString("ROWSTATE");
							int rowstateint = DbUtil.parseRowState(rowstate);
							// The bits are tested in order, so a row state with both bit 2 and bit
							// 4 set, such as 6, is shown struck through rather than with the
							// warning icon.
							if ((rowstateint & 2) == 2) { // Struck
								text = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='"
										+ res + "'/></td><td align='center'>&nbsp;<s>" + text + "</s></td></tr></table></html>";
							} else if ((rowstateint & 4) == 4) { // Warn
								text = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='"
										+ StateRenderer.WARNING_ICON_URL + "'/></td><td align='center'>&nbsp;" + text + "</td></tr></table></html>";
							} else { // Normal
								text = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='"
										+ res + "'/></td><td align='center'>&nbsp;" + text + "</td></tr></table></html>";
							}
						} catch (Exception exception) {
						}
						object.addItem(new DeviceSelection(value, text));
						// Only newly added words can set the selection, and the last matching row
						// wins.
						if (mandatoryvalue != null && mandatoryvalue.equals(value)) {
							sel = value;
						}
					}
				}
			}
			// findItem locates the added item by its value, since the items themselves are
			// DeviceSelection objects.
			if (sel != null) {
				object.setSelectedItem(ComboBoxUtil.findItem(object, sel));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			listitems.removeAllElements();
		}
		// The result set is closed after the try block, including after a caught exception.
		DbUtil.close(resultset);
	}

	// Lists MYID and MYNAME of rechargeable owned batteries whose own size or battery type size is
	// in mysize, ordered by name. With mysize null the size condition is removed, so every
	// rechargeable owned battery in the row states is returned. Only connection is checked for
	// null.
	public static ResultSet queryMyBatterySizes(DatabaseRef idatabaseref, Connection connection, String mysize[],
			int rowstates) {
		if (connection == null)
			throw new NullPointerException();

		String query = "";
		ResultSet resultset = null;
		try {
			query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_MYBATTERY_SIZE", idatabaseref,
					true);
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(rowstates));
			// The regex matches the template's "and (MYSIZE in (%sizes%) or BASIZE in (%sizes%))"
			// literally, with [(] and [)] for the parentheses. If the template text changes,
			// nothing is replaced and the %sizes% tokens reach the database as they are.
			String p = "(and [(]MYSIZE in [(]%sizes%[)] or BASIZE in [(]%sizes%[)][)])";
			String r = "";
			if (mysize != null)
				r = joinLiterals(mysize);
			String s = "";
			if (mysize != null)
				s = "and (MYSIZE in (" + r + ") " + "or BASIZE in (" + r + "))";
			// With mysize null, s stays empty, so the matched clause is deleted from the query.
			query = query.replaceAll(p, s);
			resultset = DbUtil.executeQuery(connection, query, ResultSet.CONCUR_READ_ONLY);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultset;
	}

	// Loads owned batteries by MYID with battery-type fallbacks through coalesce and the current
	// phase from the phase view, ordered by MYNAME. Note that rowstates and resultsettype come
	// before the id array here, unlike the other id queries.
	public static ResultSet queryMyBatteryDetails(DatabaseRef idatabaseref, Connection connection, int rowstates,
			int resultsettype, String myids[]) {
		if (connection == null || myids == null || myids.length == 0)
			throw new NullPointerException();

		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class,
					"QUERY_MYBATTERY_BATTERY_MYID", idatabaseref, true);
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(rowstates));
			query = query.replaceAll("(%myids%)", joinIds(myids));
			resultset = DbUtil.executeQuery(connection, query, resultsettype);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultset;
	}

	/**
	 * Combination of MYNAME and MYID
	 */

	public static ResultSet queryMyBatteryByNameOrId(DatabaseRef idatabaseref, Connection connection, int rowstates,
			int resultsettype, String myname, int myid) {
		// Rows match on either the escaped name or the numeric id, so myname "X" with myid 42 can
		// return two rows: the battery named X and the one with MYID 42. The int is inserted as
		// written, so it needs no escaping.
		if (connection == null || myname == null)
			throw new NullPointerException();

		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class,
					"QUERY_MYBATTERY_MYNAME_MYID", idatabaseref, true);
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(rowstates));
			query = query.replaceAll("(%myname%)", quoteLiteral(myname));
			query = query.replaceAll("(%myid%)", String.valueOf(myid));
			resultset = DbUtil.executeQuery(connection, query, resultsettype);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultset;
	}

	// Searches every database known to the first SessionAwareUnit plugin for owned batteries
	// matching myname or myid, using row state mask 7, and appends one item per row. When there is
	// no such plugin, nothing is added. Item values come from DbUtil.getRowKey for the row's
	// database.
	public static void fillMyBatteryComboBox(PluginCore plugincore, JComboBox object, String myname,
			int myid) {
		DatabaseRef[] databaserefs = new DatabaseRef[0];
		Plugin[] plugins = plugincore.getPlugins(SessionAwareUnit.class);
		if (plugins.length >= 1) {
			SessionAwareUnit databaseplugin = (SessionAwareUnit) plugins[0];
			DatabaseRef[] databaserefarray = databaseplugin.getDatabaseRefs();
			// The plugin's references are copied into a fresh array one at a time through
			// ArrayUtils.append.
			for (DatabaseRef databaseref : databaserefarray) {
				databaserefs = (DatabaseRef[]) ArrayUtils.append(databaserefs, databaseref);
			}
		}
		for (DatabaseRef databaseref : databaserefs) {
			ResultSet resultset = null;
			Connection connection = null;
			try {
				String displayname = databaseref.getConnector().getDisplayName(databaseref);
				// Each database gets its own connection from its session, released in the finally
				// block below.
				connection = databaseref.getConnection(databaseref.getSession());
				resultset = queryMyBatteryByNameOrId(databaseref, connection, 7, ResultSet.CONCUR_READ_ONLY, myname, myid);
				while (resultset.next()) {
					String value = DbUtil.getRowKey(resultset, databaseref);
					// The display name is appended in brackets only when two or more databases are
					// searched, so with one database the text is just MYNAME.
					String text = resultset.getString("MYNAME") + (databaserefs.length >= 2 ? " [" + displayname + "]" : "");
					object.addItem(new DeviceSelection(value, text));
				}
			} catch (Exception exception) {
			} finally {
				// A failure in one database is dropped silently and the loop moves to the next.
				// The result set is closed and the connection released in every case, and a
				// release failure is ignored as well.
				DbUtil.close(resultset);
				try {
					databaseref.releaseConnection(connection, databaseref.getSession());
				} catch (Exception exception) {
				}
			}
		}
	}

	// Fills the combo box with every owned battery for row state mask 3. Running the query and
	// building the items is left to ComboBoxUtil.fill with the given selection and empty-entry
	// flag. Any exception is swallowed.
	public static void fillAllMyBatteries(DatabaseRef databaseref, final JComboBox object, String selectedvalue,
			boolean addempty) {
		Connection connection = null;
		ResultSet resultset = null;
		try {
			connection = databaseref.getConnection(databaseref.getSession());
			String query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_MYBATTERY_ALL",
					databaseref, true);
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(3));
			ComboBoxUtil.fill(object, databaseref, connection, query, selectedvalue, addempty, false, true);
		} catch (Exception exception) {
		} finally {
			DbUtil.close(resultset);
		}
	}

	/**
	 * Intersection of My Battery items where their phase is part of the given
	 * input phases
	 */

	public static ResultSet queryMyBatteriesByIdAndPhase(DatabaseRef idatabaseref, Connection connection, String myid[],
			int rowstates, int resultsettype, String myphase[]) {
		// Both arrays must be non-empty. A row comes back only when its MYID is in myid and its
		// current phase from the phase view is in myphase. Ids without a phase row drop out,
		// because a null LIPHASE is in no SQL list.
		if (connection == null || myid == null || myid.length == 0 || myphase == null || myphase.length == 0)
			throw new NullPointerException();

		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class,
					"QUERY_MYBATTERY_MYID_LIPHASE", idatabaseref, true);
			query = query.replaceAll("(%rowstates%)", DbUtil.toRowStates(rowstates));
			query = query.replaceAll("(%myids%)", joinIds(myid));
			// Phases are string literals and go through joinLiterals, while ids go through
			// joinIds.
			query = query.replaceAll("(%phases%)", joinLiterals(myphase));
			resultset = DbUtil.executeQuery(connection, query, resultsettype);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultset;
	}

	/**
	 * Normalize capacity semantics
	 */

	public static double convertCapacity(double d, String rawunit, String targetunit) {
		// Both units must be exactly "mAh" or "Ah". rawunit is trimmed first but targetunit is
		// not, so a target of " Ah" throws IllegalArgumentException. The same unit returns d
		// unchanged; 2500 mAh to Ah gives 2.5, and 1.2 Ah to mAh gives 1200.
		if (rawunit == null)
			throw new NullPointerException();
		if (targetunit == null)
			throw new NullPointerException();
		rawunit = rawunit.trim();
		if (!(rawunit.equals("mAh") || rawunit.equals("Ah")))
			throw new IllegalArgumentException(
					"Parameter rawunit must be mAh or Ah (is " + rawunit + ")");
		if (!(targetunit.equals("mAh") || targetunit.equals("Ah")))
			throw new IllegalArgumentException(
					"Parameter targetunit must be mAh or Ah (is " + targetunit + ")");
		if (rawunit.equals(targetunit)) {
			return d;
		} else if (rawunit.equals("mAh")) {
			return (d / 1000);
		} else if (rawunit.equals("Ah")) {
			return (d * 1000);
		} else
			throw new IllegalArgumentException("Error while normalizing capacity units");
	}

	/**
	 * Localized Time Fill
	 */

	public static void fillTimeUnits(JComboBox combobox, String s, boolean flag) {
		// Stored values are the fixed keys SECONDS, MINUTES and HOURS while the shown texts are
		// localized, so the values stay the same in every language. s and flag pass through to
		// DeviceQueries.fillComboFromArray unchanged.
		String value[] = { "SECONDS", "MINUTES", "HOURS" };
		String text[] = {
				BatteryManager.getLocalizedText(BatteryQueries.class, "TIMEUNIT_SECONDS"),
				BatteryManager.getLocalizedText(BatteryQueries.class, "TIMEUNIT_MINUTES"),
				BatteryManager.getLocalizedText(BatteryQueries.class, "TIMEUNIT_HOURS") };
		DeviceQueries.fillComboFromArray(combobox, value, text, s, flag);
	}

	// Value and text are the same array here, so each unit is stored exactly as shown.
	public static void fillCurrentUnits(JComboBox combobox, String s, boolean flag) {
		String arr[] = { "mA", "A" };
		DeviceQueries.fillComboFromArray(combobox, arr, arr, s, flag);
	}

	// Offers the same two units that convertCapacity accepts.
	public static void fillCapacityUnits(JComboBox combobox, String s, boolean flag) {
		String arr[] = { "mAh", "Ah" };
		DeviceQueries.fillComboFromArray(combobox, arr, arr, s, flag);
	}

	/**
	 * Simple field access on a query result record
	 */

	public static String getName(DbRecord writer, String defval) {
		// Each getter in this group returns defval when writer is null, and otherwise passes its
		// default on to getValue.
		if (writer != null) {
			return (String) writer.getValue("MYNAME", String.class, defval);
		}
		return defval;
	}

	public static String getCellType(DbRecord writer, String defval) {
		if (writer != null) {
			return (String) writer.getValue("MYCELLTYPE", String.class, defval);
		}
		return defval;
	}

	// Zero fractions are stripped: "1200.00" becomes "1200" and "1.0" becomes "1", while "1.50"
	// stays. With withunit the unit is appended, as in "1200 mAh", and defval comes back unless
	// both value and unit exist. Without withunit, the bare number or defval is returned.
	public static String getCapacityText(DbRecord writer, String defval, boolean withunit) {
		if (writer != null) {
			String val = (String) writer.getValue("MYCAPACITY", String.class, null);
			if (val != null && (val.endsWith(".000") || val.endsWith(".00") || val.endsWith(".0")))
				val = val.substring(0, val.lastIndexOf('.'));
			if (withunit) {
				String unit = (String) writer.getValue("MYCAPAUNIT", String.class, null);
				if (val != null && unit != null)
					return val + " " + unit;
				return defval;
			}
			if (val != null)
				return val;
			return defval;
		}
		return defval;
	}

	// BANAME is present only when the record's query selects it, such as
	// QUERY_MYBATTERY_BATTERY_MYID.
	public static String getBatteryName(DbRecord writer, String defval) {
		if (writer != null) {
			return (String) writer.getValue("BANAME", String.class, defval);
		}
		return defval;
	}

	// A MYSIZE that is null, empty or only blanks falls back to BASIZE, and defval is used only
	// when that is missing too.
	public static String getSize(DbRecord writer, String defval) {
		if (writer != null) {
			String val = (String) writer.getValue("MYSIZE", String.class, null);
			if (val != null && val.trim().isEmpty())
				val = null;
			if (val != null)
				return val;
			return (String) writer.getValue("BASIZE", String.class, defval);
		}
		return defval;
	}

	// Same fallback as getSize, from a blank MYIEC to BAIEC.
	public static String getIecName(DbRecord writer, String defval) {
		if (writer != null) {
			String val = (String) writer.getValue("MYIEC", String.class, null);
			if (val != null && val.trim().isEmpty())
				val = null;
			if (val != null)
				return val;
			return (String) writer.getValue("BAIEC", String.class, defval);
		}
		return defval;
	}

	public static String getOtherSize(DbRecord writer, String defval) {
		if (writer != null) {
			return (String) writer.getValue("MYSIZEOTHER", String.class, defval);
		}
		return defval;
	}

	// The unit is always volts, so "3.7" becomes "3.7 V"; no zero fraction is trimmed, unlike
	// getCapacityText.
	public static String getVoltageText(DbRecord writer, String defval, boolean withunit) {
		if (writer != null) {
			String val = (String) writer.getValue("MYVOLTAGE", String.class, null);
			if (withunit) {
				if (val != null)
					return val + " V";
				return defval;
			}
			if (val != null)
				return val;
			return defval;
		}
		return defval;
	}

	public static String getCategory(DbRecord writer, String defval) {
		if (writer != null) {
			return (String) writer.getValue("MYCATEGORY", String.class, defval);
		}
		return defval;
	}

	public static String getComment(DbRecord writer, String defval) {
		if (writer != null) {
			return (String) writer.getValue("MYCOMMENT", String.class, defval);
		}
		return defval;
	}

	/**
	 * Localized battery overview information
	 */

	public static String buildHtmlDescription(DbRecord writer) {
		// Puts the owned battery name in an h3 heading and a label and value table, built by
		// StringMatcher.formatTable, inside a pre block. With a null writer every value is the
		// empty string.
		String httype = "<html>";
		final String ret = "</html>";
		String catstart = "<h3>";
		String catend = "</h3>";
		String detstart = "<pre>";
		String detend = "</pre>";
		String txtname = getName(writer, "");
		String txtbatname = getBatteryName(writer, "");
		String txtsize = getSize(writer, "");
		String txtiec = getIecName(writer, "");
		String txtcelltype = getCellType(writer, "");
		String txtvoltage = getVoltageText(writer, "", true);
		String txtcapa = getCapacityText(writer, "", true);
		String txtothersizes = getOtherSize(writer, "");
		String txtcategory = getCategory(writer, "");
		String txtcomment = getComment(writer, "");
		// The row order here sets the line order of the description.
		String[][] body = { { BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_TYPE"), txtbatname },
				{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_SIZE"), txtsize },
				{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_IEC"), txtiec },
				{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_OTHER"), txtothersizes },
				{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_CELL"), txtcelltype },
				{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_VOLTAGE"), txtvoltage },
				{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_CAPACITY"), txtcapa },
				{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_CATEGORY"), txtcategory },
				{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_BATTERY_COMMENT"), txtcomment }
		};
		String ret1 = httype + "" + catstart + "" + txtname + "" + catend + ""
				+ detstart + "" + StringMatcher.formatTable(body, 3)
				+ detend + ret;
		return ret1;
	}

	/**
	 * Recommended charge/discharge ratios
	 */

	public static boolean matchesChemistry(DbRecord writer, String charttyp) {
		// Tells whether the record's cell type suits the chart chemistry charttyp. The cell type
		// is lower-cased and stripped of hyphens, dots and spaces, so "Li-Ion" becomes "liion" and
		// "LiFePO4" becomes "lifepo4". A null writer or charttyp counts as a match, while an
		// unrecognised charttyp never matches.
		boolean ret = false;
		if (writer != null && charttyp != null) {
			String txttype = getCellType(writer, "");
			txttype = txttype.replace("-", "");
			txttype = txttype.replace(".", "");
			txttype = txttype.replace(" ", "");
			txttype = txttype.toLowerCase();
			if ("LiIon".equals(charttyp)) {
				ret = (txttype.equals("liion"));
			} else if ("LiFePO4".equals(charttyp)) {
				ret = (txttype.equals("life") || txttype.equals("lifepo4"));
			} else if ("LiHV".equals(charttyp)) {
				ret = (txttype.equals("lihv") || txttype.equals("lto"));
			} else if ("NiMH".equals(charttyp)) {
				// NiMH and NiCd charts accept nimh, nicd and eneloop cells alike, while the
				// Eneloop chart accepts only eneloop.
				ret = (txttype.equals("nimh") || txttype.equals("eneloop") || txttype.equals("nicd"));
			} else if ("NiCd".equals(charttyp)) {
				ret = (txttype.equals("nicd") || txttype.equals("nimh") || txttype.equals("eneloop"));
			} else if ("NiZn".equals(charttyp)) {
				ret = (txttype.equals("nizn"));
			} else if ("Eneloop".equals(charttyp)) {
				ret = (txttype.equals("eneloop"));
			} else if ("RAM".equals(charttyp)) {
				ret = (txttype.equals("ram"));
			}
		} else
			ret = true;
		return ret;
	}

	// Fills RatioData with the fixed C-rate texts for the chemistry, and with the C-rate of
	// startcapa against the record's capacity. Nothing is filled when writer or charttyp is null.
	// An unrecognised charttyp leaves the four ratio fields as RatioData created them, but still
	// computes ratioText.
	public static RatioData calculateChargeRates(DbRecord writer, String charttyp, double startcapa) {
		RatioData ratios = new RatioData();
		if (writer != null && charttyp != null) {
			try {
				// The capacity in milli-units is the bare number, multiplied by 1000 when the unit
				// text ends in " Ah". A missing capacity parses the "0.0" default, and a parse
				// failure leaves capaInmA as constructed.
				ratios.capaInmA = Double.parseDouble(getCapacityText(writer, "0.0", false));
				if (getCapacityText(writer, "0.0", true).endsWith(" Ah"))
					ratios.capaInmA *= 1000d;
			} catch (Exception nfe) {
			}
			if ("LiIon".equals(charttyp)) {
				ratios.ratioStdCharge = "0.5C";
				ratios.ratioFstCharge = "1C";
				ratios.ratioStdDischarge = "0.2C";
				ratios.ratioFstDischarge = "2C";
			} else if ("LiFePO4".equals(charttyp)) {
				ratios.ratioStdCharge = "1C";
				ratios.ratioFstCharge = "4C";
				ratios.ratioStdDischarge = "0.5C";
				ratios.ratioFstDischarge = "8C";
			} else if ("LiHV".equals(charttyp)) {
				ratios.ratioStdCharge = "1C";
				ratios.ratioFstCharge = "5C";
				ratios.ratioStdDischarge = "0.5C";
				ratios.ratioFstDischarge = "10C";
			} else if ("NiMH".equals(charttyp)) {
				ratios.ratioStdCharge = "0.5C";
				ratios.ratioFstCharge = "1C";
				ratios.ratioStdDischarge = "0.2C";
				ratios.ratioFstDischarge = "2C";
			} else if ("NiCd".equals(charttyp)) {
				ratios.ratioStdCharge = "0.1C";
				ratios.ratioFstCharge = "1C";
				ratios.ratioStdDischarge = "0.2C";
				ratios.ratioFstDischarge = "2C";
			} else if ("NiZn".equals(charttyp)) {
				ratios.ratioStdCharge = "0.5C";
				ratios.ratioFstCharge = "1C";
				ratios.ratioStdDischarge = "0.2C";
				ratios.ratioFstDischarge = "10C";
			} else if ("Eneloop".equals(charttyp)) {
				ratios.ratioStdCharge = "0.5C";
				ratios.ratioFstCharge = "1C";
				ratios.ratioStdDischarge = "0.5C";
				ratios.ratioFstDischarge = "3C";
			} else if ("RAM".equals(charttyp)) {
				ratios.ratioStdCharge = "0.5C";
				ratios.ratioFstCharge = "0.5C";
				ratios.ratioStdDischarge = "0.2C";
				ratios.ratioFstDischarge = "0.05C";
			}
			if (ratios.capaInmA != null) {
				// For example, a capacity of 2.5 Ah gives 2500, and startcapa 1250 gives 0.5,
				// shown as "0.5C". startcapa 2500 formats as "1.0", and the trailing ".0" is cut
				// to "1C". Locale.US fixes the dot as separator, which the ".0" check relies on.
				double dblRatio = startcapa / ratios.capaInmA;
				String ratio = NumberFormatter.format(dblRatio, Locale.US, "#########0.0", null);
				if (ratio != null) {
					if (ratio.endsWith(".0"))
						ratio = ratio.substring(0, ratio.length() - 2);
					ratios.ratioText = ratio + "C";
				}
			}
		}
		return ratios;
	}

	// Uses the same layout as buildHtmlDescription, with two rows taken from ratios. forcharge
	// picks the standard and fast charge texts; otherwise the discharge texts are used. ratios
	// must not be null.
	public static String buildChargeHtml(RatioData ratios, DbRecord writer, boolean forcharge) {
		String httype = "<html>";
		final String ret = "</html>";
		String catstart = "<h3>";
		String catend = "</h3>";
		String detstart = "<pre>";
		String detend = "</pre>";
		if (forcharge) {
			String txtname = getName(writer, "");
			String txtstdcharge = ratios.ratioStdCharge;
			String txtfstcharge = ratios.ratioFstCharge;
			String[][] body = {
					{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_RESULT_STDCHARGE"),
							txtstdcharge },
					{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_RESULT_FSTCHARGE"), txtfstcharge }
			};
			String ret1 = httype + "" + catstart + "" + txtname + "" + catend + ""
					+ detstart + "" + StringMatcher.formatTable(body, 3) + ""
					+ detend + ret;
			return ret1;
		} else {
			String txtname = getName(writer, "");
			String txtstdcharge = ratios.ratioStdDischarge;
			String txtfstcharge = ratios.ratioFstDischarge;
			String[][] body = {
					{
							BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_RESULT_STDDISCHARGE"),
							txtstdcharge },
					{ BatteryManager.getLocalizedText(BatteryQueries.class, "HTML_RESULT_FSTDISCHARGE"),
							txtfstcharge }
			};
			String ret1 = httype + "" + catstart + "" + txtname + "" + catend + ""
					+ detstart + "" + StringMatcher.formatTable(body, 3) + ""
					+ detend + ret;
			return ret1;
		}
	}

	/**
	 * Normalized capacity access by target unit, falling back to the battery type's capacity
	 */

	@SneakyThrows
	public static Double getCapacity(ResultSet resultset, String targetunit) {
		// Returns the capacity in targetunit from a row with MYCAPACITY, MYCAPAUNIT, BACAPACITY
		// and BACAPAUNIT columns. The owned-battery pair is used only when both value and unit are
		// non-empty; otherwise the battery type pair is tried, and null comes back when neither
		// pair is complete. SneakyThrows lets an SQLException leave undeclared. For example,
		// MYCAPACITY null and BACAPACITY 2000 in mAh give 2.0 for target Ah.
		Double dblvalue = null;
		Object obj = resultset.getObject("MYCAPACITY");
		if (obj != null && String.valueOf(obj).isEmpty())
			obj = null;
		String rawunit = resultset.getString("MYCAPAUNIT");
		if (rawunit != null && rawunit.isEmpty())
			rawunit = null;
		if (obj != null && rawunit != null) {
			// 0 is passed as the parse default, and convertCapacity's IllegalArgumentException for
			// other units passes to the caller.
			double myrating = Double.valueOf(NumberFormatter.parseDouble(String.valueOf(obj), 0d));
			dblvalue = convertCapacity(myrating, rawunit, targetunit);
		} else {
			Object obj2 = resultset.getObject("BACAPACITY");
			if (obj2 != null && String.valueOf(obj2).isEmpty())
				obj2 = null;
			String rawunit2 = resultset.getString("BACAPAUNIT");
			if (rawunit2 != null && rawunit2.isEmpty())
				rawunit2 = null;
			if (obj2 != null && rawunit2 != null) {
				double dbrating = Double.valueOf(NumberFormatter.parseDouble(String.valueOf(obj2), 0d));
				dblvalue = convertCapacity(dbrating, rawunit2, targetunit);
			}
		}
		return dblvalue;
	}

	/**
	 * Cell type resolver, falling back to the battery type's cell type
	 */

	public static String readCellType(ResultSet mybph) throws SQLException {
		// A null or empty MYCELLTYPE falls back to BACELLTYPE, and an empty BACELLTYPE becomes
		// null, so the result is non-empty text or null. Blank-only values count as text here,
		// unlike in getSize.
		String txttype = mybph.getString("MYCELLTYPE");
		if (txttype == null || txttype.isEmpty()) {
			txttype = mybph.getString("BACELLTYPE");
			if (txttype != null && txttype.isEmpty()) {
				txttype = null;
			}
		}
		return txttype;
	}

	/**
	 * Charge curve by cell chemistry
	 */

	public static Function getChargeCurve(String udf) {
		// Takes the same chemistry keys as matchesChemistry and calculateChargeRates. Any other
		// key, including null, yields null, so callers must check before applying the function.
		if ("LiIon".equals(udf)) {
			return ChargeCurves.mildDecayFunction;
		} else if ("LiFePO4".equals(udf)) {
			return ChargeCurves.minimalDecayFunction;
		} else if ("LiHV".equals(udf)) {
			return ChargeCurves.gentleDecayFunction;
		} else if ("NiZn".equals(udf)) {
			return ChargeCurves.piecewiseLiIonFunction;
		} else if ("NiMH".equals(udf)) {
			return ChargeCurves.steepDecayFunction;
		} else if ("NiCd".equals(udf)) {
			return ChargeCurves.moderateDecayFunction;
		} else if ("Eneloop".equals(udf)) {
			return ChargeCurves.piecewiseNiMHFunction;
		} else if ("RAM".equals(udf)) {
			return ChargeCurves.shortDecayFunction;
		} else
			return null;
	}

	/**
	 * Looks up a MYID by database reference and "MYNAME"
	 */

	public static Integer findMyBatteryId(DatabaseRef databaseref, Connection connection, String myname) {
		// Only the first row counts, and the query has no order by, so with duplicate names the
		// returned id is not fixed. Row state is not filtered. Null comes back when no row matches
		// or the query fails, and the result set is closed on both paths.
		if (connection == null || myname == null) {
			throw new NullPointerException();
		}
		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_MYBATTERY_UNIQUE_MYNAME",
					databaseref, true);
			query = query.replaceAll("(%myname%)", quoteLiteral(myname));
			resultset = DbUtil.executeQuery(connection, query, ResultSet.CONCUR_READ_ONLY);
			if (resultset.next()) {
				int id = resultset.getInt("MYID");
				DbUtil.close(resultset);
				return id;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		DbUtil.close(resultset);
		return null;
	}

	/**
	 * Looks up a BAID by database reference and "BANAME"
	 */

	public static Integer findBatteryId(DatabaseRef databaseref, Connection connection, String baname) {
		// Same rules as findMyBatteryId, here for BANAME and BAID.
		if (connection == null || baname == null) {
			throw new NullPointerException();
		}
		ResultSet resultset = null;
		try {
			String query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_BATTERY_UNIQUE_BANAME",
					databaseref, true);
			query = query.replaceAll("(%baname%)", quoteLiteral(baname));
			resultset = DbUtil.executeQuery(connection, query, ResultSet.CONCUR_READ_ONLY);
			if (resultset.next()) {
				int id = resultset.getInt("BAID");
				DbUtil.close(resultset);
				return id;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		DbUtil.close(resultset);
		return null;
	}

	/**
	 * Short text summary of a battery
	 */

	public static String describeBattery(DbRecord writer, int myid) {
		// Builds a one-line text from the name, size, cell type, voltage with V and capacity with
		// unit, each followed by one space and skipped when missing. A myid of -1 leaves out the
		// MYID part.
		String dbgstr = "";
		String space = " ";
		if (myid != -1)
			dbgstr = "MYID=" + myid + space;
		if (writer != null) {
			String s = getName(writer, null);
			if (s != null)
				dbgstr = s + space;
			s = getSize(writer, null);
			if (s != null)
				dbgstr += s + space;
			s = getCellType(writer, null);
			if (s != null)
				dbgstr += s + space;
			s = getVoltageText(writer, null, true);
			if (s != null)
				dbgstr += s + space;
			s = getCapacityText(writer, null, true);
			if (s != null)
				dbgstr += s + space;
		}
		return dbgstr;
	}

}
