package com.lf.battman.core;

import com.lf.battman.analyzer.WasteAnalyzer;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.battery.ServiceConfigDao;
import com.lf.battman.battery.SysUserDao;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.devices.PrognosisPanel;
import com.lf.battman.devices.WastePreventionPanel;
import com.lf.battman.gui.MainBalloonStrings;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.logging.DeviceLoggingPanel;
import com.lf.commons.config.Config;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.SessionHandle;
import com.lf.commons.db.SessionStatus;
import com.lf.commons.db.audit.DeleteCheck;
import com.lf.commons.db.audit.InsertCheck;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.db.audit.UpdateCheck;
import com.lf.commons.db.derby.DatabaseWizard;
import com.lf.commons.db.derby.DerbyNetworkDb;
import com.lf.commons.db.derby.EmbeddedDerbyDb;
import com.lf.commons.db.derby.EmbeddedSetup;
import com.lf.commons.db.mariadb.MariaDb;
import com.lf.commons.db.mssql.SqlServerDb;
import com.lf.commons.db.mysql.MySqlDb;
import com.lf.commons.db.oracle.OracleDb;
import com.lf.commons.db.postgres.PostgresDb;
import com.lf.commons.db.update.DatabaseUpdate;
import com.lf.commons.db.update.DatabaseUpdater;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialog.SelectionDialog;
import com.lf.commons.dialog.mode.SessionModes;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.UnitHolder;
import com.lf.commons.docking.log.LogFileTab;
import com.lf.commons.docking.log.LogWindowHost;
import com.lf.commons.docking.session.SessionCreator;
import com.lf.commons.docking.session.UpdateLogTab;
import com.lf.commons.event.EventHandler;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.FileOps;
import com.lf.commons.task.ConnectionDialogs;
import com.lf.commons.task.KeepAliveTasks;
import com.lf.commons.tasks.PeriodicTasks;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.task.ScheduledTask;
import com.lf.commons.task.SessionWindow;
import com.lf.commons.tasks.TaskRunner;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.ui.combo.ConnectionSelector;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Application-specific database manager that knows about BATTMANSYS and BATTMANDATA schemas.
 * The generic part is implemented in {@link AbstractDatabaseManager}, here we implement
 * only the things that are application-specific
 */
@QueryDefinitions (
		value = {
				@QueryDefinition (
						name = "SYSSCHEMAPROP",
						query = "select SPKEY, SPVALUE from %SYSSCHEMAPROP%"
						),
				@QueryDefinition (
						name = "KEEPALIVE",
						query = "select SPKEY from %SYSSCHEMAPROP% where 1=0"
						)
		}
		)

public class DatabaseManager extends AbstractDatabaseManager implements EventHandler, ConfigurableUnit {

	/**
	 * the name of the schema holding system tables
	 */
	public final static String SYS_SCHEMA_NAME = "BATTMANSYS";
	/**
	 * the name of the schema holding data tables
	 */
	public final static String DATA_SCHEMA_NAME = "BATTMANDATA";
	public final static String ADMIN_USER = "lfadmin";

	/**
	 * name of the cipher in use
	 */
	public final static String CIPHER_TRANSFORMATION = "AES/CBC/NoPadding";

	/**
	 * the default names for application schemata
	 */
	public final static String[] SCHEMA_NAMES = {
		SYS_SCHEMA_NAME,
		DATA_SCHEMA_NAME,
	};

	/**
	 * key for user property "lastLogin"
	 */
	public final static String APP_USER_LAST_LOGIN_PARAM = "PARAM_DB_APP_USER_LAST_LOGIN";

	static {
		// the database directory is the Derby home
		try {
			final String home = BatteryManager.getInstance().getOptions().getDatabaseDir().toString();
			System.getProperties().setProperty("derby.system.home", home);
		} catch (final Exception e) {
			// ignored
		}
	}

	/** log file tab of the embedded database */
	protected LogFileTab derbyLogTab = null;
	/** log file of the embedded database */
	protected File derbyLogFile = null;

	// for each connection the cached user table
	protected Hashtable connectionCache;

	/**
	 * creates the DatabaseManager instance
	 */
	@TranslationTexts(
			value = {@TranslationEntry(key="DIALOG_TITLE", text="Please Enter Password"),
					@TranslationEntry(key="DIALOG_SUBTITLE", text="Connection %name% requires authentication"),
					@TranslationEntry(key="DESCRIPTION_PING", text="Send PINGs to keep connection alive"),
					@TranslationEntry(key="DESCRIPTION_QUERY", text="Query database to keep connection alive"),
					@TranslationEntry(key="UPDATE_ERROR_MSG", text="<html>Error: The database could not be updated!<br>Please check the troubleshooting section of the manual.</html>"),
					@TranslationEntry(key="UPDATE_ERROR_TITLE", text="Database Update Error"),
					@TranslationEntry(key="CREATE_ERROR_MSG", text="<html>Error: The database could not be created!<br>Please check the troubleshooting section of the manual<br>and restart creation functionality manually.</html>"),
					@TranslationEntry(key="CREATE_ERROR_TITLE", text="Database Creation Error"),
					@TranslationEntry(key="CLIENT_ERROR_TITLE", text="Client Configuration Error (%name%)"),
					@TranslationEntry(key="RECONNECT_SUCCESS", text="Successfully reconnected after peer had died"),
					@TranslationEntry(key="CLIENT_ERROR_STATUS", text="Session for %name% could not be created"),
					@TranslationEntry(key="INVALID_CONNECTION", text="<html>Error: This connection cannot be used!<br>Please install an appropriate license.</html>"),
					@TranslationEntry(key="MULTI_SESSIONS_NOT_ALLOWED", text="Session for %name% could not be created, a session for this connection already exists"),
					@TranslationEntry(key="SWITCH_DIALOG_TITLE", text="Switch Database Dialog"),
					@TranslationEntry(key="SWITCH_MSG", text="<html>You are already connected to database %old%.<br>&nbsp;<br>Do you like to switch to the new database %new% now?</html>"),
					@TranslationEntry(key="SWITCH_BUTTON", text="Switch to %new%"),
				@TranslationEntry(key="DIALOG_APPUSER_SUBTITLE", text="This application requires authentication")
		}
		)

		public DatabaseManager() {
		super();

		if (Beans.isDesignTime()) {
			return; // NB Do not do initialization in the designer
		}

		final BatteryManager instance = BatteryManager.getInstance();
		final boolean isDeveloper = instance.getLicense().isDevelopmentEdition();
		/*
		 * Set default exclude list.
		 */
		final String defTableEx = "(^SEQ_.*$|^SYSSCHEMAPROP$|^SYSUPDATELOG.*$)";

		super.addSchema(SYS_SCHEMA_NAME, /* table alias */null, defTableEx);

		super.addSchema(DATA_SCHEMA_NAME, /* table alias */null, defTableEx);

		super.addDefaultSchema(DATA_SCHEMA_NAME);
		super.addDefaultSchema(SYS_SCHEMA_NAME);

		super.setDataDirectory(instance.getOptions().getDevDataDir());
		super.registerDriver(EmbeddedDerbyDb.descriptor());
		if (isDeveloper){
			super.registerDriver(DerbyNetworkDb.descriptor());
		}
		super.registerDriver(MySqlDb.descriptor());
		super.registerDriver(MariaDb.descriptor());
		super.registerDriver(OracleDb.descriptor());
		super.registerDriver(PostgresDb.descriptor());
		super.registerDriver(SqlServerDb.descriptor());

		// install listeners
		final MainWindow mainWindow = BatteryManager.getInstance().getMainWindow();
		final ConnectionSelector connCombo = mainWindow.getConnectionCombo();
		connCombo.setDatabaseManager((AbstractDatabaseManager)this);
		connCombo.addEventHandler((EventHandler)this);

		connectionCache = new Hashtable(0);
	}// ctor

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() {
		super.finalize();
		for (final Enumeration enu = connectionCache.keys(); enu.hasMoreElements();) {
			final Hashtable h = (Hashtable) connectionCache.get(enu.nextElement());
			h.clear();
		}
		connectionCache.clear();
	}

