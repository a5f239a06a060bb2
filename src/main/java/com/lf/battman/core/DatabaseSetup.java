/*
 * Builds the connection configurations offered for the battery database, opens a tabbed session
 * holding five data tabs for a chosen connection, and shows the error, version-warning and admin
 * schema-update dialogs. The connection builders start from one shared default Config, merge it
 * into each connector's properties and append one DatabaseInfo per connection, with the embedded
 * entry last. createSession builds the tabs and calls registerTabs so each tab can be looked up
 * under a name ending in the connection name. It also installs one static session listener on
 * first use. Each dialog is registered as unit "ErrorDialog" before showDialog and removed after
 * it returns.
 */
package com.lf.battman.core;

import com.lf.battman.dbactions.BatteryTypesTab;
import com.lf.battman.dbactions.DatabaseSessionUnit;
import com.lf.battman.dbactions.LocationSessionTab;
import com.lf.battman.dbactions.MeasurementTab;
import com.lf.battman.dbactions.MyBatteryTab;
import com.lf.battman.dbactions.OrganizationTab;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.gui.MainBalloonStrings;
import com.lf.battman.resource.ResourceLocator;
import com.lf.commons.config.Config;
import com.lf.commons.config.Configs;
import com.lf.commons.core.AppContext;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.SchemaSource;
import com.lf.commons.db.embedded.EmbeddedConnector;
import com.lf.commons.db.mariadb.MariaDbConnector;
import com.lf.commons.db.mysql.MySqlConnector;
import com.lf.commons.db.oracle.OracleConnector;
import com.lf.commons.db.postgresql.PostgreSqlConnector;
import com.lf.commons.db.sqlserver.SqlServerConnector;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.security.KeyReader;
import com.lf.commons.table.TableState;
import com.lf.commons.table.TableUtil;
import com.lf.commons.gui.units.DesktopUnit;
import com.lf.commons.unit.event.UnitListener;
import com.lf.commons.unit.session.ConnectorUnit;
import com.lf.commons.unit.session.Session;
import com.lf.commons.unit.session.TabbedSession;
import com.lf.commons.util.ArrayUtils;

import java.awt.Component;
import java.beans.Beans;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Helpers for database connection configurations, session tabs and database update dialogs. */
public class DatabaseSetup {

	/**
	 * Translation key for the embedded connection's display name; its default text comes from the
	 * TranslationTexts annotation on the constructor.
	 */
	private static final String DB_EMBED_NAME = "EMBEDDED_NAME";

	/**
	 * Translation keys for the update dialogs. showVersionWarning and showAdminUpdatePrompt choose
	 * among the message keys by comparing the database and application versions.
	 */
	private static final String UPDATE_MSG_APP_NEWER = "UPDATE_MSG_APP_NEWER";
	private static final String UPDATE_MSG_SCHEMA_NEWER = "UPDATE_MSG_SCHEMA_NEWER";
	private static final String UPDATE_MSG_ADMIN_APP_NEWER = "UPDATE_MSG_ADMIN_APP_NEWER";
	private static final String UPDATE_MSG_ADMIN_SCHEMA_NEWER = "UPDATE_MSG_ADMIN_SCHEMA_NEWER";
	private static final String UPDATE_MSG_ADMIN_INITIAL = "UPDATE_MSG_ADMIN_INITIAL";
	private static final String UPDATE_BUTTON_EXIT = "UPDATE_BUTTON_EXIT";
	private static final String UPDATE_BUTTON_CONTINUE = "UPDATE_BUTTON_CONTINUE";
	private static final String UPDATE_BUTTON_CONTINUE_UPDATE_NOW = "UPDATE_BUTTON_CONTINUE_UPDATE_NOW";
	private static final String UPDATE_DIALOG_TITLE = "UPDATE_DIALOG_TITLE";

	/**
	 * Static and shared by every session. createSession creates it only while it is still null, so
	 * it stays bound to the first SessionAwareUnit passed in, and later calls with other units add
	 * no listener.
	 */
	private static UnitListener sessionListener = null;

