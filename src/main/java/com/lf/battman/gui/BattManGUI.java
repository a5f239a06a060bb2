package com.lf.battman.gui;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.DialogManager;
import com.lf.battman.core.Edition;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.persist.GzipSlotCodec;
import com.lf.commons.cli.CommandLineParser;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.log.LogFileTab;
import com.lf.commons.docking.log.LogTabbedPane;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.installer.InstallerInfo;
import com.lf.commons.io.FileMatcher;
import com.lf.commons.io.FileUtils;
import com.lf.commons.license.License;
import com.lf.commons.license.LicenseHintDialog;
import com.lf.commons.logging.LogFiles;
import com.lf.commons.net.NetworkConnections;
import com.lf.commons.platform.ArgumentFilter;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.gui.RegisterDialog;
import com.lf.commons.settings.flags.ConfigFlags;
import com.lf.commons.swing.options.FlagStore;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.CommandLineOption;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringMatcher;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Entry point of the GUI: main records the arguments, then the argument constructor runs the whole
 * startup sequence.
 */
public class BattManGUI {

	/**
	 * <code>main</code> method.<br>
	 * <p>
	 * @param args the array of String arguments
	 */
	public static void main(String[] args) {

		// Stored before the constructor runs, so getMainArguments already works during startup and
		// returns the unfiltered arguments.
		mainArguments = args;
		new BattManGUI(args);

	}

	/** The command line arguments of the program. */
	private static String[] mainArguments = new String[0];

	/**
	 * Returns the command line arguments the program was started with.<br>
	 * <p>
	 * @return the arguments
	 */
	public static String[] getMainArguments() {
		// Callers get the stored array itself, not a copy, so changes to it are visible to every
		// later caller.
		return mainArguments;
	}

	/**
	 * The keys declared here are the ones read later through getLocalizedText with
	 * BattManGUI.class.
	 */
	@TranslationTexts(
		entries = {
            @TranslationEntry(key = "UPDATES_AVAILABLE", text = "Updates are available!"),
			@TranslationEntry(key = "USAGE", text = "\nUsage: %name% [-options]\n\nSupported options include:\n\n  -help | -?          print this help message and exit\n  -configdir <value>  subdirectory of user's home for configuration\n  -locale <value>     set user locale (eng_US|ger_DE|...)\n  -logconsole         activates the console logging\n  -logenc <value>     set log encoding (ISO-8859-1|UTF-8|...)\n  -loglevel <value>   (SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST|ALL|OFF)\n  -logpipe            pipe stdout and stderr to the logger\n  -plaf <value>       pluggable look & feel\n  -theme <value>      theme for pluggable look & feel\n  -title              title of the main window\n  -version            print product version and exit\n"),
			@TranslationEntry(key = "NO_GUI", text = "Sorry, this application requires a graphical environment"),
			@TranslationEntry(key = "ASK_IMPORT", text = "<html>Files with device measurement data do exist.<br>Do you like to import them now?</html>"),
			@TranslationEntry(key = "BUTTON_IMPORT", text = "Import")
		})
	public BattManGUI() throws java.lang.InstantiationException {

		// Only allowed while java.beans.Beans reports design time; any other use throws.
		if (!java.beans.Beans.isDesignTime())
			throw new java.lang.InstantiationException("Do not use this constructor!");

	}