	/**
	 * installs the embedded database and fills or restores the list of connections
	 */
	public void initConnections() {
		final BatteryManager manager = BatteryManager.getInstance();
		final Config conf = manager.getOptions().getConfig();
		final Edition license = manager.getLicense();
		final MainWindow mainWindow = manager.getMainWindow();

		// setup properties and install driver
		final EmbeddedSetup embedded = new EmbeddedSetup();
		super.registerSetup(embedded);
		final Properties connProps = DatabaseSetup.embeddedProperties(this, false);
		embedded.setDatabase(new EmbeddedDerbyDb(connProps, this));

		if (super.connectionInfos.isEmpty()) {
			/*
			 * Initially: fill database list
			 */
			DatabaseInfo[] dbInfoArray = null;
			if (license.isDevelopmentEdition()){
				// present connections to developer
				dbInfoArray = DatabaseSetup.buildDatabaseConnections(this);
			} else {
				dbInfoArray = DatabaseSetup.buildEmbeddedConnections(this);
			}

			if (dbInfoArray != null) {
				DatabaseInfo dbInfo;
				for (int i = 0; i < dbInfoArray.length; i++) {
					dbInfo = dbInfoArray[i];
					super.putDatabaseInfo(dbInfo.getId(null), dbInfo);
				}// for each db
			}// if not null
			BatteryManager.getInstance().getMainWindow().updateDatabaseMenus();
		} else {
			String def = (String) conf.get("DatabaseManager:connections" + ".selection", String.class, null);
			if (def != null) {
				mainWindow.getConnectionCombo().select(def);
			}
			// the embedded database may have been running
			if (conf.getBoolean("DatabaseManager:embedded" + ".running", false)){
				startEmbeddedDatabase();
			}
			// restore the sessions of the previous run
			restoreSessions();
			BatteryManager.getInstance().getMainWindow().updateDatabaseMenus();
		}
	}// initConnection

	/**
	 * purpose: starts embedded database
	 * @return true if embedded db was started, false if database startup failed
	 */
	private boolean startEmbeddedDatabase() {
		final BatteryManager battimeMan = BatteryManager.getInstance();
		final AppPreferences prefs = battimeMan.getOptions();
		final File databaseDir = prefs.getDatabaseDir();
		final MainWindow mainWindow = battimeMan.getMainWindow();
		boolean running = false;

		// diagnostics
		final boolean derbyDiagnosticsMode = ArrayUtils.isDebugMode() && battimeMan.getLogger().getLevel() == Level.CONFIG;

		EmbeddedSetup setup;

		setup = (EmbeddedSetup) super.getSetup(EmbeddedDerbyDb.class.getName());
		if (setup.isRunning()) {
			return true; // already running
		}
		final Properties connProps = DatabaseSetup.embeddedProperties(this, false);
		final EmbeddedDerbyDb embConn = new EmbeddedDerbyDb(connProps, this);
		setup.setDatabase(embConn);
		// create DRIVER connection url
		final String driverUrl = embConn.getConnectionUrl();
		embConn.setSchema(SYS_SCHEMA_NAME, SYS_SCHEMA_NAME);
		embConn.setSchema(DATA_SCHEMA_NAME, DATA_SCHEMA_NAME);
		final Properties props = System.getProperties();

		// report use of lock files
		props.setProperty("derby.database.forceDatabaseLock", "true");
		if (derbyDiagnosticsMode) {
			props.setProperty("derby.stream.error.logSeverityLevel", "0");
			// explain query plan
			props.setProperty("derby.language.logQueryPlan", "true");
		}

		BatteryManager.log2(Level.CONFIG, "Using database directory " + databaseDir);
		final String dbName = connProps.getProperty("PARAM_DB_NAME");
		if (!new File(databaseDir.toString() + File.separator + dbName).exists()) {
			//create derby database
			if (createDatabase()) {
				try {
					embConn.open(driverUrl);
					final Connection conn = embConn.getConnection();
					// set derby properties at least required for authentication
					DbUtil.setDatabaseProperty(conn, "derby.database.propertiesOnly", "true");
					DbUtil.setDatabaseProperty(conn, "derby.authentication.provider", "BUILTIN");
					DbUtil.setDatabaseProperty(conn, "derby.user.lfadmin", connProps.getProperty("PARAM_DB_ENCRYPTION_KEY"));
					DbUtil.setDatabaseProperty(conn, "derby.database.fullAccessUsers", "lfadmin");
					DbUtil.setDatabaseProperty(conn, "derby.connection.requireAuthentication", "true");
					DbUtil.setDatabaseProperty(conn, "derby.database.sqlAuthorization", "true");
					embConn.disconnect();
					running = setup.shutdown();
					mainWindow.setDatabaseRunning(!running);

					// restart with real credentials
					embConn.setProperties(DatabaseSetup.embeddedProperties(this, false));
					running = setup.start();
					mainWindow.setDatabaseRunning(running);

				} catch (final Exception e) {
					e.printStackTrace();
				}

				//update database => patch, trigger etc
				embConn.open(driverUrl);
				final SchemaProps props2 = new SchemaProps();
				if (!updateSchema(embConn, props2)) {
					final String msg = BatteryManager.getLocalizedText(DatabaseManager.class, "UPDATE_ERROR_MSG");
					DatabaseSetup.showErrorDialog(
							BatteryManager.getLocalizedText(DatabaseManager.class, "UPDATE_ERROR_TITLE"),
							msg, null);
				} else {
					embConn.disconnect();
				}
			}
		} else {
			final String msg = "Database " + dbName + " already exists, starting database";
			BatteryManager.log2(Level.CONFIG, msg);
			// obtain derby lock
			final File lockFile = new File(databaseDir + File.separator + dbName + File.separator + "db.lck");
			if (!DbUtil.obtainLock(lockFile, DialogLocator.getOwner(mainWindow))) {
				return false;
			}
			running = setup.start();
			mainWindow.setDatabaseRunning(running);
		}

		/*
		 * Enable derby native tracing if required
		 */
		try {
			super.addDatabaseRef(embConn);
			if (derbyDiagnosticsMode){
				final Connection c = DbUtil.openConnection(driverUrl, embConn.getConnectionProperties(), null, embConn);
				DbUtil.setDatabaseProperty(c, "derby.language.logStatementText", String.valueOf(derbyDiagnosticsMode));
				DbUtil.setDatabaseProperty(c, "derby.locks.monitor", String.valueOf(derbyDiagnosticsMode));
				c.close();
			}
		} catch (final Exception e) {
			// ignored
		}

		if (running && derbyLogTab == null) {
			// **** ADD JAVA DB LOG FILE TAB ****
			final UnitHolder[] holders = mainWindow.getDockingManager().findUnits(LogWindowHost.class);

			if (holders.length >= 1) {
				final LogWindowHost logHost = (LogWindowHost) holders[0];
				derbyLogFile = new File(databaseDir + File.separator + "derby.log");
				derbyLogTab = new LogFileTab(derbyLogFile, null);
				final String helpId = BatteryManager.lookupLogValue("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB");
				derbyLogTab.setHelpId(helpId);
				logHost.addTab(derbyLogTab);

				// register log file
				prefs.registerLogFileTab("JavaDBLogFileTab", derbyLogTab);
			}
		}
		return running;
	}// startEmbeddedDB

