/*
 * Builds the application frame: a menu bar, a tool bar, and a docking manager that hosts the
 * session, log, filter, file system and VFS windows as well as device windows opened later. Items
 * built through item() all report to one shared action listener, identified by their names. Device
 * windows are tracked twice: as check items in the Devices menu and as pipe-separated strings in
 * deviceEntries. storeUnit saves the strings whose item is ticked, configureUnit reads them back,
 * and restoreDevices reopens them for the active connection. Hiding the visible frame notifies the
 * lifecycle listeners first.
 */
package com.lf.battman.gui;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.logging.DeviceLoggingPanel;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.DeviceRegistry;
import com.lf.battman.device.SerialPortRegistry;
import com.lf.battman.device.UsbDeviceRegistry;
import com.lf.battman.device.custom.CustomDeviceWindow;
import com.lf.battman.device.custom.SerialPortWindow;
import com.lf.battman.device.custom.UsbDeviceWindow;
import com.lf.battman.ui.filemenu.FileImportMenuProvider;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.files.FileSystemUnit;
import com.lf.commons.docking.log.LogTabbedPane;
import com.lf.commons.docking.vfs.VfsUnit;
import com.lf.commons.gui.Desktop;
import com.lf.commons.gui.refresh.RefreshPanel;
import com.lf.commons.gui.options.DatabaseSessionOptions;
import com.lf.commons.gui.options.DialogsOptions;
import com.lf.commons.gui.options.DockingOptions;
import com.lf.commons.gui.options.DownloadOptions;
import com.lf.commons.gui.options.DragAndDropOptions;
import com.lf.commons.gui.options.EditorOptions;
import com.lf.commons.gui.options.EnergyOptions;
import com.lf.commons.gui.options.FileSystemOptions;
import com.lf.commons.gui.options.FileTypesOptions;
import com.lf.commons.gui.options.FilesOptions;
import com.lf.commons.gui.options.GuiOptions;
import com.lf.commons.gui.options.OutputOptions;
import com.lf.commons.gui.options.PrintingOptions;
import com.lf.commons.gui.options.SupportOptions;
import com.lf.commons.gui.options.SuppressedOptions;
import com.lf.commons.gui.options.VfsOptions;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.lifecycle.LifecycleListener;
import com.lf.commons.plugin.PluginCore;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.tasks.StatusPanel;
import com.lf.commons.tasks.TaskDialog;
import com.lf.commons.ui.combo.ConnectionSelector;
import com.lf.commons.unit.ConfigurableUnit;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The main window of Battery Manager: the menu bar (its actions are handled by {@link MainBalloonStrings}),
 * the tool bar with the connection selector and the embedded database button, and the docking manager
 * holding the database session, the log window, the file system and VFS windows, the device windows,
 * the task list and the status bar.
 */
public class MainWindow extends JFrame implements ConfigurableUnit {

	private static final long serialVersionUID = 1L;

	/** The logo of the program (reports). */
	public static final URL LogoPath = MainWindow.class.getResource("/com/lf/battman/resource/battery_48.png");

	/** The battery icon (reports). */
	public static final URL batteryIconUrl = MainWindow.class.getResource("/com/lf/battman/resource/battery_24.png");

	/**
	 * Appended to the unit name to form the config key of the stored device entries; for a unit
	 * name X the key is "X:devices".
	 */
	private static final String DEVICES_KEY = ":devices";

	/** The docking manager of the window. */
	public DockingManager dockingManager;

	/** The status bar. */
	public StatusBar statusBar;

	/** The database connection selector of the tool bar. */
	public ConnectionSelector connectionCombo;

	/** The tool bar button that starts or stops the embedded database. */
	public JButton embeddedButton;

	/** The menu item that shows or hides the status bar. */
	public JCheckBoxMenuItem statusBarViewItem;

	public JMenu menuFile_I18N;
	public JMenu menuLanguage_I18N;
	public JMenu menuWindow_I18N;
	public JMenu menuDatabase_I18N;
	public JMenu menuDevices_I18N;
	public JMenu menuAnalysis_I18N;
	public JMenu menuTable_I18N;
	public JMenu menuOptions_I18N;
	public JMenu menuHelp_I18N;
	public JMenu menuUpdateSchedule_I18N;

	public JMenuItem menuItemImportPreferences_I18N;
	public JMenuItem menuItemExportPreferences_I18N;
	public JMenuItem menuItemSavePreferences_I18N;
	public JMenuItem menuItemRestart_I18N;
	public JMenuItem menuItemUninstall_I18N;
	public JMenuItem menuItemExit_I18N;

	public JMenuItem menuItemLookAndFeel_I18N;
	public JMenuItem menuItemLargerFonts_I18N;
	public JMenuItem menuItemSmallerFonts_I18N;
	public JMenuItem menuItemResetFonts_I18N;
	public JMenuItem menuResetWindows_I18N;
	public JMenuItem menuHideWindow_I18N;
	public JCheckBoxMenuItem menuItemTooltips_I18N;
	public JMenuItem menuItemBalloon_I18N;
	public JMenuItem menuItemWindowPrint_I18N;
	public JMenuItem menuItemWindowSave_I18N;
	public JMenuItem menuItemWindowClipboard_I18N;
	public JMenuItem menuItemScreenPrint_I18N;
	public JMenuItem menuItemScreenSave_I18N;
	public JMenuItem menuItemScreenClipboard_I18N;
	public JMenuItem menuItemCapture_I18N;

	public JMenuItem menuItemStartEmbedded_I18N;
	public JMenuItem menuItemStopEmbedded_I18N;
	public JMenuItem menuItemAccessEmbedded_I18N;
	public JMenuItem menuItemNewSession_I18N;
	public JMenuItem menuItemEditConnections_I18N;
	public JMenuItem menuItemDefaultConnections_I18N;
	public JMenuItem menuItemDatabaseWizard_I18N;
	public JMenuItem menuItemGenerateData_I18N;
	public JMenuItem menuItemInitialDatasets_I18N;
	public JMenuItem menuItemCreateBackup_I18N;
	public JMenuItem menuItemRestoreBackup_I18N;
	public JMenuItem menuItemManageTables_I18N;
	public JMenuItem menuItemManageSequences_I18N;
	public JMenuItem menuItemPassword_I18N;
	public JMenuItem menuItemManageUsers_I18N;
	public JMenuItem menuItemServiceConfig_I18N;

	public JMenuItem menuItemDeviceWizard_I18N;
	public JMenuItem menuItemEditDevices_I18N;
	public JMenuItem menuItemFileLogs_I18N;