	/**
	 * <code>BattManGUI</code> constructor.<br>
	 * <p>
	 * @param args the array of String arguments
	 */
	public BattManGUI(String[] args) {

		// The BatteryManager Object
		BatteryManager monitor = BatteryManager.getInstance();

		// The commons-core framework configuration
		CoreConfig coreConfig = CoreConfig.getInstance();

		// Some constants concerning files
		String fileSep = File.separator;

		// Enable strict event dispatch thread checks in the vfs library
		if (!InstallerInfo.isInstalled())
			VFSUtils.WARN_FOR_EVENT_DISPATCH_THREAD = true;

		// Get deployment properties
		ProductInfo deployProperties = monitor.getDeployProperties();

		/*
		 * Log records prepared before the real logging starts.
		 */
		Vector<LogRecord> deferredLogRecords = new Vector<LogRecord>(0);

		/*
		 * Determine the command line arguments
		 */
		// Determine the base directory for the configuration
		String applicationDirName = ArrayUtils.getUserHome();

		// The command line options that take a value
		CommandLineOption[] params = {
			new  CommandLineOption("configdir", "1"),
			new  CommandLineOption("locale"   , "1"),
			new  CommandLineOption("logenc"   , "1"),
			new  CommandLineOption("loglevel" , "1"),
			new  CommandLineOption("plaf"     , "1"),
			new  CommandLineOption("theme"    , "1"),
			new  CommandLineOption("title"    , "1")
		};

		// The filtered array replaces args, so parsing and monitor.start both see the filtered
		// form, while mainArguments keeps the original.
		if (ArrayUtils.requiresArgumentFilter())
			args = ArgumentFilter.filter(args);


		// Parse the command line
		String[] paramList = CommandLineParser.parseOptionNames(args, params);

		// Keys carry the leading dash, e.g. "-configdir". Options handled here are removed, so
		// only the rest reach monitor.start.
		Hashtable<String, String[]> clParams = new Hashtable<String, String[]>(0);
		CommandLineParser.parse(args, clParams, paramList);

		/*
		 * Locate the application configuration directory. A -configdir command
		 * line option takes precedence over the default directory.
		 */
		boolean configurationDirectoryExists = false;
		String dirText = null;
		String dirWarning = null;
		File activeConfigurationDirectory = null;

		// The option values are joined with spaces, so a path split into several arguments is
		// rebuilt. Runs of slashes or backslashes collapse to one "/", and one leading "/" is
		// dropped, so the result always lies below the user's home. For example "\\cfg//x" becomes
		// "cfg/x" and then "<home>/cfg/x/" with the platform separator.
		if (clParams.containsKey("-configdir")) {
			try {
				dirText = StringMatcher.join(clParams.get("-configdir"), " ");
				if (!dirText.isEmpty()) {

					// Normalize the directory entry
					String normalizedDir = dirText.replaceAll("([\\\\]+|[/]+)", "/").replaceAll("(^[/])", "").replace("/", fileSep);

					// Construct the directory
					activeConfigurationDirectory = new File(applicationDirName + (applicationDirName.endsWith(fileSep) ? "" : fileSep) + normalizedDir + (normalizedDir.endsWith(fileSep) ? "" : fileSep));

					// Create the directory if it does not exist
					if (!activeConfigurationDirectory.exists())
						activeConfigurationDirectory.mkdirs();

					// Now did it work out?
					if (activeConfigurationDirectory.exists() && activeConfigurationDirectory.isDirectory())
						configurationDirectoryExists = true;

				}
			} catch (Exception e) {
				// Ignore
			} finally {
				// Removed in finally so the option never reaches monitor.start, even when building
				// the directory throws.
				clParams.remove("-configdir");
			}

			// Logging is not running yet, so the warning is queued as a deferred record. The text
			// is also kept for stderr in case the default directory fails too.
			if (!configurationDirectoryExists) {
				dirText = (dirText != null && !dirText.isEmpty() ? dirText : "(empty)");
				dirWarning = "Command line configuration directory " + dirText + " cannot be used";
				deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.WARNING, dirWarning));
			}

		}

		if (!configurationDirectoryExists) {

			// Fall back to the default directory below the user's home
			String webstartApplicationName = monitor.getDeployProperties().getApplicationName();
			// The trailing "minor.patch" of the version becomes "x.x", so all versions with the
			// same major number share one directory. For example, version "3.2.7" gives
			// ".<appname>-3.x.x", and "3.2" gives ".<appname>-x.x".
			activeConfigurationDirectory = new File(applicationDirName + (applicationDirName.endsWith(fileSep) ? "" : fileSep) + "." + webstartApplicationName + "-" + deployProperties.getVersion().replaceFirst("([0-9]+[\\.][0-9]+$)", "x.x") + fileSep);

			if (!activeConfigurationDirectory.exists())
				activeConfigurationDirectory.mkdirs();

			// Now did it work out?
			if (activeConfigurationDirectory.exists() && activeConfigurationDirectory.isDirectory())
				configurationDirectoryExists = true;
			else {
				// With no usable directory there is no logging yet, so both failures go to stderr
				// before exiting with status 1.
				System.err.println();

				if (dirWarning != null)
					System.err.println(dirWarning);

				String message = "Default configuration directory " + activeConfigurationDirectory.toString() + " cannot be used";
				System.err.println(message);
				System.err.println("Exiting");
				BatteryManager.exit(1, monitor.getDatabaseManager());
			}
		}

		// Take over the configuration of a previous version, if any
		File oldConfigDir = monitor.migrateFromOldVersion(activeConfigurationDirectory);

		// Queued in the same order as the earlier records so they appear in sequence once logging
		// starts.
		String message = "Using configuration directory " + activeConfigurationDirectory;
		deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.INFO, message));
		if (oldConfigDir != null) {
			message = "Transferred existing configuration from previous version " + oldConfigDir.getAbsolutePath();
			deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.INFO, message));
		}

		/**
		 * Now take the preferences from the configuration directory
		 */
		String configurationFileName = monitor.getDeployProperties().getApplicationName() + ".conf";

		// Design-time mode stays on while preferences and the locale are set up. It is switched
		// off again only after the informational options have been handled.
		java.beans.Beans.setDesignTime(true);

		// Create an Application Preferences Object
		AppPreferences preferences = new AppPreferences(activeConfigurationDirectory, configurationFileName);

		// Propagate it to the commons-core framework
		coreConfig.setPreferences(preferences);

		// Set the default codec of the preference store
		preferences.getStore().setDefaultCodec(new GzipSlotCodec());

		// Register the network connections
		NetworkConnections netCon = new NetworkConnections(VFSLibSettings.getManagerNetwork());
		preferences.registerNode("NetworkConnections", netCon);

		// Also the BattMan parameters are registered
		preferences.registerNode("Settings", monitor);

		// Read the user locale stored in the configuration
		TranslationBundle previousTranslationBundle;
		try {
			// The key "Settings:locale" belongs to the "Settings" node registered just above. Any
			// failure to read it counts as no stored locale.
			previousTranslationBundle = (TranslationBundle) preferences.getStore().getObject("Settings" + ":locale", TranslationBundle.class);
		} catch (Exception exception) {
			previousTranslationBundle = null;
		}

		// Unlocked only after all nodes are registered and the stored locale has been read.
		preferences.setLocked(false);

		monitor.setOptions(preferences);

		/*
		 * Check the command line options that need to be evaluated before continuing
		 */
		TranslationBundle userLocale = null;
		// Locale precedence is the command line, then the stored configuration, then the closest
		// match to eng_US. If none can be set, the program exits with status 1.
		if (clParams.containsKey("-locale")) {
			try {

				// Convert the array to a space-delimited string
				String input = StringMatcher.join(clParams.get("-locale"), " ");
				userLocale = TranslationBundle.parse(input);

			} catch (Exception e) {
				// Ignore
			} finally {
				clParams.remove("-locale");
			}
		}

		boolean localeSet = false;
		// Fetched once, both for the list of supported codes in the warning and for the best-match
		// fallback.
		Vector availableLocales = monitor.getAvailableLocales(true);
		if (userLocale != null) {
			try {
				// at least this is worth a try!
				monitor.setLocale(userLocale, deferredLogRecords);
				localeSet = true;
				message = "Using command line user locale " + monitor.getLocale();
				deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.INFO, message));
			} catch (Exception e) {
				message = "Command line user locale " + userLocale + " is not available";
				deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.WARNING, message));
				message = "Supported locale codes are " + LocaleUtils.toCodeList(availableLocales, "|");
				deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.WARNING, message));
			}
		}

		/**
		 * not set from the command line - so set it from preferences
		 */
		if (!localeSet && previousTranslationBundle != null) {
			try {
				monitor.setLocale(previousTranslationBundle, deferredLogRecords);
				localeSet = true;
				message = "Restored user locale from configuration to " + monitor.getLocale();
				deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.INFO, message));
			} catch (Exception e) {
				message = "Previous user locale from configuration is invalid!";
				deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.WARNING, message));
			}
		}

		/*
		 * still no locale set, set a first approximation which will be valid
		 */
		if (!localeSet) {
			try {
				// Guess it to be eng_US
				userLocale = (new TranslationBundle("eng", "US"));
				// Pick the closest available locale
				userLocale = LocaleUtils.bestMatch(availableLocales, userLocale);
				monitor.setLocale(userLocale, deferredLogRecords);
				message = "User locale set to best guess " + monitor.getLocale();
				deferredLogRecords.addElement(new java.util.logging.LogRecord(Level.INFO, message));
			} catch (Exception e) {
				System.err.println("\n" + "No user locale available!");
				System.err.println("Exiting");
				BatteryManager.exit(1, monitor.getDatabaseManager());
			}
		}

		// ===============================================
		// At this point the Locale is OK at last!
		// ===============================================

		// Options that only print information and exit, and the graphical environment check
		handleInformationalOptions(clParams);

		java.beans.Beans.setDesignTime(false);

		// Show the version in the splash screen
		monitor.showSplashStatus(getFullVersion());

		// Start the application with the remaining command line options
		monitor.start(clParams, args, deferredLogRecords, paramList);

		clParams.clear();

		BatteryManager.countTexts(this, BattManGUI.class);

		message = monitor.getMessages().getMessage("BATTMAN-0019", monitor.getLocale(), false);
		monitor.showSplashStatus(message);

		monitor.updateEdtMonitor();
		monitor.updateAutoSaveTask();

		final MainWindow mainWindow = monitor.getMainWindow();

		// Apply the print settings
		String printError = OptionStore.getString("OptionsPrinting", preferences.getStore(), "");
		// A missing or blank stored printer name is passed as null.
		mainWindow.getDockingManager().getPrintSettings().setPrinter(printError!=null && !printError.trim().isEmpty() ? printError : null);

		mainWindow.setVisible(true);

        // New configuration: check for updates monthly
        if (preferences.isNewConfiguration()) {
            UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.MONTHLY);
            mainWindow.updateScheduleItems();
        }

		// Finish the startup on the event dispatch thread
		SwingUtilities.invokeLater(() -> {

            final DatabaseManager databaseManager = monitor.getDatabaseManager();
            final Edition license = monitor.getLicense();

            // A license with raw data but a status other than "OK" forces the register dialog. The
            // program exits with status 1 unless registration succeeds with status "OK".
            if (((License) license).getRawData() != null && !license.getStatus().equals("OK")) {

                RegisterDialog registerDialog =
                        (RegisterDialog)DialogManager.getInstance().openDialog(DialogManager.registerDialogKey);

                registerDialog.setLicense(license);
                registerDialog.showDialog();
                if (!license.getStatus().equals("OK") || registerDialog.getRegistration() == null)
                    BatteryManager.exit(1, databaseManager);

                // Write failures are only printed; startup continues with the license held in
                // memory.
                try {
                    // Write the license information permanently to disk

                    byte[] rawData = ((License)monitor.getLicense()).getRawData();

                    if (rawData != null) {

                        FileUtils.writeBytes(monitor.getLicenseFile().toString(), rawData);

                        // Create or remove the evaluation marker file
                        File evaluationService = monitor.getEvaluationFile();
                        // The evaluation marker is an empty file that exists only while the
                        // license is an evaluation.
                        if (monitor.getLicense().isEvaluation()) {
                            if (!evaluationService.exists())
                                FileUtils.writeBytes(evaluationService.toString(), new byte[0]);
                        } else if (evaluationService.exists()) {
                            evaluationService.delete();
                        }

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // This is the same sequence as in the other branch, minus the community edition
                // hint and the database wizard.
                new Thread(() -> {

                    mainWindow.refreshMenus(true);

                    // Deferred initialization of the database connections
                    databaseManager.initConnections();

                    // Register the embedded database session
                    Dockable[] dockableElements =
                            monitor.getMainWindow().dockingManager.findDockables(SessionAwareUnit.class);

                    // Only the first session-aware dockable found is registered.
                    if (dockableElements.length >= 1)
                        preferences.registerNode("DBSessionEmbedded", (SessionAwareUnit)dockableElements[0]);

                    // Now connect the last known log to the GUI
                    dockableElements =
                            monitor.getMainWindow().dockingManager.findDockables(LogTabbedPane.class);

                    if (dockableElements.length >= 1) {

                        LogTabbedPane logTabbedPane =
                                (LogTabbedPane)dockableElements[0];

                        LogFileTab previousLogFile =
                                new LogFileTab(monitor.getPreviousLogFile(), null);

                        String helpUtil = BatteryManager.lookupLogValue("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB");

                        if (helpUtil != null)
                            previousLogFile.setHelpId(helpUtil);

                        logTabbedPane.addTab(previousLogFile);

                        monitor.getOptions().registerNode("LogFileTab", previousLogFile);
                    }

                    final ImageIcon iImage1 =
                            BattmanConstants.loadIcon(BattmanConstants.batteryIcon);
                    final String message1 =
                            BatteryManager.getLocalizedText(MainWindow.class, "WELCOME");

                    mainWindow.statusBar.showMessage(message1, iImage1, 10000);

                    // Each check starts its own thread with its own delay, 5000 ms versus 10000
                    // ms, so the crash notice comes before the import question.
                    checkPreviousLogs();

                    checkDeviceDataFiles();

                }, "[battman] BattMan").start();

            } else {

                new Thread(() -> {

                    mainWindow.refreshMenus(true);

                    // Deferred initialization of the database connections
                    databaseManager.initConnections();

                    // Register the embedded database session
                    Dockable[] dockableElements =
                            monitor.getMainWindow().dockingManager.findDockables(SessionAwareUnit.class);

                    if (dockableElements.length >= 1)
                        preferences.registerNode("DBSessionEmbedded", (SessionAwareUnit)dockableElements[0]);

                    // Now connect the last known log to the GUI
                    dockableElements =
                            monitor.getMainWindow().dockingManager.findDockables(LogTabbedPane.class);

                    if (dockableElements.length >= 1) {

                        LogTabbedPane logTabbedPane =
                                (LogTabbedPane)dockableElements[0];

                        LogFileTab previousLogFile =
                                new LogFileTab(monitor.getPreviousLogFile(), null);

                        String helpUtil = BatteryManager.lookupLogValue("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB");

                        if (helpUtil != null)
                            previousLogFile.setHelpId(helpUtil);

                        logTabbedPane.addTab(previousLogFile);

                        monitor.getOptions().registerNode("LogFileTab", previousLogFile);

                    }

                    // Show the community edition hint until it is dismissed or a registration succeeds
                    if (license.isCommunityEdition() && (((License) license).getRawData() == null || license.isExpired())) {

                        URL baseUrl = monitor.getDeployProperties().getProductUrl();

                        while (true) {
                            int result =
                                    LicenseHintDialog.show(
                                            30,
                                            baseUrl != null ? baseUrl.toString() : null,
                                            monitor.getMainWindow(), "CommunityEditionHint");

                            if (result == 0) break;

                            if (result == 1) {

                                RegisterDialog registerDialog =
                                        (RegisterDialog) DialogManager
                                                .getInstance()
                                                .openDialog(DialogManager.registerDialogKey);

                                registerDialog.setLicense(license);
                                registerDialog.showDialog();

                                if (license.getStatus().equals("OK") && registerDialog.getRegistration() != null)
                                    break;
                            }
                        }
                    }

                    final ImageIcon iImage1 =
                            BattmanConstants.loadIcon(BattmanConstants.batteryIcon);
                    final String message1 =
                            BatteryManager.getLocalizedText(MainWindow.class, "WELCOME");

                    mainWindow.statusBar.showMessage(message1, iImage1, 10000);

                    checkPreviousLogs();

                    checkDeviceDataFiles();

                    // The wizard needs OptionsGUI, which defaults to true, and a new
                    // configuration. It is posted to the event dispatch thread because this code
                    // runs on a worker thread.
                    if (ConfigFlags.getBoolean("OptionsGUI", preferences.getStore(), true)) {
                        if (preferences.isNewConfiguration())
                            SwingUtilities.invokeLater(() -> MainBalloonStrings.showDatabaseWizard(true));
                    }

                }, "[battman] BattMan").start();
            }
        });
	}

	/**
	 * A pure GUI support to inform the user about previous crashes
	 */
	private static void checkPreviousLogs() {

		// The sleep is ignored if interrupted, so the check then runs early rather than being
		// skipped.
		new Thread(() -> {

			// Sleep a while
			try {
				Thread.sleep(5000);
			} catch (Exception e) { }

			BatteryManager.log2(Level.CONFIG, "Check out previous log files");

			// Get the instance
			BatteryManager monitor = BatteryManager.getInstance();

			// For the configuration
			AppPreferences preferences =  monitor.getOptions();

			// Get deployment properties
			ProductInfo deployProperties = monitor.getDeployProperties();
			String webstartApplicationName = deployProperties.getApplicationName();

			// Where to find the log files?
			File logDir = monitor.getOptions().getLogDirectory();

			String finalLog = BatteryManager.getDefaultLocalizedText(MainBalloonStrings.class, "FINAL_LOG");
			// A flag value of true means the dialog may be shown; a missing flag defaults to
			// showing it.
			boolean showThisDialog = FlagStore.getFlag("OptionsSuppressed", preferences.getStore(), "SUPPRESSED_APP_DIED", true);

			// Any previous logs out there??
			File[] previousLogs = LogFiles.findFinalLogs(webstartApplicationName, logDir, finalLog);

			// In case of an abnormal termination in the previous run, show the support dialog
			if (previousLogs.length == 0 || !showThisDialog) return;

			SupportDialogs.showSupportDialog(3, previousLogs);

		}, "[battman] BattMan Previous Logs").start();

	}

	/**
	 * A pure GUI support to ask the user about importing existing device data files
	 */
	private static void checkDeviceDataFiles() {

		new Thread(() -> {

			// Sleep a while
			try {
				Thread.sleep(10000);
			} catch (Exception e) { }

			BatteryManager.log2(Level.CONFIG, "Check out device data files");

			// Get the instance
			BatteryManager monitor = BatteryManager.getInstance();

			// For the configuration
			AppPreferences preferences =  monitor.getOptions();

			// The flag stores the inverse of the "don't show again" checkbox, and defaults to
			// showing the dialog.
			boolean showThisDialog = FlagStore.getFlag("OptionsSuppressed", preferences.getStore(), "SUPPRESSED_FILE_LOGS", true);

			// Where to find the device data files
			FileMatcher filter = preferences.getFilter("FILTER_FILE_LOGS");
			File[] logFileArray =
					FileUtils.listFiles(preferences.getDevDataDir(), filter);

			// Only asks when matching device data files exist in the device data directory.
			if (logFileArray.length == 0 || !showThisDialog) return;

			QuestionDialog questionPane =
					QuestionDialog.create(monitor.getMainWindow().dockingManager);

			questionPane.setHelpId(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_DEVDATA_IMPORT"));
			questionPane.setMessage(BatteryManager.getLocalizedText(BattManGUI.class, "ASK_IMPORT"));
			questionPane.setMessageType(27);

			BatteryManager.getInstance().attachMenu((JDialog) questionPane);

			questionPane.setSize(new Dimension(440, 220));
			questionPane.addCheckBox(BatteryManager.getLocalizedText(SupportDialogs.class, "DIALOG_FLAG"), false);
			questionPane.addButton(BatteryManager.getLocalizedText(BattManGUI.class, "BUTTON_IMPORT")).setName("BUTTON_IMPORT");
			questionPane.getButton(2).setName("BUTTON_CANCEL");
			questionPane.setDefaultButton(1);

			String alias = "ImportFileLogs";
			// The dialog is registered under the alias only while it is open and is removed right
			// after it closes.
			BatteryManager.registerUnit(alias, questionPane);
			int opt = questionPane.showDialog();
			boolean suppressThisDialog = questionPane.isCheckBoxSelected();
			// The flag is written whichever button was pressed, so ticking the checkbox suppresses
			// future questions even on cancel.
			FlagStore.setFlag("OptionsSuppressed", preferences.getStore(), "SUPPRESSED_FILE_LOGS", !suppressThisDialog);
			BatteryManager.removeUnit(alias);
			// Files are imported only when showDialog returns 0.
			if (opt == 0)
				FileImporter.importFiles(logFileArray, null);

		}, "[battman] BattMan Device Data").start();

	}

	/**
	 * Handles command line parameters that only print information and exit,
	 * and checks for a graphical environment.
	 * <p>
	 * @param clParams a Hashtable with the command line parameters
	 */
	private static void handleInformationalOptions(Hashtable clParams) {

		// Help is checked before version, so with both options only the help text is printed. Both
		// exit with status 0.
		if (clParams.containsKey("-help") || clParams.containsKey("-?")) {
			printUsage(); printBanner(); System.out.println();
			BatteryManager.exit(0, null);
		}

		if (clParams.containsKey("-version")) {
			System.out.println(); printVersion(); System.out.println(); printBanner(); System.out.println();
			BatteryManager.exit(0, null);
		}

		/*
		 * All tests above work in a headless environment.
		 *
		 * Test for a gui environment attached to the current display
		 */
		if (GraphicsEnvironment.isHeadless()) {
			String message = BatteryManager.getLocalizedText(BattManGUI.class, "NO_GUI");
			System.err.println("\n" + message);
			// Headless mode ends with status 1 before any window is created.
			BatteryManager.exit(1, null);
		}

	}

	/**
	 * This prints the product version, build and build date
	 */
	private static void printVersion() {
		System.out.println(getFullVersion());
	}

	/**
	 * Returns "Battery Manager <version> Build <build> (yyyy-MM-dd)". The English locale keeps the
	 * date digits independent of the default locale.
	 */
	public static String getFullVersion() {

		// Get deployment properties
		ProductInfo deployProperties = BatteryManager.getInstance().getDeployProperties();

		// Get internal version
		String version = deployProperties.getVersion();
		String buildNumber = deployProperties.getBuildNumber();
		Date buildDate = deployProperties.getBuildDate();

		// Format the build date
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
		StringBuffer buildDateText = new StringBuffer(0); df.format(buildDate, buildDateText, new FieldPosition(0));

		return "Battery Manager " + version + " Build " + buildNumber + " (" + buildDateText.toString() + ")";
	}

	public static String getProductVersion() {
		return "Battery Manager " + BatteryManager.getInstance().getDeployProperties().getVersion();
	}

	/**
	 * The same build text as getFullVersion, without the product name and version.
	 */
	public static String getBuildInfo() {
		// Get deployment properties
		ProductInfo deployProperties = BatteryManager.getInstance().getDeployProperties();

		// Get internal version
		String buildNumber = deployProperties.getBuildNumber();
		Date buildDate = deployProperties.getBuildDate();

		// Format the build date
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
		StringBuffer buildDateText = new StringBuffer(0); df.format(buildDate, buildDateText, new FieldPosition(0));

		return "Build " + buildNumber + " (" + buildDateText.toString() + ")";
	}

	public static void printBanner() {
		String message = BatteryManager.getInstance().getDeployProperties().getBannerText();
		System.out.println(message);
	}

	public static void printUsage() {
		System.out.println(getUsage());
	}


	/**
	 * The command name is the lowercased simple class name, "battmangui", which replaces every
	 * %name% in the localized usage text.
	 */
	public static String getUsage() {

		// Get the command name
		String name = BattManGUI.class.getSimpleName().toLowerCase();

		String message = BatteryManager.getLocalizedText(BattManGUI.class, "USAGE");
		message = message.replaceAll("(%name%)", name);

		return message;
	}

}