	/*
	 * creates a new embedded database in the database directory.
	 */
	public boolean createDatabase() {
		final BatteryManager battManager = BatteryManager.getInstance();
		final MainWindow mainWindow = battManager.getMainWindow();
		final File dbDir = battManager.getOptions().getDatabaseDir();
		final String dbName = battManager.getDirectoryName();
		BatteryManager.log2(Level.CONFIG, "Creating embedded database " + dbName);

		final EmbeddedSetup setup = new EmbeddedSetup();

		final Properties props = DatabaseSetup.embeddedProperties(this, true);

		final EmbeddedDerbyDb embConn = new EmbeddedDerbyDb(props, this);
		setup.setDatabase(embConn);

		final PrintSettings wiz = DatabaseWizard.create(null/*parentFrame*/, BatteryManager.lookupLogValue("BATTMAN_HELP_ID_DATABASE_WIZARD"), setup, true);
		final DockingManager dockingManager = mainWindow.getDockingManager();
		dockingManager.showTaskDialog(wiz, wiz.getTarget(), "DBCreatorTaskDialog", null);
		final int retval = wiz.getResult();

		if (retval != 2) {
			final String msg = BatteryManager.getLocalizedText(DatabaseManager.class, "CREATE_ERROR_MSG");
			DatabaseSetup.showErrorDialog(
					BatteryManager.getLocalizedText(DatabaseManager.class, "CREATE_ERROR_TITLE"),
					msg, null);
			try {
				mainWindow.setDatabaseRunning(!setup.shutdown());
				//delete directory created
				FileOps.delete(dbDir, false);
			} catch (final Exception e) {
				// ignored
			}
		}

		return retval == 2;
	}// createDatabase

	/**
	 * restore the same sessions as during last launch
	 */
	private void restoreSessions() {
		final Config config = BatteryManager.getInstance().getOptions().getConfig();

		// create only in unit mode
		final int devMode = ((Integer) CoreConfig.get("DatabaseSessionUnitMode", Integer.valueOf(SessionModes.TAB_MODE))).intValue();
		if (devMode == SessionModes.UNIT_MODE) {
			loadSessions("DatabaseManager", config, "sessions");
		}
	}// restoreSessions

	/**
	 * return a database specific connection url
	 */
	public String getConnectionUrl(DatabaseRef aConn) {
		if (aConn == null) {
			throw new NullPointerException();
		}
		return aConn.getConnectionUrl();
	}// getConnectionUrl

	/*
	 * connects the given connection, showing the connection and login dialogs as required
	 */
	@Override
	public boolean connect(DatabaseRef connRef, final boolean updateOnConnect, final Boolean showDialog, final boolean showOnTest) {
		if (connRef == null) {
			throw new NullPointerException();
		}
		connRef.setSessionHandle((SessionHandle) null);
		boolean connected = false;
		final boolean embedded = connRef instanceof EmbeddedDerbyDb;

		final String dialogTitle = BatteryManager.getLocalizedText(DatabaseManager.class, "DIALOG_TITLE");
		final String pwdDesc = StringMatcher.replace(BatteryManager.getLocalizedText(DatabaseManager.class, "DIALOG_SUBTITLE"), "(%name%)", super.getDisplayName(connRef));
		final boolean showUserName = false;
		boolean userNameEditable = !embedded; //embedded db is owned by creator, user is fixed to lfadmin
		boolean setPasswordAsSaved = false;
		boolean showSavePassword = false;

		final boolean developer = BatteryManager.getInstance().getLicense().isDevelopmentEdition();

		final BatteryManager batteryManager = BatteryManager.getInstance();
		final MainWindow mainWindow = batteryManager.getMainWindow();
		final DialogManager dlgMan = DialogManager.getInstance();

		EmbeddedSetup embeddedSetup;

		embeddedSetup = (EmbeddedSetup) super.getSetup(EmbeddedDerbyDb.class.getName());
		// the embedded database is started (and created on first use) before it is connected
		if (embedded && !embeddedSetup.isRunning() && !startEmbeddedDatabase()) {
			return false;
		}
		/*
		 * the connection must have a driver, be available and be valid
		 */
		DatabaseInfo info = super.getDatabaseInfo(connRef);
		String id = info.getDriverName(null);
		BatteryManager.log2(Level.CONFIG, "available=" + info.isAvailable() + ", valid=" + info.validate(getSchemaNames(), this));
		final boolean connectFailed = !(id != null && info.isAvailable() && info.validate(getSchemaNames(), this) == null);

		if (connectFailed) {
			final String error = BatteryManager.getLocalizedText(DatabaseManager.class, "INVALID_CONNECTION");
			final String title = BatteryManager.getLocalizedText(DatabaseManager.class, "CLIENT_ERROR_TITLE", new String[] { "(%name%)" }, new String[] { info.getName("") });
			final Component parent = null;
			DatabaseSetup.showErrorDialog(title, error, null);
			return false;
		}

		/*
		 * Show dialog if forced to or: config is not ready for connection.
		 */
		if (showDialog != null && showDialog.booleanValue() || showDialog == null && info.isDialogRequired(false)) {
			final SelectionDialog connDlg = (SelectionDialog) dlgMan.openDialog(DialogManager.databaseConnectionDialogKey);
			if (!connDlg.isVisible()) {
				final boolean useUnified = true;
				final SelectionDialog dialog = MainBalloonStrings.editConnections(connRef, (com.lf.commons.gui.ConnectionDialog) connDlg, useUnified, showOnTest);
				final int retval = dialog.getResult();
				if (retval == 1 || retval == 2) {
					updateDatabaseInfos(dialog.getSelection());

					/*
					 * apply only the PARAM_ entries of the configuration
					 */
					final Config c = info.getConfig();
					final Config dbConfig = new Config();
					ConfigUtils.copy(c, dbConfig, "PARAM_", false);
					connRef.setProperties(ConfigUtils.toProperties(dbConfig));

					mainWindow.updateDatabaseMenus();

					// if 1 connection is selected, display it
					DatabaseInfo[] selectedDBs = dialog.getSelection();
					if (selectedDBs != null && selectedDBs.length == 1) {
						final String name = selectedDBs[0].getName(null);
						if (name != null) {
							batteryManager.getMainWindow().getConnectionCombo().select(name);
						}
					}

					scheduleKeepAlive((DatabaseInfo) null);

					/*
					 * use any additionally selected connection
					 */
					if (retval == 2 && showOnTest) {
						if (selectedDBs != null && selectedDBs.length >= 1) {
							for (int i = 0; i < selectedDBs.length; i++) {
								/*
								 * A connection may have become invalid
								 */
								if (selectedDBs[i].getDriverName(null) != null && selectedDBs[i].isAvailable() && selectedDBs[i].validate(getSchemaNames(), this) == null) {
									openSession(selectedDBs[i], true, false, true, true);
								} else {
									final String error = BatteryManager.getLocalizedText(DatabaseManager.class, "INVALID_CONNECTION");
									final String title = BatteryManager.getLocalizedText(DatabaseManager.class, "CLIENT_ERROR_TITLE", new String[] { "(%name%)" }, new String[] { selectedDBs[i].getName("") });
									final Component parent = null;
									DatabaseSetup.showErrorDialog(title, error, null);
								}
							}// for each new db
						}// if not null
					}// if apply
				} else {
					// if Cancel is pressed
					return false;
				}
			}// if dialog not visible
		}
		try {
			while (true) {
				final String url = getConnectionUrl(connRef);
				final int status = connRef.open(url);
				if (status == 0) {
					connRef.setSchemas(SCHEMA_NAMES);
					connRef.setDefaultSchemas(SCHEMA_NAMES);
					final String canonicalURL = connRef.getDisplayUrl(url);
					BatteryManager.log2(Level.CONFIG, "Connection established to " + canonicalURL);

					// authenticate the application user or use the original connection properties
					authentication: {
						if (SysUserDao.hasUsers(connRef) && !developer) {
							final AtomicReference sessionRef = new AtomicReference();
							int retval;
							do {
								if (sessionRef.get() != null) {
									break authentication;
								}
								retval = promptAppLogin(connRef, sessionRef);
								if (retval == 1 && sessionRef.get() != null) {
									connRef.setSessionHandle((SessionHandle) sessionRef.get());
									break authentication;
								}
							} while (retval != 2);
							return false;
						}
						final ConnectionInfo profile = new ConnectionInfo();
						profile.setUnit(ServiceConfigDao.loadConfig(connRef));
						connRef.setSessionHandle(profile);
					}

					// check if up-to-date
					final Connection conn = connRef.getConnection();
					if (updateOnConnect) {
						final SchemaProps props = readSchemaProps(connRef, conn);
						final String currentVersion = batteryManager.getDeployProperties().getVersion();

						// will be "0" for virgin java db
						String schemaVersion = props.getSchemaVersion();
						if (schemaVersion == null){
							schemaVersion = "0";
						}
						if (!schemaVersion.equals(currentVersion)) {
							//check for admin
							if ("ADMIN".equals(getUserRole(connRef))) {
								if (DatabaseSetup.showAdminUpdatePrompt(schemaVersion, currentVersion) == 1) {
									return false;
								}
								// shows database update dialog and deploys schema
								if (!updateSchema(connRef, props)) {
									final String msg = BatteryManager.getLocalizedText(DatabaseManager.class, "UPDATE_ERROR_MSG");
									DatabaseSetup.showErrorDialog(
											BatteryManager.getLocalizedText(DatabaseManager.class, "UPDATE_ERROR_TITLE"),
											msg, null);
									return false;
								}
							} else {
								if (DatabaseSetup.showVersionWarning(schemaVersion, currentVersion)) {
									// display data dictionary tab
									MainBalloonStrings.showManageTables(connRef, batteryManager.getMainWindow());
								}
							}//user
						} else {
							BatteryManager.log2(Level.CONFIG, "Schema is up-to-date");
						}//version
					}

					if (embedded) {
						info = super.getDatabaseInfo(connRef);
						if (info != null){
							info.getConfig().put("PARAM_DB_USER_PWD", connRef.getPassword());
						}
					}

					// update waste stats
					final int m_preventionCount = MxDataQueries.countPreventions(connRef, conn);
					final int m_preventionWeight = MxDataQueries.sumPreventionWeight(connRef, conn);
					final int m_totalCount = MxDataQueries.sumTotalWeight(connRef, conn, WasteAnalyzer.weightByCellType);
					mainWindow.setWasteStats(connRef, m_preventionCount, m_preventionWeight, m_totalCount,false);
					// the live connection of this database, found by its id (e.g. by the device data import)
					super.removeDatabaseRef(super.getDatabaseRef(connRef.getDatabaseInfoId()));
					super.addDatabaseRef(connRef);
					connected = true;
					break;
				}
				if (status == 2) {
					final String url2 = connRef.getDisplayUrl(url);
					BatteryManager.log2(Level.CONFIG, "Authentication required for " + url2);

					Properties conProps = connRef.getProperties();
					final LoginDialog pwdDlg = DbUtil.createLoginDialog(DialogLocator.getOwner(mainWindow), dialogTitle, showUserName, userNameEditable,
							setPasswordAsSaved, pwdDesc, showSavePassword, null);
					pwdDlg.setUserName(conProps.getProperty("PARAM_DB_USER"));
					if (pwdDlg.showDialog() == 1) {
						// set jdbc props for connection attempt
						final String pwd = pwdDlg.getPassword();
						if (embedded) {
							conProps.setProperty("PARAM_DB_USER_PWD", pwd);
						} else {
							conProps.setProperty("PARAM_DB_USER", pwdDlg.getUserName());
							conProps.setProperty("PARAM_DB_USER_PWD", pwd);
							info.setPassword(pwd);
						}
						connRef.setProperties(conProps);
						continue;
					}
					break;
				}
				final String url3 = connRef.getDisplayUrl(url);
				BatteryManager.log2(Level.CONFIG, "Connecting failed for " + url3);
				if (info.isRetryEnabled(false)){
					connected = retryConnect(connRef, info.getTimeout(60));
				}
				if (!connected) {
					break;
				}
			}// while
		} catch (final Exception e) {
			e.printStackTrace();
		}

		mainWindow.setDatabaseRunning(embeddedSetup.isRunning());
		BatteryManager.getInstance().getMainWindow().updateDatabaseMenus();
		if (connected) {
			scheduleKeepAlive(info);
		}
		return connected;
	}// connect