	/**
	 * Create an instance.
	 * @throws InstantiationException if {@link Beans#isDesignTime()} returns {@code false}.
	 */
	@TranslationTexts(entries = {
		@TranslationEntry(key = DatabaseSetup.DB_EMBED_NAME, text = "Embedded Database"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_DIALOG_TITLE, text = "Database Update Dialog"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_MSG_APP_NEWER, text = "<html>Warning: The program version is not compatible with the used database!<br>&nbsp;<br>Since you do not have the required administrative permissions<br>please ask your administrator to update the database for you.<br>&nbsp;<br>Note: It is recommended to exit this application now.</html>"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_MSG_SCHEMA_NEWER, text = "<html>Warning: The program version is not compatible with the used database!<br>&nbsp;<br>Please update the program to an appropriate software version.<br>&nbsp;<br>Note: It is recommended to exit this application now.</html>"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_BUTTON_EXIT, text = "Exit"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_BUTTON_CONTINUE, text = "Continue"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_BUTTON_CONTINUE_UPDATE_NOW, text = "Update Database Now"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_MSG_ADMIN_INITIAL, text = "<html>The database schema does not exist and will be created now.<br>&nbsp;<br>Shall the database be configured for the first use now?</html>"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_MSG_ADMIN_APP_NEWER, text = "<html>The program version is not compatible with the used database!<br>The software version is newer than the version found in the database.<br>&nbsp;<br>Note: Once the database has been updated, older software versions will not work!</html>"),
		@TranslationEntry(key = DatabaseSetup.UPDATE_MSG_ADMIN_SCHEMA_NEWER, text = "<html>Warning: The program version is not compatible with the used database!<br>Please update the program to an appropriate software version first.<br>&nbsp;<br>Note: It is very likely that this older software version will not work!</html>")
		})
	public DatabaseSetup() throws InstantiationException {
		// Construction succeeds only under Beans design time. At run time it always throws, so the
		// rest of the class is used only through its static members.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * The cast of dbx to SchemaSource below requires dbx to implement it, or a ClassCastException
	 * is thrown. The result lists the MariaDB, MySQL, Oracle, PostgreSQL and SQL Server entries in
	 * that order, followed by the embedded entry.
	 */
	protected static DatabaseInfo[] buildDatabaseConnections(DatabaseManager dbx) {
		BatteryManager bm = BatteryManager.getInstance();
		// Starts empty and is replaced by a longer array on each ArrayUtils.append, so the array
		// order is the order of the blocks below.
		DatabaseInfo[] dbconn = {	};
		/* shared defaults, merged into every connection configuration */
		Config connectionTypeConfig = new Config();
		connectionTypeConfig.setBoolean("VAR_READONLY", false);
		connectionTypeConfig.setBoolean("VAR_EXPERT_MAX_WAIT", false);
		connectionTypeConfig.setInt("VAR_EXPERT_MAX_WAIT_SECONDS", 60);
		connectionTypeConfig.setBoolean("VAR_EXPERT_AUTO_RECONNECT", true);
		connectionTypeConfig.setBoolean("VAR_EXPERT_KEEP_ALIVE", false);
		connectionTypeConfig.setInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", 60);
		connectionTypeConfig.setBoolean("VAR_EXPERT_KEEP_ALIVE_PING", true);
		connectionTypeConfig.setBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", false);
		connectionTypeConfig.setBoolean("VAR_EXPERT_DISPLAY_BEFORE", false);
		// The database name is used by the MariaDB and MySQL entries. The SQL Server entry passes
		// its own literal, and the Oracle and PostgreSQL entries use other arguments.
		String database = "BATTMAN";
		Properties defaultProperties = MariaDbConnector.createProperties("dbserver.example", 3306, database, "characterEncoding=utf8&useOldAliasMetadataBehavior=true", "battman", "mariadb-password-placeholder");
		// Each server entry sets this flag on its raw Properties before they are turned into a
		// Config.
		defaultProperties.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
		Config schemas = Configs.fromProperties(defaultProperties);
		Config dbSchemas = new Config();
		// Maps every schema name reported by dbx to the same value. The server blocks below all
		// set this one dbSchemas object as their PARAM_DB_SCHEMAS.
		for (String schema : ((SchemaSource) dbx).getSchemas()) {
			dbSchemas.setString(schema, "BATTMAN");
		}
		schemas.setConfig("PARAM_DB_SCHEMAS", dbSchemas);
		// The shared defaults are merged before the connection name and connector type are set, so
		// those two per-entry values are written last.
		Configs.merge(connectionTypeConfig, schemas);
		schemas.setString("VAR_CONNECTION_NAME", "MariaDB dbserver.example Jordan");
		// The connector's class name is stored as a string, so the entry records which connector
		// class it belongs to by name.
		schemas.setString("VAR_CONNECTOR_TYPE", MariaDbConnector.class.getName());
		dbconn = (DatabaseInfo[]) ArrayUtils.append(dbconn, new DatabaseInfo(((SchemaSource) dbx).getSchemas(), schemas, dbx));

		{
			Properties jdbcURLProperties = MySqlConnector.createProperties("localhost", 3306, database, "characterEncoding=utf8&useOldAliasMetadataBehavior=true", "battman", "docker-password-placeholder");
			jdbcURLProperties.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
			Config jdbc = Configs.fromProperties(jdbcURLProperties);
			jdbc.setConfig("PARAM_DB_SCHEMAS", dbSchemas);
			Configs.merge(connectionTypeConfig, jdbc);
			jdbc.setString("VAR_CONNECTION_NAME", "Docker MySQL");
			jdbc.setString("VAR_CONNECTOR_TYPE", MySqlConnector.class.getName());
			dbconn = (DatabaseInfo[]) ArrayUtils.append(dbconn, new DatabaseInfo(((SchemaSource) dbx).getSchemas(), jdbc, dbx));
		}

		{
			Properties jdbcURLProperties = OracleConnector.createProperties("localhost", 1521, "", "", "XE", "C##BATTMAN", "docker-password-placeholder", "", false);
			jdbcURLProperties.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
			Config jdbc = Configs.fromProperties(jdbcURLProperties);
			jdbc.setConfig("PARAM_DB_SCHEMAS", dbSchemas);
			Configs.merge(connectionTypeConfig, jdbc);
			jdbc.setString("VAR_CONNECTION_NAME", "Docker Oracle");
			jdbc.setString("VAR_CONNECTOR_TYPE", OracleConnector.class.getName());
			dbconn = (DatabaseInfo[]) ArrayUtils.append(dbconn, new DatabaseInfo(((SchemaSource) dbx).getSchemas(), jdbc, dbx));
		}

		{
			Properties jdbcURLProperties = PostgreSqlConnector.createProperties("localhost", 5432, "postgres", "", "battman", "docker-password-placeholder");
			jdbcURLProperties.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
			Config jdbc = Configs.fromProperties(jdbcURLProperties);
			jdbc.setConfig("PARAM_DB_SCHEMAS", dbSchemas);
			Configs.merge(connectionTypeConfig, jdbc);
			jdbc.setString("VAR_CONNECTION_NAME", "Docker PostgreSQL");
			jdbc.setString("VAR_CONNECTOR_TYPE", PostgreSqlConnector.class.getName());
			dbconn = (DatabaseInfo[]) ArrayUtils.append(dbconn, new DatabaseInfo(((SchemaSource) dbx).getSchemas(), jdbc, dbx));
		}

		{
			Properties jdbcURLProperties = SqlServerConnector.createProperties("localhost", 1433, "BATTMAN", "encrypt=false", "battman", "docker-password-placeholder");
			jdbcURLProperties.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
			Config jdbc = Configs.fromProperties(jdbcURLProperties);
			jdbc.setConfig("PARAM_DB_SCHEMAS", dbSchemas);
			Configs.merge(connectionTypeConfig, jdbc);
			jdbc.setString("VAR_CONNECTION_NAME", "Docker SQL Server");
			jdbc.setString("VAR_CONNECTOR_TYPE", SqlServerConnector.class.getName());
			dbconn = (DatabaseInfo[]) ArrayUtils.append(dbconn, new DatabaseInfo(((SchemaSource) dbx).getSchemas(), jdbc, dbx));
		}

		// Changed only after every server entry has been merged and before the embedded Config is
		// built. As a result, the embedded entry is merged with auto-reconnect off while the
		// server entries were merged with it on.
		connectionTypeConfig.setBoolean("VAR_EXPERT_AUTO_RECONNECT", false);

		String embeddedDBName = bm.getDirectoryName();
		// May be null if reading the key fails, because loadKey returns null on any exception, and
		// that value is then passed on as is.
		String adminPassword = loadKey();
		// The same loaded key value is passed in both key positions, together with the cipher
		// transformation string.
		Config embdProps = Configs.fromProperties(EmbeddedConnector.createProperties(embeddedDBName, "lfadmin", adminPassword, false, "AES/CBC/NoPadding", adminPassword));
		Configs.merge(connectionTypeConfig, embdProps);
		embdProps.setString("VAR_CONNECTION_NAME", BatteryManager.getLocalizedText(DatabaseSetup.class, DB_EMBED_NAME));
		embdProps.setString("VAR_CONNECTOR_TYPE", EmbeddedConnector.class.getName());
		// Set again after the merge, so the embedded entry is writable whatever the merge left in
		// place.
		embdProps.setBoolean("VAR_READONLY", false);
		return (DatabaseInfo[]) ArrayUtils.append(dbconn, new DatabaseInfo(((SchemaSource) dbx).getSchemas(), embdProps, dbx));
	}

	/**
	 * Build the list holding only the embedded database connection.
	 * @param dbx database manager to initialize with configuration
	 * @return a list of embedded database connections
	 */
	public static DatabaseInfo[] buildEmbeddedConnections(DatabaseManager dbx) {
		// Repeats the embedded part of buildDatabaseConnections, but its shared defaults start
		// with auto-reconnect off, so the one returned entry matches the embedded entry built
		// there.
		BatteryManager bm = BatteryManager.getInstance();
		DatabaseInfo[] dbconn = {	};
		Config connectionTypeConfig = new Config();
		connectionTypeConfig.setBoolean("VAR_READONLY", false);
		connectionTypeConfig.setBoolean("VAR_EXPERT_MAX_WAIT", false);
		connectionTypeConfig.setInt("VAR_EXPERT_MAX_WAIT_SECONDS", 60);
		connectionTypeConfig.setBoolean("VAR_EXPERT_AUTO_RECONNECT", false);
		connectionTypeConfig.setBoolean("VAR_EXPERT_KEEP_ALIVE", false);
		connectionTypeConfig.setInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", 60);
		connectionTypeConfig.setBoolean("VAR_EXPERT_KEEP_ALIVE_PING", true);
		connectionTypeConfig.setBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", false);
		connectionTypeConfig.setBoolean("VAR_EXPERT_DISPLAY_BEFORE", false);
		{
			String embeddedDBName = bm.getDirectoryName();
			String adminPassword = loadKey();
			Config embdProps = Configs.fromProperties(EmbeddedConnector.createProperties(embeddedDBName, "lfadmin", adminPassword, false, "AES/CBC/NoPadding", adminPassword));
			Configs.merge(connectionTypeConfig, embdProps);
			embdProps.setString("VAR_CONNECTION_NAME", BatteryManager.getLocalizedText(DatabaseSetup.class, DB_EMBED_NAME));
			embdProps.setString("VAR_CONNECTOR_TYPE", EmbeddedConnector.class.getName());
			embdProps.setBoolean("VAR_READONLY", false);
			dbconn = (DatabaseInfo[]) ArrayUtils.append(dbconn, new DatabaseInfo(((SchemaSource) dbx).getSchemas(), embdProps, dbx));
		}
		// Always a one-element array, unless an exception propagates first.
		return dbconn;
	}

	/**
	 * Show an error dialog.
	 * @param title error dialog title
	 * @param msg error message
	 * @param closeButtonText text for an extra button; {@code null} shows only a close button
	 * @return index of selected button
	 */
	public static int showErrorDialog(String title, String msg, String closeButtonText) {
		final BatteryManager bm = BatteryManager.getInstance();
		final QuestionDialog dialog;
		// The dialog's parent window is looked up from the main window, so it opens over the
		// application frame.
		dialog = QuestionDialog.forError(DialogLocator.findWindow((Component) bm.getMainWindow()));
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.addStandardButton(27);
		int ret;
		// The application menu is attached before the buttons are added and the dialog is shown.
		bm.attachMenu((JDialog) dialog);
		// With a button text, the custom button and a cancel button are added and the default is
		// index 1. Without one, only a close button is added and the default is index 0. Callers
		// read the returned index with this layout in mind.
		if (closeButtonText != null) {
			dialog.addButton(closeButtonText).setName(closeButtonText);
			dialog.addStandardButton(2).setName("BUTTON_CANCEL");
			dialog.setDefaultButton(1);
		} else {
			dialog.addStandardButton(11).setName("BUTTON_CLOSE");
			dialog.setDefaultButton(0);
		}
		dialog.setSize(500, 220);
		final String rb1 = "ErrorDialog";
		// The unit stays registered for the duration of showDialog, and it is removed only after
		// the returned index is captured.
		BatteryManager.registerUnit(rb1, dialog);
		ret = dialog.showDialog();
		BatteryManager.removeUnit(rb1);
		return ret;
	}

	protected static TabbedSession createSession(SessionAwareUnit bsu, DatabaseInfo dbconn, DatabaseRef cn, String sessionName, String sessionTitle,
		boolean opentransNotUndeclared) {
		// The log entry names the connection and the concrete connector class used for the new
		// session.
		BatteryManager.log2(Level.CONFIG, ArrayUtils.currentMethodName(false) + ": dbconn=" + dbconn.getDisplayName("?") + ", connector=" + cn.getClass().getName());
		TableState[] mu = new TableState[0];
		// The last argument is passed straight to the TabbedSession constructor.
		TabbedSession tabbychan = new TabbedSession(cn, sessionName, sessionTitle, opentransNotUndeclared);
		tabbychan.setOwner(bsu);
		DatabaseSessionUnit ssu = new MyBatteryTab(cn);
		// Only the first tab's id is kept, so that tab can be selected once all five tabs have
		// been added.
		String msn = tabbychan.addTab(ssu);
		// The table states of each tab's view are collected so all five tabs can be refreshed
		// together in one later call.
		mu = (TableState[]) ArrayUtils.append(mu, ((ConnectorUnit) ssu).getView().getTableStates());
		ssu = new BatteryTypesTab(cn);
		tabbychan.addTab(ssu);
		mu = (TableState[]) ArrayUtils.append(mu, ((ConnectorUnit) ssu).getView().getTableStates());
		ssu = new OrganizationTab(cn);
		tabbychan.addTab(ssu);
		mu = (TableState[]) ArrayUtils.append(mu, ((ConnectorUnit) ssu).getView().getTableStates());
		ssu = new LocationSessionTab(cn);
		tabbychan.addTab(ssu);
		mu = (TableState[]) ArrayUtils.append(mu, ((ConnectorUnit) ssu).getView().getTableStates());
		ssu = new MeasurementTab(cn);
		tabbychan.addTab(ssu);
		mu = (TableState[]) ArrayUtils.append(mu, ((ConnectorUnit) ssu).getView().getTableStates());
		// Selecting after all tabs exist makes the MyBattery tab the selected tab, whatever the
		// later addTab calls selected.
		tabbychan.selectTab(msn);
		// Must run after all five tabs are added, because registerTabs looks each one up by class.
		registerTabs(tabbychan, dbconn);
		final TableState[] tableStates = mu;
		// The table refresh is queued on the Swing event thread, so it runs after this method
		// returns rather than during session setup.
		SwingUtilities.invokeLater(() -> TableUtil.refresh(tableStates)
		);
		if (sessionListener == null) {
			sessionListener = new SessionListener(bsu);
			bsu.addUnitListener(sessionListener);
		}
		// The session is activated only after its tabs, registrations and listener are in place.
		tabbychan.setActive(true);
		return tabbychan;
	}

	/**
	 * Each tab is registered under a prefix plus the connection name, or "?" when the name is
	 * absent. For example, with the name "Local", the measurement tab becomes
	 * "SessionTabMeasurement.Local". Two connections with the same name produce the same keys.
	 */
	protected static void registerTabs(TabbedSession tabbychan, DatabaseInfo dbconn) {
		BatteryManager.log2(Level.CONFIG, ArrayUtils.currentMethodName(false) + ": dbconn=" + dbconn.getName("?") + ", session=" + tabbychan + " -> TabbedSession." + dbconn.getName("?") + ", edt=" + SwingUtilities.isEventDispatchThread());
		BatteryManager.registerUnit("SessionTabMeasurement." + dbconn.getName("?"), (MeasurementTab) tabbychan.getTab(MeasurementTab.class));
		BatteryManager.registerUnit("SessionTabOrganization." + dbconn.getName("?"), (OrganizationTab) tabbychan.getTab(OrganizationTab.class));
		BatteryManager.registerUnit("SessionTabBattery." + dbconn.getName("?"), (BatteryTypesTab) tabbychan.getTab(BatteryTypesTab.class));
		BatteryManager.registerUnit("SessionTabMyBattery." + dbconn.getName("?"), (MyBatteryTab) tabbychan.getTab(MyBatteryTab.class));
		BatteryManager.registerUnit("SessionTabLocation." + dbconn.getName("?"), (LocationSessionTab) tabbychan.getTab(LocationSessionTab.class));
		BatteryManager.registerUnit("TabbedSession." + dbconn.getName("?"), tabbychan);
	}

	protected static String loadKey() {
		final BatteryManager bm = BatteryManager.getInstance();
		try {
			// The admin seed resource is located relative to ResourceLocator, resolved to a file
			// through AppContext, and read with the configured key length.
			return KeyReader.readKey(AppContext.getInstance().resolveFile(ResourceLocator.class.getResource(bm.getAdminSeedName()).toString()), bm.getKeyLength());
		} catch (Exception e) {
			// Any failure, including a missing resource, is printed and falls through to return
			// null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends a compact form of the application version to name. The trailing digit run is
	 * replaced by "X" and then every dot is removed. For example, version "1.2.3" becomes "1.2.X",
	 * then "12X", and name "db" returns "db12X".
	 */
	protected static String versionedName(String name) {
		String v = BatteryManager.getInstance().getDeployProperties().getVersion();
		return name += v.replaceFirst("([0-9]+$)", "X").replaceAll("([\\.])", "");
	}

	/**
	 * Builds the same embedded properties as the connection builders, with the same null-key
	 * behaviour. schemaSource is not read. With create true, PARAM_DB_CREATE is also set.
	 */
	public static Properties embeddedProperties(SchemaSource schemaSource, boolean create) {
		String databaseName = BatteryManager.getInstance().getDirectoryName();
		String key = loadKey();
		Properties p = EmbeddedConnector.createProperties(databaseName, "lfadmin", key, false, "AES/CBC/NoPadding", key);
		if (create) {
			p.setProperty("PARAM_DB_CREATE", "true");
		}
		return p;
	}

	public static DatabaseRef getActiveConnector() {
		// Only the first SessionAwareUnit found is consulted.
		com.lf.commons.docking.UnitHolder[] units = BatteryManager.getInstance().getMainWindow().getUnitContainer().findUnits(SessionAwareUnit.class);
		if (units.length >= 1) {
			TabbedSession ts = (TabbedSession) ((SessionAwareUnit) units[0]).getActiveSession();
			if (ts != null) {
				// The selected tab of the active session supplies the connector. The result is
				// null when no such unit exists or it has no active session.
				return ((ConnectorUnit) (DatabaseSessionUnit) ts.getSelectedTab()).getConnector();
			}
		}
		return null;
	}

	/**
	 * Show a warning about version conflicts.
	 * @param v0 database version
	 * @param v1 application version
	 * @return {@code true} if the dialog returned 0
	 */
	public static boolean showVersionWarning(String v0, String v1) {
		String msg;
		QuestionDialog dialog;
		// Non-numeric or null versions leave -1 in place, because the parse exception is
		// swallowed.
		int x0 = -1;
		int x1 = -1;
		try {
			x0 = Integer.parseInt(v0);
		} catch (Exception ee) {
			/* non-numeric version keeps -1 */}
		try {
			x1 = Integer.parseInt(v1);
		} catch (Exception ee) {
			/* non-numeric version keeps -1 */}
		// For example, v0 "3" and v1 "5" choose the app-newer message. Equal versions, or both
		// unparseable (-1 and -1), choose the schema-newer message.
		if (x1 > x0) {
			msg = BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_MSG_APP_NEWER);
		} else {
			msg = BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_MSG_SCHEMA_NEWER);
		}
		dialog = QuestionDialog.forWarning(DialogLocator.findWindow((Component) BatteryManager.getInstance().getMainWindow()));
		dialog.setTitle(BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_DIALOG_TITLE));
		dialog.setMessage(msg);
		dialog.addStandardButton(27);
		BatteryManager.getInstance().attachMenu((JDialog) dialog);
		JButton exitButton = dialog.addButton(BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_BUTTON_EXIT));
		// The exit icon is loaded from the resource URL text. If the resource is missing,
		// String.valueOf yields "null" instead of throwing.
		exitButton.setIcon(IconLoader.load(String.valueOf(SchemaSource.class.getResource("/com/lf/battman/resource/exit_16.png"))));
		exitButton.setName(UPDATE_BUTTON_EXIT);
		dialog.addButton(BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_BUTTON_CONTINUE)).setName(UPDATE_BUTTON_CONTINUE);
		// Index 0 is both the default button and the only index for which this method returns
		// true.
		dialog.setDefaultButton(0);
		dialog.setSize(520, 250);
		final String rb = "ErrorDialog";
		BatteryManager.registerUnit(rb, dialog);
		int answer = dialog.showDialog();
		BatteryManager.removeUnit(rb);
		return answer == 0;
	}

	/**
	 * Show options for schema updating.
	 * @param v0 database version
	 * @param v1 application version
	 * @return index of the selected button
	 */
	public static int showAdminUpdatePrompt(String v0, String v1) {
		String msg;
		int x0 = -1;
		int x1 = -1;
		try {
			x0 = Integer.parseInt(v0);
		} catch (Exception ee) {
			/* non-numeric version keeps -1 */}
		try {
			x1 = Integer.parseInt(v1);
		} catch (Exception ee) {
			/* non-numeric version keeps -1 */}
		String buttonText = UPDATE_BUTTON_CONTINUE;
		// v0 must be non-null because equals is called on it. The string check comes before the
		// numeric comparison, so database version "0" always gets the initial-setup message,
		// whatever the application version.
		if (v0.equals("0")) {
			msg = BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_MSG_ADMIN_INITIAL);
		} else if (x1 > x0) {
			msg = BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_MSG_ADMIN_APP_NEWER);
			buttonText = UPDATE_BUTTON_CONTINUE_UPDATE_NOW;
		} else {
			msg = BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_MSG_ADMIN_SCHEMA_NEWER);
		}
		final QuestionDialog dialog;
		dialog = QuestionDialog.forWarning(DialogLocator.findWindow((Component) BatteryManager.getInstance().getMainWindow()));
		dialog.setTitle(BatteryManager.getLocalizedText(DatabaseSetup.class, UPDATE_DIALOG_TITLE));
		dialog.setMessage(msg);
		dialog.addStandardButton(27);
		BatteryManager.getInstance().attachMenu((JDialog) dialog);
		dialog.addButton(BatteryManager.getLocalizedText(DatabaseSetup.class, buttonText)).setName(buttonText);
		dialog.addStandardButton(2).setName("BUTTON_CANCEL");
		// The layout matches showErrorDialog with a custom button, and the default is index 1. The
		// caller interprets the returned index.
		dialog.setDefaultButton(1);
		dialog.setSize(520, 250);
		final String rb = "ErrorDialog";
		BatteryManager.registerUnit(rb, dialog);
		int ret = dialog.showDialog();
		BatteryManager.removeUnit(rb);
		return ret;
	}

	@SuppressWarnings("unchecked")
	public static void checkDefaultPasswords(Vector v, DatabaseManager dbx) {
		// The raw Vector is cast to Vector<Session>. An element of another type fails with
		// ClassCastException in the loop header, outside the try block.
		for (Session scn : (Vector<Session>) v) {
			try {
				DatabaseRef conn = scn.getConnector();
				// Disconnected sessions are skipped. The stored password is read with an
				// empty-string default, so a missing password never matches the compared literal.
				if (conn.isConnected()) {
					DatabaseInfo info = dbx.getInfo(conn);
					String p1 = info.getPassword("");
					// A match shows the change-password prompt for that connector, and the loop
					// continues with the next session.
					if (p1.equals("changeme")) {
						MainBalloonStrings.changePassword(conn, true);
					}
				}
			} catch (Exception e1) {
				// Each session's failure is printed on its own, so one bad session does not stop
				// the check of the others.
				e1.printStackTrace();
			}
		}
	}
}
