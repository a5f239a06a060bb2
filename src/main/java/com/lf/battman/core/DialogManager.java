/*
 * Builds, caches and disposes the application's Swing dialogs, each identified by a string key in
 * the inherited dialogs map. The constructor seeds that map with an empty DialogEntry per key.
 * openDialog fills an entry on first request through the matching construction branch, then
 * returns the cached window on later requests while updating its usage fields. isDialogHidden and
 * closeDialog dispatch on the same keys to test visibility, or to unregister the window from the
 * preferences and dispose it. Static helpers supply the status dialog's property table, about-tab
 * data and license text, all read from the BatteryManager singleton.
 */
package com.lf.battman.core;

import com.lf.battman.battery2.BatteryTypePanel;
import com.lf.battman.data.editors.DeviceEditor;
import com.lf.battman.battery2.LifecyclePanel;
import com.lf.battman.battery2.LocationEditor;
import com.lf.battman.battery2.MeasurementEditor;
import com.lf.battman.battery2.MeasurementPanel;
import com.lf.battman.battery2.MyBatteryPanel;
import com.lf.battman.battery2.OrganizationPanel;
import com.lf.battman.battery2.ServiceConfigFilters;
import com.lf.battman.battery2.UserPanel;
import com.lf.battman.device.SerialPortRegistry;
import com.lf.battman.devices.ChargingHistoryPanel;
import com.lf.battman.devices.PrognosisPanel;
import com.lf.battman.devices.SettingsDialog;
import com.lf.battman.devices.ServiceConfigPanel;
import com.lf.battman.devices.WastePreventionPanel;
import com.lf.battman.gui.BattManGUI;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.devicewizard.DeviceWizard;
import com.lf.commons.api.ConnectionSettings;
import com.lf.commons.api.LicenseInfo;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DatabaseRegistry;
import com.lf.commons.gui.CaptureDialog;
import com.lf.commons.gui.DatabaseConnectionDialog;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.EvaluationDialog;
import com.lf.commons.dialog.UnitDialog;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.gui.OptionsDialog;
import com.lf.commons.gui.RegisterDialog;
import com.lf.commons.gui.ReleaseNotes;
import com.lf.commons.gui.ReleaseNotesDialog;
import com.lf.commons.gui.StatusDialog;
import com.lf.commons.gui.status.AboutTab;
import com.lf.commons.gui.status.ApplicationTab;
import com.lf.commons.gui.status.ArgumentsTab;
import com.lf.commons.gui.status.ConnectionTab;
import com.lf.commons.gui.status.CronTab;
import com.lf.commons.gui.status.EncodingTab;
import com.lf.commons.gui.status.FactoryTab;
import com.lf.commons.gui.status.FontTab;
import com.lf.commons.gui.status.JavaTab;
import com.lf.commons.gui.status.OsTab;
import com.lf.commons.gui.status.PeriodicTab;
import com.lf.commons.gui.status.PlafTab;
import com.lf.commons.gui.status.PropertySource;
import com.lf.commons.gui.status.ThreadTab;
import com.lf.commons.gui.status.UiTab;
import com.lf.commons.help.HelpDialog;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.form.FormDialog;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DialogEntry;
import com.lf.commons.util.DialogRegistry;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.cache.ExpiryPolicy;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Specialises the inherited registry: every dialog lives in the dialogs map under one of the key
 * constants below, and the three overridden methods each compare the key against those constants
 * in turn to decide how to build, test or close it.
 */
public class DialogManager extends DialogRegistry {

	/**
	 * Holds the shared registry created lazily by getInstance; until the first call it is null.
	 */
	protected static DialogManager	instance						= null;

	/**
	 * Keys for dialogs with their own class are that class's fully qualified name, so
	 * statusDialogKey equals StatusDialog.class.getName() and the key alone tells which dialog is
	 * meant.
	 */
	public static final String		statusDialogKey					= StatusDialog.class
			.getName();
	public static final String		captureDialogKey				= CaptureDialog.class
			.getName();
	public static final String		helpDialogKey					= HelpDialog.class
			.getName();
	public static final String		releaseNotesKey					= ReleaseNotesDialog.class
			.getName();
	public static final String		registerDialogKey				= RegisterDialog.class
			.getName();
	public static final String		backupCreateWizardKey			= BackupCreateWizard.class
			.getName();
	public static final String		backupRestoreWizardKey			= BackupRestoreWizard.class
			.getName();
	public static final String		databaseConnectionDialogKey		= DatabaseConnectionDialog.class
			.getName();
	public static final String		optionsDialogKey				= OptionsDialog.class
			.getName();
	/**
	 * Several dialogs share the FormDialog class, so their keys append a suffix to keep them
	 * distinct in the map; organizationFormKey is FormDialog's name followed by
	 * ".OrganizationForm", batteryFormKey the same name followed by ".BatteryForm".
	 */
	public static final String		organizationFormKey				= FormDialog.class
			.getName() + ".OrganizationForm";
	public static final String		batteryFormKey					= FormDialog.class
			.getName() + ".BatteryForm";
	public static final String		myBatteryFormKey				= FormDialog.class
			.getName() + ".MyBatteryForm";
	public static final String		locationFormKey					= FormDialog.class
			.getName() + ".LocationForm";
	public static final String		lifecycleFormKey				= FormDialog.class
			.getName() + ".LifecycleForm";
	public static final String		deviceFormKey					= FormDialog.class
			.getName() + ".DeviceForm";
	public static final String		measurementFormKey				= FormDialog.class
			.getName() + ".MeasurementForm";
	public static final String		mxSeriesFormKey					= FormDialog.class
			.getName() + ".MXSeriesForm";
	public static final String		databaseWizardKey				= DatabaseWizard.class
			.getName();
	public static final String		deviceWizardKey					= DeviceWizard.class
			.getName();
	public static final String		evalDialogKey					= EvaluationDialog.class
			.getName();
	public static final String		userFormKey						= FormDialog.class
			.getName() + ".UserForm";
	/**
	 * The custom dialogs built on ModalDialog get suffixed keys for the same reason; each one
	 * wraps a different panel inside that one dialog class.
	 */
	public static final String		prognosisDialogKey				= ModalDialog.class
			.getName() + ".PrognosisCustom";
	public static final String		wastePreventionDialogKey		= ModalDialog.class
			.getName() + ".WastePreventionCustom";
	public static final String		chargingHistoryDialogKey		= ModalDialog.class
			.getName() + ".ChargingHistoryCustom";
	public static final String		serviceConfigCustomKey			= ModalDialog.class
			.getName() + ".ServiceConfigCustom";
	public static final String		serviceConfigFormKey			= FormDialog.class
			.getName() + ".ServiceConfigForm";