	/**
	 * prompts app login, dialog is per connection object
	 * 
	 * @param connRef
	 * @return button constant
	 */
	private int promptAppLogin(final DatabaseRef connRef, final AtomicReference ref) {
		final BatteryManager batteryManager = BatteryManager.getInstance();
		final String dialogTitle = BatteryManager.getLocalizedText(DatabaseManager.class, "DIALOG_TITLE");
		final String pwdDesc = BatteryManager.getLocalizedText(DatabaseManager.class, "DIALOG_APPUSER_SUBTITLE");
		final LoginDialog dlg = SysUserDao.createUserDialog(DialogLocator.getOwner(batteryManager.getMainWindow()), dialogTitle, true,
				true,
				false, pwdDesc, false, null);
		final DatabaseInfo info = getDatabaseInfo(connRef);
		if (info != null) {
			final String lastname = (String) info.getConfig().get(APP_USER_LAST_LOGIN_PARAM, String.class, null);
			if (lastname != null){
				dlg.setUserName(lastname);
			}
		}
		final String id = "ApplicationUserLoginDialog"; 
		BatteryManager.registerUnit(id, dlg);
		final int dlgResult = dlg.showDialog();
		BatteryManager.removeUnit(id);
		if (dlgResult == 1) {
			try{
				final String userName = dlg.getUserName();
				if (info != null) {
					info.getConfig().put(APP_USER_LAST_LOGIN_PARAM, userName);
				}

				final String stringPW = dlg.getPassword();
				final char[] pwd = stringPW.toCharArray();
				// load the user and verify the password
				final DbRecord user = SysUserDao.loadUserByLogin(connRef, userName);
				if (user != null && SysUserDao.checkPassword(pwd, SysUserDao.getPasswordHash(user))){
					final ConnectionInfo profile = new ConnectionInfo();
					profile.setSession(user);
					profile.setUnit(ServiceConfigDao.loadConfig(connRef));
					ref.set(profile);
				}
			} catch (final Exception e){
				e.printStackTrace();
			}
		}
		return dlgResult;
	}// promptAppLogin

	/**
	 * disconnects the given connection and drops its cached user table
	 */
	@Override
	public synchronized boolean disconnect(final DatabaseRef connRef) {
		final boolean wasConnected = connRef.disconnect();
		connRef.setSessionHandle((SessionHandle) null);
		final DatabaseInfo info = super.getDatabaseInfo(connRef);
		if (wasConnected) {
			scheduleKeepAlive(info);
		}
		BatteryManager.getInstance().getMainWindow().updateDatabaseMenus();
		connectionCache.remove(connRef);
		return wasConnected;
	}// disconnect

	/**
	 * set any applicable config parameters from DatabaseInfo. This method shall be called whenever
	 * the related DatabaseInfo parameters have been changed.
	 */
	@Override
	public boolean applyConnectionProperties(final DatabaseRef conn) {
		if (conn == null) {
			throw new NullPointerException();
		}

		final DatabaseInfo info = super.getDatabaseInfo(conn);
		if (info != null) {
			Config src = info.getConfig();
			if (src != null) {
				Properties p, dst;
				Config dst2;
				ConfigUtils.copy(src, dst2 = new Config(), "PARAM_", false);
				p = ConfigUtils.toProperties(dst2);

				dst = conn.getProperties();
				for (Enumeration enu = p.keys(); enu.hasMoreElements();) {
					String key = (String) enu.nextElement();
					String value = p.getProperty(key);
					dst.setProperty(key, value);
				}
				dst2.clear();
			}
		}
		BatteryManager.getInstance().getMainWindow().updateDatabaseMenus();
		return true;
	}