	public JMenuItem menuItemPrognosis_I18N;
	public JMenuItem menuItemWaste_I18N;

	public JMenuItem menuItemNotAvailable_I18N;

	public JMenuItem menuItemPreferences_I18N;
	public JMenuItem menuItemVFSDefaults_I18N;
	public JMenuItem menuItemRelease_I18N;
	public JMenuItem menuItemMaxMem_I18N;
	public JMenuItem menuItemGC_I18N;
	public JMenuItem menuItemEDTHang_I18N;
	public JMenuItem menuItemStatusReport_I18N;
	public JMenuItem menuItemDeobfuscate_I18N;
	public JMenuItem menuItemCalcDiscount_I18N;

	public JMenuItem menuItemHelp_I18N;
	public JMenuItem menuItemNotes_I18N;
	public JMenuItem menuItemHomepage_I18N;
	public JMenuItem menuItemUpdate_I18N;
	public JRadioButtonMenuItem menuItemUpdateCheckOnStart_I18N;
	public JRadioButtonMenuItem menuItemUpdateCheckDaily_I18N;
	public JRadioButtonMenuItem menuItemUpdateCheckWeekly_I18N;
	public JRadioButtonMenuItem menuItemUpdateCheckMonthly_I18N;
	public JRadioButtonMenuItem menuItemUpdateCheckNever_I18N;
	public JMenuItem menuItemSupport_I18N;
	public JMenuItem menuItemBuy_I18N;
	public JMenuItem menuItemRegister_I18N;
	public JMenuItem menuItemPurchaseFS_I18N;
	public JMenuItem menuItemTrialLicense_I18N;
	public JMenuItem menuItemEvaluationExceeded_I18N;
	public JMenuItem menuItemAbout_I18N;

	/**
	 * Created together with the window and never replaced; getPluginRegistry returns this
	 * instance.
	 */
	private final PluginCore pluginRegistry = new PluginCore();
	/**
	 * Each listener's disconnect is called when the visible frame is hidden. getLifecycleListeners
	 * returns this live list, so callers register by adding to it.
	 */
	private final List<LifecycleListener> lifecycleListeners = new ArrayList<LifecycleListener>();

	/** open device windows: "Serial|USB|Custom" + '|' + key + '|' + window key + '|' + device type */
	private final List<String> deviceEntries = new ArrayList<String>();

	/**
	 * The startup view. It is set in the constructor before the menus are built, because item()
	 * and addDeviceItem attach it to each item they create.
	 */
	private ActionListener listener;
	private SessionAwareUnit sessionUnit;
	/**
	 * Filled at the end of createMenuBar; a null slot stands for a separator.
	 */
	private JMenuItem[] helpMenuItems;

	/**
	 * Creates the main window.
	 */
	@TranslationTexts(entries = {
			@TranslationEntry(key = "WELCOME", text = "Welcome to Battery Manager"),
			@TranslationEntry(key = "SESSION_TITLE", text = "Database Session"),
			@TranslationEntry(key = "FILTER_TITLE", text = "Filter"),
			@TranslationEntry(key = "WINDOWS_RESET", text = "The docking windows have been reset"),
			@TranslationEntry(key = "BUTTON_MEMORY", text = "Free Memory"),
			@TranslationEntry(key = "OUTOFMEMORY_TASKS", text = "<html>The program is running out of memory.<br>Shall caches be released and memory be freed now?</html>"),
			@TranslationEntry(key = "EMBEDDED_START", text = "Start the embedded database"),
			@TranslationEntry(key = "EMBEDDED_STOP", text = "Stop the embedded database"),
			@TranslationEntry(key = "WASTE_STATS", text = "%count% batteries (%weight% g) of waste prevented"),
	})
	public MainWindow() {
		super();
		BatteryManager.countTexts(this, MainWindow.class);
		BatteryManager manager = BatteryManager.getInstance();
		// Assigned before createMenuBar is called below, because item() registers this listener on
		// every item it creates.
		listener = manager.getStartupView();

		setTitle(manager.getTitle());
		setIconImage(((ImageIcon) IconLoader.getInstance().getIcon(BattmanConstants.batteryIcon.toString())).getImage());
		// Closing the frame does nothing by itself; what a close request does is left to window
		// listeners such as the startup view added next.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(manager.getStartupView());
		// The size is set before setLocationRelativeTo(null), which centres the frame on the
		// screen using that size.
		setSize(1024, 768);
		setLocationRelativeTo(null);

		dockingManager = new DockingManager(this);
		// The status bar belongs to the docking manager, so it can only be fetched after the
		// manager exists.
		statusBar = dockingManager.getStatusBar();

		setJMenuBar(createMenuBar());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createToolBar(), BorderLayout.NORTH);
		getContentPane().add(dockingManager.getContentPanel(), BorderLayout.CENTER);

		// the docking windows
		sessionUnit = new SessionAwareUnit();
		sessionUnit.setName(BatteryManager.getLocalizedText(MainWindow.class, "SESSION_TITLE"));
		sessionUnit.setDesktop(new Desktop(this, statusBar));
		// The session unit fills the centre, the log window docks at the bottom, and the filter,
		// file system and VFS windows dock on the left in that order.
		dockingManager.dock(sessionUnit, SwingConstants.CENTER);
		LogTabbedPane logWindow = new LogTabbedPane();
		dockingManager.dock(logWindow, SwingConstants.BOTTOM);
		AppPreferences preferences = manager.getOptions();
		RefreshPanel filterPanel = new RefreshPanel(); // the filter view of the selected session tab
		filterPanel.setName(BatteryManager.getLocalizedText(MainWindow.class, "FILTER_TITLE"));
		dockingManager.dock(filterPanel, SwingConstants.LEFT);
		FileSystemUnit fileSystemUnit = new FileSystemUnit();
		// The file system and VFS windows each get a find-results listener bound to this frame and
		// the preferences; the file system window also gets the file import menu provider.
		fileSystemUnit.addSearchListener(new FindResultsListener(this, true, preferences));
		fileSystemUnit.addMenuProvider(new FileImportMenuProvider());
		dockingManager.dock(fileSystemUnit, SwingConstants.LEFT);
		VfsUnit vfsUnit = new VfsUnit();
		vfsUnit.addSearchListener(new VfsFindResultsListener(this, true, preferences));
		dockingManager.dock(vfsUnit, SwingConstants.LEFT);