	/**
	 * The annotation declares the default texts that getLocalizedText and getDefaultLocalizedText
	 * later resolve by key for this class. The percent-wrapped names are placeholders replaced in
	 * getLicenseText; in LINE_NPGRADE the final percent sign stays literal, so a grade of "50"
	 * reads "Non-Profit Grade 50%". The constructor registers one entry per key with no dialog
	 * yet, leaving construction to openDialog.
	 */
	@TranslationTexts(entries = {
			@TranslationEntry(key = "LINE_LICENSE_TYPE", text = "%type% for %users% User(s)\n"),
			@TranslationEntry(key = "LINE_VISIT_BUY", text = "Please visit our website to buy a license\n"),
			@TranslationEntry(key = "LINE_VISIT_BUY", text = "Please visit our website to buy a license\n"),
			@TranslationEntry(key = "LINE_NPGRADE", text = "Non-Profit Grade %npgrade%%\n"),
			@TranslationEntry(key = "LINE_UNREGISTERED", text = "This is the Community Edition for non-commercial use only\n"),
			@TranslationEntry(key = "LINE_VISIT_GET", text = "Please visit our website to get a license\n"),
			@TranslationEntry(key = "PROP_USERLOCALE", text = "User Locale"),
			@TranslationEntry(key = "PROP_LOGLOCALE", text = "Log Locale"),
			@TranslationEntry(key = "PROP_LOCALES", text = "Available Locales"),
			@TranslationEntry(key = "PROP_RESTART_URL", text = "Restart URL"),
			@TranslationEntry(key = "PROP_BASE_URL", text = "Base URL"),
			@TranslationEntry(key = "PROP_RESTART_EXE", text = "Restart Executable"),
			@TranslationEntry(key = "PROP_CONFIGDIR", text = "Configuration Directory"),
			@TranslationEntry(key = "PROP_JVMID", text = "JVM Identifier"),
			@TranslationEntry(key = "PROP_LOGFILE", text = "Log File"),
			@TranslationEntry(key = "PROP_LICENSEFILE", text = "License File"),
			@TranslationEntry(key = "PROP_PRINTING_ENGINE", text = "Printing Engine"),
			@TranslationEntry(key = "PROP_PDF_ENGINE", text = "PDF Engine"),
			@TranslationEntry(key = "PROP_ON", text = "On"),
			@TranslationEntry(key = "PROP_OFF", text = "Off"),
			@TranslationEntry(key = "PROP_COMM_PORTS", text = "Comm Port Count"),
			@TranslationEntry(key = "PROP_COMM_PORT", text = "Comm Port No."),
			@TranslationEntry(key = "DECRYPTION_DIALOG_LABEL", text = "Connection:"),
			@TranslationEntry(key = "DECRYPTION_DIALOG_TITLE", text = "Please choose the decryption key and enter passphrase"),
			@TranslationEntry(key = "SUPPORT_DATA_CHOOSER_TITLE", text = "Status Report"),
			@TranslationEntry(key = "CATEGORY_COMMONS", text = "Commons Framework"),
			@TranslationEntry(key = "CATEGORY_VFSLIB", text = "VFSLib Library"),
			@TranslationEntry(key = "EVAL_TITLE", text = "Please enter your personal data"),
			@TranslationEntry(key = "EVAL_HEADER", text = "The evaluation license key is valid for 30 days") })
	public DialogManager() {

		// Every entry starts with a null first argument, its own key, a class name and an
		// ExpiryPolicy(10); openDialog later stores the built window in entry.dialog.
		this.dialogs.put(
				statusDialogKey,
				new DialogEntry(null, statusDialogKey, StatusDialog.class.getName(),
						new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(captureDialogKey,
				new DialogEntry(null, captureDialogKey, CaptureDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				helpDialogKey,
				new DialogEntry(null, helpDialogKey, HelpDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(releaseNotesKey, new DialogEntry(null, releaseNotesKey,
				ReleaseNotesDialog.class.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				registerDialogKey,
				new DialogEntry(null, registerDialogKey, RegisterDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				backupCreateWizardKey,
				new DialogEntry(null, backupCreateWizardKey, BackupCreateWizard.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(backupRestoreWizardKey,
				new DialogEntry(null, backupRestoreWizardKey, BackupRestoreWizard.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(databaseConnectionDialogKey,
				new DialogEntry(null, databaseConnectionDialogKey, DatabaseConnectionDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(optionsDialogKey,
				new DialogEntry(null, optionsDialogKey, OptionsDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		// For shared-class keys the class name argument is the plain FormDialog name, not the
		// suffixed key, so the key is what distinguishes these entries.
		this.dialogs.put(organizationFormKey, new DialogEntry(null, organizationFormKey,
				FormDialog.class.getName(),
				new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(batteryFormKey, new DialogEntry(null, batteryFormKey, FormDialog.class
				.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				myBatteryFormKey,
				new DialogEntry(null, myBatteryFormKey, FormDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				locationFormKey,
				new DialogEntry(null, locationFormKey, FormDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				lifecycleFormKey,
				new DialogEntry(null, lifecycleFormKey, FormDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				deviceFormKey,
				new DialogEntry(null, deviceFormKey, FormDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				measurementFormKey,
				new DialogEntry(null, measurementFormKey, FormDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				mxSeriesFormKey,
				new DialogEntry(null, mxSeriesFormKey, FormDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				databaseWizardKey,
				new DialogEntry(null, databaseWizardKey, DatabaseWizard.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(deviceWizardKey,
				new DialogEntry(null, deviceWizardKey, DeviceWizard.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(evalDialogKey,
				new DialogEntry(null, evalDialogKey, EvaluationDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				userFormKey,
				new DialogEntry(null, userFormKey, FormDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		// The four custom dialogs record the ModalDialog class name; the service configuration one
		// is actually built as a UnitDialog, which is assigned to a ModalDialog variable in
		// openDialog.
		this.dialogs.put(
				prognosisDialogKey,
				new DialogEntry(null, prognosisDialogKey, ModalDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				wastePreventionDialogKey,
				new DialogEntry(null, wastePreventionDialogKey, ModalDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				chargingHistoryDialogKey,
				new DialogEntry(null, chargingHistoryDialogKey, ModalDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(
				serviceConfigCustomKey,
				new DialogEntry(null, serviceConfigCustomKey, ModalDialog.class
						.getName(), new ExpiryPolicy(10), null, 0, 0));
		this.dialogs.put(serviceConfigFormKey, new DialogEntry(null, serviceConfigFormKey,
				FormDialog.class.getName(), new ExpiryPolicy(10), null, 0, 0));

		// Runs after the map is filled, handing this registry and the class that carries the
		// translation annotation to the manager.
		BatteryManager.countTexts(this, DialogManager.class);
	}

	/**
	 * Creates the registry on the first call and returns that same object on every later call.
	 */
	public static DialogManager getInstance() {

		if (DialogManager.instance == null) {

			DialogManager.instance = new DialogManager();
		}
		return DialogManager.instance;
	}

	@Override
	public Object openDialog(final Object key) {

		BatteryManager manager = BatteryManager.getInstance();
		AppPreferences preferences = manager.getOptions();
		MainWindow mainWindow = manager.getMainWindow();
		// The map is inherited and untyped, so the entry is cast here; the same lookup and cast
		// repeat in isDialogHidden and closeDialog.
		DialogEntry entry = (DialogEntry) this.dialogs.get(key);
		if (entry == null) {

			return null;
		} else if (entry.dialog != null) {

			// Only JDialog instances get the owner check; the capture dialog, which is attached to
			// the menu as a JFrame, is reused without it.
			if (entry.dialog instanceof JDialog) {

				// a dialog owned by another window than the current main window is recreated
				Window parent = ((JDialog) entry.dialog).getOwner();
				// A dialog without an owner is kept; one whose owner differs from the window found
				// for the current main window is released.
				if (parent != null
						&& parent != DialogLocator
								.findWindow((Component) manager.getMainWindow())) {

					this.releaseDialog(key);
				}
			}
			// Checked again because the release above may have emptied the entry, in which case
			// control falls through to the construction branches and a fresh dialog is built.
			if (entry.dialog != null) {

				// Reuse stamps the time and increments the counter, while a freshly built dialog
				// starts the counter at 1 in the shared tail.
				entry.lastUsed = new Date();
				++entry.useCount;

				return entry.dialog;
			}
		}
		if (key.equals(DialogManager.statusDialogKey)) {

			// The font, UI, factory, cron, periodic and connection tabs are added only when the
			// license reports a development edition.
			boolean showNetworkTab = manager.getLicense().isDevelopmentEdition();
			StatusDialog dialog = new StatusDialog(
					mainWindow);
			// Each branch uses this pattern: a fixed size, then a location from
			// getCenteredLocation computed from the main window and that size, so the dialog opens
			// centred over it at 640 by 520.
			Dimension size = new Dimension(640, 520);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			// The name given here is the one closeDialog passes to unregister for this key.
			preferences.register("StatusDialog", dialog);
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("COMMONS_HELP_ID_STATUS_DIALOG"));
			dialog.setIconImage(mainWindow.getIconImage());

			// The about tab is filled from the static helpers at the end of this class; it and the
			// arguments tab are the only tabs here not registered with the preferences.
			AboutTab tab1 = new AboutTab();
			{

				tab1.setAppName(DialogManager.getAppName());
				tab1.setAppVersion(DialogManager.getAppVersion());
				tab1.setIcon(DialogManager.getBatteryIcon());
				tab1.setSplashImage(DialogManager.getSplashIcon());
				tab1.setLicenseText(DialogManager.getLicenseText());
			}
			dialog.addTab(tab1);

			ApplicationTab tab2 = new ApplicationTab();
			{

				tab2.setShowDetails(true);

				preferences.register("ApplicationTab", tab2);
				// The lambda defers building the property table until the tab asks its source, and
				// passes false so labels come out in the user's locale rather than the default
				// one.
				tab2.setPropertySource((PropertySource) () -> DialogManager.buildSupportProperties(false));
			}
			dialog.addTab(tab2);

			EncodingTab tab3 = new EncodingTab();
			dialog.addTab(tab3);
			preferences.register("EncodingTab", tab3);

			PlafTab tab4 = new PlafTab();
			dialog.addTab(tab4);
			preferences.register("PLAFTab", tab4);

			OsTab tab2b = new OsTab();
			{

				dialog.addTab(tab2b);
				preferences.register("OSTab", tab2b);
			}

			JavaTab tab5 = new JavaTab();
			dialog.addTab(tab5);
			preferences.register("JavaTab", tab5);

			ThreadTab tab6 = new ThreadTab();
			dialog.addTab(tab6);
			preferences.register("ThreadTab", tab6);

			if (showNetworkTab) {

				FontTab tab2c = new FontTab();
				{

					dialog.addTab(tab2c);
					preferences.register("FontTab", tab2c);

					UiTab tab7 = new UiTab();
					{

						dialog.addTab(tab7);
						preferences.register("UITab", tab7);
					}

					FactoryTab tab9 = new FactoryTab();
					{
						dialog.addTab(tab9);

						preferences.register("FactoryTab", tab9);
					}

					CronTab tab7d = new CronTab();
					{

						// The cron tab is handed the manager's background task scheduler and the
						// periodic tab its periodic task list, so both show live manager state.
						tab7d.setScheduler(manager.getBackgroundTasks());
						dialog.addTab(tab7d);
						preferences.register("CronTab", tab7d);
					}

					PeriodicTab tab7c = new PeriodicTab();
					{
						tab7c.setTasks(manager.getPeriodicTasks());
						dialog.addTab(tab7c);
						preferences.register("PeriodicTab", tab7c);
					}

					ConnectionTab tab8 = new ConnectionTab();
					{
						dialog.addTab(tab8);

						preferences.register("ConnectionTab", tab8);
					}
				}
			}

			ArgumentsTab tab10 = new ArgumentsTab();
			{
				// Both the raw arguments kept by BattManGUI and the manager's startup arguments
				// are passed, so the tab can show each.
				tab10.setArguments(BattManGUI.getMainArguments(),
						manager.getStartupArgs());
				dialog.addTab(tab10);
			}

			// Storing the dialog in the entry is what lets the next openDialog call return it
			// without rebuilding.
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.captureDialogKey)) {

			// The capture dialog is built without an owner, takes the battery icon instead of the
			// main window's, and receives the main window's docking manager.
			final CaptureDialog dialog = new CaptureDialog();
			final Dimension size = new Dimension(450, 350);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			preferences.register("CaptureDialog", dialog);
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JFrame) dialog);
			dialog.setIconImage(BattmanConstants.loadIcon(
					BattmanConstants.batteryIcon).getImage());
			dialog.setDockingManager(manager.getMainWindow()
					.getDockingManager());
			dialog.setHelpId(BatteryManager
					.lookupLogValue("COMMONS_HELP_ID_CAPTURE_DIALOG"));
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.helpDialogKey)) {

			// Any failure while locating or building the help set is printed and leaves
			// entry.dialog null, so the shared tail returns null for this key.
			try {

				// The locale string picks the help package: a locale printing as fr_FR looks for
				// com.lf.battman.help.fr_FR.JarLocator, and if that class cannot be loaded the
				// eng_US locator is used.
				String loc = manager.getLocale().toString();
				Class<?> locationFinder;
				try {

					locationFinder = Class.forName("com.lf.battman.help."
							+ loc + ".JarLocator");
				} catch (final Exception ex) {

					locationFinder = Class
							.forName("com.lf.battman.help.eng_US.JarLocator");
				}
				// getResource on the locator class resolves help.hs relative to that class's
				// package, so each locale package carries its own help set file.
				final HelpSet helpSet = new HelpSet(null,
						locationFinder.getResource("help.hs"));
				final HelpDialog dialog = new HelpDialog(helpSet);
				Dimension size = new Dimension(640, 480);
				// Size and modality settings go on the help dialog's frame; TOOLKIT_EXCLUDE keeps
				// that frame usable while any modal dialog is open.
				dialog.getFrame().setSize(size.width, size.height);
				dialog.getFrame().setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
				dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
						size.width, size.height));
				dialog.setNavigatorWidth(230);
				preferences.register("HelpDialog", dialog);
				dialog.setFrameIcon(manager.getMainWindow()
						.getIconImage());
				dialog.setCloseKey(KeyEvent.VK_ESCAPE);
				entry.dialog = dialog;
			} catch (final Exception ex) {
				ex.printStackTrace();
			}

		} else if (key.equals(DialogManager.releaseNotesKey)) {

			// Starts from the application's release notes and merges in the commons and library
			// notes before handing them to the dialog.
			final ReleaseNotesDialog dialog = new ReleaseNotesDialog(mainWindow);
			final Dimension size = new Dimension(720, 540);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			final ReleaseNotes doc = manager.loadReleaseNotes();
			try {

				// The cutoff date parsed here is passed to both merge calls; if parsing or the
				// commons merge throws, the outer catch prints it and both merges are skipped, but
				// the dialog still shows the application notes.
				final SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd");
				final Date date = format.parse("2013-11-01");

				final ReleaseNotes commonsDoc = CoreConfig.getInstance()
						.getReleaseNotes();
				// When the commons configuration has no release notes the merge is skipped rather
				// than failing.
				if (commonsDoc != null) {

					doc.merge(commonsDoc, date, null, "commons", BatteryManager
							.getLocalizedText(DialogManager.class,
									"CATEGORY_COMMONS"), new String[0]);
				}

				// The library's notes arrive as raw bytes and are parsed into a ReleaseNotes
				// object first; any failure in reading or merging them is swallowed so the
				// remaining notes still display.
				final byte[] vfslibData = VFSLibSettings.getSharedInstance()
						.getReleaseNotes();
				if (vfslibData != null) {

					try {

						final ReleaseNotes vfslibDoc = new ReleaseNotes();
						final ByteArrayInputStream inStream = new ByteArrayInputStream(
								vfslibData);
						vfslibDoc.read(inStream);
						// Closing is skipped if read throws, which has no effect on a
						// ByteArrayInputStream anyway.
						inStream.close();

						doc.merge(vfslibDoc, date, null, "vfslib",
								BatteryManager.getLocalizedText(
										DialogManager.class, "CATEGORY_VFSLIB"),
								new String[0]);
					} catch (final Exception ex) {
					}
				}
			} catch (final Exception ex) {

				ex.printStackTrace();
			}

			// Product name, version and build date from the deploy properties label the notes
			// shown in the dialog.
			ProductInfo productInfo = manager.getDeployProperties();
			dialog.setNotes(doc, productInfo.getProductName(), productInfo.getVersion(),
					productInfo.getBuildDate());
			preferences.register("ReleaseNotes", dialog);
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("COMMONS_HELP_ID_NOTES_DIALOG"));
			dialog.setIconImage(BattmanConstants.loadIcon(
					BattmanConstants.batteryIcon).getImage());
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.registerDialogKey)) {

			final RegisterDialog dialog = new RegisterDialog(manager
					.getMainWindow());
			final Dimension size = new Dimension(680, 450);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			preferences.register("RegisterDialog", dialog);
			// The register dialog receives the manager's current license object.
			dialog.setLicense(manager.getLicense());
			dialog.setHelpId(BatteryManager
					.lookupLogValue("COMMONS_HELP_ID_REGISTER_DIALOG"));
			dialog.setCloseKey(27);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.backupCreateWizardKey)) {

			// Only databases on which the current user's role is exactly "ADMIN" are offered to
			// the wizard; for three databases with roles ADMIN, USER, ADMIN the array holds the
			// first and third in order, and with no admin role it stays empty.
			final DatabaseManager databaseService = manager
					.getDatabaseManager();
			DatabaseRef[] roles = new DatabaseRef[0];
			// The database manager is cast to DatabaseRegistry to list its databases, so it must
			// implement that interface.
			for (final DatabaseRef ref : ((DatabaseRegistry) databaseService)
					.getDatabases()) {

				if ("ADMIN".equals(databaseService.getUserRole(ref))) {

					roles = (DatabaseRef[]) ArrayUtils
							.append(roles, ref);
				}
			}
			final BackupCreateWizard dialog = new BackupCreateWizard(
					manager.getMainWindow(), databaseService, roles);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("COMMONS_HELP_ID_BACKUP_CREATE_WIZARD"));
			final Dimension size = new Dimension(780, 480);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			// The wizard branches share a side panel width of 170 and a margin of 10; only the
			// dialog size and help id differ.
			dialog.setSideWidth(170);
			preferences.register("BackupCreateWizard", dialog);
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			dialog.setMargin(10);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.backupRestoreWizardKey)) {

			// Same admin-only filter as the backup creation branch, applied again here so restore
			// targets match the user's current roles.
			final DatabaseManager databaseService = manager
					.getDatabaseManager();
			DatabaseRef[] roles = new DatabaseRef[0];
			for (final DatabaseRef ref : ((DatabaseRegistry) databaseService)
					.getDatabases()) {
				final boolean admin = "ADMIN"
						.equals(databaseService.getUserRole(ref));
				if (admin) {
					roles = (DatabaseRef[]) ArrayUtils
							.append(roles, ref);
				}
			}
			final BackupRestoreWizard dialog = new BackupRestoreWizard(
					manager.getMainWindow(), databaseService, roles);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("COMMONS_HELP_ID_BACKUP_RESTORE_WIZARD"));
			final Dimension size = new Dimension(830, 550);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setSideWidth(170);
			preferences.register("BackupRestoreWizard", dialog);
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			dialog.setMargin(10);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.databaseConnectionDialogKey)) {
			DatabaseConnectionDialog dialog;
			// The owner is chosen by the runtime type of the window found for the main window: a
			// Frame or a Dialog is passed to the matching constructor, anything else gives a
			// dialog without owner and a logged warning.
			final Window mainFrame = DialogLocator.findWindow((Component) manager
					.getMainWindow());
			if (mainFrame instanceof Frame) {
				dialog = new DatabaseConnectionDialog((Frame) mainFrame);
			} else if (mainFrame instanceof Dialog) {
				dialog = new DatabaseConnectionDialog((Dialog) mainFrame);
			} else {
				dialog = new DatabaseConnectionDialog((Dialog) null);
				CoreConfig.log(
						"COMMONS-0006", Level.WARNING);
			}
			final Dimension size = new Dimension(700, 520);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			preferences.register("DatabaseConnectionDialog", dialog);
			final DatabaseManager databaseService = manager
					.getDatabaseManager();
			// The same database manager object is cast to both DatabaseRegistry and
			// ConnectionSettings, so it has to implement both.
			dialog.setDatabaseRegistry((DatabaseRegistry) databaseService);
			dialog.setConnectionSettings(
					(ConnectionSettings) databaseService);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("BATTMAN_HELP_ID_EDIT_DATABASE"));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.optionsDialogKey)) {

			// The options key builds a SettingsDialog around a UnitRef named "AppPreferences"
			// wrapping the preferences, while isDialogHidden and closeDialog cast the stored
			// dialog to OptionsDialog.
			final SettingsDialog dialog = new SettingsDialog(
					manager.getMainWindow(), new com.lf.commons.unit.UnitRef("AppPreferences", preferences));
			final Dimension size = new Dimension(700, 520);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			preferences.register("OptionsDialog", dialog);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("COMMONS_HELP_ID_OPTIONS_DIALOG"));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.organizationFormKey)) {

			// The form branches all build a plain FormDialog and differ only in size, the form
			// panel passed to setForm and the name registered with the preferences.
			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(700, 545);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new OrganizationPanel());
			preferences.register("OrganizationFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.batteryFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(735, 545);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new BatteryTypePanel());
			preferences.register("BatteryFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.myBatteryFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(735, 550);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new MyBatteryPanel());
			preferences.register("MyBatteryFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.locationFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(720, 550);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new LocationEditor());
			preferences.register("LocationFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.lifecycleFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(720, 400);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new LifecyclePanel());
			preferences.register("LifecycleFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.deviceFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(820, 580);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new DeviceEditor());
			preferences.register("DeviceFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.measurementFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(720, 510);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new MeasurementEditor());
			preferences.register("MeasurementFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.mxSeriesFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(770, 550);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new MeasurementPanel());
			preferences.register("MXSeriesFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.databaseWizardKey)) {

			final DatabaseManager databaseService = manager
					.getDatabaseManager();
			// The database wizard receives the database manager and a null third argument, and
			// unlike the backup wizards it is not attached to the application menu.
			final DatabaseWizard dialog = new DatabaseWizard(
					manager.getMainWindow(), databaseService, null);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("BATTMAN_HELP_ID_DATABASE_WIZARD"));
			final Dimension size = new Dimension(800, 530);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setSideWidth(170);
			preferences.register("DatabaseWizard", dialog);
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			dialog.setMargin(10);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.deviceWizardKey)) {

			final DeviceWizard dialog = new DeviceWizard(
					manager.getMainWindow());
			dialog.setHelpId(BatteryManager
					.lookupLogValue("BATTMAN_HELP_ID_DEVICE_WIZARD"));
			final Dimension size = new Dimension(870, 580);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setSideWidth(170);
			preferences.register("DeviceWizard", dialog);
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			dialog.setMargin(10);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.evalDialogKey)) {

			// The evaluation dialog is created on top of the register dialog, which is obtained
			// through a recursive openDialog call and so is built or reused, with its own usage
			// fields updated.
			final String title = BatteryManager.getLocalizedText(
					DialogManager.class, "EVAL_TITLE");
			final String text = BatteryManager.getLocalizedText(
					DialogManager.class, "EVAL_HEADER");
			final RegisterDialog regDialog = (RegisterDialog) this
					.openDialog(DialogManager.registerDialogKey);
			// If the register dialog cannot be built the method returns at once and the evaluation
			// entry stays empty.
			if (regDialog == null) {

				return null;
			}
			final EvaluationDialog dialog = EvaluationDialog.create(regDialog,
					title, text);
			dialog.setEvaluationUrl(manager.getDeployProperties()
					.getEvaluationUrl());
			dialog.setProductCode(manager.getDeployProperties()
					.getProductCode());
			// Three editions are offered and only the first is added with the flag set to true.
			dialog.addEdition("Personal Edition", "Battery Manager Personal Edition",
					true);
			dialog.addEdition("Professional Edition",
					"Battery Manager Professional Edition", false);
			dialog.addEdition("Enterprise Edition",
					"Battery Manager Enterprise Edition", false);
			dialog.setCloseKey(27);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.userFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(680, 480);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setForm(new UserPanel());
			preferences.register("UserFormDialog", dialog);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.prognosisDialogKey)) {

			// The prognosis dialog wraps its panel in a ModalDialog with auto close turned off,
			// removes the OK button, adds reset and start buttons and relabels cancel as close.
			final PrognosisPanel panel = new PrognosisPanel();
			final ModalDialog dialog = ModalDialog.create(mainWindow,
					BatteryManager.getLocalizedText(PrognosisPanel.class,
							"DIALOG_TITLE"), null, null, panel);
			final Dimension size = new Dimension(880, 600);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setAutoClose(false);
			dialog.setIconImage(((ImageIcon) IconLoader.getInstance().getIcon(
					(Object) BattmanConstants.percentIcon.toString())).getImage());
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("BATTMAN_HELP_ID_PROGNOSIS_DIALOG"));
			// The OK button is removed from its parent container, leaving only the added buttons
			// and the relabelled cancel button.
			dialog.getOkButton().getParent().remove(dialog.getOkButton());
			AbstractButton resetButton = dialog.addButton(BatteryManager
					.getLocalizedText(PrognosisPanel.class, "BUTTON_RESET"),
					BatteryManager.getLocalizedText(PrognosisPanel.class,
							"TOOLTIP_RESET"), 3, 0);
			URL url = DialogManager.class
					.getResource("/com/lf/commons/resource/delete2_16.png");
			resetButton.setIcon((ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString()));
			// The dialog is removed as action listener of the added button so its clicks are not
			// handled by the dialog itself; the panel receives the button in setControls.
			resetButton.removeActionListener(dialog);
			AbstractButton startButton = dialog.addButton(BatteryManager
					.getLocalizedText(PrognosisPanel.class, "BUTTON_START"),
					BatteryManager.getLocalizedText(PrognosisPanel.class,
							"TOOLTIP_START"), 4, 0);
			startButton.removeActionListener(dialog);
			dialog.getCancelButton().setText(
					BatteryManager.getLocalizedText(PrognosisPanel.class,
							"BUTTON_CLOSE"));
			// The panel gets the message panel and both buttons, so it can show status and drive
			// the start and reset actions.
			panel.setControls(dialog.getMessagePanel(), startButton, resetButton);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.wastePreventionDialogKey)) {

			// Same layout as the prognosis dialog, but with the recycle icon, and the button
			// labels are still looked up from PrognosisPanel's texts.
			final WastePreventionPanel panel = new WastePreventionPanel();
			final ModalDialog dialog = ModalDialog.create(mainWindow,
					BatteryManager.getLocalizedText(WastePreventionPanel.class,
							"DIALOG_TITLE"), null, null, panel);
			final Dimension size = new Dimension(880, 600);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setAutoClose(false);
			dialog.setIconImage(((ImageIcon) IconLoader.getInstance().getIcon(
					(Object) BattmanConstants.recycleIcon.toString())).getImage());
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("BATTMAN_HELP_ID_WASTE_PREVENTION_DIALOG"));
			dialog.getOkButton().getParent().remove(dialog.getOkButton());
			AbstractButton resetButton = dialog.addButton(BatteryManager
					.getLocalizedText(PrognosisPanel.class, "BUTTON_RESET"),
					BatteryManager.getLocalizedText(PrognosisPanel.class,
							"TOOLTIP_RESET"), 3, 0);
			URL url = DialogManager.class
					.getResource("/com/lf/commons/resource/delete2_16.png");
			resetButton.setIcon((ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString()));
			resetButton.removeActionListener(dialog);
			AbstractButton startButton = dialog.addButton(BatteryManager
					.getLocalizedText(PrognosisPanel.class, "BUTTON_START"),
					BatteryManager.getLocalizedText(PrognosisPanel.class,
							"TOOLTIP_START"), 4, 0);
			startButton.removeActionListener(dialog);
			dialog.getCancelButton().setText(
					BatteryManager.getLocalizedText(PrognosisPanel.class,
							"BUTTON_CLOSE"));
			// Here the controls are handed over through setPrintControls rather than setControls.
			panel.setPrintControls(dialog.getMessagePanel(), startButton,
					resetButton);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.chargingHistoryDialogKey)) {

			// The charging history dialog adds only a start button, which the panel receives
			// through bindControls together with the message panel.
			final ChargingHistoryPanel panel = new ChargingHistoryPanel();
			final ModalDialog dialog = ModalDialog.create(mainWindow,
					BatteryManager.getLocalizedText(ChargingHistoryPanel.class,
							"DIALOG_TITLE"), null, null, panel);
			final Dimension size = new Dimension(880, 600);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setAutoClose(false);
			dialog.setIconImage(((ImageIcon) IconLoader.getInstance().getIcon(
					(Object) BattmanConstants.renkoChartIcon.toString())).getImage());
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("BATTMAN_HELP_ID_CHARGING_HISTORY_DIALOG"));
			dialog.getOkButton().getParent().remove(dialog.getOkButton());
			AbstractButton startButton = dialog.addButton(BatteryManager
					.getLocalizedText(ChargingHistoryPanel.class, "BUTTON_START"),
					BatteryManager.getLocalizedText(ChargingHistoryPanel.class,
							"TOOLTIP_START"), 4, 0);
			startButton.removeActionListener(dialog);
			dialog.getCancelButton().setText(
					BatteryManager.getLocalizedText(ChargingHistoryPanel.class,
							"BUTTON_CLOSE"));
			panel.bindControls(dialog.getMessagePanel(), startButton);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.serviceConfigCustomKey)) {

			final ServiceConfigPanel panel = new ServiceConfigPanel();
			// Built directly as a UnitDialog around the service configuration panel instead of
			// through ModalDialog.create.
			final ModalDialog dialog = new UnitDialog(mainWindow,
					BatteryManager.getLocalizedText(ServiceConfigPanel.class,
							"DIALOG_TITLE"), panel);
			final Dimension size = new Dimension(860, 500);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setAutoClose(false);
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			dialog.setHelpId(BatteryManager
					.lookupLogValue("BATTMAN_HELP_ID_EDIT_SERVICE_CONFIG"));
			dialog.getOkButton().getParent().remove(dialog.getOkButton());
			AbstractButton restoreButton = dialog.addButton(BatteryManager
					.getLocalizedText(ServiceConfigPanel.class, "BUTTON_RESTORE"),
					BatteryManager.getLocalizedText(ServiceConfigPanel.class,
							"TOOLTIP_RESTORE"), 3, 0);
			URL url = DialogManager.class
					.getResource("/com/lf/battman/resource/arrow_u_turn_16.png");
			restoreButton.setIcon((ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString()));
			restoreButton.removeActionListener(dialog);
			AbstractButton updateButton = dialog
					.addButton(
							BatteryManager.getLocalizedText(
									ServiceConfigPanel.class, "BUTTON_UPDATE"),
							BatteryManager.getLocalizedText(
									ServiceConfigPanel.class, "TOOLTIP_UPDATE"), 4, 0);
			// The url variable is reused for the second button's icon after the first icon has
			// been set.
			url = DialogManager.class
					.getResource("/com/lf/battman/resource/magic-wand_16.png");
			updateButton.setIcon((ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString()));
			updateButton.removeActionListener(dialog);
			dialog.getCancelButton().setText(
					BatteryManager.getLocalizedText(ServiceConfigPanel.class,
							"BUTTON_CLOSE"));
			// The update button is passed before the restore button, the reverse of the order they
			// were added in.
			panel.setControls(dialog.getMessagePanel(), updateButton, restoreButton);
			entry.dialog = dialog;
		} else if (key.equals(DialogManager.serviceConfigFormKey)) {

			final FormDialog dialog = new FormDialog(
					manager.getMainWindow());
			final Dimension size = new Dimension(680, 420);
			dialog.setSize(size);
			dialog.setLocation(DialogLocator.getCenteredLocation(mainWindow,
					size.width, size.height));
			dialog.setCloseKey(KeyEvent.VK_ESCAPE);
			BatteryManager.getInstance().attachMenu((JDialog) dialog);
			// This form dialog shows the service configuration filter panel rather than the custom
			// service configuration dialog above.
			dialog.setForm(new ServiceConfigFilters());
			preferences.register("ServiceConfigFormDialog", dialog);
			entry.dialog = dialog;
		}
		// Shared tail for freshly built dialogs: the timestamp is set and the counter starts at 1.
		// An entry still empty here, as after a failed help set load, yields null.
		if (entry.dialog != null) {

			entry.lastUsed = new Date();
			entry.useCount = 1;

			return entry.dialog;
		}

		return null;
	}

	@Override
	public boolean isDialogHidden(final Object key) {

		final DialogEntry entry = (DialogEntry) this.dialogs.get(key);
		if (entry != null && entry.dialog != null) {

			if (key.equals(DialogManager.statusDialogKey)) {

				return !((StatusDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.captureDialogKey)) {

				return !((CaptureDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.helpDialogKey)) {

				return !((HelpDialog) entry.dialog).getFrame().isVisible();
			} else if (key.equals(DialogManager.releaseNotesKey)) {

				return !((ReleaseNotesDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.registerDialogKey)) {

				return !((RegisterDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.backupCreateWizardKey)) {

				return !((BackupCreateWizard) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.backupRestoreWizardKey)) {

				return !((BackupRestoreWizard) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.databaseConnectionDialogKey)) {

				return !((DatabaseConnectionDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.optionsDialogKey)) {

				return !((OptionsDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.organizationFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.batteryFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.myBatteryFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.locationFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.lifecycleFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.deviceFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.measurementFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.mxSeriesFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.databaseWizardKey)) {

				return !((DatabaseWizard) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.deviceWizardKey)) {

				return !((DeviceWizard) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.evalDialogKey)) {

				return !((EvaluationDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.userFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.prognosisDialogKey)) {

				return !((ModalDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.wastePreventionDialogKey)) {

				return !((ModalDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.chargingHistoryDialogKey)) {

				return !((ModalDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.serviceConfigCustomKey)) {

				return !((ModalDialog) entry.dialog).isVisible();
			} else if (key.equals(DialogManager.serviceConfigFormKey)) {

				return !((FormDialog) entry.dialog).isVisible();
			}
		} else {

			return false;
		}

		return true;
	}

	@Override
	public void closeDialog(final Object key) {

		final DialogEntry entry = (DialogEntry) this.dialogs.get(key);
		if (entry != null && entry.dialog != null) {

			final AppPreferences preferences = BatteryManager
					.getInstance().getOptions();
			if (key.equals(DialogManager.statusDialogKey)) {

				preferences.unregister("StatusDialog");
				((StatusDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.captureDialogKey)) {

				preferences.unregister("CaptureDialog");
				final CaptureDialog dialog = (CaptureDialog) entry.dialog;
				// Capturing is stopped before the window is disposed.
				dialog.stopCapture();
				dialog.dispose();
			} else if (key.equals(DialogManager.helpDialogKey)) {

				preferences.unregister("HelpDialog");
				((HelpDialog) entry.dialog).getFrame().dispose();
			} else if (key.equals(DialogManager.releaseNotesKey)) {

				preferences.unregister("ReleaseNotes");
				((ReleaseNotesDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.registerDialogKey)) {

				preferences.unregister("RegisterDialog");
				((RegisterDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.backupCreateWizardKey)) {

				preferences.unregister("BackupCreateWizard");
				((BackupCreateWizard) entry.dialog).dispose();
			} else if (key.equals(DialogManager.backupRestoreWizardKey)) {

				preferences.unregister("BackupRestoreWizard");
				((BackupRestoreWizard) entry.dialog).dispose();
			} else if (key.equals(DialogManager.databaseConnectionDialogKey)) {
				preferences.unregister("DatabaseConnectionDialog");
				((DatabaseConnectionDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.optionsDialogKey)) {

				preferences.unregister("OptionsDialog");
				((OptionsDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.organizationFormKey)) {

				preferences.unregister("OrganizationFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.batteryFormKey)) {

				preferences.unregister("BatteryFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.myBatteryFormKey)) {

				preferences.unregister("MyBatteryFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.locationFormKey)) {

				preferences.unregister("LocationFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.lifecycleFormKey)) {

				preferences.unregister("LifecycleFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.deviceFormKey)) {

				preferences.unregister("DeviceFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.measurementFormKey)) {

				preferences.unregister("MeasurementFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.mxSeriesFormKey)) {

				preferences.unregister("MXSeriesFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.databaseWizardKey)) {

				preferences.unregister("DatabaseWizard");
				((DatabaseWizard) entry.dialog).dispose();
			} else if (key.equals(DialogManager.deviceWizardKey)) {

				preferences.unregister("DeviceWizard");
				((DeviceWizard) entry.dialog).dispose();
			} else if (key.equals(DialogManager.userFormKey)) {

				preferences.unregister("UserFormDialog");
				((FormDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.prognosisDialogKey)) {

				preferences.unregister("CustomDialogPrognosis");
				((ModalDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.wastePreventionDialogKey)) {

				preferences.unregister("CustomDialogWaste");
				((ModalDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.chargingHistoryDialogKey)) {

				preferences.unregister("ChargingHistoryCustom");
				((ModalDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.serviceConfigCustomKey)) {

				preferences.unregister("ServiceConfigCustom");
				((ModalDialog) entry.dialog).dispose();
			} else if (key.equals(DialogManager.serviceConfigFormKey)) {

				preferences.unregister("ServiceConfigFormDialog");
				((FormDialog) entry.dialog).dispose();
			}
		}
	}

	/**
	 * Assembles the table of labelled environment values shown by the application tab. The flag
	 * selects the label language: true uses the default-locale texts, false the user's locale, and
	 * the on/off values follow the same choice. Deploy details are passed to
	 * ApplicationTab.createProperties only for a development edition; otherwise it receives null.
	 */
	public static Properties buildSupportProperties(final boolean defaultLocale) {

		final BatteryManager manager = BatteryManager.getInstance();
		// A new ApplicationTab is registered with the options under the same name used when the
		// status dialog registers its tab.
		manager.getOptions().register("ApplicationTab",
				new ApplicationTab());
		final ProductInfo deployInfo = manager.getLicense()
				.isDevelopmentEdition() ? manager.getDeployProperties() : null;
		Properties properties = ApplicationTab
				.createProperties(deployInfo);

		// Each row follows this pattern: resolve the label in the requested language, then store
		// the value under it, so the same property ends up under a different key per locale.
		String key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_USERLOCALE")
				: BatteryManager.getLocalizedText(DialogManager.class,
						"PROP_USERLOCALE");
		properties.setProperty(key, manager.getLocale().toString());

		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_LOGLOCALE") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_LOGLOCALE");
		properties.setProperty(key, manager.getDefaultLocale().toString());

		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_CONFIGDIR") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_CONFIGDIR");
		properties.setProperty(key, manager.getAppDataDir().toString());

		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_JVMID") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_JVMID");
		properties.setProperty(key, manager.getJvmId());

		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_LOGFILE") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_LOGFILE");
		properties.setProperty(key, manager.getPreviousLogFile().toString());

		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_LICENSEFILE") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_LICENSEFILE");
		properties.setProperty(key, manager.getLicenseFile().toString());

		// External Properties
		final String restartUrl = System.getProperty("com.lf.restart.url", "");
		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_RESTART_URL") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_RESTART_URL");
		properties.setProperty(key, restartUrl);

		final String baseUrl = System.getProperty("com.lf.base.url", "");
		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_BASE_URL") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_BASE_URL");
		properties.setProperty(key, baseUrl);

		final String restartExe = System.getProperty("exe4j.moduleName", "");
		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_RESTART_EXE") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_RESTART_EXE");
		properties.setProperty(key, restartExe);

		// Locale bundles are joined with single spaces: bundles printing as A, B and C give "A B
		// C", and a null or empty list gives an empty value.
		final StringBuilder builder = new StringBuilder(0);
		final Vector<TranslationBundle> bundles = manager
				.getAvailableLocales(false);
		if (bundles != null) {

			for (final TranslationBundle bundle : bundles) {

				if (builder.isEmpty()) {

					builder.append(bundle.toString());
				} else {

					builder.append(' ').append(bundle.toString());
				}
			}
		}
		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_LOCALES") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_LOCALES");
		properties.setProperty(key, builder.toString());

		final PrintJobRunner jobRunner = manager.getPrintJobRunner();

		// A missing print job runner counts as printing switched off.
		final boolean printEnabled = jobRunner != null && jobRunner.isPrintingEnabled();
		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_PRINTING_ENGINE") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_PRINTING_ENGINE");
		// The value is first resolved in the user's locale and replaced by the default-locale text
		// when defaultLocale is set, so label and value share a language.
		String value = printEnabled ? BatteryManager.getLocalizedText(
				DialogManager.class, "PROP_ON") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_OFF");
		if (defaultLocale) {

			value = printEnabled ? BatteryManager.getDefaultLocalizedText(
					DialogManager.class, "PROP_ON") : BatteryManager
					.getDefaultLocalizedText(DialogManager.class, "PROP_OFF");
		}
		properties.setProperty(key, value);

		final boolean pdfEnabled = jobRunner != null && jobRunner.isPdfEnabled();
		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_PDF_ENGINE") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_PDF_ENGINE");
		value = pdfEnabled ? BatteryManager.getLocalizedText(
				DialogManager.class, "PROP_ON") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_OFF");
		if (defaultLocale) {

			value = pdfEnabled ? BatteryManager.getDefaultLocalizedText(
					DialogManager.class, "PROP_ON") : BatteryManager
					.getDefaultLocalizedText(DialogManager.class, "PROP_OFF");
		}
		properties.setProperty(key, value);

		// Any Throwable from port enumeration, including errors, is swallowed; ports then stays
		// null, the count row shows 0 and no per-port rows are written.
		List<String> ports = null;
		try {

			ports = SerialPortRegistry.getInstance()
					.getPortNames();
		} catch (final Throwable ex) {
		}

		key = defaultLocale ? BatteryManager.getDefaultLocalizedText(
				DialogManager.class, "PROP_COMM_PORTS") : BatteryManager
				.getLocalizedText(DialogManager.class, "PROP_COMM_PORTS");
		properties.setProperty(key, String.valueOf(ports == null ? 0 : ports
				.size()));
		if (ports != null && !ports.isEmpty()) {

			for (int i = 0; i < ports.size(); i++) {

				key = defaultLocale ? BatteryManager
						.getDefaultLocalizedText(DialogManager.class,
								"PROP_COMM_PORT") : BatteryManager
						.getLocalizedText(DialogManager.class,
								"PROP_COMM_PORT");
				// Port rows are numbered from 1 after the label: ports [p0, p1] give "Comm Port
				// No. 1" = p0 and "Comm Port No. 2" = p1, which keeps each key distinct.
				properties.setProperty(key + " " + (i + 1), ports.get(i));
			}
		}

		return properties;
	}

	/**
	 * The about tab's name comes from BattManGUI's product version string, and the version from
	 * its build info below.
	 */
	public static String getAppName() {

		return BattManGUI.getProductVersion();
	}

	public static String getAppVersion() {

		return BattManGUI.getBuildInfo();
	}

	/**
	 * The icon is loaded through IconLoader by the resource URL's string form; getSplashIcon does
	 * the same for the splash image.
	 */
	public static ImageIcon getBatteryIcon() {

		URL url = DialogManager.class
				.getResource("/com/lf/battman/resource/battery_48.png");
		return (ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString());
	}

	public static ImageIcon getSplashIcon() {

		URL url = DialogManager.class
				.getResource("/com/lf/battman/resource/splash.png");
		return (ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString());
	}

	public static String getLicenseText() {

		final BatteryManager manager = BatteryManager.getInstance();
		final StringBuilder builder = new StringBuilder(0);
		final Edition license = manager.getLicense();
		if (((LicenseInfo) license)
				.getProperties() == null
				|| !license.getStatus().equals("OK")) {

			builder.append(BatteryManager.getLocalizedText(
					DialogManager.class, "LINE_UNREGISTERED"));
			builder.append(BatteryManager.getLocalizedText(
					DialogManager.class, "LINE_VISIT_GET"));
		} else {

			final Properties p = ((LicenseInfo) license)
					.getProperties();
			// Missing info_type or info_users values appear as "?" in the type line.
			final String type = p == null ? "?" : p.getProperty("info_type",
					"?");
			final String users = p == null ? "?" : p.getProperty("info_users",
					"?");
			// The grade has no default; a value consisting only of whitespace is shown as "0".
			String grade = p == null ? "?" : p.getProperty("product_npgrade");
			if (grade != null && grade.trim().isEmpty()) {

				grade = "0";
			}
			final String productName = license.getEditionName();
			String typeLine = BatteryManager.getLocalizedText(
					DialogManager.class, "LINE_LICENSE_TYPE");
			if (productName != null && !productName.trim().isEmpty()) {

				// The edition name goes before the first line break: with name "Pro" the text
				// "%type% for %users% User(s)\n" becomes "%type% for %users% User(s) Pro\n", and
				// type "Site" with users "5" then gives "Site for 5 User(s) Pro".
				typeLine = typeLine.replaceFirst("([\\n])", " " + productName
						+ "\n");
			}

			builder.append(typeLine.replaceAll("(%type%)", type).replaceAll(
					"(%users%)", users));
			if (license.isEvaluation()) {

				builder.append(BatteryManager.getLocalizedText(
						DialogManager.class, "LINE_VISIT_BUY"));
			} else {

				// The grade replaces the placeholder and the following percent sign stays, so
				// grade "0" reads "Non-Profit Grade 0%".
				builder.append(BatteryManager.getLocalizedText(
						DialogManager.class, "LINE_NPGRADE").replaceAll(
						"(%npgrade%)", grade));
			}
		}

		builder.append("Java " + System.getProperty("java.version") + " ("
				+ System.getProperty("java.vm.vendor") + ")\n");
		builder.append(BatteryManager.getInstance().getDeployProperties()
				.getCopyright());

		return builder.toString();
	}

}