	@Override
	public java.sql.Connection getConnection(DatabaseRef invoker, String url) {
		try {
			return invoker.getConnection(url);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}// getConnection

	/**
	 * return if newer than other: a > b
	 */
	public boolean isNewerVersion(final String aUIVersion, final String aInVersion) {
		return Integer.parseInt(aUIVersion) > Integer.parseInt(aInVersion);
	}// newer

	/**
	 * returns true if successful, else false
	 * @param invoker
	 * @return
	 */
	public boolean updateSchema(DatabaseRef invoker, SchemaProps props) {
		final BatteryManager batteryManager = BatteryManager.getInstance();
		final DatabaseUpdate update = batteryManager.loadDatabaseUpdate(invoker.getDatabaseType());
		final String helpId = BatteryManager.lookupLogValue("COMMONS_HELP_ID_DATABASE_UPDATE_LOG_WINDOW");
		final String[] tableIn = null;
		final String[] tableEx = null;
		UpdateLogTab ulTab = null;
		UnitHolder[] holders;
		final DockingManager dockingManager = batteryManager.getMainWindow().getDockingManager();
		holders = dockingManager.findUnits(UpdateLogTab.class);
		if (holders.length >= 1) {
			ulTab = (UpdateLogTab) holders[0];
			if (ulTab.isOpen()){
				dockingManager.activateUnit(ulTab);
			}
		}

		// the checks are taken from the manager owning the connection
		final DatabaseManager owner = (DatabaseManager) invoker.getManager();
		final InsertCheck insertCheck = owner::checkInsert;
		final DeleteCheck deleteCheck = owner::checkDelete;
		final UpdateCheck updateCheck = owner::checkUpdate;

		final PrintSettings updater = DatabaseUpdater.createBackgroundTask(
				null/*parentFrame*/,
				helpId,
				invoker,
				props,
				update,
				tableIn,
				tableEx,
				batteryManager.getDeployProperties(),
				"SYSSCHEMAPROP",
				ulTab,
				SCHEMA_NAMES,
				true,
				insertCheck,
				"SYSUPDATELOG",
				"SYSUPDATELOGENTRY",
				"UL",
				"UE",
				SYS_SCHEMA_NAME,
				deleteCheck,
				updateCheck
				);
		dockingManager.showTaskDialog(updater, updater.getTarget(), "DBUpdaterTaskDialog", null);
		int retval = updater.getResult();
		return retval == 2;
	}// updateSchema

	/**
	 * restores the database connections from the configuration
	 */
	@Override
	public void configureUnit(final String prefix, final Config config) {
		final MainWindow mainWindow = BatteryManager.getInstance().getMainWindow();
		int count;
		DatabaseInfo dbi;
		Config config2;
		String uuid;

		final String dataPrefix = prefix + ":connections";

		// config all DatabaseInfos
		count = config.getInt(dataPrefix + ".count", 0);
		for (int i = 0; i < count; i++) {
			config2 = (Config) config.get(dataPrefix + "." + (i+1) + ".", Config.class/*type*/, null/*def*/);
			if (config2 != null) {
				uuid = (String) config2.get("VAR_CONNECTION_ID", String.class, null);
				if (uuid != null) {
					dbi = new DatabaseInfo(uuid, config2, this);
					putDatabaseInfo(uuid, dbi);
				}
			}
		}

		final ConnectionSelector connCombo = mainWindow.getConnectionCombo();
		connCombo.reload();

		/*
		 * restore the selection on the event dispatch thread
		 */
		final Runnable runner = new Runnable() {

			@Override
			public void run() {
				final String def = (String) config.get(dataPrefix + ".selection", String.class, null);
				if (def != null){
					connCombo.select(def);
				}
			}
		};
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(runner);
		} else {
			runner.run();
		}
	}// configureUnit

	/**
	 * stores the database connections and sessions into the configuration
	 */
	@Override
	public void storeUnit(final String prefix, final Config config) {
		final BatteryManager batteryManager = BatteryManager.getInstance();
		final MainWindow mainWindow = batteryManager.getMainWindow();
		final String dataPrefix = prefix + ":connections";
		DatabaseInfo[] array = getDatabaseInfos();
		int count = array.length;
		String id;

		// store array of database info objects
		config.put(dataPrefix + ".count", count);
		for (int i = 0; i < array.length; i++) {
			id = array[i].getDriverName("");
			Config c = new Config();
			ConfigUtils.copy(array[i].getConfig(), c);
			if (!c.getBoolean("PARAM_DB_SAVE_USER_PWD", false)){
				if (c.containsKey("PARAM_DB_USER_PWD") && !((String)c.get("PARAM_DB_USER_PWD", String.class, "")).isEmpty()){
					c.put("PARAM_DB_USER_PWD", "");
				}
			}
			if (id.equals(EmbeddedDerbyDb.class.getName())){
				c.put("PARAM_DB_USER_PWD", ""); // never store the user password for embedded
			}
			config.put(dataPrefix + "." + (i+1) + ".", c);
		}
		config.put(dataPrefix + ".selection", mainWindow.getConnectionCombo().getSelectedName());

		// test if any db is running
		boolean running = false;
		final SessionStatus[] statii = super.getStatuses();
		for (int i = 0; i < statii.length; i++) {
			if (statii[i].isRunning()) {
				running = true;
				break;
			}
		}
		config.put(prefix + ":embedded.running", running);

		UnitHolder[] holders;
		SessionAwareUnit invoker;
		// save all sessions
		holders = mainWindow.getDockingManager().findUnits(SessionAwareUnit.class);
		if (holders.length >= 1) {
			invoker = (SessionAwareUnit) holders[0];
			DbUtil.storeSessions(prefix, config, invoker, "sessions");
		}

	}// storeUnit

	@Override
	public void unitRegistered(final UnitRef unit, final String unitKey) {
	}//unitRegistered

	@Override
	public void unitUnregistered(final UnitRef unit, final String unitKey) {
	}//unitUnregistered

	/**
	 * returns all database connections
	 */
	public DatabaseInfo[] getConnections() {
		return DatabaseSetup.buildDatabaseConnections(this);
	}// getConnections

    public  boolean isConnected(final String dbconn) {
	    final SessionStatus status = super.getStatus(dbconn);
	    return status != null && status.isRunning();
	}// isConnected

	/**
	 * Start database for dbconn. Only implemented for embedded databases
	 */
    public  boolean startDatabase(final String dbconn) {
		final BatteryManager battManager = BatteryManager.getInstance();
		final MainWindow mainWindow = battManager.getMainWindow();

		// derby only: connection-strings are ignored
		final boolean connected = startEmbeddedDatabase();

		mainWindow.setDatabaseRunning(connected);
		return connected;
	}// startDatabase

	/**
	 * shuts the database of dbconn down
	 */
    public  boolean shutdownDatabase(final String dbconn) {
		final BatteryManager battimeMan = BatteryManager.getInstance();
		final MainWindow mainWindow = battimeMan.getMainWindow();
		boolean disconnected = false;
		SessionStatus status;
		status = super.getStatus(dbconn);
		if (status != null) {
			disconnected = status.shutdown();
			mainWindow.setDatabaseRunning(!disconnected);
		}
		return disconnected;
	}// shutdownDatabase

	/**
	 * returns if the database of dbconn is read-only
	 */
    public  boolean isReadOnly(final String dbconn) {
		boolean readOnly = false;
		SessionStatus status;
		status = super.getStatus(dbconn);
		if (status != null) {
			readOnly = status.isReadOnly();
		}
		return readOnly;
	}//isReadOnly