		// The out-of-memory handler is attached as a monitor of the status bar.
		statusBar.addMonitor(new OutOfMemoryHandler(this));

		// the pages of the options dialog (SettingsDialog shows the registered ones)
		Object[][] optionPages = {{"OptionsFiles", new FilesOptions()}, {"OptionsFileTypes", new FileTypesOptions()},
				{"OptionsDownload", new DownloadOptions()}, {"OptionsDocking", new DockingOptions()},
				{"OptionsFileSystem", new FileSystemOptions()}, {"OptionsVFS", new VfsOptions()},
				{"OptionsDatabaseSession", new DatabaseSessionOptions()}, {"OptionsEditor", new EditorOptions()},
				{"OptionsOutput", new OutputOptions()}, {"OptionsDevices", new DeviceLoggingPanel()},
				{"OptionsDialogs", new DialogsOptions()}, {"OptionsSuppressed", new SuppressedOptions()},
				{"OptionsDragAndDrop", new DragAndDropOptions()}, {"OptionsGUI", new GuiOptions()},
				{"OptionsSupport", new SupportOptions()}, {"OptionsEnergy", new EnergyOptions()},
				{"OptionsPrinting", new PrintingOptions()}};
		// Each pair is a preference key and its page object, registered with the application
		// preferences under that key.
		for (Object[] page : optionPages) {
			preferences.registerUnit((String) page[0], page[1]);
		}
		// Runs last because it reads the schedule radio items that createMenuBar has just created.
		updateScheduleItems();
	}

	// MENUS

	private JMenuItem item(JMenuItem item, String name, String text) {
		// The name doubles as the action command, so the shared listener can tell items apart by
		// it. The same item is returned, so the callers can assign it to a field in one
		// expression.
		item.setText(text);
		item.setName(name);
		item.setActionCommand(name);
		item.addActionListener(listener);
		return item;
	}

	private JMenuItem item(String name, String text) {
		return item(new JMenuItem(), name, text);
	}

	private JMenu menu(String name, String text) {
		JMenu menu = new JMenu(text);
		menu.setName(name);
		return menu;
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();

		menuFile_I18N = menu("menuFile_I18N", "File");
		menuFile_I18N.add(menuItemImportPreferences_I18N = item("menuItemImportPreferences_I18N", "Import Preferences..."));
		menuFile_I18N.add(menuItemExportPreferences_I18N = item("menuItemExportPreferences_I18N", "Export Preferences..."));
		menuFile_I18N.add(menuItemSavePreferences_I18N = item("menuItemSavePreferences_I18N", "Save Preferences"));
		menuFile_I18N.addSeparator();
		menuLanguage_I18N = menu("menuLanguage_I18N", "Language");
		TranslationBundle current = BatteryManager.getInstance().getLocale();
		for (Object available : BatteryManager.getInstance().getAvailableLocales(false)) {
			TranslationBundle locale = (TranslationBundle) available;
			// Each available locale gets a check item labelled with its display name and ticked
			// only for the current locale; its command is "language" followed by the locale's
			// string form.
			JCheckBoxMenuItem languageItem = new JCheckBoxMenuItem(TranslationBundle.toLocale(locale).getDisplayName(), locale.equals(current));
			item(languageItem, "language" + locale.toString(), languageItem.getText());
			menuLanguage_I18N.add(languageItem);
		}
		menuFile_I18N.add(menuLanguage_I18N);
		menuFile_I18N.add(menuItemRestart_I18N = item("menuItemRestart_I18N", "Restart"));
		menuFile_I18N.add(menuItemUninstall_I18N = item("menuItemUninstall_I18N", "Uninstall..."));
		menuFile_I18N.addSeparator();
		menuFile_I18N.add(menuItemExit_I18N = item("menuItemExit_I18N", "Exit"));
		bar.add(menuFile_I18N);

		menuDatabase_I18N = menu("menuDatabase_I18N", "Database");
		menuDatabase_I18N.add(menuItemStartEmbedded_I18N = item("menuItemStartEmbedded_I18N", "Start Embedded Database"));
		menuDatabase_I18N.add(menuItemStopEmbedded_I18N = item("menuItemStopEmbedded_I18N", "Stop Embedded Database"));
		menuDatabase_I18N.add(menuItemAccessEmbedded_I18N = item("menuItemAccessEmbedded_I18N", "Access Embedded Database"));
		menuDatabase_I18N.addSeparator();
		menuDatabase_I18N.add(menuItemNewSession_I18N = item("menuItemNewSession_I18N", "New Session"));
		menuDatabase_I18N.add(menuItemEditConnections_I18N = item("menuItemEditConnections_I18N", "Edit Connections..."));
		menuDatabase_I18N.add(menuItemDefaultConnections_I18N = item("menuItemDefaultConnections_I18N", "Default Connections"));
		menuDatabase_I18N.add(menuItemDatabaseWizard_I18N = item("menuItemDatabaseWizard_I18N", "Database Wizard..."));
		menuDatabase_I18N.addSeparator();
		menuDatabase_I18N.add(menuItemInitialDatasets_I18N = item("menuItemInitialDatasets_I18N", "Initial Datasets"));
		menuDatabase_I18N.add(menuItemGenerateData_I18N = item("menuItemGenerateData_I18N", "Generate Data"));
		menuDatabase_I18N.add(menuItemCreateBackup_I18N = item("menuItemCreateBackup_I18N", "Create Backup..."));
		menuDatabase_I18N.add(menuItemRestoreBackup_I18N = item("menuItemRestoreBackup_I18N", "Restore Backup..."));
		menuDatabase_I18N.addSeparator();
		menuDatabase_I18N.add(menuItemManageTables_I18N = item("menuItemManageTables_I18N", "Manage Tables..."));
		menuDatabase_I18N.add(menuItemManageSequences_I18N = item("menuItemManageSequences_I18N", "Manage Sequences..."));
		menuDatabase_I18N.add(menuItemManageUsers_I18N = item("menuItemManageUsers_I18N", "Manage Users..."));
		menuDatabase_I18N.add(menuItemPassword_I18N = item("menuItemPassword_I18N", "Change Password..."));
		menuDatabase_I18N.add(menuItemServiceConfig_I18N = item("menuItemServiceConfig_I18N", "Service Configuration..."));
		menuDatabase_I18N.addSeparator();
		menuDatabase_I18N.add(menuItemEditDevices_I18N = item("menuItemEditDevices_I18N", "Edit Devices..."));
		bar.add(menuDatabase_I18N);

		menuTable_I18N = menu("menuTable_I18N", "Table");
		// The Table menu starts with a disabled placeholder; the listener below replaces the
		// contents when the menu opens while a database session tab is selected.
		menuItemNotAvailable_I18N = item("menuItemNotAvailable_I18N", "Not available");
		menuItemNotAvailable_I18N.setEnabled(false);
		menuTable_I18N.add(menuItemNotAvailable_I18N);
		menuTable_I18N.addMenuListener(new MenuResetListener(this));
		// Rebuilds the Table menu each time it opens and detaches the actions when it closes, so
		// only the tab that was selected at opening time receives the menu's actions.
		menuTable_I18N.addMenuListener(new javax.swing.event.MenuListener() {
			/** the session tab whose actions the menu shows, while it is open */
			private com.lf.battman.dbactions.DatabaseSessionUnit unit;

			@Override
			public void menuSelected(javax.swing.event.MenuEvent e) {
				// the actions of the selected session tab: its menu labels, enabled by the tab, run by the tab
				Object tab = sessionUnit.getContainer().getSelectedTab();
				// When the selected tab is not a database session unit, the menu keeps whatever it
				// showed last, such as the placeholder or an earlier tab's labels.
				if (!(tab instanceof com.lf.battman.dbactions.DatabaseSessionUnit)) return;
				final com.lf.battman.dbactions.DatabaseSessionUnit selected = (com.lf.battman.dbactions.DatabaseSessionUnit) tab;
				List<com.lf.commons.swing.ActionItem> items = new ArrayList<com.lf.commons.swing.ActionItem>();
				menuTable_I18N.removeAll();
				for (String label : selected.getMenuLabels()) {
					JMenuItem item = new JMenuItem(label);
					// Items start disabled. Each one is wrapped in an ActionItem, and the whole
					// array is handed to the tab through setActionItems; a click passes that
					// ActionItem to the tab's handleAction.
					item.setEnabled(false);
					final com.lf.commons.swing.ActionItem action = new com.lf.commons.swing.ActionItem(label, label, item);
					item.addActionListener(a -> selected.handleAction(action));
					items.add(action);
					menuTable_I18N.add(item);
				}
				// Remembered so that menuDeselected calls clearActionItems on the same tab, even
				// if another tab becomes selected in the meantime.
				unit = selected;
				selected.setActionItems(items.toArray(new com.lf.commons.swing.ActionItem[0]));
			}

			@Override
			public void menuDeselected(javax.swing.event.MenuEvent e) {
				// Skipped when the menu opened without a session tab; the field is reset either
				// way.
				if (unit != null) unit.clearActionItems();
				unit = null;
			}

			@Override
			public void menuCanceled(javax.swing.event.MenuEvent e) {
			}
		});
		bar.add(menuTable_I18N);

		menuDevices_I18N = menu("menuDevices_I18N", "Devices");
		menuDevices_I18N.add(menuItemDeviceWizard_I18N = item("menuItemDeviceWizard_I18N", "Device Wizard..."));
		menuDevices_I18N.add(menuItemFileLogs_I18N = item("menuItemFileLogs_I18N", "Device Data Files..."));
		// The separator ends the fixed items; addDeviceItem appends the device check items after
		// it.
		menuDevices_I18N.addSeparator();
		bar.add(menuDevices_I18N);

		menuAnalysis_I18N = menu("menuAnalysis_I18N", "Analysis");
		menuAnalysis_I18N.add(menuItemPrognosis_I18N = item("menuItemPrognosis_I18N", "Prognosis..."));
		menuAnalysis_I18N.add(menuItemWaste_I18N = item("menuItemWaste_I18N", "Waste Prevention..."));
		bar.add(menuAnalysis_I18N);

		menuWindow_I18N = menu("menuWindow_I18N", "Window");
		menuWindow_I18N.add(menuItemLookAndFeel_I18N = item("menuItemLookAndFeel_I18N", "Look and Feel..."));
		menuWindow_I18N.add(menuItemLargerFonts_I18N = item("menuItemLargerFonts_I18N", "Larger Fonts"));
		menuWindow_I18N.add(menuItemSmallerFonts_I18N = item("menuItemSmallerFonts_I18N", "Smaller Fonts"));
		menuWindow_I18N.add(menuItemResetFonts_I18N = item("menuItemResetFonts_I18N", "Reset Fonts"));
		menuWindow_I18N.addSeparator();
		menuWindow_I18N.add(menuResetWindows_I18N = item("menuResetWindows_I18N", "Reset Windows..."));
		// Hide Window and the status bar toggle have their own handlers instead of the shared
		// listener.
		menuHideWindow_I18N = new JMenuItem("Hide Window");
		menuHideWindow_I18N.setName("menuHideWindow_I18N");
		menuHideWindow_I18N.addActionListener(e -> {
			Object unit = dockingManager.getSelectedUnit(true);
			// Only a Dockable result is hidden; null or any other object is ignored.
			if (unit instanceof Dockable) {
				dockingManager.hide((Dockable) unit);
			}
		});
		menuWindow_I18N.add(menuHideWindow_I18N);
		// Created ticked to match the initially visible status bar. Toggling it only changes
		// visibility; storeUnit does not save this state.
		statusBarViewItem = new JCheckBoxMenuItem("Status Bar", true);
		statusBarViewItem.setName("statusBarViewItem");
		statusBarViewItem.setToolTipText("Shows or hides the status bar");
		statusBarViewItem.addActionListener(e -> statusBar.setVisible(statusBarViewItem.isSelected()));
		menuWindow_I18N.add(statusBarViewItem);
		// Created ticked; configureUnit later sets it from the stored value and applies it to the
		// tooltip manager.
		menuWindow_I18N.add(menuItemTooltips_I18N = (JCheckBoxMenuItem) item(new JCheckBoxMenuItem("", true), "menuItemTooltips_I18N", "Tooltips"));
		menuWindow_I18N.add(menuItemBalloon_I18N = item("menuItemBalloon_I18N", "Show Balloon Tip"));
		menuWindow_I18N.addSeparator();
		menuWindow_I18N.add(menuItemWindowPrint_I18N = item("menuItemWindowPrint_I18N", "Print Window..."));
		menuWindow_I18N.add(menuItemWindowSave_I18N = item("menuItemWindowSave_I18N", "Save Window..."));
		menuWindow_I18N.add(menuItemWindowClipboard_I18N = item("menuItemWindowClipboard_I18N", "Copy Window"));
		menuWindow_I18N.add(menuItemScreenPrint_I18N = item("menuItemScreenPrint_I18N", "Print Screen..."));
		menuWindow_I18N.add(menuItemScreenSave_I18N = item("menuItemScreenSave_I18N", "Save Screen..."));
		menuWindow_I18N.add(menuItemScreenClipboard_I18N = item("menuItemScreenClipboard_I18N", "Copy Screen"));
		menuWindow_I18N.add(menuItemCapture_I18N = item("menuItemCapture_I18N", "Capture..."));
		bar.add(menuWindow_I18N);

		menuOptions_I18N = menu("menuOptions_I18N", "Options");
		menuOptions_I18N.add(menuItemPreferences_I18N = item("menuItemPreferences_I18N", "Preferences..."));
		menuOptions_I18N.add(menuItemVFSDefaults_I18N = item("menuItemVFSDefaults_I18N", "VFS Defaults"));
		menuOptions_I18N.addSeparator();
		menuOptions_I18N.add(menuItemRelease_I18N = item("menuItemRelease_I18N", "Release Caches"));
		menuOptions_I18N.add(menuItemMaxMem_I18N = item("menuItemMaxMem_I18N", "Maximum Memory..."));
		menuOptions_I18N.add(menuItemGC_I18N = item("menuItemGC_I18N", "Collect Garbage"));
		menuOptions_I18N.add(menuItemEDTHang_I18N = item("menuItemEDTHang_I18N", "Test EDT Hang"));
		menuOptions_I18N.addSeparator();
		menuOptions_I18N.add(menuItemStatusReport_I18N = item("menuItemStatusReport_I18N", "Status Report..."));
		menuOptions_I18N.add(menuItemDeobfuscate_I18N = item("menuItemDeobfuscate_I18N", "Deobfuscate Log..."));
		menuOptions_I18N.add(menuItemCalcDiscount_I18N = item("menuItemCalcDiscount_I18N", "Calculate Discount..."));
		bar.add(menuOptions_I18N);

		menuHelp_I18N = menu("menuHelp_I18N", "Help");
		menuHelp_I18N.add(menuItemHelp_I18N = item("menuItemHelp_I18N", "Help"));
		menuHelp_I18N.add(menuItemNotes_I18N = item("menuItemNotes_I18N", "Release Notes"));
		menuHelp_I18N.add(menuItemHomepage_I18N = item("menuItemHomepage_I18N", "Homepage"));
		menuHelp_I18N.addSeparator();
		menuHelp_I18N.add(menuItemUpdate_I18N = item("menuItemUpdate_I18N", "Check for Updates..."));
		menuUpdateSchedule_I18N = menu("menuUpdateSchedule_I18N", "Update Schedule");
		// The group keeps at most one schedule item selected; updateScheduleItems selects the one
		// that matches the registry's current schedule.
		ButtonGroup schedule = new ButtonGroup();
		menuItemUpdateCheckOnStart_I18N = (JRadioButtonMenuItem) item(new JRadioButtonMenuItem(), "menuItemUpdateCheckOnStart_I18N", "On Every Start");
		menuItemUpdateCheckDaily_I18N = (JRadioButtonMenuItem) item(new JRadioButtonMenuItem(), "menuItemUpdateCheckDaily_I18N", "Daily");
		menuItemUpdateCheckWeekly_I18N = (JRadioButtonMenuItem) item(new JRadioButtonMenuItem(), "menuItemUpdateCheckWeekly_I18N", "Weekly");
		menuItemUpdateCheckMonthly_I18N = (JRadioButtonMenuItem) item(new JRadioButtonMenuItem(), "menuItemUpdateCheckMonthly_I18N", "Monthly");
		menuItemUpdateCheckNever_I18N = (JRadioButtonMenuItem) item(new JRadioButtonMenuItem(), "menuItemUpdateCheckNever_I18N", "Never");
		for (AbstractButton button : new AbstractButton[] {menuItemUpdateCheckOnStart_I18N, menuItemUpdateCheckDaily_I18N,
				menuItemUpdateCheckWeekly_I18N, menuItemUpdateCheckMonthly_I18N, menuItemUpdateCheckNever_I18N}) {
			schedule.add(button);
			menuUpdateSchedule_I18N.add(button);
		}
		menuHelp_I18N.add(menuUpdateSchedule_I18N);
		menuHelp_I18N.addSeparator();
		menuHelp_I18N.add(menuItemSupport_I18N = item("menuItemSupport_I18N", "Support..."));
		menuHelp_I18N.add(menuItemBuy_I18N = item("menuItemBuy_I18N", "Buy..."));
		menuHelp_I18N.add(menuItemRegister_I18N = item("menuItemRegister_I18N", "Register..."));
		menuHelp_I18N.add(menuItemPurchaseFS_I18N = item("menuItemPurchaseFS_I18N", "Purchase..."));
		menuHelp_I18N.add(menuItemTrialLicense_I18N = item("menuItemTrialLicense_I18N", "Trial License..."));
		menuHelp_I18N.add(menuItemEvaluationExceeded_I18N = item("menuItemEvaluationExceeded_I18N", "Evaluation..."));
		menuHelp_I18N.addSeparator();
		menuHelp_I18N.add(menuItemAbout_I18N = item("menuItemAbout_I18N", "About..."));
		bar.add(menuHelp_I18N);

		// Help, release notes, a null separator and About; getHelpMenuItems returns this same
		// array.
		helpMenuItems = new JMenuItem[] {menuItemHelp_I18N, menuItemNotes_I18N, null, menuItemAbout_I18N};
		return bar;
	}

	private JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		// Not floatable, so the tool bar stays at the top of the content pane.
		toolBar.setFloatable(false);
		connectionCombo = new ConnectionSelector();
		connectionCombo.setName("connectionCombo");
		toolBar.add(connectionCombo);
		embeddedButton = new JButton((ImageIcon) IconLoader.getInstance().getIcon(
				MainWindow.class.getResource("/com/lf/commons/resource/data_16.png").toString()));
		embeddedButton.setName("embeddedButton");
		// Clicks whichever embedded-database item applies: Stop when it is enabled, Start
		// otherwise. This relies on setDatabaseRunning keeping the enabled states of the two items
		// opposite.
		embeddedButton.addActionListener(e -> (menuItemStopEmbedded_I18N.isEnabled() ? menuItemStopEmbedded_I18N : menuItemStartEmbedded_I18N).doClick());
		toolBar.add(embeddedButton);
		return toolBar;
	}

	/**
	 * Returns the items of the help menu that dialogs attach.<br><br>
	 * 
	 * @return the items, null for a separator
	 */
	public JMenuItem[] getHelpMenuItems() {
		return helpMenuItems;
	}

	/**
	 * Enables the menu items according to the edition and the state of the databases.<br><br>
	 * 
	 * @param all true to refresh the edition dependent items too
	 */
	public void refreshMenus(boolean all) {
		// Deferred to the event thread. updateDatabaseMenus queues a task of its own, so the
		// connection reload runs in a later event than the schedule update below.
		SwingUtilities.invokeLater(() -> {
			if (all) {
				refreshEdition(false);
			}
			updateDatabaseMenus();
			updateScheduleItems();
		});
	}

	/**
	 * Selects the update schedule item of the current update schedule.
	 */
	public void updateScheduleItems() {
		// Each radio item is set selected when its schedule equals the one the registry reports,
		// and unselected otherwise.
		UpdateSchedule current = UpdateScheduleRegistry.getUpdateSchedule();
		menuItemUpdateCheckOnStart_I18N.setSelected(current == UpdateSchedule.ON_EVERY_START);
		menuItemUpdateCheckDaily_I18N.setSelected(current == UpdateSchedule.DAILY);
		menuItemUpdateCheckWeekly_I18N.setSelected(current == UpdateSchedule.WEEKLY);
		menuItemUpdateCheckMonthly_I18N.setSelected(current == UpdateSchedule.MONTHLY);
		menuItemUpdateCheckNever_I18N.setSelected(current == UpdateSchedule.NEVER);
	}

	/**
	 * Shows the edition in the title.<br><br>
	 * 
	 * @param busy true to show the busy cursor meanwhile
	 */
	public void refreshEdition(boolean busy) {
		setTitle(BatteryManager.getInstance().getTitle());
	}

	/**
	 * Shows or clears the busy cursor.<br><br>
	 * 
	 * @param busy true for the busy cursor
	 */
	public void setBusy(boolean busy) {
		// The wait cursor covers the whole frame until setBusy(false) restores the default cursor.
		setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	/**
	 * Forgets the sizes and places of the docking windows.
	 */
	public void resetDockingWindows() {
		// The three stored divider positions are removed from the options config, and -1 is passed
		// for each of the left, right and bottom dividers.
		BatteryManager.getInstance().getOptions().getConfig().remove("MainWindow:frame.dividerLeft");
		BatteryManager.getInstance().getOptions().getConfig().remove("MainWindow:frame.dividerRight");
		BatteryManager.getInstance().getOptions().getConfig().remove("MainWindow:frame.dividerBottom");
		dockingManager.setDividerLocations(new int[] {-1, -1, -1});
	}

	/**
	 * Shows the docking windows again in their places.<br><br>
	 * 
	 * @param all true to show hidden windows too
	 */
	public void restoreDockingWindows(boolean all) {
		for (Object unit : dockingManager.getMembers()) {
			// With all false, only units the manager reports as shown are shown again; with true,
			// every member is shown.
			if (all || dockingManager.isShown(unit)) {
				dockingManager.showUnit(unit);
			}
		}
	}

	// DATABASE

	/**
	 * Shows whether the embedded database runs.<br><br>
	 * 
	 * @param running true if it runs
	 */
	public void setDatabaseRunning(boolean running) {
		// Runs later on the event thread, so callers on any thread can use it. Start and Stop are
		// always enabled opposite to each other, which the tool bar button relies on.
		SwingUtilities.invokeLater(() -> {
			menuItemStartEmbedded_I18N.setEnabled(!running);
			menuItemStopEmbedded_I18N.setEnabled(running);
			embeddedButton.setToolTipText(BatteryManager.getLocalizedText(MainWindow.class, running ? "EMBEDDED_STOP" : "EMBEDDED_START"));
		});
	}

	/** @param running see {@link #setDatabaseRunning(boolean)} */
	public void setEmbeddedRunning(boolean running) {
		setDatabaseRunning(running);
	}

	/**
	 * Reloads the connection selector and enables the database items by the selected connection.
	 */
	public void updateDatabaseMenus() {
		SwingUtilities.invokeLater(() -> {
			// The selector is reloaded before its selection is read to enable New Session.
			connectionCombo.reload();
			boolean connected;
			try {
				// getActiveConnector may throw when no session tab is selected; that case counts
				// as not connected and disables every item in the list below.
				connected = DatabaseSetup.getActiveConnector() != null;
			} catch (RuntimeException e) {
				connected = false; // no session tab selected
			}
			// New Session depends only on a connection being chosen in the selector, not on an
			// active session.
			menuItemNewSession_I18N.setEnabled(connectionCombo.getSelectedItem() != null);
			for (JMenuItem item : new JMenuItem[] {menuItemGenerateData_I18N, menuItemInitialDatasets_I18N,
					menuItemManageTables_I18N, menuItemManageSequences_I18N, menuItemManageUsers_I18N, menuItemPassword_I18N,
					menuItemServiceConfig_I18N, menuItemEditDevices_I18N, menuItemDeviceWizard_I18N, menuItemPrognosis_I18N,
					menuItemWaste_I18N}) {
				item.setEnabled(connected);
			}
		});
	}

	/** See {@link #updateDatabaseMenus()}. */
	public void refreshConnections() {
		updateDatabaseMenus();
	}

	/**
	 * Returns the connection selector of the tool bar.<br><br>
	 * 
	 * @return the selector
	 */
	public ConnectionSelector getConnectionCombo() {
		return connectionCombo;
	}

	/**
	 * Updates the main window when a connection was opened or closed.<br><br>
	 * 
	 * @param ref the connection
	 * @param connected true if it is open
	 */
	public void updateConnector(DatabaseRef ref, boolean connected) {
		// Whatever connection and state are passed, the whole database menu state is recomputed
		// from the active connector.
		updateDatabaseMenus();
	}

	/**
	 * Shows the waste statistics of a connection in the status bar.<br><br>
	 * 
	 * @param ref the connection
	 * @param preventionCount the batteries whose waste was prevented
	 * @param preventionWeight their weight in grams
	 * @param totalCount the batteries analysed
	 * @param analyzed true when a waste analysis computed them, false when read on connecting
	 */
	public void updateWasteStatistics(DatabaseRef ref, int preventionCount, int preventionWeight, int totalCount, boolean analyzed) {
		// The prevented count and weight replace the %count% and %weight% placeholders; the
		// message is shown with the recycle icon for 15000 ms.
		String text = BatteryManager.getLocalizedText(MainWindow.class, "WASTE_STATS", new String[] {"(%count%)", "(%weight%)"},
				new String[] {String.valueOf(preventionCount), String.valueOf(preventionWeight)});
		statusBar.showMessage(text, (ImageIcon) IconLoader.getInstance().getIcon(BattmanConstants.recycleIcon.toString()), 15000);
	}

	/** See {@link #updateWasteStatistics(DatabaseRef, int, int, int, boolean)}. */
	public void setWasteStats(DatabaseRef ref, int preventionCount, int preventionWeight, int totalCount, boolean error) {
		updateWasteStatistics(ref, preventionCount, preventionWeight, totalCount, error);
	}

	// DEVICES

	private JCheckBoxMenuItem addDeviceItem(String prefix, String key, String text, boolean selected, String entry) {
		// An existing item with the same prefix and key is reused, so reopening a device window
		// does not add a second menu entry.
		JCheckBoxMenuItem item = findDeviceItem(prefix, key);
		if (item == null) {
			item = new JCheckBoxMenuItem(text);
			item.setName(prefix + key);
			item.setActionCommand(prefix + key);
			item.addActionListener(listener);
			menuDevices_I18N.add(item);
		}
		item.setSelected(selected);
		// Removes earlier entries for the same kind and key before the new one is added. The match
		// runs up to the second pipe: for example, "Serial|COM3|wk|" gives "Serial|COM3|". Each
		// add therefore leaves a single entry for that device.
		deviceEntries.removeIf(e -> e.startsWith(entry.substring(0, entry.indexOf('|', entry.indexOf('|') + 1) + 1)));
		deviceEntries.add(entry);
		return item;
	}

	/**
	 * Adds the check item of a serial port window to the devices menu.<br><br>
	 * 
	 * @param window the window
	 * @param selected true if the window is shown
	 * @param portName the port
	 * @param windowKey the key of the window's settings
	 */
	public void addSerialItem(SerialPortWindow window, boolean selected, String portName, String windowKey) {
		// Entry fields are kind, port, window key and an empty device type; the menu item shows
		// the port name.
		addDeviceItem("menuDevices_Serial:", portName, portName, selected, "Serial|" + portName + "|" + windowKey + "|");
	}

	/**
	 * Adds the check item of a USB device window to the devices menu.<br><br>
	 * 
	 * @param window the window
	 * @param selected true if the window is shown
	 * @param deviceKey the USB device
	 */
	public void addUsbItem(UsbDeviceWindow window, boolean selected, String deviceKey) {
		// USB entries carry no window key and look like "USB|key||"; restoreDevices checks no
		// connection name for them.
		addDeviceItem("menuDevices_USB:", deviceKey, deviceKey, selected, "USB|" + deviceKey + "||");
	}

	/**
	 * Adds the check item of a custom (network) device window to the devices menu.<br><br>
	 * 
	 * @param window the window
	 * @param selected true if the window is shown
	 * @param device the device
	 * @param windowKey the key of the window's settings
	 */
	public void addCustomItem(CustomDeviceWindow window, boolean selected, CustomDevice device, String windowKey) {
		// Custom entries add the device type and the database id as fourth and fifth fields. The
		// menu item is keyed by the unique id but labelled with the type.
		addDeviceItem("menuDevices_Custom:", device.getUniqueId(), device.getType(), selected,
				"Custom|" + device.getUniqueId() + "|" + windowKey + "|" + device.getType() + "|" + device.getDatabaseId());
	}

	/**
	 * Finds the check item of a device window in the devices menu.<br><br>
	 * 
	 * @param prefix the kind of device: menuDevices_Serial:, menuDevices_USB: or menuDevices_Custom:
	 * @param key the port or device key
	 * @return the item, or null
	 */
	public JCheckBoxMenuItem findDeviceItem(String prefix, String key) {
		// Matches by action command, which addDeviceItem sets to prefix plus key. getItem returns
		// null for separators, and null fails the instanceof test.
		for (int i = 0; i < menuDevices_I18N.getItemCount(); i++) {
			JMenuItem item = menuDevices_I18N.getItem(i);
			if (item instanceof JCheckBoxMenuItem && (prefix + key).equals(item.getActionCommand())) {
				return (JCheckBoxMenuItem) item;
			}
		}
		return null;
	}

	/** See {@link #findDeviceItem(String, String)}. */
	public JCheckBoxMenuItem findMenuItem(String prefix, String key) {
		return findDeviceItem(prefix, key);
	}

	/**
	 * Opens the device windows again that were open when the program was closed last.
	 */
	public void restoreDevices() {
		DatabaseRef ref = DatabaseSetup.getActiveConnector();
		// Without an active connector, nothing is reopened.
		if (ref == null) {
			return;
		}
		String connectionName = BatteryManager.getInstance().getDatabaseManager().getDatabaseInfo(ref).getKey(null);
		// Iterates over a copy, because the add*Item calls below remove and re-add strings in
		// deviceEntries, and changing the live list would break the loop.
		for (String entry : new ArrayList<String>(deviceEntries)) {
			// The limit -1 keeps trailing empty fields, so "USB|key||" splits into four parts and
			// parts[2] exists.
			String[] parts = entry.split("\\|", -1);
			try {
				// Serial and custom windows are reopened only when their window key contains the
				// connection name between underscores, so entries stored for another connection
				// are skipped; a window that is already open is not opened again.
				if (parts[0].equals("Serial") && SerialPortWindow.findWindow(dockingManager, parts[1], false) == null
						&& parts[2].contains("_" + connectionName + "_")) {
					com.fazecast.jSerialComm.SerialPort port = SerialPortRegistry.getInstance().claimPort(parts[1]);
					// A port that cannot be claimed yields null: no window opens, and the entry
					// stays in the list.
					if (port != null) {
						SerialPortWindow window = SerialPortWindow.createWindow(ref, port, parts[1]);
						dockingManager.addUnit(window, true);
						addSerialItem(window, true, parts[1], parts[2]);
					}
				} else if (parts[0].equals("USB") && UsbDeviceWindow.findWindow(dockingManager, parts[1], false) == null) {
					javax.usb.UsbDevice device = UsbDeviceRegistry.getInstance().claimDevice(parts[1]);
					if (device != null) {
						UsbDeviceWindow window = UsbDeviceWindow.createWindow(ref, device, parts[1]);
						dockingManager.addUnit(window, true);
						addUsbItem(window, true, parts[1]);
					}
				} else if (parts[0].equals("Custom") && CustomDeviceWindow.findWindow(dockingManager, parts[1], false) == null
						&& parts[2].contains("_" + connectionName + "_")) {
					// parts[4] must parse as an integer; a malformed entry throws, and the catch
					// below logs it and moves on to the next entry.
					CustomDevice device = CustomDevice.createDevice(parts[3], Integer.parseInt(parts[4]), ref);
					// The window is named by the key the registry returns, not by parts[1].
					String key = DeviceRegistry.getInstance().addDevice(device, parts[1]);
					CustomDeviceWindow window = CustomDeviceWindow.createWindow(ref, key, device);
					dockingManager.addUnit(window, true);
					// The device is bound to its window only after the window has been added to
					// the docking manager.
					device.bindUnit(window);
					addCustomItem(window, true, device, parts[2]);
				}
			} catch (Exception e) {
				// Failures are logged per entry, so one broken entry does not stop the rest from
				// being restored.
				BatteryManager.getInstance().getLogger().warning("Could not restore the device window " + entry + ": " + e);
			}
		}
	}

	// ACCESSORS

	/** @return the docking manager */
	public DockingManager getDockingManager() {
		return dockingManager;
	}

	/** @return the docking manager (it holds the units) */
	public DockingManager getUnitManager() {
		// getDockingManager, getUnitManager, getUnitContainer, getUnitRegistry and getRootPanel
		// all return the same docking manager instance.
		return dockingManager;
	}

	/** @return the docking manager (it holds the units) */
	public DockingManager getUnitContainer() {
		return dockingManager;
	}

	/** @return the docking manager (it holds the units) */
	public DockingManager getUnitRegistry() {
		return dockingManager;
	}

	/** @return the docking manager, which holds the status bar */
	public DockingManager getRootPanel() {
		return dockingManager;
	}

	/** @return the task list of the docking manager */
	public TaskDialog getTaskPanel() {
		// getTaskPanel and getTaskDialog both return the same task dialog held by the docking
		// manager.
		return dockingManager.getTaskDialog();
	}

	/** @return the dialog of the running tasks */
	public TaskDialog getTaskDialog() {
		return dockingManager.getTaskDialog();
	}

	/** @return the status bar */
	public StatusBar getStatusBar() {
		return statusBar;
	}

	/** @return the status line of the running tasks */
	public StatusPanel getStatusPanel() {
		return dockingManager.getStatusPanel();
	}

	/** @return the menu that the table of the selected session tab fills */
	public JMenu getTableMenu() {
		return menuTable_I18N;
	}

	/** @return this window */
	public JFrame getFrame() {
		return this;
	}

	/** @return the registry of the plugins (import filters) */
	public PluginCore getPluginRegistry() {
		return pluginRegistry;
	}

	/** @return the listeners told when the program ends */
	public List<LifecycleListener> getLifecycleListeners() {
		return lifecycleListeners;
	}

	/**
	 * Hides the window; when the program ends (the main window is hidden), the lifecycle listeners are told.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Listeners run only on a transition from visible to hidden, so a repeated hide calls them
		// once, and showing the frame calls none.
		if (!visible && isVisible()) {
			// A copy is iterated so a listener may remove itself during disconnect; a
			// RuntimeException from one listener is logged and the others still run.
			for (LifecycleListener lifecycleListener : new ArrayList<LifecycleListener>(lifecycleListeners)) {
				try {
					lifecycleListener.disconnect();
				} catch (RuntimeException e) {
					BatteryManager.getInstance().getLogger().warning("Lifecycle listener failed: " + e);
				}
			}
		}
		// The frame is hidden only after every listener has been told.
		super.setVisible(visible);
	}

	// CONFIGURATION

	@Override
	public void configureUnit(String unitName, Config config) {
		// The docking manager restores its own state first; the docking options from the
		// OptionsDocking keys are then applied, with the defaults passed here.
		dockingManager.configureUnit(unitName, config);
		// the docking options, as applied by the options dialog
		dockingManager.setTabPlacement(DockingOptions.getTabPlacement("OptionsDocking", config, DockingOptions.DEFAULT_TAB_PLACEMENT));
		dockingManager.setButtonsVisible(DockingOptions.isCloseable("OptionsDocking", config, true),
				DockingOptions.isMinimizable("OptionsDocking", config, true), DockingOptions.isMaximizable("OptionsDocking", config, true));
		dockingManager.setHideOnEscape(DockingOptions.isHideOnEscape("OptionsDocking", config, false));
		// Escape becomes the Hide Window accelerator only when hide-on-escape is on; otherwise the
		// accelerator is removed.
		menuHideWindow_I18N.setAccelerator(DockingOptions.isHideOnEscape("OptionsDocking", config, false)
				? javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0) : null);
		// The entries are replaced, not merged; a missing or empty stored value leaves the list
		// empty, and every other line becomes one entry.
		deviceEntries.clear();
		String devices = config.getString(unitName + DEVICES_KEY);
		if (devices != null && !devices.isEmpty()) {
			for (String entry : devices.split("\n")) {
				deviceEntries.add(entry);
			}
		}
		menuItemTooltips_I18N.setSelected(config.getBoolean(unitName + ":tooltips", true));
		// The tooltip setting, on by default, is applied to the shared ToolTipManager, so it
		// affects every component of the program.
		javax.swing.ToolTipManager.sharedInstance().setEnabled(menuItemTooltips_I18N.isSelected());
	}

	@Override
	public void storeUnit(String unitName, Config config) {
		// Only entries whose menu check item exists and is ticked are saved; the others are
		// dropped from the stored value but stay in memory.
		dockingManager.storeUnit(unitName, config);
		List<String> open = new ArrayList<String>();
		for (String entry : deviceEntries) {
			String[] parts = entry.split("\\|", -1);
			// parts[0] is Serial, USB or Custom, which rebuilds the prefix that addDeviceItem
			// used, for example "menuDevices_USB:".
			JCheckBoxMenuItem item = findDeviceItem("menuDevices_" + parts[0] + ":", parts[1]);
			if (item != null && item.isSelected()) {
				open.add(entry);
			}
		}
		// Stored as one newline-joined string, the format configureUnit splits again; with no
		// ticked devices an empty string is stored.
		config.setString(unitName + DEVICES_KEY, String.join("\n", open));
		config.setBoolean(unitName + ":tooltips", menuItemTooltips_I18N.isSelected());
	}
}