	/**
	 * returns if the database of dbconn is locked
	 */
    public  boolean isLocked(final String dbconn) {
		boolean locked = false;
		SessionStatus status;
		status = super.getStatus(dbconn);
		if (status != null) {
			locked = status.isLocked();
		}
		return locked;
	}//isLocked

	/**
	 * returns if the database of dbconn is migrating
	 */
    public boolean isMigrating(final String dbconn) {
		boolean b = false;
		SessionStatus status;
		status = super.getStatus(dbconn);
		if (status != null) {
			b = status.isMigrating();
		}
		return b;
	}//isMigrating

	/**
	 * Tries to authenticate using given user name and password
	 */
    public boolean authenticate(final String dbconn, final String username, final String password) {
		boolean authenticated = false;
		SessionStatus status;
		status = super.getStatus(dbconn);
		if (status != null) {
			authenticated = status.authenticate(username, password);
		}
		return authenticated;
	}//authenticate

    /**
	 * Tests the embedded connection.
	 * @return true if the embedded database asks for authentication, else false
	 */
    public   boolean testConnection() {
		boolean b = false;
		// address any embedded database
		if (super.getRefsByDriver(EmbeddedDerbyDb.class.getName()).length == 1) {
			Properties props = DatabaseSetup.embeddedProperties(this, false);
			EmbeddedDerbyDb aConn = new EmbeddedDerbyDb(props, this);
			String dbName = aConn.getConnectionUrl();
			int errorCode = aConn.open(dbName);
			super.addDatabaseRef(aConn);

			aConn.getConnection();

			b = errorCode == 2;
		}
		return b;
	}// testEmbedded


	public  PrintSettings openSession(final DatabaseInfo dbInfo, final boolean isConnect, final boolean showDialog, final boolean includeUnconnected, final boolean standalone) {
		final BatteryManager battimeMan = BatteryManager.getInstance();
		final MainWindow mainWindow = battimeMan.getMainWindow();
		final DockingManager dockingManager = mainWindow.getDockingManager();
		String logmsg;
		final SessionAwareUnit invoker = (SessionAwareUnit) dockingManager.findUnit(SessionAwareUnit.class);
		if (invoker == null) {
			return null;
		}
		final DatabaseManager dbm = BatteryManager.getInstance().getDatabaseManager();

		if (dbInfo == null) {
			return null;
		}
		logmsg = ArrayUtils.getCallerName(false) + ": dbconn=" + dbInfo.getName("?") + ", connect=" + isConnect;
		BatteryManager.log2(Level.CONFIG, logmsg);

		// check if the connection is already tied to given invoker
		DatabaseRef conn = (DatabaseRef) Arrays.stream(invoker.getDatabaseRefs()
				).filter((ref) -> ArrayUtils.isEqual(ref, dbm.getDatabaseRef(dbInfo.getId("")))
				).findFirst(
						).orElse(null);

		if (conn != null) {
			final String name = super.getDisplayName(conn);
			logmsg = BatteryManager.getLocalizedText(DatabaseManager.class, "MULTI_SESSIONS_NOT_ALLOWED", new String[] { "(%name%)" }, new String[] { name });
			final Level level = Level.WARNING;
			BatteryManager.log2(level, logmsg);
			dockingManager.getTaskRunner().showMessage(logmsg, MessageType.WARNING, 15 * 1000);
			return null;
		}
		conn = (DatabaseRef) Arrays.stream(invoker.getDatabaseRefs()
				).findFirst(
						).orElse(null);
		if (conn != null){
			if (!confirmSwitch(conn, dbInfo)){
				return null;
			}
			invoker.closeSessions();
		}

		final DatabaseRef sessionConn = super.createDatabaseRef(dbInfo, false);
		sessionConn.setSchema("BATTMANSYS", dbInfo.getSchema("BATTMANSYS"));
		sessionConn.setSchema("BATTMANDATA", dbInfo.getSchema("BATTMANDATA"));

		if (isConnect && !connect(sessionConn, true, showDialog, false)) {
			final String name = super.getDisplayName(sessionConn);
			logmsg = BatteryManager.getLocalizedText(DatabaseManager.class, "CLIENT_ERROR_STATUS", new String[] { "(%name%)" }, new String[] { name });
			final Level level = Level.WARNING;
			BatteryManager.log2(level, logmsg);
			dockingManager.getTaskRunner().showMessage(logmsg, MessageType.WARNING, 15 * 1000);
			return null;
		}
		final int queryTimeout = dbInfo.getTimeout(60);
		final Vector dbInfoV;
		final Vector connectionV;

		dbInfoV = new Vector(1);
		dbInfoV.add(dbInfo);
		connectionV = new Vector(1);
		connectionV.add(sessionConn);
		// show child window
		final SessionCreator creationHandler = (manager, sessionInfo, sessionRef, key, title, selected) ->
				DatabaseSetup.createSession(invoker, sessionInfo, sessionRef, key, title, selected);
		final ImageIcon frameIcon = IconLoader.loadIcon(String.valueOf(AbstractDatabaseManager.class.
				getResource("/com/lf/commons/resource/data_16.png")));
		final PrintSettings session = SessionWindow.open(
				dbInfoV,
				connectionV,
				this,
				creationHandler,
				standalone,
				frameIcon, invoker,
				BatteryManager.lookupLogValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"),
				true,
				queryTimeout > 0 ? queryTimeout : 60
				);
		session.addCompletionListener(finishedTask -> {
			if (finishedTask.getResult() == 2) {
				/*
				 * restore devices and run the first analyses in the background
				 */
				new Thread(() -> {
					try {
						mainWindow.restoreDevices();
						// give GUI the chance to handle this quickly
						Thread.sleep(3000);
						if (isConnect) {
							final String analysisId = "CustomDialogPrognosis";
							final Config conf = BatteryManager.getInstance().getOptions().getConfig();
							PrognosisPanel.analyzeFirstSession(sessionConn, analysisId, conf);
							WastePreventionPanel.runFirstSessionAnalysis(sessionConn, "CustomDialogWaste", conf);
						}// not if unconnected
						DatabaseSetup.registerTabs(((SessionWindow) session.getTarget()).getTabs(), dbInfo);
					} catch (Exception e) {
						// ignored
					}
				}, "[battman] Password Changer").start();
			} // if OK
		});
		dockingManager.showTaskDialog(session, frameIcon, "CreateSessionTaskDialog", null);
		return session;
	}

	/**
	 * Reads all the sessions from config, using the given key
	 * and creates and shows new instances of database sessions.
	 *
	 * @param invokerKey the module key
	 * @param param the sub key of the sessions
	 */
	public void loadSessions(final String invokerKey, final Config config, final String param) {
		if (invokerKey == null) {
			throw new NullPointerException();
		}
		final BatteryManager battimeMan = BatteryManager.getInstance();
		final MainWindow mainWindow = battimeMan.getMainWindow();
		final DockingManager dockingManager = mainWindow.getDockingManager();
		final SessionAwareUnit invoker = (SessionAwareUnit) dockingManager.findUnit(SessionAwareUnit.class);
		int count = -1;
		final String prefix = invokerKey + ":" + param;
		String uuid;
		DatabaseInfo info;
		final Vector dbInfoV;
		final Vector connectionV;

		final ImageIcon frameIcon;

		dbInfoV = new Vector(1); // dynamically growing
		connectionV = new Vector(1);
		String logmsg;
		int queryTimeout = 0;
		count = config.getInt(prefix + ".count", 0);
		for (int i = 0; i < count; i++) {
			uuid = (String) config.get(prefix + "." + i + ".connection", String.class, null);
			if (uuid != null) {
				info = getDatabaseInfo(uuid);

				final boolean connect = config.getBoolean(prefix + "." + i + ".connected", true);

				dbInfoV.addElement(info);
				if (queryTimeout == 0){
					queryTimeout = info.getTimeout(60);
				}
				final boolean showDialog = info.isDialogRequired(false);

				final DatabaseRef conn = super.createDatabaseRef(info, false);
				conn.setSchema("BATTMANSYS", info.getSchema("BATTMANSYS"));
				conn.setSchema("BATTMANDATA", info.getSchema("BATTMANDATA"));
				if (!connect || connect(conn, true, showDialog, false)) {
					connectionV.addElement(conn);
				} else {
					final String name = super.getDisplayName(conn);
					logmsg = BatteryManager.getLocalizedText(DatabaseManager.class, "CLIENT_ERROR_STATUS", new String[] { "(%name%)" }, new String[] { name });
					final Level level = Level.WARNING;
					BatteryManager.log2(level, logmsg);
					dockingManager.getTaskRunner().showMessage(logmsg, MessageType.WARNING, 15 * 1000);
				}
			}
		}// for each connection


		/*
		 * only if required data objects could be constructed, 
		 * try to bring up window
		 */
		if (!dbInfoV.isEmpty() && dbInfoV.size() == connectionV.size()) {
			// show child window
			final SessionCreator creationHandler = (manager, sessionInfo, sessionRef, key, title, selected) ->
					DatabaseSetup.createSession(invoker, sessionInfo, sessionRef, key, title, selected);
			final boolean standalone = false;
			frameIcon = IconLoader.loadIcon(String.valueOf(AbstractDatabaseManager.class.
					getResource("/com/lf/commons/resource/data_16.png")));
			final PrintSettings session=SessionWindow.open(
					dbInfoV,
					connectionV,
					this,
					creationHandler,
					standalone,
					frameIcon,
					invoker,
					BatteryManager.lookupLogValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"),
					true,
					queryTimeout > 0 ? queryTimeout : 60
					);
			session.addCompletionListener(finishedTask -> {
				if (finishedTask.getResult() == 2) {
					/*
					 * restore devices and run the first analyses in the background
					 */
					new Thread(() -> {
						try {
							mainWindow.restoreDevices();
							// give GUI the chance to handle this quickly
							Thread.sleep(3000);
							final int size = dbInfoV.size();
							DatabaseRef conn;
							for (int i = 0; i < size; i++) {
								conn = (DatabaseRef) connectionV.elementAt(i);
								if (conn.isConnected()) {
									final String analysisId = "CustomDialogPrognosis";
									final Config conf = BatteryManager.getInstance().getOptions().getConfig();
									PrognosisPanel.analyzeFirstSession(conn, analysisId, conf);
									WastePreventionPanel.runFirstSessionAnalysis(conn, "CustomDialogWaste", conf);
								}// not if unconnected
							}// for each
							DatabaseSetup.registerTabs(((SessionWindow) session.getTarget()).getTabs(), (DatabaseInfo) dbInfoV.elementAt(0));
						} catch (Exception e) {
							// ignored
						}
					}, "[battman] Password Changer").start();
				} // if OK
			});
			dockingManager.showTaskDialog(session, frameIcon, "CreateSessionTaskDialog", null);
		}// count is not 0
	}// loadSessions

	/**
	 * applies the driver-specific default properties and the schema names
	 */
	public void applyDefaultProperties(final DatabaseInfo dbInfo) {
		Properties def = new Properties();
		String driverName = dbInfo.getDriverName("");
		if (driverName.equals(DerbyNetworkDb.class.getName())) {
			def.setProperty("PARAM_DB_PORT", "1527");
		} else if (driverName.equals(EmbeddedDerbyDb.class.getName())) {
			String pwd = BatteryManager.getInstance().getDirectoryName();
			final String keys = DatabaseSetup.loadKey();
			def = EmbeddedDerbyDb.createProperties(pwd, ADMIN_USER, keys, false, CIPHER_TRANSFORMATION, keys);
		} else if (driverName.equals(MySqlDb.class.getName()) || driverName.equals(MariaDb.class.getName())){
			def.setProperty("PARAM_DB_PORT", "3306");
		} else if (driverName.equals(OracleDb.class.getName())){
			def.setProperty("PARAM_DB_PORT", "1521");
		} else if (driverName.equals(PostgresDb.class.getName())){
			def.setProperty("PARAM_DB_PORT", "5432");
		} else if (driverName.equals(SqlServerDb.class.getName())){
			def.setProperty("PARAM_DB_PORT", "1433");
		}

		if (!def.isEmpty()){
			// apply properties
			Config cfg = ConfigUtils.toConfig(def);
			ConfigUtils.copy(cfg, dbInfo.getConfig());
		}

		// set schemas if necessary
		if (!dbInfo.getConfig().containsKey("PARAM_DB_SCHEMAS")){
			String[] v = getSchemaNames();
			if (v != null && v.length >= 1){
				Config cfg= new Config();
				for (int k = 0; k < v.length; k++) {
					cfg.put(v[k], v[k]);
				}
				dbInfo.getConfig().put("PARAM_DB_SCHEMAS", cfg);
			}
		}

	}// applyDefaultProperties

	/**
	 * schedules a keep-alive task for the given connection, or for all connections
	 * if null is given, using either PING or a query. Tasks of connections that
	 * are not kept alive are removed.
	 */
	public void scheduleKeepAlive(final DatabaseInfo info) {
		final DatabaseInfo[] array;
		DatabaseRef conn;
		if (info != null){
			array = new DatabaseInfo[]{info};
		} else {
			array = super.getDatabaseInfos();
		}
		if (array == null) {
			return;
		}
		final PeriodicTasks runners = BatteryManager.getInstance().getPeriodicTasks();
		if (runners == null) {
			return;
		}
		String uuid;
		for (int i = 0; i < array.length; i++) {
			uuid = array[i].getId(null);
			if (uuid == null) {
				continue;
			}
			conn = super.getDatabaseRef(array[i].getId(null));

			if (conn != null && array[i].isKeepAliveEnabled(false)) {
				final String uniqueKey = uuid;
				if (!runners.contains(uniqueKey)) {
					final Runnable runnable;
					final String description;
					if (array[i].usePing(true)/*ping*/) {
						runnable = KeepAliveTasks.createPing(conn.getHostName(), 1000);
						description = BatteryManager.getLocalizedText(DatabaseManager.class, "DESCRIPTION_PING");
					} else {
						final String query = conn.expandQuery(BatteryManager.getDatabaseText(DatabaseManager.class, "KEEPALIVE", conn), "SYSSCHEMAPROP");
						runnable = KeepAliveTasks.createQuery(array[i], query);
						description = BatteryManager.getLocalizedText(DatabaseManager.class, "DESCRIPTION_QUERY");
					}
					final int period = array[i].getKeepAliveInterval(60);
					final String name = "Keep Alive Task " + array[i].getName("");
					final String idleDescription = description + " (" + array[i].getName("") + ")";
					final ScheduledTask job = new ScheduledTask(runnable, idleDescription, name, period, 1, false);
					runners.schedule(uniqueKey, job);
				}
			} else {
				if (runners.contains(uuid)){
					runners.remove(uuid);
				}
			}
		}
	}// scheduleKeepAlive

	private boolean retryConnect(final DatabaseRef connRef, final int timeout) {
		final BatteryManager batteryManager = BatteryManager.getInstance();
		final DockingManager dm = batteryManager.getMainWindow().getDockingManager();

		final TaskRunner runner = dm.getTaskRunner();
		final DatabaseInfo info = connRef.getManager().getDatabaseInfo(connRef);
		final PrintSettings config = ConnectionDialogs.createRetryDialog(null/*parent*/, BatteryManager.lookupLogValue("BATTMAN_HELP_ID_EDIT_DATABASE"), info, timeout,
				true, 1,
				true
				);
		dm.showTaskDialog(config, config.getTarget(), "RetryConnectTaskDialog", null);

		while (runner.isBlocking(config)) {
			try {
				Thread.sleep(250);
			} catch (final Exception e) {
				// ignored
			}
		}
		final boolean success = config.getResult() == 2;
		if (success) {
			final String msg = BatteryManager.getLocalizedText(DatabaseManager.class, "RECONNECT_SUCCESS");
			dm.getTaskRunner().showMessage(msg, MessageType.INFO);
		}
		return success;
	}// retryConnect

	/**
	 * return Java DB log file, null if not specified
	 */
	public File getDerbyLogFile() {
		return derbyLogFile;
	}// getDerbyLogFile

	public SchemaProps readSchemaProps(DatabaseRef connRef, Connection conn) {
		SchemaProps props = new SchemaProps();
		props.readProps(conn,connRef.expandQuery(BatteryManager.getDatabaseText(DatabaseManager.class, "SYSSCHEMAPROP", connRef), "SYSSCHEMAPROP"));
		return props;
	}// readSchemaProps

	/**
	 * accepts every event
	 */
	public boolean onEvent(int type, Object... args) {
		return true;
	}// onEvent

	/**
	 * returns the user table of the connection, cached per connection
	 *
	 * @param connRef the connection, may be <tt>null</tt>
	 */
	public Hashtable getCachedProperties(DatabaseRef connRef) {
		Hashtable h = null;

		if (connRef == null){
			return null;
		}
		if (connectionCache.containsKey(connRef)){
			h = (Hashtable) connectionCache.get(connRef);
		} else {
			h = SysUserDao.loadUsersByLogin(connRef);
			if (h != null) {
				connectionCache.put(connRef, h);
			} else {
				connectionCache.remove(connRef);
			}

		}
		return h;
	}//getCachedProperties

	/**
	 * returns the role of the user logged in on the connection;
	 * read-only if the connection is not connected.
	 */
	public String getUserRole(final DatabaseRef connRef) {
		if (connRef == null || !connRef.isConnected()){
			return "USER_RO";
		}
		String role = null;
		try {
			if (BatteryManager.getInstance().getLicense().isDevelopmentEdition()){
				role = "ADMIN";
			} else {
				final ConnectionInfo profile = (ConnectionInfo)connRef.getSessionHandle();
				if (profile == null || profile.getSession() == null){
					role = "ADMIN";
				} else {
					role = SysUserDao.getAccess(profile.getSession());
				}
			}
		} catch (Exception e) {
			role = "USER_RO";
		}
		return role;
	}//getUserRole

	public String getUserName(final DatabaseRef connRef) {
		try {
			final ConnectionInfo i = (ConnectionInfo)connRef.getSessionHandle();
			if (i!= null && i.getSession() != null) {
				return SysUserDao.getLogin(i.getSession());
			}
			return connRef.getUserName();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows a confirmation dialog with old and new name embedded in message.
	 *  
	 * @param invoker
	 * @param conn
	 * @return
	 */
	private  boolean confirmSwitch(final DatabaseRef invoker, final DatabaseInfo conn){
		final QuestionDialog dialog = QuestionDialog.create(DialogLocator.getOwner(BatteryManager.getInstance().getMainWindow()));
		String msg = BatteryManager.getLocalizedText(DatabaseManager.class, "SWITCH_MSG");
		msg = StringMatcher.replace(msg, "(%old%)", super.getDisplayName(invoker));
		msg = StringMatcher.replace(msg, "(%new%)", conn.getName("?"));
		dialog.setTitle(BatteryManager.getLocalizedText(DatabaseManager.class, "SWITCH_DIALOG_TITLE"));

		dialog.setMessage(msg);
		dialog.setOptions(27);

		BatteryManager.getInstance().attachMenu(dialog);

		String text = BatteryManager.getLocalizedText(DatabaseManager.class, "SWITCH_BUTTON");
		text = StringMatcher.replace(text, "(%new%)", conn.getName("?"));
		dialog.addButton(text).setName("SWITCH_BUTTON");
		dialog.getButton(2).setName("BUTTON_CANCEL");

		dialog.setDefaultButton(1);
		dialog.setSize(520, 250);
		final String id =  "ErrorDialog";
		BatteryManager.registerUnit(id , dialog);
		int kids = dialog.showDialog();
		BatteryManager.removeUnit(id);
		return kids == 0;
	}//confirmSwitch

	/**
	 * Inserts a record of device data. If the database refuses it (e.g. the network is down), the record is kept
	 * pending; once the pending records reach the threshold of the device logging options ("switch to file
	 * logging at N samples"), or the database takes records again, they are written to a device data file of the
	 * database in the device data folder (one {@link DbUtil#formatRecord} line each), to be imported later. Raw
	 * data frames are not kept.
	 */
	@Override
	public boolean insert(final DatabaseRef ref, final DbRecord record) {
		final boolean inserted = super.insert(ref, record);
		if ("MXRAWDATA".equals(record.getTableName())) {
			return inserted;
		}
		synchronized (pendingRecords) {
			final java.util.List<String> pending = pendingRecords.computeIfAbsent(ref, r -> new java.util.ArrayList<>());
			if (!inserted) {
				pending.add(DbUtil.formatRecord(record));
			}
			final Config config = BatteryManager.getInstance().getOptions().getConfig();
			if (!pending.isEmpty() && (inserted || pending.size() >= DeviceLoggingPanel.loadThreshold("OptionsDevices", config, 5000))) {
				final String name = ref.getDatabaseInfoId().replaceAll("[^A-Za-z0-9_-]", "_")
						+ new java.text.SimpleDateFormat("_yyyyMMdd").format(new java.util.Date()) + "." + AppPreferences.DEVICE_DATA_EXTENSIONS[0];
				try {
					getDataDirectory().mkdirs();
					java.nio.file.Files.write(new File(getDataDirectory(), name).toPath(), pending, java.nio.charset.StandardCharsets.UTF_8,
							java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
					BatteryManager.log2(Level.WARNING, pending.size() + " device datasets written to the device data file " + name);
					pending.clear();
				} catch (java.io.IOException e) {
					BatteryManager.log2(Level.SEVERE, "Device data file " + name + " not written: " + e.getMessage());
				}
			}
		}
		return inserted;
	}

	/** device data records the database refused, by database, until they are written to a file */
	private final java.util.Map<DatabaseRef, java.util.List<String>> pendingRecords = new java.util.HashMap<>();

	public boolean checkInsert(final DatabaseRef invoker, final String table, final DbRecord record, final Integer userId) {
		final ConnectionInfo profile = (ConnectionInfo)invoker.getSessionHandle();
		if (profile != null && ChangelogSettings.isInsertEnabled(profile.getUnit(), null, false)){
			return RecordMapper.logInsert(invoker, table, record, userId, "CH");
		}
		return true;
	}

	public boolean checkUpdate(final DatabaseRef invoker, final String table, final DbRecord oldRecord, final DbRecord record, final Integer userId) {
		final ConnectionInfo profile = (ConnectionInfo)invoker.getSessionHandle();
		if (profile != null && ChangelogSettings.isUpdateEnabled(profile.getUnit(), null, false)){
			return RecordMapper.logUpdate(invoker, table, oldRecord, record, userId, "CH");
		}
		return true;
	}

	public boolean checkDelete(final DatabaseRef invoker, final String table, final DbRecord record, final Integer userId) {
		final ConnectionInfo profile = (ConnectionInfo)invoker.getSessionHandle();
		if (profile != null && ChangelogSettings.isDeleteEnabled(profile.getUnit(), null, false)){
			return RecordMapper.logDelete(invoker, table, record, userId, "CH");
		}
		return true;
	}
}// DatabaseManager
