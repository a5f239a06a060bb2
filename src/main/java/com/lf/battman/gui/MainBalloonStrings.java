/*
 * Dispatches the main window's menu actions, window events and desktop About/Preferences/Quit
 * requests, and turns each into dialogs, database calls, a restart or an exit. Every menu action
 * is matched by its action command inside a block queued with SwingUtilities.invokeLater, so the
 * work runs on the event thread after the listener returns. The database manager, preferences,
 * main window and license all come from the BatteryManager singleton; the only state kept here is
 * the Derby network server once external access has been opened. Most exit, restart and uninstall
 * paths end in exitApplication, which can cancel the shutdown and reports that through its return
 * value. Static helpers open the wizards and the connection, options, password and table dialogs,
 * and can also be called from elsewhere.
 */
package com.lf.battman.gui;

import com.fazecast.jSerialComm.SerialPort;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.lf.battman.analyzer.DataGenerator;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.ConnectionInfo;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogManager;
import com.lf.battman.core.Edition;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.ServiceConfigDao;
import com.lf.battman.battery.SysUserDao;
import com.lf.battman.battery2.UserPanel;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.DeviceRegistry;
import com.lf.battman.device.SerialPortRegistry;
import com.lf.battman.device.UsbDeviceRegistry;
import com.lf.battman.devices.PrognosisPanel;
import com.lf.battman.devices.WastePreventionPanel;
import com.lf.battman.device.custom.CustomDeviceWindow;
import com.lf.battman.device.custom.SerialPortWindow;
import com.lf.battman.device.custom.UsbDeviceWindow;
import com.lf.battman.dbactions.DatabaseSessionUnit;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.devicewizard.DeviceSelectionPanel;
import com.lf.battman.devicewizard.DeviceWizard;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DriverProvider;
import com.lf.commons.db.embedded.EmbeddedDatabase;
import com.lf.commons.deployment.StoreDialogs;
import com.lf.commons.deployment.WebStartSupport;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUnit;
import com.lf.commons.docking.base.DatabaseAware;
import com.lf.commons.docking.base.TabContainer;
import com.lf.commons.docking.files.FileSystemUnit;
import com.lf.commons.docking.monitor.MonitorUnit;
import com.lf.commons.docking.vfs.VfsUnit;
import com.lf.commons.gui.CaptureDialog;
import com.lf.commons.gui.ConnectionDialog;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.InputDialog;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.gui.OptionsDialog;
import com.lf.commons.gui.PasswordDialog;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.gui.RegisterDialog;
import com.lf.commons.gui.ReleaseNotesDialog;
import com.lf.commons.gui.StatusDialog;
import com.lf.commons.gui.admin.SequencesPanel;
import com.lf.commons.gui.admin.TablesPanel;
import com.lf.commons.gui.options.DockingOptions;
import com.lf.commons.gui.options.DragAndDropOptions;
import com.lf.commons.gui.options.FileOptions;
import com.lf.commons.gui.options.GuiOptions;
import com.lf.commons.gui.options.PrintingOptions;
import com.lf.commons.gui.pages.AboutPage;
import com.lf.commons.gui.pages.LookAndFeelPage;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.installer.InstallerSupport;
import com.lf.commons.io.FileSettings;
import com.lf.commons.io.FileUtil;
import com.lf.commons.license.EvaluationHint;
import com.lf.commons.license.License;
import com.lf.commons.net.NetworkCheck;
import com.lf.commons.printing.PrinterLookup;
import com.lf.commons.scaling.FontScaler;
import com.lf.commons.scaling.FontScaling;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.tasks.Downloader;
import com.lf.commons.tasks.EdtWatchdog;
import com.lf.commons.tasks.Task;
import com.lf.commons.tasks.UrlChecker;
import com.lf.commons.util.CacheManager;
import com.lf.commons.util.CalcDiscount;
import com.lf.commons.util.DesktopUtil;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.ReflectionUtil;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.util.WaitUtil;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.database.DatabaseWizardResult;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.usb.UsbDevice;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Handles the menu actions, window events and desktop requests of the main window
 * and holds the translated texts used for them.
 */
public class MainBalloonStrings implements AboutHandler, PreferencesHandler, QuitHandler, ActionListener, WindowListener {

	/**
	 * Derby network server that opens the embedded database to outside clients. It stays null
	 * until the access menu item starts it. It is assigned only in that branch and never reset in
	 * this class, so later clicks of that item skip the start and just show the access message and
	 * balloon again.
	 */
	protected NetworkServerControl derbyServer = null;

	/**
	 * Constructor, registers the translated texts
	 */
	@TranslationTexts (entries = {
		@TranslationEntry (
			key = "ASK_RESTART", 
			text = "<html>The program requires to be restarted.<br>Shall the program be restarted now?</html>"	
		),
		@TranslationEntry (
			key = "ASK_RETRY", 
			text = "<html>The restart URL is currently not available.<br>Maybe your computer is offline or the server is down.<br>Do you want to check the URL again?</html>"	
		),
		@TranslationEntry (
			key = "BUTTON_RESTART", 
			text = "Restart Now"	
		),
		@TranslationEntry (
			key = "BUTTON_RETRY", 
			text = "Retry"	
		),
		@TranslationEntry (
			key = "COPIED_SELECTION", 
			text = "Image data copied to clipboard"	
		),
		@TranslationEntry (
			key = "STORED_SELECTION", 
			text = "Successfully stored image data"	
		),
		@TranslationEntry (
			key = "CACHES_RELEASED", 
			text = "Caches have been released"	
		),
		@TranslationEntry (
			key = "GARBAGE_COLLECTED", 
			text = "Garbage has been collected"	
		),
		@TranslationEntry (
			key = "BUTTON_RESET", 
			text = "Reset Now"	
		),
		@TranslationEntry (
			key = "RESET_WINDOWS", 
			text = "<html>You are about to reset the docking windows settings<br>including size, location, and state (pinned, unpinned, exclusive.)<br>&nbsp;<p>Do you want to reset the docking windows now?</html>"	
		),
		@TranslationEntry (
			key = "ASK_MEM_SIZE", 
			text = "Please specify the maximum memory size in megabytes"	
		),
		@TranslationEntry (
			key = "MEM_HINT", 
			text = "<html>Caution: Application may not start if this value is inadequate!<br>Use values between 64 MB to the half of the physical memory.</html>"	
		),
		@TranslationEntry (
			key = "RESTART_FAILED", 
			text = "Restart was cancelled or could not be performed"	
		),
		@TranslationEntry (
			key = "ASK_UNINSTALL", 
			text = "<html>You are about to uninstall the application.<br>The local configuration files and directories are kept.<br>Shall the program be uninstalled now?</html>"	
		),
		@TranslationEntry (
			key = "ASK_CLEAN_UNINSTALL", 
			text = "<html>You are about to uninstall the application.<br>Also your local configuration files are deleted now.<br>Shall the program be cleanly uninstalled now?</html>"	
		),
		@TranslationEntry (
			key = "BUTTON_UNINSTALL", 
			text = "Uninstall Now"	
		),
		@TranslationEntry (
			key = "LICENSE_CHANGED", 
			text = "The new license has been activated"	
		),
		@TranslationEntry (
			key = "LICENSE_UNCHANGED", 
			text = "License has not been changed"	
		),
		@TranslationEntry (
			key = "ERROR_SAVE_CONFIG", 
			text = "<html>The following configuration could not be stored:<br>&nbsp;<br>%target%</html>"	
		),
		@TranslationEntry (
			key = "PDF_NOT_FOUND", 
			text = "PDF manual %file% could not be found"	
		),
		@TranslationEntry (
			key = "PDF_NOT_DOWNLOADED", 
			text = "PDF manual %file% is not available"	
		),
		@TranslationEntry (
			key = "ASK_PDF_RETRY", 
			text = "<html>The PDF manual URL is currently not available.<br>Maybe your computer is offline or the server is down.<br>Do you want to check the URL again?</html>"	
		),
		@TranslationEntry (
			key = "PDF_HINT", 
			text = "Opened PDF file %file%"	
		),
		@TranslationEntry (
			key = "SET_PASSWORD_DIALOG_CANCELLED", 
			text = "Password has not been set"	
		),
		@TranslationEntry (
			key = "CHANGE_PASSWORD_DIALOG_CANCELLED", 
			text = "Password has not been changed"	
		),
		@TranslationEntry (
			key = "CHANGE_PASSWORD_DIALOG_FAILED", 
			text = "Password could not be changed due to errors"	
		),
		@TranslationEntry (
			key = "CHANGE_PASSWORD_DIALOG_SUCCESS", 
			text = "Password has been changed"	
		),
		@TranslationEntry (
			key = "CHANGE_PASSWORD_NOT_AVAILABLE", 
			text = "Password cannot be changed, please create an application user first"	
		),
		@TranslationEntry (
			key = "START_DB_SUCCESS", 
			text = "Embedded database has been started"	
		),
		@TranslationEntry (
			key = "START_DB_FAILED", 
			text = "Embedded database could not be started due to errors"	
		),
		@TranslationEntry (
			key = "STOP_DB_SUCCESS", 
			text = "Embedded database has been stopped"	
		),
		@TranslationEntry (
			key = "STOP_DB_FAILED", 
			text = "Embedded database could not be stopped due to errors"	
		),
		@TranslationEntry (
			key = "ACCESS_DB_ENABLED", 
			text = "Access to embedded database on port 1527 is active"	
		),
		@TranslationEntry (
			key = "BALLOON_ACCESS_DB_ENABLED", 
			text = "<html><font size=\"4\">DBMS is Apache Derby<br>Username is %username%</font></html>"	
		),
		@TranslationEntry (
			key = "DELETE_DATA", 
			text = "Delete"	
		),
		@TranslationEntry (
			key = "DELETE_DATA_MESSAGE", 
			text = "<html>All existing table data needs to be deleted.<br>Do you want to delete it now?</html>"	
		),
		@TranslationEntry (
			key = "GENERATE_DATA", 
			text = "Generate"	
		),
		@TranslationEntry (
			key = "GENERATE_DATA_MESSAGE", 
			text = "<html>A lot new datasets will be created.<br>Do you want to generate it now?</html>"	
		),
		@TranslationEntry (
			key = "CONNECTIONS_UNCHANGED", 
			text = "Connection settings have not been changed"	
		),
		@TranslationEntry (
			key = "DELETE_CONNECTIONS", 
			text = "Replace"	
		),
		@TranslationEntry (
			key = "DELETE_CONNECTIONS_MESSAGE", 
			text = "<html>All configured connections will be deleted.<br>Do you want to replace them now?</html>"	
		),
		@TranslationEntry (
			key = "OPTIONS_APPLIED", 
			text = "New preferences have been applied"	
		),
		@TranslationEntry (
			key = "OPTIONS_UNCHANGED", 
			text = "Preferences have not been changed"	
		),
		@TranslationEntry (
			key = "PASSWORD_DIALOG_TITLE", 
			text = "Password Dialog"	
		),
		@TranslationEntry (
			key = "PASSWORD_TITLE", 
			text = "Please Enter Password"
		),
		@TranslationEntry (
			key = "PASSWORD_TITLE_FORCED", 
			text = "Password Change"	
		),
		@TranslationEntry (
			key = "PASSWORD_SUBTITLE_FORCED", 
			text = "Your current password needs to be changed now"	
		),
		@TranslationEntry (
			key = "PASSWORD_HINT", 
			text = "<html>A password must have a length of at least 6 characters<br>and may consist of arbitrary letters, symbols, and numbers.<br>Whitespaces are allowed but not as the first or last character.<br>Leave empty to let the user log in w/o password.</html>"	
		),
		@TranslationEntry (
			key = "FINAL_LOG", 
			text = "Application terminated properly"	
		),
		@TranslationEntry (
			key = "CHECKER_SUBTITLE_RESTART", 
			text = "Checking Web Start URL"
		),
		@TranslationEntry (
			key = "CHECKER_SUBTITLE_MANUAL", 
			text = "Checking manual URL"
		),
		@TranslationEntry (
			key = "CONFIG_SAVED", 
			text = "Successfully saved current preferences"	
		),
		@TranslationEntry (
			key = "CONFIG_SAVE_ERROR", 
			text = "An error occurred while saving the current preferences"	
		),
		@TranslationEntry (
			key = "DEFAULT_DB_CONNECTIONS", 
			text = "Default database connections have been created"	
		),
		@TranslationEntry (
			key = "RESCANNING", 
			text = "Rescanning computer for serial ports, please wait..."	
		),
		@TranslationEntry (
			key = "RESCANNING_USB", 
			text = "Rescanning computer for serial ports/USB devices, please wait..."	
		),
		@TranslationEntry (
			key = "RESCANNED_PORTS", 
			text = "Computer has been rescanned for serial ports, found %ports% port(s)"	
		),
		@TranslationEntry (
			key = "RESCANNED_PORTS_USB", 
			text = "Computer has been rescanned for serial ports/USB devices, found %ports% port(s) and %devs% device(s)"	
		),
		@TranslationEntry (
			key = "MANAGE_TABLES_TITLE", 
			text = "Database Tables Management Dialog"	),
		@TranslationEntry (
			key = "MANAGE_SEQUENCES_TITLE",
			text = "Database Sequences Management Dialog" ),
		@TranslationEntry (
			key = "CLOSE",
			text = "Close" ),
		@TranslationEntry (
			key = "LARGER_FONTS",
			text = "Font size has been increased, scale factor is %value%%"	),
		@TranslationEntry (
			key = "SMALLER_FONTS",
			text = "Application displays smaller fonts now, scale factor is %value%%"	),
		@TranslationEntry (
			key = "RESET_FONTS",
			text = "The application displays the default font sizes now"	),
		@TranslationEntry (
			key = "SERIAL_PORT_USED", 
			text = "Sorry, the serial port %name% is currently not available"	
		),
		@TranslationEntry (
			key = "MEMORY_FAILED",
			text = "Memory size could not be adjusted, please edit %file% manually"
		),
		@TranslationEntry (
			key = "USB_DEVICE_USED", 
			text = "Sorry, the USB device %name% is currently not available"	
		),
		@TranslationEntry (
			key = "BALLOON_MYBATTERIES",
			text = "<html><font size=\"4\">Add new batteries based on the 'Battery Types' shown by the second tab.<br>Just click the PLUS symbol, select a battery type, give a unique name, then save.<br>All data from the battery type is transferred to your new battery.</font></html>"	
		),
		@TranslationEntry (
			key = "BALLOON_SETUP_DEVICE",
			text = "<html><font size=\"4\">Now is the time to add your charging device. The easiest way is to start the Device Wizard.<br>Just connect your serial or USB device and install the hardware drivers delivered with the device.<br>In the Device Wizard, please select the COM port and the type of attached device.</font></html>"	
		),
		@TranslationEntry (
			key = "BALLOON_USE_CHARGER",
			text = "<html><font size=\"4\">Insert an appropriate rechargeable battery<br>and choose a database battery with the button.<br>The data from the charger is then automatically<br>logged into the database and can be viewed<br>from the 'Measurements' session tab.</font></html>"	
		),
		@TranslationEntry (
			key = "BALLOON_USE_POWER",
			text = "<html><font size=\"4\">Set host and device password<br>on the 'Settings' tab. Then connect<br>this device with the 'Connect' button.<br><br></font></html>"	
		),
		@TranslationEntry (
			key = "BALLOON_MOVE_WINDOW",
			text = "<html><font size=\"4\">Move this separate docking window<br>to left or right side of the main window<br>for better viewing. The window positions<br>are automatically restored on restart.</font></html>"	
		),
		@TranslationEntry (
			key = "BALLOON_USE_COLLAPSIBLES",
			text = "<html><font size=\"4\">Click the colored areas (collapsibles) to open<br>the figure and live data sections for this device.</font></html>"	
		),
		@TranslationEntry (
			key = "BALLOON_RECONNECT",
			text = "<html><font size=\"4\">Device is currently not available.<br>Please do the following:<br><br>1. Make sure device is up and running<br>2. Connect the device the same way as before<br>3. Click the 'Reconnect' link below<br><br></font></html>"	
		),
		@TranslationEntry (
			key = "BALLOON_RESTART",
			text = "<html><font size=\"4\">Device is currently not available.<br>Please do the following:<br><br>1. Make sure device is up and running<br>2. Connect the device the same way as before<br>3. Click the 'Restart' link below<br><br></font></html>"	
		),
		@TranslationEntry (
			key = "LINK_RECONNECT",
			text = "<font size=\"4\">Reconnect</font>"	
		),
		@TranslationEntry (
			key = "LINK_RESTART",
			text = "<font size=\"4\">Restart</font>"	
		),
		@TranslationEntry (
			key = "LINK_EMBEDDED_PWD",
			text = "<font size=\"4\">Copy password to clipboard</font>"	
		),
		@TranslationEntry (
			key = "COPIED_EMBEDDED_PWD",
			text = "Database user password copied to clipboard"	
		),
		@TranslationEntry (
			key = "LINK_SETTINGS",
			text = "<font size=\"4\">Open settings</font>"	
		)
	})
	public MainBalloonStrings () { 
		// When a GUI builder creates the object at design time, the text registration with
		// BatteryManager is skipped, and the constructor does nothing else.
		if (Beans.isDesignTime()) {
			return;
		}
		// Passes this instance and class to BatteryManager for the texts declared in the
		// annotation above. Later lookups use MainBalloonStrings.class with a key such as
		// CONFIG_SAVED.
		BatteryManager.countTexts(this, MainBalloonStrings.class);
	}

	/**
	 * Compares the command string with the action command of each main window menu item in turn.
	 * The first match wins, so if two items shared a command only the earlier branch would run.
	 * Commands starting with 'language', 'menuDevices_Serial:', 'menuDevices_USB:' or
	 * 'menuDevices_Custom:' carry a parameter after the prefix. A command that matches nothing has
	 * no effect.
	 */
	@Override 
	public void actionPerformed (final ActionEvent e) {
		// The dispatch is queued on the event thread, so it runs after this listener has returned
		// and may open modal dialogs. A return statement inside the lambda only ends the queued
		// block. showDatabaseWizard and showDeviceWizard reject any other thread, so this wrapper
		// is what lets the wizard branches work.
		SwingUtilities.invokeLater( () -> {
			// get references on component holding classes and storage
			final DialogManager dialogs = DialogManager.getInstance();
			// All handles are read when the queued block runs, not when the event was fired, so
			// they reflect the current singleton state at that time.
			final BatteryManager batman = BatteryManager.getInstance();
			final DatabaseManager dbman = batman.getDatabaseManager();
			final AppPreferences prefs = batman.getOptions();
			final MainWindow window = batman.getMainWindow();
			final ProductInfo info = batman.getDeployProperties();
			final String action = e.getActionCommand();
			final Object source = e.getSource();
	
				// Every comparison calls getActionCommand on a menu item field of the main window.
				// The window must have created these items before any action arrives, because a
				// null item field would throw here and abort the whole dispatch.
				if (action.equals(window.menuItemImportPreferences_I18N.getActionCommand())) {
			
					// handle import config menu item
					MaintenanceActions.importPreferences();

				} else if (action.equals(window.menuItemExportPreferences_I18N.getActionCommand())) {

					// handle export config menu item
					MaintenanceActions.exportPreferences();
				} else if (action.equals(window.menuItemSavePreferences_I18N.getActionCommand())) {
	
					// handle save config menu item, store to where loaded from
					if (prefs.save()) {
						// save() reports whether the preferences could be written back to the
						// place they were loaded from. Success shows CONFIG_SAVED as an info
						// message; failure shows CONFIG_SAVE_ERROR as an error message that stays
						// longer.
						final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "CONFIG_SAVED");
						window.statusBar.showMessage(message, MessageType.INFO, 5000);					
					} else {
						final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "CONFIG_SAVE_ERROR");
						window.statusBar.showMessage(message, MessageType.ERROR, 15000);					
					}					
					
				} else if (action.equals(window.menuItemRestart_I18N.getActionCommand())) {
					
					// handle restart by Java Runtime or by URL with Java Web Start
					final String restartUrl = System.getProperty("com.lf.restart.url", "");
					// The Web Start path is taken only when Web Start is active and
					// checkRestartUrl both reaches the restart URL and gets the user's
					// confirmation. Otherwise the install4j path asks for its own confirmation,
					// and confirmRestartInstaller returns false outside install4j, so neither
					// restart runs.
					if (WebStartSupport.isActive() && checkRestartUrl(restartUrl)) {						
						restartWithUrl(restartUrl, true);
					} else if (confirmRestartInstaller()) {
						restartApplication();
					}
					
					// if this portion of code is active, restart was cancelled or failed
					final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "RESTART_FAILED");
					window.statusBar.showMessage(message, MessageType.ERROR, 10000);					
					
				} else if (action.equals(window.menuItemExit_I18N.getActionCommand())) {

					// handle exit by 'File/Exit' menu entry
					exitApplication(true, true);

				} else if (action.equals(window.menuItemLookAndFeel_I18N.getActionCommand())) {

					// handle menu item to pop up look & feel selection dialog
					final StatusDialog statusDialog = (StatusDialog)dialogs.openDialog(DialogManager.statusDialogKey);
					// The shared status dialog is first switched to its look-and-feel page.
					// handleAbout reuses the same dialog with the About page, so both actions show
					// one dialog instance.
					statusDialog.selectPage(LookAndFeelPage.class.getName());
					statusDialog.showDialog();
					
				} else if (action.equals(window.menuItemWindowPrint_I18N.getActionCommand())) {

					// capture the whole main window and print it
					final BufferedImage image = DialogLocator.capture(window);
					// capture can return null; in that case nothing is printed and no message
					// appears.
					if (image != null) {
						// The printer name comes from the 'OptionsPrinting' settings. It counts
						// only if it is non-blank and PrinterLookup reports it available;
						// otherwise null is passed instead of a print service. For example, a
						// stored name with only spaces is treated as no printer.
						final String printerName = PrintingOptions.getPrinterName("OptionsPrinting", prefs.getConfig(), "");
						final boolean printerValid;
						printerValid = printerName != null && !printerName.trim().isEmpty() && PrinterLookup.isAvailable(printerName, true);
						DialogLocator.print(image, "Battery Manager Screen Shot", printerValid ? PrinterLookup.getPrintService(printerName) : null);
					}
					
				} else if (action.equals(window.menuItemWindowSave_I18N.getActionCommand())) {

					// capture the whole main window and store it
					final BufferedImage image = DialogLocator.capture(window);
					final File file;
					if (image != null) {
						// saveImage gets the preferences and the 'FileDialogShot' key for its file
						// dialog. The STORED_SELECTION message appears only when a file comes back
						// and the docking manager exists, so a null result produces no message.
						file = DialogLocator.saveImage(image, window, "FileDialogShot", prefs, null);
						if (file != null && window.dockingManager != null) {
							final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "STORED_SELECTION");
							window.dockingManager.getStatusBar().showMessage(message, MessageType.INFO, 5000);
						}
					}
					
				} else if (action.equals(window.menuItemWindowClipboard_I18N.getActionCommand())) {

					// capture the whole main window and copy it to clipboard
					final BufferedImage image = DialogLocator.capture(window);
					if (image != null) {
						// The image goes to the system clipboard. The confirmation goes to the
						// docking manager's status bar and is skipped when no docking manager
						// exists.
						DialogLocator.copyToClipboard(image);
						if (window.dockingManager != null) {
							final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "COPIED_SELECTION");
							window.dockingManager.getStatusBar().showMessage(message, MessageType.INFO, 5000);
						}
					}

				} else if (action.equals(window.menuItemScreenPrint_I18N.getActionCommand())) {

					// capture the whole screen and print it
					final BufferedImage image = DialogLocator.capture((Component)null);
					if (image != null) {
						// Printer choice works as in the window print branch: a blank or
						// unavailable name falls back to a null print service.
						final String printerName = PrintingOptions.getPrinterName("OptionsPrinting", prefs.getConfig(), "");
						final boolean printerValid;
						printerValid = printerName != null && !printerName.trim().isEmpty() && PrinterLookup.isAvailable(printerName, true);
						DialogLocator.print(image, "Battery Manager Screen Shot", printerValid ? PrinterLookup.getPrintService(printerName) : null);
					}
					
				} else if (action.equals(window.menuItemScreenSave_I18N.getActionCommand())) {

					// capture the whole screen and store it
					final BufferedImage image = DialogLocator.capture((Component)null);
					final File file;
					if (image != null) {
						file = DialogLocator.saveImage(image, window, "FileDialogShot", prefs, null);
						if (file != null && window.dockingManager != null) {
							final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "STORED_SELECTION");
							window.dockingManager.getStatusBar().showMessage(message, MessageType.INFO, 5000);
						}
					}
					
				} else if (action.equals(window.menuItemScreenClipboard_I18N.getActionCommand())) {

					// capture the whole screen and copy it to clipboard
					final BufferedImage image = DialogLocator.capture((Component)null);
					if (image != null) {
						DialogLocator.copyToClipboard(image);
						if (window.dockingManager != null) {
							final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "COPIED_SELECTION");
							window.dockingManager.getStatusBar().showMessage(message, MessageType.INFO, 5000);
						}
					}
					
				} else if (action.equals(window.menuItemCapture_I18N.getActionCommand())) {

					// pop up capture selection dialog
					final CaptureDialog captureDialog = (CaptureDialog)dialogs.openDialog(DialogManager.captureDialogKey);
					// The capture dialog is held by the DialogManager and reused. It is shown only
					// if it is not visible yet and is then brought to the front, so a second click
					// raises the open dialog instead of showing it again.
					if (!captureDialog.isVisible()) {
						captureDialog.showDialog();
					}
					captureDialog.toFront();

				} else if (action.equals(window.menuItemLargerFonts_I18N.getActionCommand())) {

					// increase font size
					final FontScaler scaleManager = FontScaling.getScaler();
					// Each click adds 10 to the stored scale. With nothing stored, the default is
					// 100, so the first click gives 110 and the next gives 120. The value is
					// applied at once, written back to 'OptionsGUI', and put into the message,
					// where the regex '(%value%)' becomes the number, for example 'scale factor is
					// 110%'.
					int value = GuiOptions.getFontScale("OptionsGUI", prefs.getConfig(), 100);
					value += 10;
					scaleManager.setScale(value, true);
					GuiOptions.setFontScale("OptionsGUI", prefs.getConfig(), value);
					final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "LARGER_FONTS", new String[] {"(%value%)"}, new String[] {String.valueOf(value)});
					window.statusBar.showMessage(message, MessageType.INFO, 5000);

				} else if (action.equals(window.menuItemSmallerFonts_I18N.getActionCommand())) {

					// decrease font size
					final FontScaler scaleManager = FontScaling.getScaler();
					// Mirrors the larger-fonts branch but subtracts 10: a stored 100 becomes 90,
					// then 80, each written back and reported in the same way.
					int value = GuiOptions.getFontScale("OptionsGUI", prefs.getConfig(), 100);
					value -= 10;
					scaleManager.setScale(value, true);
					GuiOptions.setFontScale("OptionsGUI", prefs.getConfig(), value);
					final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "SMALLER_FONTS", new String[] {"(%value%)"}, new String[] {String.valueOf(value)});
					window.statusBar.showMessage(message, MessageType.INFO, 5000);

				} else if (action.equals(window.menuItemResetFonts_I18N.getActionCommand())) {

					// reset font size
					final FontScaler scaleManager = FontScaling.getScaler();
					// Reset writes the fixed scale 100. The two branches above use the same value
					// as their default when nothing is stored.
					final int value = 100;
					scaleManager.setScale(value, true);
					GuiOptions.setFontScale("OptionsGUI", prefs.getConfig(), value);
					final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "RESET_FONTS");
					window.statusBar.showMessage(message, MessageType.INFO, 5000);
					
				} else if (action.equals(window.menuItemRelease_I18N.getActionCommand())) {

					// handle release caches menu item
					CacheManager.releaseAll();
					final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "CACHES_RELEASED");
					window.statusBar.showMessage(message, MessageType.INFO, 5000);

				} else if (action.equals(window.menuItemMaxMem_I18N.getActionCommand())) {

					// handle maximum memory menu item
					setMaxMemory();

				} else if (action.equals(window.menuItemGC_I18N.getActionCommand())) {

					// handle collect garbage menu item
					window.statusBar.getMemoryMonitor().collectGarbage();
					final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "GARBAGE_COLLECTED");
					window.statusBar.showMessage(message, MessageType.INFO, 5000);

				} else if (action.equals(window.menuItemHelp_I18N.getActionCommand())) {
					
					// The help id is resolved with lookupLogValue into the URL that is then opened
					// in the desktop browser.
					final String helpId = "BATTMAN_HELP_ID_OVERVIEW";
					final String helpURL = BatteryManager.lookupLogValue(helpId);
					DesktopUtil.browse(helpURL);

				} else if (action.equals(window.menuItemNotes_I18N.getActionCommand())) {

					// handle menu item to open release notes dialog
					final ReleaseNotesDialog notes = (ReleaseNotesDialog)dialogs.openDialog(DialogManager.releaseNotesKey);
					if (!notes.isVisible()) {
						notes.showDialog();
					}
					notes.toFront();
				
				} else if (action.equals(window.menuItemHomepage_I18N.getActionCommand())) {

					// handle menu item to open product homepage
					final String url = info.getHomepageUrl().toString();
					// Browser failures for the homepage are printed and otherwise ignored, so the
					// menu action ends quietly.
					try {
						DesktopUtil.browse(url);
					} catch (Exception e1) {
						e1.printStackTrace ();
					}
					
				} else if (action.equals(window.menuItemUpdate_I18N.getActionCommand())) {	
					
					// handle menu item to check for updates
					if (InstallerSupport.isAvailable()) {
						// Runs only when install4j support is available; otherwise the item does
						// nothing. The updater gets a callback that runs exitApplication(true,
						// true), a regular exit with the preferences saved.
						InstallerSupport.executeUpdater("checkforupdates",
								() -> { exitApplication(true, true); });
					}
				
				} else if (action.equals(window.menuItemUpdateCheckOnStart_I18N.getActionCommand())) {	
					
					// Each schedule item stores its choice in the install4j update schedule
					// registry. updateScheduleItems is then called so the main window can update
					// its schedule menu items. The next four branches differ only in the schedule
					// constant.
					UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.ON_EVERY_START);
					window.updateScheduleItems();
					
				} else if (action.equals(window.menuItemUpdateCheckDaily_I18N.getActionCommand())) {	
					
					UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.DAILY);
					window.updateScheduleItems();
					
				} else if (action.equals(window.menuItemUpdateCheckWeekly_I18N.getActionCommand())) {	
					
					UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.WEEKLY);
					window.updateScheduleItems();
					
				} else if (action.equals(window.menuItemUpdateCheckMonthly_I18N.getActionCommand())) {	
					
					UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.MONTHLY);
					window.updateScheduleItems();
					
				} else if (action.equals(window.menuItemUpdateCheckNever_I18N.getActionCommand())) {	
					
					UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.NEVER);
					window.updateScheduleItems();
					
				} else if (action.equals(window.menuItemSupport_I18N.getActionCommand())) {

					// handle menu item to open support dialog
					SupportDialogs.showSupportDialog(1, null);

				} else if (action.equals(window.menuItemBuy_I18N.getActionCommand())) {
				
					// handle menu item to buy the software
					final String url = info.getShopUrl().toString();
					try {
						DesktopUtil.browse(url);
					} catch (Exception e1) {
						e1.printStackTrace ();
					}

				} else if (action.equals(window.menuItemRegister_I18N.getActionCommand())) {
				
					// register license or edit edition properties
					Edition edition = null;
					// The dialog edits the value returned by copy(). If copying throws, edition
					// stays null and the action ends before any dialog opens.
					try {
						edition = (Edition)batman.getLicense().copy();
					} catch (Exception e1) {
						// ignore this error
					}
					if (edition == null) {
						return;
					}
					
					// open the register dialog
					final RegisterDialog registerDialog = (RegisterDialog)dialogs.openDialog(DialogManager.registerDialogKey);
					registerDialog.setEdition(edition);
					registerDialog.showDialog();
					// Only a non-null dialog result applies the edited edition; a null result
					// shows LICENSE_UNCHANGED and nothing is written.
					if (registerDialog.getResult() != null) {
						batman.setLicense(edition);
												
						try {
							// toBytes serializes the active license. Non-null bytes are written to
							// the license file, and a null result deletes any existing license
							// file. The empty evaluation file follows the edition: it is created
							// for the community edition and deleted otherwise. Any exception is
							// printed, and the UI refresh below still runs.
							final byte[] payload = ((License)batman.getLicense()).toBytes();
							if (payload != null) {
								FileUtil.write(batman.getLicenseFile().toString(), payload);
								final File file = batman.getEvaluationFile();
								if (batman.getLicense().isCommunityEdition()) {
									if (!file.exists()) {
										FileUtil.write(file.toString(), new byte[0]);
									}
								} else if (file.exists()) {
									file.delete();
								}
							} else {
								final File file = batman.getLicenseFile();
								if (file.exists()) {
									file.delete();
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					
						// adjust UI
						new Thread(() -> {
								// The edition refresh and LICENSE_CHANGED message run on a new
								// thread named '[battman] BattMan Register', so the queued
								// event-thread block finishes before they run.
								window.refreshEdition(false);
								final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "LICENSE_CHANGED");
								window.statusBar.showMessage(message, MessageType.INFO, 5000);
							}, "[battman] BattMan Register").start();
							
					} else {
						final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "LICENSE_UNCHANGED");
						window.statusBar.showMessage(message, MessageType.INFO, 5000);
					}

				} else if (action.equals(window.menuItemAbout_I18N.getActionCommand())) {
				
					// open the about dialog
					this.handleAbout(null);

				} else if (action.equals(window.menuItemTooltips_I18N.getActionCommand())) {
				
					// handle menu item to enable/disable all tooltips
					final boolean visible = window.menuItemTooltips_I18N.isSelected();
					// The selection state of the checkbox item switches all tooltips of the shared
					// ToolTipManager on or off, application-wide.
					ToolTipManager.sharedInstance().setEnabled(visible);

				} else if (action.startsWith("language")) {

					// adjust locale by opening an adjusted JNLP listing
					try {
						// Commands are 'language' followed by the bundle text. 'language' has 8
						// characters, so substring(8) leaves only the bundle part. If parsing
						// fails, or anything below throws, the catch ignores it and the locale
						// stays unchanged.
						final TranslationBundle bundle = TranslationBundle.fromString(action.substring(8));
						if (WebStartSupport.isActive()) {
							// Switching by URL needs the list of supported locales, the parsed
							// bundle in that list, and a non-empty restart URL; otherwise this
							// block changes nothing.
							final Vector supported = WebStartSupport.getSupportedLocales();
							final String url = System.getProperty("com.lf.restart.url", "");
							if (supported != null && 
								supported.contains(bundle) && 
								url.length() > 0) {

								// A locale parameter is three lowercase letters, '_' and two
								// uppercase letters. Removing the first match shortens the URL
								// only if such a parameter exists; in that case it is replaced.
								// Otherwise it is appended with '?' after a URL ending in '.jnlp',
								// or with '&' after any other URL. For example
								// 'app.jnlp?locale=deu_DE' with bundle text 'eng_US' becomes
								// 'app.jnlp?locale=eng_US'.
								final String localePattern = "(locale=[a-z]{3}_[A-Z]{2})";
								final String restartUrl;
								if (url.replaceFirst(localePattern, "").length() < url.length()) {
									restartUrl = url.replaceFirst(localePattern, "locale=" + bundle.toString());
								} else {
									if (url.endsWith(".jnlp")) {
										restartUrl = url + "?locale=" + bundle.toString();
									} else {
										restartUrl = url + "&locale=" + bundle.toString();
									}
								}
								
								// If the new URL is reachable and the user confirms, the supported
								// list is cleared and the Web Start restart runs. Otherwise the
								// clicked language checkbox is unchecked again, so it does not
								// stay marked for a locale that was never applied.
								if (checkRestartUrl(restartUrl)) {
									supported.removeAllElements();
									restartWithUrl(restartUrl, true);
								} else {
									((JCheckBoxMenuItem)source).setSelected(false);
								}
							}
							
							// The supported list is emptied whether or not the new URL was used.
							if (supported != null) {
								supported.removeAllElements();
							}
						} else if (InstallerSupport.isAvailable()) {
							// Without Web Start, install4j restarts the application. setLocale
							// runs before the restart so the bundle is stored for the next start;
							// declining the question unchecks the clicked item.
							if (confirmRestartInstaller()) {
								// store the new locale, then restart with install4j
								batman.setLocale(bundle, new Vector());
								restartApplication();
							} else {
								((JCheckBoxMenuItem)source).setSelected(false);
							}
						}
					} catch (Exception e1) {
						// ignore locale change
					}
					
				} else if (action.equals(window.menuResetWindows_I18N.getActionCommand())) {
				
					// ask user if the docking windows should be reset
					QuestionDialog dialog = QuestionDialog.createInformation(window.dockingManager);
					// The reset question is registered under 'ResetWindows' only while it is shown
					// and removed right after. Every question dialog in this class follows the
					// same register, show, remove pattern with its own key.
					JButton button = dialog.addButton(3);
					button.setText(BatteryManager.getLocalizedText(MainBalloonStrings.class, "BUTTON_RESET"));
					button.setName("BUTTON_RESET");
					dialog.addButton(2);
					dialog.setMessage(BatteryManager.getLocalizedText(MainBalloonStrings.class, "RESET_WINDOWS"));
					dialog.setDefaultButton(1);
					dialog.setSize(440, 220);
					dialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_RESET_WINDOWS"));
					final String key = "ResetWindows";
					BatteryManager.registerUnit(key, dialog);
					int result = dialog.showDialog();
					BatteryManager.removeUnit(key);

					// wants to reset docking windows, does so
					if (result == 0) {
						// Only result 0 resets the windows. The work runs on its own thread with
						// the window marked busy, and the finally block clears busy even if
						// resetting or restoring throws. WINDOWS_RESET is a text registered by
						// MainWindow, not by this class.
						new Thread( () -> {
								try {
									window.setBusy(true);
									window.resetDockingWindows();
									window.restoreDockingWindows(true);
									final String message = BatteryManager.getLocalizedText(MainWindow.class, "WINDOWS_RESET");
									window.statusBar.showMessage(message, MessageType.INFO, 5000);
								} finally {
									window.setBusy(false);
								}
							}, "[battman] BattMan Reset").start();
					}
					
				} else if (action.equals(window.menuItemStartEmbedded_I18N.getActionCommand())) {
					
					// start embedded database
					final String key = EmbeddedDatabase.class.getName();
					// startDatabase reports success, and the result is passed to the window as its
					// embedded-running state. Connections are refreshed after either outcome.
					final boolean started = batman.getDatabaseManager().startDatabase(key);
					window.setEmbeddedRunning(started);
					if (started) {
						final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "START_DB_SUCCESS");
						window.statusBar.showMessage(message, MessageType.INFO, 5000);

						// connect current session tab to embedded database
						final DockingUnit[] sessions = batman.getMainWindow().getDockingManager().getUnits(SessionAwareUnit.class);
						// After a successful start, only the first session-aware unit is checked.
						// Each of its embedded references that is not yet connected is connected
						// through the database manager.
						if (sessions.length >= 1) {
							for (DatabaseRef databaseRef : ((SessionAwareUnit)sessions[0]).getDatabaseRefs()) {
								if (databaseRef instanceof EmbeddedDatabase && !databaseRef.isConnected()) {
									dbman.connect(databaseRef, false, null, false);
								}
							}
						}
					} else {
						final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "START_DB_FAILED");
						window.statusBar.showMessage(message, MessageType.ERROR, 10000);
					}
					window.refreshConnections();
					
				} else if (action.equals(window.menuItemStopEmbedded_I18N.getActionCommand())) {
					
					// stop embedded database
					final String key = EmbeddedDatabase.class.getName();
					// A stop is attempted only while the embedded database runs; otherwise no
					// message appears and nothing is refreshed. A failed stop leaves the window
					// marked as running.
					if (dbman.isDatabaseRunning(key)) {
						final boolean stopped = dbman.stopDatabase(key);
						window.setEmbeddedRunning(!stopped);
						if (stopped) {
							final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "STOP_DB_SUCCESS");
							window.statusBar.showMessage(message, MessageType.INFO, 5000);
						} else {
							final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "STOP_DB_FAILED");
							window.statusBar.showMessage(message, MessageType.ERROR, 10000);
						}
						window.refreshConnections();
					}
					
				} else if (action.equals(window.menuItemAccessEmbedded_I18N.getActionCommand())) {
					
					// allow external access to embedded database
					boolean enabled = derbyServer != null;
					// Access counts as enabled if the network server was started earlier.
					// Otherwise it is started only while the embedded database runs. Any Exception
					// or Error from creating or starting it is caught and leaves access disabled,
					// in which case no message or balloon appears.
					if (dbman.isDatabaseRunning(EmbeddedDatabase.class.getName()) && !enabled) {
						try {
							derbyServer = new NetworkServerControl();
							// A NetworkServerControl created without arguments uses Derby's
							// default host and port; start receives null as its console writer.
							derbyServer.start(null);
							enabled = true;
						} catch (Exception | Error e1) { 
							enabled = false; 
						}
					}
			
					// show opened access
					if (enabled) {
						final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "ACCESS_DB_ENABLED");
						window.statusBar.showMessage(message, MessageType.INFO, 30000);

						// The balloon names the database user by substituting a fixed user name
						// for %username%. Its link, when clicked, reads the embedded user password
						// from the database properties, copies it to the clipboard, and confirms
						// on the status bar.
						final String text = BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_ACCESS_DB_ENABLED", new String[] {"(%username%)"}, new String[] {"lfadmin"});
						final LinkButton link = LinkButton.create(BatteryManager.getLocalizedText(MainBalloonStrings.class, "LINK_EMBEDDED_PWD"));
						link.addActionListener(new ActionListener() {
							@Override public void actionPerformed (final ActionEvent event) {
								ImageUtil.copyToClipboard(DatabaseSetup.embeddedProperties(dbman, false).getProperty("PARAM_DB_USER_PWD"));
								final String copied = BatteryManager.getLocalizedText(MainBalloonStrings.class, "COPIED_EMBEDDED_PWD");
								window.statusBar.showMessage(copied, MessageType.INFO, 5000);
							}
						});
						// The balloon is anchored at the embedded-database button of the main
						// window and gets the link as its extra component.
						ImageUtil.showBalloon("BALLOON_ACCESS_DB_ENABLED", 
								window.embeddedButton,
								text,
								30, false, null, null, link);
					}
					
				} else if (action.equals(window.menuItemNewSession_I18N.getActionCommand())) {

					// A new session is opened only if at least one session-aware unit exists. The
					// target is the connection selected in the combo box, and it opens read-only
					// when that connection reports read-only.
					final DockingUnit[] sessioning = batman.getMainWindow().getDockingManager().getUnits(SessionAwareUnit.class);
					if (sessioning.length >= 1) {
						final DeviceSelection selection = (DeviceSelection)window.connectionCombo.getSelectedItem();
						final DatabaseInfo selectedInfo = (DatabaseInfo)selection.getValue();
						dbman.openSession(selectedInfo, true, selectedInfo.isReadOnly(false), true, true);
					}
	
				} else if (action.equals(window.menuItemEditConnections_I18N.getActionCommand())) {

					// handle edit connections menu item
					editConnections(null, null, false, true);

				} else if (action.equals(window.menuItemGenerateData_I18N.getActionCommand())) {
					
					// check for existing data
					boolean hasData = false;
					final DockingUnit[] sessions = batman.getMainWindow().getDockingManager().getUnits(SessionAwareUnit.class);
					if (sessions.length >= 1) {
						// The target database belongs to the selected tab of the first
						// session-aware unit's tab container, so data goes to the session tab the
						// user is looking at.
						final DatabaseSessionUnit databaseSessionUnit = (DatabaseSessionUnit)((TabContainer)((SessionAwareUnit)sessions[0]).getContainer()).getSelectedTab();
						final DatabaseRef databaseRef = ((DatabaseAware)databaseSessionUnit).getDatabaseRef();
						
						// create question dialog
						QuestionDialog dialog = QuestionDialog.createQuestion(window.dockingManager);
						JButton button = dialog.addButton(3);
						button.setName("BUTTON_YES");
						if (hasData) {
							button.setText(BatteryManager.getLocalizedText(MainBalloonStrings.class, "DELETE_DATA"));
						} else {
							button.setText(BatteryManager.getLocalizedText(MainBalloonStrings.class, "GENERATE_DATA"));
						}
						button = dialog.addButton(2);
						button.setName("BUTTON_CANCEL");
						dialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_EXIT_TASKS"));
						String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "GENERATE_DATA_MESSAGE");
						if (hasData) {
							message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "DELETE_DATA_MESSAGE");
						}
						dialog.setDefaultButton(0);
						dialog.setMessage(message);
						final String key = "DeleteData";
						BatteryManager.registerUnit(key, dialog);

						// wait for user action
						int result = dialog.showDialog();
						BatteryManager.removeUnit(key);
						// Any answer other than 0 ends the action before a generator is created.
						if (result != 0) {
							return;
						}

						// generate data
						final Task generator = DataGenerator.create(null, null, databaseRef, hasData, true, dbman::checkDelete);
						// The generator task gets the database reference, the hasData flag and the
						// manager's checkDelete as a callback. When it finishes with status 2, the
						// session tab is refreshed; any other status leaves the tab as it is.
						generator.addFinishListener((task) -> { 
								if (task.getStatus() == 2) {
									databaseSessionUnit.refresh();
								}
							});
						// runTask starts the generator under the 'DataGeneratorTaskDialog' key
						// with the task's own icon; this branch returns without waiting for it.
						window.dockingManager.runTask(generator, generator.getIcon(), "DataGeneratorTaskDialog", null);
					}
					
				} else if (action.equals(window.menuItemInitialDatasets_I18N.getActionCommand())) {

					// handle initial datasets menu item
					MaintenanceActions.createInitialDatasets();

				} else if (action.equals(window.menuItemCreateBackup_I18N.getActionCommand())) {

					// handle create backup menu item
					MaintenanceActions.createBackup();

				} else if (action.equals(window.menuItemRestoreBackup_I18N.getActionCommand())) {

					// handle restore backup menu item
					MaintenanceActions.restoreBackup();

				} else if (action.equals(window.menuItemDefaultConnections_I18N.getActionCommand())) {

					// create question dialog
					QuestionDialog dialog = QuestionDialog.createQuestion(window.dockingManager);
					JButton button = dialog.addButton(3);
					button.setText(BatteryManager.getLocalizedText(MainBalloonStrings.class, "DELETE_CONNECTIONS"));
					button.setName("DELETE_CONNECTIONS");
					button = dialog.addButton(2);
					button.setName("BUTTON_CANCEL");
					final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "DELETE_CONNECTIONS_MESSAGE");
					dialog.setDefaultButton(1);
					dialog.setMessage(message);
					final String key = "DeleteConnections";
					BatteryManager.registerUnit(key, dialog);

					// wait for user action
					int result = dialog.showDialog();
					BatteryManager.removeUnit(key);
					// Any answer other than 0 keeps the current connections untouched.
					if (result != 0) {
						return;
					}
					
					// create connections
					dbman.clearConnections();

					// Existing connections are cleared first, so afterwards the list holds the
					// embedded defaults built by DatabaseSetup, each stored under its own key.
					for (DatabaseInfo defaultInfo : DatabaseSetup.buildEmbeddedConnections(dbman)) {
						dbman.addConnection(defaultInfo.getKey(null), defaultInfo);
					}
	
					window.refreshConnections();
					final String doneMessage = BatteryManager.getLocalizedText(MainBalloonStrings.class, "DEFAULT_DB_CONNECTIONS");
					window.statusBar.showMessage(doneMessage, MessageType.INFO, 5000);

				} else if (action.equals(window.menuItemEDTHang_I18N.getActionCommand())) {

					// provoke a hanging event dispatch thread
					final int timeout = 1 + GuiOptions.getHangTimeout("OptionsGUI", prefs.getConfig(), 15);
					// The simulated hang lasts one more than the configured hang timeout: with the
					// default 15 it is 16.
					EdtWatchdog.simulateHang(window.dockingManager, timeout);

				} else if (action.equals(window.menuItemStatusReport_I18N.getActionCommand())) {

					SupportDialogs.showSupportDataChooser();

				} else if (action.equals(window.menuItemDeobfuscate_I18N.getActionCommand())) {

					SupportDialogs.showDeobfuscatedLogPreview();

				} else if (action.equals(window.menuItemCalcDiscount_I18N.getActionCommand())) {

					CalcDiscount.showCalculator(window);

				} else if (action.equals(window.menuItemVFSDefaults_I18N.getActionCommand())) {

					// create question dialog
					QuestionDialog dialog = QuestionDialog.createQuestion(window.dockingManager);
					// Reuses the replace-connections question texts. After confirmation, it does
					// nothing when no VFS window exists. Otherwise
					// CalcDiscount.addDefaultConnections modifies the VFS library's network
					// connection manager, and the first VFS unit reloads and refreshes its
					// connection list.
					JButton button = dialog.addButton(3);
					button.setText(BatteryManager.getLocalizedText(MainBalloonStrings.class, "DELETE_CONNECTIONS"));
					button.setName("DELETE_CONNECTIONS");
					button = dialog.addButton(2);
					button.setName("BUTTON_CANCEL");
					final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "DELETE_CONNECTIONS_MESSAGE");
					dialog.setDefaultButton(1);
					dialog.setMessage(message);
					final String key = "DeleteConnections";
					BatteryManager.registerUnit(key, dialog);

					// wait for user action
					int result = dialog.showDialog();
					BatteryManager.removeUnit(key);
					if (result != 0) {
						return;
					}

					// try to add defaults
					final DockingUnit[] units = window.dockingManager.getUnits(VfsUnit.class);
					// Only the first VFS unit is reloaded, even if more than one exists.
					if (units.length == 0) {
						return;
					} else {
						// get file connection manager and modify it
						final VfsUnit windowUnit = (VfsUnit)units[0];
						CalcDiscount.addDefaultConnections(VFSLibSettings.getManagerNetwork());
						windowUnit.reloadConnections();
						windowUnit.refresh();
						
					}

				} else if (action.equals(window.menuItemPreferences_I18N.getActionCommand())) {

					// handle preferences menu item
					this.handlePreferences(null);

				} else if (action.equals(window.menuItemUninstall_I18N.getActionCommand())) {

					// handle uninstall menu item
					uninstall();

				} else if (action.equals(window.menuItemEditDevices_I18N.getActionCommand())) {

					// handle edit devices menu item
					try {
						// getActiveConnector may return null or throw when no database is
						// connected. Both cases end silently, as they do in the other
						// database-bound menu branches below.
						final DatabaseRef ref = DatabaseSetup.getActiveConnector();
						if (ref != null) {
							DeviceQueries.openDeviceEditor(ref, window, null);
						}
					} catch (Exception e1) {
						// ignore this, no connection available
					}
					
				} else if (action.equals(window.menuItemFileLogs_I18N.getActionCommand())) {

					// handle open file logs menu item
					MaintenanceActions.showFileLogs(null, null);

				} else if (action.equals(window.menuItemManageTables_I18N.getActionCommand())) {

					try {
						final DatabaseRef ref = DatabaseSetup.getActiveConnector();
						if (ref != null) {
							// Tables are managed for the active connection, with the main window
							// as dialog parent for centering.
							showManageTables(ref, window);
						}
					} catch (Exception e1) {
						// ignore this, no connection available
					}

				} else if (action.equals(window.menuItemManageSequences_I18N.getActionCommand())) {

					try {
						final DatabaseRef ref = DatabaseSetup.getActiveConnector();
						if (ref != null) {
							showManageSequences(ref, batman.getMainWindow());
						}
					} catch (Exception e1) {
						// ignore this, no connection available
					}

				} else if (action.equals(window.menuItemPassword_I18N.getActionCommand())) {

					try {
						final DatabaseRef ref = DatabaseSetup.getActiveConnector();
						if (ref != null) {
							// false marks the change as user-chosen rather than forced, which
							// selects the normal password dialog titles.
							changePassword(ref, false);
						}
					} catch (Exception e1) {
						// ignore this, no connection available
					}
										
				} else if (action.equals(window.menuItemManageUsers_I18N.getActionCommand())) {
				
					try {
						final DatabaseRef ref = DatabaseSetup.getActiveConnector();
						if (ref != null) {
							SysUserDao.showUserDialog(ref, window);
						}
					} catch (Exception e1) {
						// ignore this, no connection available
					}
					
				} else if (action.equals(window.menuItemServiceConfig_I18N.getActionCommand())) {
				
					try {
						final DatabaseRef ref = DatabaseSetup.getActiveConnector();
						if (ref != null) {
							ServiceConfigDao.reloadConfig(ref);
						}
					} catch (Exception e1) {
						// ignore this, no connection available
					}
					
				} else if (action.equals(window.menuItemDeviceWizard_I18N.getActionCommand())) {

					// Both wizards reject calls off the event thread; the invokeLater wrapper of
					// this method satisfies that.
					showDeviceWizard();

				} else if (action.equals(window.menuItemDatabaseWizard_I18N.getActionCommand())) {
				
					showDatabaseWizard(false);

				} else if (action.equals(window.menuItemPrognosis_I18N.getActionCommand())) {
	
					try {
						final DatabaseRef ref = DatabaseSetup.getActiveConnector();
						if (ref != null) {
							// cached is read before openDialog because openDialog creates the
							// dialog on first use. A new dialog is registered under
							// 'CustomDialogPrognosis'; a reused one only refreshes its table. The
							// table becomes read-only when the connection's user role is
							// 'USER_RO'. The panel state is stored after showDialog returns.
							final boolean cached = dialogs.isDialogCreated(DialogManager.prognosisDialogKey);
							final ModalDialog dialog = (ModalDialog)dialogs.openDialog(DialogManager.prognosisDialogKey);
							final PrognosisPanel panel = (PrognosisPanel)dialog.getContent();
							// The role check casts the reference's manager to DatabaseManager, so
							// a reference owned by another manager type throws into the outer
							// catch.
							final boolean readOnly = "USER_RO".equals(((DatabaseManager)ref.getManager()).getUserRole(ref));
							panel.setConnection(ref);
							panel.getTable().setReadOnly(readOnly);
							
							final String storeKey = "CustomDialogPrognosis";
							if (cached == false) {
								BatteryManager.registerUnit(storeKey, dialog);
							} else {
								panel.refreshTable();
							}
							if (!dialog.isVisible()) {
								dialog.showDialog();
							}
							dialog.toFront();
					
							try {
								panel.storeUnit(storeKey, prefs.getConfig());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}				
	
				} else if (action.equals(window.menuItemWaste_I18N.getActionCommand())) {
	
					try {
						final DatabaseRef ref = DatabaseSetup.getActiveConnector();
						if (ref != null) {
							// Same cached, register or refresh, and show sequence as the prognosis
							// branch, under the 'CustomDialogWaste' key and with this panel's
							// refresh method.
							final boolean cached = dialogs.isDialogCreated(DialogManager.wastePreventionDialogKey);
							final ModalDialog dialog = (ModalDialog)dialogs.openDialog(DialogManager.wastePreventionDialogKey);
							final WastePreventionPanel panel = (WastePreventionPanel)dialog.getContent();
							final boolean readOnly = "USER_RO".equals(((DatabaseManager)ref.getManager()).getUserRole(ref));
							panel.setDatabase(ref);
							panel.getTablePanel().setReadOnly(readOnly);
							
							final String storeKey = "CustomDialogWaste";
							if (cached == false) {
								BatteryManager.registerUnit(storeKey, dialog);
							} else {
								panel.refresh();
							}
							if (!dialog.isVisible()) {
								dialog.showDialog();
							}
							dialog.toFront();
					
							try {
								panel.storeUnit(storeKey, prefs.getConfig());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}				

				} else if (action.equals(window.menuItemPurchaseFS_I18N.getActionCommand())) {
	
					// The store dialog method is looked up by name through ReflectionUtil and
					// invoked with the main window as its Component argument.
					ReflectionUtil.invokeStatic(true, StoreDialogs.class, "showFastSpringDialog", new Class[] {Component.class}, new Object[] {window});

				} else if (action.equals(window.menuItemTrialLicense_I18N.getActionCommand())) {
	
					ReflectionUtil.invokeStatic(true, StoreDialogs.class, "showTrialLicenseDialog", new Class[] {Component.class}, new Object[] {window});

				} else if (action.startsWith("menuDevices_Serial:")) {

					// handle 'Show Port *' menu item - show or dispose port window
					try {
						final DatabaseRef databaseRef = DatabaseSetup.getActiveConnector();
						if (databaseRef != null) {
							// clicking the window menu item visible/dispose it
							final JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)source;
							// The port name is everything after the first ':', for example
							// 'menuDevices_Serial:COM3' gives 'COM3'. The branch runs only with an
							// active connection.
							final String portName = action.substring(action.indexOf(':') + 1);
							var portWindow = SerialPortWindow.findWindow(window.dockingManager, portName, false);
							// Unchecking stores the window state in the preferences, ignoring
							// storing errors, then closes the window. Checking shows an already
							// existing window again. If no window exists for the name, neither
							// case does anything.
							if (menuItem.isSelected() == false) {
								if (portWindow != null) {
									try {
										prefs.storeState(portWindow);
									} catch (Exception e1) {
										// ignore storing error
									}
									window.dockingManager.closeUnit(portWindow, true);
								}
							} else {
								if (portWindow != null) {
									window.dockingManager.showUnit(portWindow);
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} else if (action.startsWith("menuDevices_USB:")) {

					// handle 'Show USB *' menu item - show or dispose device window
					try {
						final DatabaseRef databaseRef = DatabaseSetup.getActiveConnector();
						if (databaseRef != null) {
							// clicking the window menu item visible/dispose it
							final JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)source;
							// Same show and close handling as the serial branch, keyed by the text
							// after the first ':'. The device wizard uses device types beginning
							// with 'USB ' as these keys.
							final String usbDeviceKey = action.substring(action.indexOf(':') + 1);
							var usbWindow = UsbDeviceWindow.findWindow(window.dockingManager, usbDeviceKey, false);
							if (menuItem.isSelected() == false) {
								if (usbWindow != null) {
									try {
										prefs.storeState(usbWindow);
									} catch (Exception e1) {
										// ignore storing error
									}
									window.dockingManager.closeUnit(usbWindow, true);
								}
							} else {
								if (usbWindow != null) {
									window.dockingManager.showUnit(usbWindow);
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} else if (action.startsWith("menuDevices_Custom:")) {

					// handle 'Show Plugin *' menu item - show or dispose device window
					try {
						final DatabaseRef databaseRef = DatabaseSetup.getActiveConnector();
						if (databaseRef != null) {
							// clicking the window menu item visible/dispose it
							final JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)source;
							// Same show and close handling for plugin device windows, keyed by the
							// custom device key after the first ':'.
							final String customDeviceKey = action.substring(action.indexOf(':') + 1);
							var customWindow = CustomDeviceWindow.findWindow(window.dockingManager, customDeviceKey, false);
							if (menuItem.isSelected() == false) {
								if (customWindow != null) {
									try {
										prefs.storeState(customWindow);
									} catch (Exception e1) {
										// ignore storing error
									}
									window.dockingManager.closeUnit(customWindow, true);
								}
							} else {
								if (customWindow != null) {
									window.dockingManager.showUnit(customWindow);
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} else if (action.equals(window.menuItemBalloon_I18N.getActionCommand())) {

					// show balloon tip
					ImageUtil.showBalloon("menuItemBalloon_I18N", window.statusBarViewItem, window.statusBarViewItem.getToolTipText(), 60, false);

				} else if (action.equals(window.menuItemEvaluationExceeded_I18N.getActionCommand())) {

					// show the community edition hint
					new Thread(() -> {
						// The hint runs on its own thread. A missing shop URL is passed as null
						// instead of the text 'null' that String.valueOf would produce.
						final URL url = batman.getDeployProperties().getShopUrl();
						EvaluationHint.show(30, url != null ? String.valueOf(url) : null, batman.getMainWindow(), "CommunityEditionHint");
					}, "[battman] Evaluation Exceeded").start();
				}					
			});
	}
	/**
	 * Apart from windowClosing, the window listener callbacks only log the desktop status line at
	 * CONFIG level, which reaches the log only when the logger level lets CONFIG through.
	 */
	@Override
	public void windowActivated (final WindowEvent e) {
		BatteryManager.getInstance().getLogger().log(Level.CONFIG, DesktopUtil.getStatusLine(false));
	}
	@Override
	public void windowClosed (final WindowEvent e) {
		BatteryManager.getInstance().getLogger().log(Level.CONFIG, DesktopUtil.getStatusLine(false));
	}
	/**
	 * Closing the window runs exitApplication on a new thread, so this callback returns at once
	 * while the exit shows its confirmation and save dialogs.
	 */
	@Override
	public void windowClosing (final WindowEvent e) {
		new Thread( () -> { exitApplication(true, true); } ).start();	
	}

	/**
	 * Perform all checks, clean exit of the application
	 * 
	 * @return value 'false' if the exit is successful
	 */
	public boolean exitApplication (final boolean storePreferences, final boolean forRestart) {		
		
		// get handles to component holding instances
		final BatteryManager batman = BatteryManager.getInstance();
		final DatabaseManager dbman = batman.getDatabaseManager();
		final MainWindow window = batman.getMainWindow();
		
		// ask for confirmation while tasks are running
		if (window.dockingManager.getTaskManager().hasRunningTasks()) {
			// With running tasks the user must confirm the exit. Declining returns true, meaning
			// the exit was cancelled before anything was shut down.
			if (!QuestionDialog.confirmExit(window.dockingManager, window.dockingManager.getTaskManager(), window.dockingManager.getStatusBar())) {
				return true;
			}
		}

		// verify that the docking manager allows closing..
		if (!window.dockingManager.canClose()) {
			// The docking manager can refuse the close, for example because of a unit's own
			// checks; the exit is then cancelled with true.
			return true;
		}
		
		// the power sockets go to their exit states
		for (Object unit : window.dockingManager.getWindows(CustomDeviceWindow.class)) {
			// Each custom device window's device is told to apply its exit states before the
			// preferences are saved; windows without a device are skipped.
			final CustomDevice device = ((CustomDeviceWindow) unit).getCustomDevice();
			if (device != null) {
				device.applyExitStates();
			}
		}

		// "before shutdown" cleanup and storage of preferences
		final AppPreferences prefs = batman.getOptions();
		try {
			// The temporary directory is deleted, and any failure is ignored so it cannot stop the
			// exit.
			FileUtil.delete(prefs.getTempDirectory(), false);
		} catch (Exception e) {
			// ignore
		}
		// The save loop runs only when forRestart is true. With false, save() is never called
		// because && short-circuits; the clean uninstall relies on this before deleting the data
		// directory. In the dialog, result 0 retries the save, 1 or -1 cancels the exit by
		// returning true, and any other result leaves the loop and exits without saved
		// preferences.
		while (forRestart && prefs.save() == false) {
			final QuestionDialog dialog = QuestionDialog.createError(window);
			final String configText = BatteryManager.getLocalizedText(MainBalloonStrings.class, "ERROR_SAVE_CONFIG");
			// Backslashes become forward slashes before the path replaces %target%, because
			// replaceAll treats backslashes in its replacement text as escapes. For example
			// 'dir\cfg.xml' is shown as 'dir/cfg.xml'.
			final String fileName = prefs.getConfigFile().toString().replaceAll("([\\\\])", "/");
			dialog.setMessage(configText.replaceAll("(%target%)", fileName));
			dialog.setCancelKey(KeyEvent.VK_ESCAPE);
			batman.attachMenu(dialog);
			dialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_SAVE_RETRY"));
			JButton button = dialog.addButton(9);
			button.setName("BUTTON_RETRY");
			button = dialog.addButton(2);
			button.setName("BUTTON_CANCEL");
			dialog.setDefaultButton(0);
			final String key = "SaveConfig";
			BatteryManager.registerUnit(key, dialog);
			int result = dialog.showDialog();
			BatteryManager.removeUnit(key);
			if (result == 0) {
				continue;
			} else if (result == 1 || result == -1) {
				return true;
			} else {
				break;
			}
		}
		
		// stop embedded database
		final String embeddedName = EmbeddedDatabase.class.getName();
		// The embedded database is stopped only if it runs; a failed stop keeps the window marked
		// as running.
		if (dbman.isDatabaseRunning(embeddedName)) {
			window.setEmbeddedRunning(!dbman.stopDatabase(embeddedName));
		}

		// last log entry, then flush handlers (file)
		final Logger logger = batman.getLogger();
		// The level is set to INFO so the final entry is written even when a stricter level was
		// configured. File handlers are flushed and closed so that entry reaches the log file
		// before the process ends.
		logger.setLevel(Level.INFO);
		logger.log(Level.INFO, BatteryManager.getDefaultLocalizedText(MainBalloonStrings.class, "FINAL_LOG"));
		for (Handler handler : logger.getHandlers()) {
			if (handler instanceof FileHandler) {
				handler.flush();
				handler.close();
			}
		}
		
		// close the application
		window.setVisible(false);
		// The exit code is 0 when storePreferences is true and -1 otherwise; the database manager
		// is passed to BatteryManager.exit.
		BatteryManager.exit(storePreferences ? 0 : -1, batman.getDatabaseManager());
		// false tells callers such as handleQuitRequestWith that the exit went ahead; true on any
		// path above means it was cancelled.
		return false;
	}
	
	/**
	 * Close current Java engine and restart application with Java 
	 * Web Start afterwards.
	 * 
	 * @param url of the restart URL, for example with locale information
	 * @param shutdown, flag if exit events need to be performed before
	 */
	public void restartWithUrl (final String url, final boolean shutdown) {
		final BatteryManager batman = BatteryManager.getInstance();
		// With shutdown true the regular exit runs with storePreferences false and forRestart
		// true, so the preferences save loop still runs.
		if (shutdown) {
			exitApplication(false, true);
		}

		// write restart file with restart URL and do a system exit, the file will be read on next start
		final File configPath = batman.getOptions().getSettingsDirectory();
		// The restart URL goes into 'restart.jnlp' in the settings directory, whose path is
		// normalized first; an exit with code 0 follows.
		WebStartSupport.writeRestartFile(FileUtil.normalize(new File(configPath + File.separator + "restart.jnlp")), url);
		BatteryManager.exit(0, batman.getDatabaseManager());
	}

	/**
	 * Starts the install4j restart. Its callback runs exitApplication(true, true), the same saving
	 * exit as File/Exit.
	 */
	public void restartApplication () {
		InstallerSupport.executeRestart("restart",
				() -> { exitApplication(true, true); });
	}
	@Override
	public void windowDeactivated (final WindowEvent e) {
		BatteryManager.getInstance().getLogger().log(Level.CONFIG, DesktopUtil.getStatusLine(false));
	}
	@Override
	public void windowDeiconified (final WindowEvent e) {
		BatteryManager.getInstance().getLogger().log(Level.CONFIG, DesktopUtil.getStatusLine(false));
	}
	@Override
	public void windowIconified (final WindowEvent e) { 
		BatteryManager.getInstance().getLogger().log(Level.CONFIG, DesktopUtil.getStatusLine(false));
	}
	@Override
	public void windowOpened (final WindowEvent e) { 
		BatteryManager.getInstance().getLogger().log(Level.CONFIG, DesktopUtil.getStatusLine(false));
	}

	/**
	 * This method is capable of checking if the URL leads to an existing 
	 * server with at least can download the Java Web Start specification.
	 * 
	 * @param url the restart URL to be checked
	 * @return true, if the user confirmed the restart
	 */
	protected static boolean checkRestartUrl (final String url) {
		final BatteryManager batman = BatteryManager.getInstance();
		MainWindow mainWindow = batman.getMainWindow();

		// check the restart URL in separate task
		while (true) {
	        // Each pass builds a new icon from the main window image and a new checker task,
	        // because a retry must run a fresh check.
	        final ImageIcon icon = new ImageIcon(mainWindow.getIconImage());
			final Task checker = UrlChecker.create(url, icon, BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_JNLP_CHECKER"), false, null, BatteryManager.getLocalizedText(MainBalloonStrings.class, "CHECKER_SUBTITLE_RESTART"));
			mainWindow.dockingManager.runTask(checker, icon, "AskRestartTaskDialog", null);
			// Blocks with a limit of 60000, as passed to waitUntil, until the task manager no
			// longer runs the checker.
			WaitUtil.waitUntil(60000, mainWindow.dockingManager.getTaskManager(), (tasks) -> { return !tasks.isRunning(checker); });

			// Status 2 leads to the restart question, and the method returns whether choice 0 was
			// made. Status 6 gives up with false. Statuses 7, 4 and 5 offer a retry, where only
			// choice 0 loops again. Any other status returns false.
			int result = checker.getStatus();
			if (result == 2) {
				// everything is fine, ask for restart using the retrieved URL
				QuestionDialog dialog = QuestionDialog.createConfirmation(mainWindow.dockingManager);
				dialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART_JNLP"));
				final String ask_restart = BatteryManager.getLocalizedText(MainBalloonStrings.class, "ASK_RESTART");
				dialog.setMessage(ask_restart);
				dialog.setCancelKey(KeyEvent.VK_ESCAPE);				
				BatteryManager.getInstance().attachMenu(dialog);
				dialog.setSize(new Dimension(440, 220));
				final String restartText = BatteryManager.getLocalizedText(MainBalloonStrings.class, "BUTTON_RESTART");
				JButton button = dialog.addButton(restartText);
				button.setName("BUTTON_RESTART");
				button = dialog.addButton(2);
				button.setName("BUTTON_CANCEL");
				dialog.setDefaultButton(1);
				final String key = "RestartJNLP";
				BatteryManager.registerUnit(key, dialog);
				int choice = dialog.showDialog();
				BatteryManager.removeUnit(key);
				return choice == 0;
			} else if (result == 6) {
				break;
			} else if (result == 7 || result == 4 || result == 5) {
				// in these cases ask user for retry
				QuestionDialog dialog = QuestionDialog.createQuestion(mainWindow.dockingManager);
				final String ask_retry = BatteryManager.getLocalizedText(MainBalloonStrings.class, "ASK_RETRY");
				dialog.setMessage(ask_retry);
				dialog.setCancelKey(KeyEvent.VK_ESCAPE);				
				BatteryManager.getInstance().attachMenu(dialog);
				dialog.setSize(new Dimension(440, 220));
				dialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_JNLP_RETRY"));
				final String retry = BatteryManager.getLocalizedText(MainBalloonStrings.class, "BUTTON_RETRY");
				JButton button = dialog.addButton(retry);
				button.setName("BUTTON_RETRY");
				button = dialog.addButton(2);
				button.setName("BUTTON_CANCEL");
				dialog.setDefaultButton(1);
				final String key = "RestartRetry";
				BatteryManager.registerUnit(key, dialog);
				int choice = dialog.showDialog();
				BatteryManager.removeUnit(key);
				if (choice != 0) {
					break;
				} else {
					continue;
				}
			} else {
				// any other state ends the check
				break;
			}
		}
		return false;
	}
	
	/**
	 * Ask for restarting the application with install4j.
	 * 
	 * @return true, if the restart was verified to be OK
	 */
	public static boolean confirmRestartInstaller () {
		// restart is only allowed in install4j environment
		final MainWindow window = BatteryManager.getInstance().getMainWindow();

		// Outside install4j, no dialog opens and false is returned, so callers skip the restart.
		if (!InstallerSupport.isAvailable()) {
			return false;
		}

		QuestionDialog dialog = QuestionDialog.createConfirmation(window.dockingManager);
		dialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART_INSTALLER"));
		final String ask_restart = BatteryManager.getLocalizedText(MainBalloonStrings.class, "ASK_RESTART");
		dialog.setMessage(ask_restart);
		dialog.setCancelKey(KeyEvent.VK_ESCAPE);				
		BatteryManager.getInstance().attachMenu(dialog);
		dialog.setSize(new Dimension(440, 220));
		final String restartText = BatteryManager.getLocalizedText(MainBalloonStrings.class, "BUTTON_RESTART");
		JButton button = dialog.addButton(restartText);
		button.setName("BUTTON_RESTART");
		button = dialog.addButton(2);
		button.setName("BUTTON_CANCEL");
		dialog.setDefaultButton(1);
		final String key = "RestartInstaller";
		BatteryManager.registerUnit(key, dialog);
		int choice = dialog.showDialog();
		BatteryManager.removeUnit(key);
		return choice == 0;
	}
	
	/**
	 * Ask for the maximum memory size and apply it by a restart.
	 */
	protected void setMaxMemory () {
		final BatteryManager manager = BatteryManager.getInstance();
		final MainWindow window = manager.getMainWindow();
		
		// create user input/selection dialog object
		final InputDialog inputDialog = InputDialog.create(window, null, BatteryManager.getLocalizedText(MainBalloonStrings.class, "ASK_MEM_SIZE"), BatteryManager.getLocalizedText(MainBalloonStrings.class, "MEM_HINT"));
		inputDialog.setSize(500, 250);
		inputDialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_INPUT_DIALOG_MEMORY"));
		inputDialog.setCancelKey(KeyEvent.VK_ESCAPE);				
		BatteryManager.getInstance().attachMenu(inputDialog);
		// The input is not editable, so the value comes from the listed megabyte choices.
		// IntegerMinimumValidator, built with this instance, validates it.
		inputDialog.setEditable(false);
		inputDialog.setValidator(new IntegerMinimumValidator(this));
		inputDialog.setChoices(new String[] {"64", "128", "256", "512", "1024"});
		
		// wait for user modal re-enter
		final AppPreferences prefs = manager.getOptions();
		// The dialog state is restored under 'MaxMemory' before it is shown and stored afterwards,
		// even when the dialog is cancelled.
		prefs.restoreState("MaxMemory", inputDialog);
		int result = inputDialog.showDialog();
		prefs.storeState("MaxMemory");
		// Unlike the question dialogs, this input dialog signals acceptance with 1; any other
		// result ends the method.
		if (result != 1) {
			return;
		}
		
		// perform Web Start restart if necessary
		final int intValue = Integer.parseInt(inputDialog.getValue());
		// Under Web Start the new size goes into the restart URL. Otherwise install4j writes it;
		// with neither, nothing happens.
		if (WebStartSupport.isActive()) {
			String restartUrl = System.getProperty("com.lf.restart.url", "");
			// An existing heap parameter is replaced, else one is appended with '?' or '&', as for
			// the locale. For example, choosing 512 turns 'app.jnlp?max-heap-size=256M' into
			// 'app.jnlp?max-heap-size=512M'.
			final String memPattern = "(max-heap-size=[0-9]+[M])";
			if (restartUrl.replaceFirst(memPattern, "").length() < restartUrl.length()) {
				restartUrl = restartUrl.replaceFirst(memPattern, "max-heap-size=" + intValue + "M");
			} else {
				if (restartUrl.endsWith(".jnlp")) {
					restartUrl = restartUrl + "?max-heap-size=" + intValue + "M";
				} else {
					restartUrl = restartUrl + "&max-heap-size=" + intValue + "M";
				}
			}
			if (checkRestartUrl(restartUrl)) {
				restartWithUrl(restartUrl, true);
			}
			
			// if this part of code is enabled, restart failed
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "RESTART_FAILED");
			window.statusBar.showMessage(message, MessageType.ERROR, 10000);

		} else if (InstallerSupport.isAvailable()) {
			// A null result from setMaxMemory leads to the restart question. A returned file is
			// the one named in MEMORY_FAILED, telling the user to edit it by hand.
			File finder = InstallerSupport.setMaxMemory(intValue);
			if (finder == null) {
				if (confirmRestartInstaller()) {
					restartApplication();
				}
				return;
			}
			if (finder == null) {
				finder = new File("?");
			}
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "MEMORY_FAILED").replaceAll("(%file%)", FileUtil.toDisplayPath(finder));
			window.statusBar.showMessage(message, MessageType.INFO, 30000);
		}
	}

	/**
	 * Open the manual as PDF file depending on a translation-related filename. If the PDF
	 * file is not found or cannot be opened, show an error information.
	 */
	protected void openManual() {
		final BatteryManager batman = BatteryManager.getInstance();
		final MainWindow window = batman.getMainWindow();
		final ProductInfo info = batman.getDeployProperties();
		final TranslationBundle locale = batman.getLocale();
		// The file name joins the product short name, version and locale text as
		// '<short>-<version>-manual-<locale>.pdf'. The same name is used locally, in the download
		// URL and in the install4j doc folder.
		final String filename = batman.getDeployProperties().getShortName() + "-" + info.getVersion() + "-manual-" + locale.toString() + ".pdf";
		final File local = batman.getOptions().getDocumentDirectory();
		final File output = new File(local.toString() + File.separator + filename);
		// Under Web Start the manual lives in the document directory and may be downloaded. With
		// install4j it is read from the 'doc' folder below the working directory. With neither,
		// nothing happens.
		if (WebStartSupport.isActive()) {
			try {
				final String base = System.getProperty("com.lf.base.url", "");
				// The base URL is cut down to the part ending in 'battman-' followed by two
				// dot-separated numbers and then either '.x' or '.<number>_<number>'; the manual
				// is expected under '/doc/' there.
				final String baseTemp = StringMatcher.findFirst(base, "(.*/battman[\\-][0-9]+[\\.][0-9]+[\\.]([x]|[0-9]+[_][0-9]+))");
				String manual = baseTemp + "/doc/" + filename;
				boolean initial = FileUtil.isUrlAvailable(manual);
				boolean ok = FileUtil.isUpToDate(manual, output);
				// The local copy is opened when it exists and either the URL is unreachable or the
				// copy is up to date. For example, offline with a local file opens that file,
				// while online with an outdated file starts a download. Exceptions show
				// PDF_NOT_DOWNLOADED instead.
				if (output.isFile() && output.exists() && (!initial || ok)) {
					DockingManager manager = window.dockingManager;
					ImageUtil.openFile(output, window, manager != null ? manager.getStatusBar() : null);
				} else {
					downloadManual(manual, output);
					return;
				}
			} catch (Exception e1) {
				final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PDF_NOT_DOWNLOADED").replaceAll("(%file%)", output.toString().replaceAll("([\\\\])", "/"));
				window.statusBar.showMessage(message, MessageType.ERROR, 30000);
				return;
			}
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PDF_HINT").replaceAll("(%file%)", output.toString().replaceAll("([\\\\])", "/"));
			window.statusBar.showMessage(message, MessageType.INFO, 10000);			
			
		} else if (InstallerSupport.isAvailable()) {
			final String path = System.getProperty("user.dir");
			final File docFolder = new File(path + File.separator + "doc"+ File.separator + filename);
			try {
				// A missing file is turned into an exception so it shares the catch with failures
				// from openFile, and both show PDF_NOT_FOUND with the path in forward slashes.
				if (!docFolder.isFile() || !docFolder.exists()) {
					throw new IllegalArgumentException();
				}
				DockingManager manager = window.dockingManager;
				ImageUtil.openFile(docFolder, window, manager != null ? manager.getStatusBar() : null);
			} catch (Exception ex) {
				final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PDF_NOT_FOUND").replaceAll("(%file%)", docFolder.toString().replaceAll("([\\\\])", "/"));
				window.statusBar.showMessage(message, MessageType.ERROR, 30000);
				return;
			}
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PDF_HINT").replaceAll("(%file%)", docFolder.toString().replaceAll("([\\\\])", "/"));
			window.statusBar.showMessage(message, MessageType.INFO, 10000);			
		}
	}

	/**
	 * Checks the manual URL in a loop like checkRestartUrl, then downloads it to target. Unlike
	 * that check, any unexpected status continues with the download, status 6 returns, and only
	 * status 7 offers a retry.
	 */
	private static void downloadManual(final String path, final File target) {
		BatteryManager.log2(Level.INFO, "Checking PDF manual from " + path);
		final MainWindow window = BatteryManager.getInstance().getMainWindow();
		
		// check the manual URL in separate task
		while (true) {
	        final ImageIcon icon = new ImageIcon(window.getIconImage());
			final Task checker = UrlChecker.create(path, icon, BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_CHECKER"), false, null, BatteryManager.getLocalizedText(MainBalloonStrings.class, "CHECKER_SUBTITLE_MANUAL"));
			window.dockingManager.runTask(checker, icon, "DownloadManualTaskDialog", null);
			WaitUtil.waitUntil(60000, window.dockingManager.getTaskManager(), (tasks) -> { return !tasks.isRunning(checker); });

			// Status 2 leaves the loop for the download. For status 7, only choice 0 runs another
			// check; any other choice returns without downloading.
			int result = checker.getStatus();
			if (result == 2) {
				break;
			} else if (result == 6) {
				return;
			} else if (result == 7) {
				// in this case ask user for retry
				QuestionDialog dialog = QuestionDialog.createQuestion(window.dockingManager);
				final String ask_retry = BatteryManager.getLocalizedText(MainBalloonStrings.class, "ASK_PDF_RETRY");
				dialog.setMessage(ask_retry);
				dialog.setCancelKey(KeyEvent.VK_ESCAPE);				
				BatteryManager.getInstance().attachMenu(dialog);
				dialog.setSize(new Dimension(440, 220));
				dialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_RETRY"));
				final String retry = BatteryManager.getLocalizedText(MainBalloonStrings.class, "BUTTON_RETRY");
				JButton button = dialog.addButton(retry);
				button.setName("BUTTON_RETRY");
				button = dialog.addButton(2);
				button.setName("BUTTON_CANCEL");
				dialog.setDefaultButton(1);
				final String key = "PDFRetry";
				BatteryManager.registerUnit(key, dialog);
				int choice = dialog.showDialog();
				BatteryManager.removeUnit(key);
				if (choice != 0) {
					return;
				}
			} else {
				// any other state continues with the download
				break;
			}
		}

		// Reached after status 2 or any status that this loop does not handle.
		BatteryManager.log2(Level.INFO, "Downloading PDF manual as " + target);
					
		// download PDF, open it on success
		final ImageIcon downloadIcon = IconLoader.load(Downloader.ICON.toString());
		// The downloader writes to target. Its finish listener opens the file only for status 2
		// and an existing regular file, then shows PDF_HINT.
		final Task downloader = Downloader.create(path, downloadIcon, target, BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_DOWNLOADER"), true); 
		downloader.addFinishListener((task) -> {
			if (task.getStatus() == 2 && target.isFile() && target.exists()) {
				DockingManager manager = window.dockingManager;
				ImageUtil.openFile(target, window, manager != null ? manager.getStatusBar() : null);
				final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PDF_HINT").replaceAll("(%file%)", target.toString().replaceAll("([\\\\])", "/"));
				window.statusBar.showMessage(message, MessageType.INFO, 10000);			
			}
		});
		// The download runs as a task, so this method returns before it finishes, and the finish
		// listener does the opening.
		window.dockingManager.runTask(downloader, downloadIcon, "DownloadManualTaskDialog", null);
	}
	
	/**
	 * Perform password changing logic by retrieving the SYSUSER from the database and
	 * display a dialog allowing to enter a new password.
	 * 
	 * @param ref of the database to be used.
	 * @param isRequested flag if the password change is forced
	 */
	public static void changePassword (final DatabaseRef ref, final boolean isRequested) {
		final BatteryManager manager = BatteryManager.getInstance();
		final MainWindow window = manager.getMainWindow();
		final DatabaseManager databaseManager = manager.getDatabaseManager();
		
		// use the active connection if none is given
		final DatabaseRef databaseRef = ref != null ? ref : DatabaseSetup.getActiveConnector();
		// A null ref falls back to the active connection. The method ends without a message when
		// there is none, when the manager has no info for the reference, or when it is not
		// connected.
		if (databaseRef == null) {
			return;
		}
		
		// verify database and database connection
		if (databaseManager.getDatabaseInfo(databaseRef) == null || !databaseRef.isConnected()) {
			return;
		}
		
		// get connection info
		final ConnectionInfo connectionInfo = (ConnectionInfo)databaseRef.getContext();
		// The session record kept in the connection context is the current application user.
		// Without it, the password cannot be changed and CHANGE_PASSWORD_NOT_AVAILABLE is shown.
		if (connectionInfo == null || connectionInfo.getSession() == null) {
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "CHANGE_PASSWORD_NOT_AVAILABLE");
			window.statusBar.showMessage(message, MessageType.INFO, 10000);
			return;
		}
		final DbRecord dataset = connectionInfo.getSession();
		// Whether a password hash exists decides between changing and first setting: it chooses
		// the dialog with an old-password check and the cancel message used later.
		final boolean hasPassword = SysUserDao.getPasswordHash(dataset) != null;

		// create input dialog and layout
		String title = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PASSWORD_DIALOG_TITLE");
		String titleText = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PASSWORD_TITLE");
		if (isRequested) {
			title = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PASSWORD_TITLE_FORCED");
			titleText = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PASSWORD_SUBTITLE_FORCED");
		}
		final String hint = BatteryManager.getLocalizedText(MainBalloonStrings.class, "PASSWORD_HINT");
		final PasswordDialog inputDialog;
		// With an existing hash, the dialog checks the entered old password against that hash
		// through SysUserDao.checkPassword before it accepts a change.
		if (hasPassword) {
			// create input dialog object with old password
			final String pwdHash = SysUserDao.getPasswordHash(dataset);
			inputDialog = PasswordDialog.create(window, title, hint, (password) -> {
					return SysUserDao.checkPassword(password, pwdHash);
				});
			inputDialog.setSubtitle(titleText);
		} else {
			// create input dialog object w/o old password, first time entry
			inputDialog = PasswordDialog.create(window, title, hint);
		}
		inputDialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_INPUT_DIALOG_MEMORY"));
		inputDialog.layoutDialog();
		inputDialog.setCancelKey(KeyEvent.VK_ESCAPE);				
		BatteryManager.getInstance().attachMenu(inputDialog);
		inputDialog.setConfirmation(true);
		// The validator rejects a password whose trimmed length is shorter, meaning one with
		// leading or trailing whitespace. Otherwise it accepts any length of at least
		// UserPanel.MIN_PASSWORD_LENGTH. For example ' secret' fails the trim check, and any
		// exception also counts as invalid.
		inputDialog.setValidator((passwordField) -> {
			try {
				final String password = passwordField.getText();
				if (password.trim().length() < password.length()) {
					return false;
				} else if (password.length() >= UserPanel.MIN_PASSWORD_LENGTH) {
					return true;
				}
				return false;
			} catch (Exception e1) { return false; }
		});

		// wait for user modal input
		final AppPreferences prefs = manager.getOptions();
		// The dialog state is restored under 'ChangePasswordDialog' and stored again after
		// showDialog, whatever the result.
		prefs.restoreState("ChangePasswordDialog", inputDialog);
		int result = inputDialog.showDialog();
		prefs.storeState(inputDialog);
		// Only result 1 proceeds. Cancelling reports 'not changed' when a password existed and
		// 'not set' otherwise.
		if (result != 1) {
			final String message = hasPassword ? BatteryManager.getLocalizedText(MainBalloonStrings.class, "CHANGE_PASSWORD_DIALOG_CANCELLED") : BatteryManager.getLocalizedText(MainBalloonStrings.class, "SET_PASSWORD_DIALOG_CANCELLED");
			window.statusBar.showMessage(message, MessageType.INFO, 5000);
			return;
		}		
		
		// do database update of password hash field
		final DbRecord update = SysUserDao.updateUserPassword(dataset, inputDialog.getPassword().toCharArray());
		if (update != null) {
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "CHANGE_PASSWORD_DIALOG_SUCCESS");
			window.statusBar.showMessage(message, MessageType.INFO, 5000);
			final ConnectionInfo connInfo = (ConnectionInfo)databaseRef.getContext();
			// The new record replaces the session in the connection context, so later checks in
			// this method use the new hash.
			connInfo.setSession(update);
		} else {
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "CHANGE_PASSWORD_DIALOG_FAILED");
			window.statusBar.showMessage(message, MessageType.ERROR, 10000);
		}
		
		// refresh connections
		window.refreshConnections();
	}
	
	/**
	 * Open the connections dialog with the current settings and the selection.
	 */
	public static ConnectionDialog editConnections (final DatabaseRef selectedRef, final ConnectionDialog dialog, final boolean setDefaults, final boolean openMode) {
		
		// get handles to component holding instances
		final DialogManager dialogs = DialogManager.getInstance();
		final BatteryManager batman = BatteryManager.getInstance();
		final DatabaseManager dbman = batman.getDatabaseManager();
		final MainWindow window = batman.getMainWindow();
		
		// open manage connections dialog - reset an already created dialog instance
		final ConnectionDialog connectionDialog;
		// Without a passed dialog, the shared one is opened. If it already existed it is reset
		// first, because openDialog returns the cached instance with its previous edits.
		if (dialog == null) {
			final boolean cached = dialogs.isDialogCreated(DialogManager.databaseConnectionDialogKey);
			connectionDialog = (ConnectionDialog)dialogs.openDialog(DialogManager.databaseConnectionDialogKey);
			if (cached) {
				connectionDialog.reset();
			}
		} else {
			connectionDialog = dialog;
		}
		
		// set main frame and connections
		connectionDialog.setDockingManager(window.dockingManager);
		// The current connections are copied into a Vector, the form setConnections expects.
		final DatabaseInfo[] available = dbman.getConnections();
		final Vector<DatabaseInfo> availableVector = new Vector<DatabaseInfo>(available.length);
		for (final DatabaseInfo connection : available) {
			availableVector.addElement(connection);
		}
		connectionDialog.setConnections(availableVector);
		// The selection defaults to the combo box entry and is overridden by the name of
		// selectedRef when one is given; a null name selects nothing.
		String selected = window.connectionCombo.getSelectedName();
		if (selectedRef != null) {
			selected = dbman.getConnectionName(selectedRef);
		}
		if (selected != null) {
			connectionDialog.selectConnection(selected);
		}
		if (setDefaults) {
			connectionDialog.createDefaults();
		}
		
		// wait for user input
		final int result = connectionDialog.showDialog();
		// Results 1 and 2 both store the edited connections and refresh the window. Any other
		// result only reports CONNECTIONS_UNCHANGED.
		if (result == 1 || result == 2) {
			dbman.setConnections(connectionDialog.getConnections());
			window.refreshConnections();
		
			// adjust currently selected combo box item
			final DatabaseInfo[] selectedList = connectionDialog.getConnections();
			// Exactly one returned connection becomes the combo box selection.
			// setSelectedConnection(null) below then keeps the current database from being
			// replaced.
			if (selectedList != null && selectedList.length == 1) {
				final String selectedConnection = selectedList[0].getName(null);
				if (selectedConnection != null) {
					window.connectionCombo.selectByName(selectedConnection);
				}
			}
			
			// set the selected database to null as the current database shall not be replaced
			dbman.setSelectedConnection((DatabaseInfo)null);
			
			// open a connection immediately to the selected database
			if (result == 2 && openMode == true && selectedList != null && selectedList.length == 1) {
				final DatabaseInfo connection = selectedList[0];
				// Result 2 in open mode with one connection opens a session only if the connection
				// has a URL, is complete, and validates without error against the available
				// drivers. Otherwise the database manager's error dialog is shown.
				final boolean needsConnecting =
							connection.getUrl(null) != null &&
							connection.isComplete() &&
							connection.validate(((DriverProvider)dbman).getDrivers(), dbman) == null;
				if (needsConnecting) {
					dbman.openSession(connection, true, false, true, true);
				} else {
					// database cannot be connected, show error
					final String errorTemplate = BatteryManager.getLocalizedText(DatabaseManager.class, "INVALID_CONNECTION");
					final String clientName = BatteryManager.getLocalizedText(DatabaseManager.class, "CLIENT_ERROR_TITLE", new String[] {"(%name%)"}, new String[] { connection.getName("") });
					DatabaseSetup.showErrorDialog(clientName, errorTemplate, null);
				}
			}
		} else {
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "CONNECTIONS_UNCHANGED");
			window.statusBar.showMessage(message, MessageType.INFO, 5000);
		}
		
		return connectionDialog;
	}

	/**
	 * Open the options frame with the current settings and make the adjustments for document
	 * properties, printing options, etc.
	 */
	public static void applyOptions () {
		
		// get handles to component holding instances
		final DialogManager dialogs = DialogManager.getInstance();
		final BatteryManager batman = BatteryManager.getInstance();
		final MainWindow window = batman.getMainWindow();
		final AppPreferences prefs = batman.getOptions();
		
		// activate options dialog, applying changes afterwards
		final OptionsDialog optionsDialog = (OptionsDialog)dialogs.openDialog(DialogManager.optionsDialogKey);
		optionsDialog.showDialog();
		final int result = optionsDialog.getResult();
		// Only result 1 applies the settings below; any other result shows OPTIONS_UNCHANGED.
		if (result == 1) {
			final Config store = prefs.getConfig();

			// adjust settings affected by the options dialog
			batman.updateEdtMonitor();
			batman.updateAutoSaveTask();
			window.refreshMenus(true);
			
			// print settings for docking frame
			final String printerName = PrintingOptions.getPrinterName("OptionsPrinting", store, "");
			// A blank printer name becomes null for the print support, the same blank check as the
			// menu print actions.
			window.getDockingManager().getPrintSupport().setPrinterName(printerName != null && !printerName.trim().isEmpty() ? printerName : null);
			
			// font size option, selected by font size dialog
			final int userFontSize = GuiOptions.getFontScale("OptionsGUI", store, 100);
			FontScaling.getScaler().setScale(userFontSize, true);
			
			// show files and directories option, selected by dialog
			final boolean showFiles = FileOptions.isShowFiles("OptionsFiles", store, true);
			FileSettings.getInstance().setShowFiles(showFiles);
				
			// set drag & drop on panels having this option
			final DockingManager dockingManager = window.dockingManager;
			final boolean controlActive = DragAndDropOptions.isEnabled("OptionsDragAndDrop", store);

			// on file system windows
			final DockingUnit[] fileUnits = dockingManager.getUnits(FileSystemUnit.class);
			// Drag in file and VFS windows is enabled only when drag and drop as a whole and the
			// window's own drag option are both on. Only the first unit of each kind is updated.
			if (fileUnits.length >= 1) {
				final FileSystemUnit fileUnit = (FileSystemUnit)fileUnits[0];
				final boolean dragActive = DragAndDropOptions.isDragEnabled("OptionsDragAndDrop", store, "DND_FSWINDOW_DRAG");
				fileUnit.setDragEnabled(controlActive && dragActive);
			}

			// on virtual file system windows
			final DockingUnit[] vfsUnits = dockingManager.getUnits(VfsUnit.class);
			if (vfsUnits.length >= 1) {
				final VfsUnit vfsUnit = (VfsUnit)vfsUnits[0];
				final boolean dragActive = DragAndDropOptions.isDragEnabled("OptionsDragAndDrop", store, "DND_VFSWINDOW_DRAG");
				vfsUnit.setDragEnabled(controlActive && dragActive);
			}
			
			// refresh monitor windows
			final DockingUnit[] monitorUnits = dockingManager.getUnits(MonitorUnit.class);
			if (monitorUnits.length >= 1) {
				final MonitorUnit monitorUnit = (MonitorUnit)monitorUnits[0];
				monitorUnit.refresh();
			}
			
			// set docking option and adjust accelerator at 'hide window'
			final boolean docking = DockingOptions.isHideOnEscape("OptionsDocking", store, false);
			// When hide-on-escape is on, Escape becomes the accelerator of the hide-window menu
			// item; otherwise the accelerator is removed with null.
			dockingManager.setHideOnEscape(docking);
			final KeyStroke accelerator = docking ? KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0) : null;
			window.menuHideWindow_I18N.setAccelerator(accelerator);

			// apply further docking options
			dockingManager.setTabPlacement(DockingOptions.getTabPlacement("OptionsDocking", store, DockingOptions.DEFAULT_TAB_PLACEMENT));
			// The three flags set close, minimize and maximize button visibility, each defaulting
			// to true.
			dockingManager.setButtonsVisible(DockingOptions.isCloseable("OptionsDocking", store, true), 
					DockingOptions.isMinimizable("OptionsDocking", store, true), 
					DockingOptions.isMaximizable("OptionsDocking", store, true));
			
			// set logging levels according to preferences
			final Level logLevel = GuiOptions.getLogLevel("OptionsGUI", store, null);
			// A null level leaves both loggers unchanged. A set level applies to the application
			// logger and to the VFS library logger alike.
			if (logLevel != null) {
				batman.getLogger().setLevel(logLevel);
				final VFSLibSettings vfslibSettings = VFSLibSettings.getSharedInstance();
				vfslibSettings.getLogger().setLevel(logLevel);
			}
			
			// display a hint that all options have been applied
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "OPTIONS_APPLIED");
			window.statusBar.showMessage(message, MessageType.INFO, 5000);
		} else {
			final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "OPTIONS_UNCHANGED");
			window.statusBar.showMessage(message, MessageType.INFO, 5000);
		}
	}
	
	@Override 
	public void handleAbout (final AboutEvent event) {
		// reuse existing dialog for status and about display, 
		// ensures that only one status dialog is opened at any time
		final StatusDialog aboutDialog = (StatusDialog)DialogManager.getInstance().openDialog(DialogManager.statusDialogKey);
		aboutDialog.selectPage(AboutPage.class.getName());
		aboutDialog.showDialog();
	}
	/**
	 * The desktop Preferences request and the preferences menu item share applyOptions.
	 */
	@Override 
	public void handlePreferences (final PreferencesEvent event) {
		applyOptions();
	}
	@Override 
	public void handleQuitRequestWith (final QuitEvent event, final QuitResponse response) {
		// true from exitApplication means the exit was cancelled, so the quit is cancelled too.
		// Otherwise the platform is told to perform the quit.
		if (exitApplication(false, true)) {
			response.cancelQuit();
		} else {
			response.performQuit();
		}
	}

	/**
	 * Display the properties of all existing device tables.
	 */
	public static void showManageTables (final DatabaseRef selected, final Component base) {
		final AppPreferences prefs = BatteryManager.getInstance().getOptions();
		
		// create table panel
		final TablesPanel contentPanel = new TablesPanel();
		
		// create modal dialog object		
		final ModalDialog dialog = ModalDialog.create(
				base, 
				BatteryManager.getLocalizedText(MainBalloonStrings.class, "MANAGE_TABLES_TITLE"),
				null,
				null,
				contentPanel);
		// Removing the cancel button and relabeling OK as Close makes this a view-and-close
		// dialog. Turning validation off keeps Close always enabled.
		dialog.getCancelButton().getParent().remove(dialog.getCancelButton());
		dialog.getOkButton().setText(BatteryManager.getLocalizedText(MainBalloonStrings.class, "CLOSE"));
		dialog.setValidating(false); // ensure OK button is always active

		// set sizing of dialog
		final Dimension size = new Dimension (600, 450);
		dialog.setSize(size);
		// The dialog is centered only when the base is a Window; other components keep the default
		// location.
		if (base instanceof Window) {
			dialog.setLocation(DialogLocator.getCenteredLocation((Window)base, size.width, size.height));
		}
		
		// prepare content
		contentPanel.setCloseButton(dialog.getOkButton());
		contentPanel.setDatabase(selected);

		// set help and key handling
		dialog.setHelpId(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_MANAGE_TABLES"));
		dialog.setCancelKey(KeyEvent.VK_ESCAPE);				
		BatteryManager.getInstance().attachMenu(dialog);
		
		// wait for user action
		prefs.restoreState("ManageTablesDialog", dialog);
		// The stored 'ManageTablesDialog' state is applied before showing, so it can override the
		// size set above.
		dialog.toFront();
		dialog.showDialog();

	}

	/**
	 * Display the properties of all existing sequences.
	 */
	public static void showManageSequences (final DatabaseRef selected, final Component base) {
		final AppPreferences prefs = BatteryManager.getInstance().getOptions();
		
		// create table panel
		final SequencesPanel contentPanel = new SequencesPanel();
		
		// create modal dialog object		
		final ModalDialog dialog = ModalDialog.create(
				base, 
				BatteryManager.getLocalizedText(MainBalloonStrings.class, "MANAGE_SEQUENCES_TITLE"),
				null,
				null,
				contentPanel);
		// Same setup as showManageTables, with a wider dialog and the 'ManageSequencesDialog'
		// state key.
		dialog.getCancelButton().getParent().remove(dialog.getCancelButton());
		dialog.getOkButton().setText(BatteryManager.getLocalizedText(MainBalloonStrings.class, "CLOSE"));
		dialog.setValidating(false); // ensure OK button is always active

		// set sizing of dialog
		final Dimension size = new Dimension (650, 450);
		dialog.setSize(size);
		if (base instanceof Window) {
			dialog.setLocation(DialogLocator.getCenteredLocation((Window)base, size.width, size.height));
		}
		
		// prepare content
		contentPanel.setCloseButton(dialog.getOkButton());
		contentPanel.setDatabase(selected);

		// set help and key handling
		dialog.setHelpId(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_MANAGE_SEQUENCES"));
		dialog.setCancelKey(KeyEvent.VK_ESCAPE);				
		BatteryManager.getInstance().attachMenu(dialog);
		
		// wait for user action
		prefs.restoreState("ManageSequencesDialog", dialog);
		dialog.toFront();
		dialog.showDialog();
	}

	/**
	 * Ask user for uninstall application.
	 * @return value 'true' if the application should be uninstalled/cleanly uninstalled.
	 */
	protected boolean confirmUninstall (final boolean clean) {
		QuestionDialog dialog = QuestionDialog.createConfirmation(BatteryManager.getInstance().getMainWindow().dockingManager);
		dialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_UNINSTALL"));
		// clean chooses the message that also announces deleting the local configuration; both
		// variants return true only for choice 0.
		final String key = clean ? "ASK_CLEAN_UNINSTALL" : "ASK_UNINSTALL";
		final String ask_uninstall = BatteryManager.getLocalizedText(MainBalloonStrings.class, key);
		dialog.setMessage(ask_uninstall);
		dialog.setCancelKey(KeyEvent.VK_ESCAPE);				
		BatteryManager.getInstance().attachMenu(dialog);
		dialog.setSize(new Dimension(440, 220));
		final String uninstall = BatteryManager.getLocalizedText(MainBalloonStrings.class, "BUTTON_UNINSTALL");
		JButton button = dialog.addButton(uninstall);
		button.setName("BUTTON_UNINSTALL");
		button = dialog.addButton(2);
		button.setName("BUTTON_CANCEL");
		dialog.setDefaultButton(1);
		final String registryKey = "Uninstall";
		BatteryManager.registerUnit(registryKey, dialog);
		int choice = dialog.showDialog();
		BatteryManager.removeUnit(registryKey);
		return choice == 0;
	}
	/**
	 * Runs only under Web Start and after confirmation. It launches the Web Start uninstall with
	 * the restart URL, then either exits without saving and deletes the application data directory
	 * (clean), or exits normally. The community edition may first open the feedback page in the
	 * browser when online.
	 */
	protected void uninstallApplication (final boolean clean) {
		// uninstall only allowed in Java Web Start
		if (!WebStartSupport.isActive()) {
			return;
		}
		if (!confirmUninstall(clean)) {
			return;
		}
		
		// create uninstall Web Start parameters and URL
		final BatteryManager batman = BatteryManager.getInstance();
		final Edition edition = batman.getLicense();
		final ProductInfo info = batman.getDeployProperties();
		// The launch argument is '-uninstall' followed by the restart URL, which is empty when the
		// property is unset.
		WebStartSupport.launch("-uninstall " + System.getProperty("com.lf.restart.url", ""));
		final URL homepageUrl = info.getFeedbackUrl();
		if (clean) {
			// close application and perform cleaning here
			exitApplication(false, false);

			// exitApplication(false, false) above skips saving the preferences, so the application
			// data directory is deleted without being rewritten; two delete calls with different
			// flags follow.
			final File configPath = batman.getAppDataDir();
			FileUtil.delete(configPath, false);
			FileUtil.delete(configPath, true);

			// open homepage with support
			if (homepageUrl != null && edition.isCommunityEdition() && NetworkCheck.isOnline(5000)) {
				// The feedback page opens only if it is set, the edition is the community edition,
				// and NetworkCheck reports the machine online.
				DesktopUtil.browse(String.valueOf(homepageUrl));
			}

			BatteryManager.exit(0, batman.getDatabaseManager());
			
		} else {
			// open homepage with support
			if (homepageUrl != null && edition.isCommunityEdition() && NetworkCheck.isOnline(5000)) {
				DesktopUtil.browse(String.valueOf(homepageUrl));
			}

			// exit application
			exitApplication(true, true);
		}
	}
	/**
	 * The install4j variant: after confirmation it runs the install4j uninstaller with a callback
	 * that performs a saving exit. Outside install4j it does nothing.
	 */
	protected void uninstall () {
		// uninstall only allowed in Install4J/offline mode
		if (!InstallerSupport.isAvailable()) {
			return;
		}
		if (!confirmUninstall(false)) {
			return;
		}
		
		// run the install4j uninstaller
		InstallerSupport.executeUninstall("uninstall",
				() -> { exitApplication(true, true); });
	}
	
	/**
	 * Execute the database wizard, select an existing database or create a new database 
	 * connection.
	 * <p>
	 * This method has to be executed in EDT.
	 * 
	 * @return result the latter dialog result, either OK or Cancel
	 */
	public static int showDatabaseWizard (final boolean initial) {
		// Called off the event thread, it dumps the stack and returns -1 without opening the
		// wizard.
		if (!SwingUtilities.isEventDispatchThread()) {
			Thread.dumpStack();
			return -1;
		}
		
		// get handles for manager objects
		final DialogManager dialogs = DialogManager.getInstance();
		final BatteryManager batman = BatteryManager.getInstance();
		final MainWindow window = batman.getMainWindow();
		
		// create and open database wizard dialog 
		final boolean cached = dialogs.isDialogCreated(DialogManager.databaseWizardKey);
		// A cached wizard is reset before use, and again at the end, so each run starts empty.
		final DatabaseWizard wizard = (DatabaseWizard)dialogs.openDialog(DialogManager.databaseWizardKey);
		if (cached == true) {
			wizard.reset();
		}

		// get handle of the default embedded database
		final DatabaseManager dbman = batman.getDatabaseManager();
		final DatabaseInfo[] embeddedDatabases = dbman.findConnections(EmbeddedDatabase.class.getName());
		// The first embedded connection preselects the wizard. If none exists, the defaults are
		// rebuilt and the first is preselected and added back, relying on buildEmbeddedConnections
		// returning at least one entry.
		if (embeddedDatabases.length >= 1) {
			wizard.setConnection(embeddedDatabases[0]);
		} else {
			// default embedded database was removed, recreate it
			final DatabaseInfo[] info = DatabaseSetup.buildEmbeddedConnections(dbman);
			wizard.setConnection(info[0]);
			dbman.addConnection(info[0].getKey(null), info[0]);
			window.refreshConnections();
		}
	
		// perform the database wizard and adjust the UI and the database (on success)
		final int result = wizard.showDialog();
		// selectedName is set only when the wizard created a connection whose key was not yet
		// known, so existing connections are neither added twice nor reselected.
		String selectedName = null;
		if (result == 1) {
			
			// get return value from the wizard
			final DatabaseWizardResult wizardResult = wizard.getResult();
			// open a session associated with the connected database, if requested
			final DatabaseInfo info = wizardResult.getConnection();
			// A session opens only for a created connection when the wizard result asks for a
			// connect.
			if (wizardResult.isConnectionCreated() && info != null) {
				final String key = info.getKey("");
				if (dbman.findConnections(key).length == 0) {
					dbman.addConnection(key, info);
					selectedName = info.getName("");
				}
				if (wizardResult.isConnectRequested()) {
					dbman.openSession(info, true, false, false, true);
				}
			}

			// on initial setup, show hints for adding batteries and devices
			if (initial) {
				// On initial setup, the first session-aware unit's tab component anchors the
				// batteries balloon. The device-setup balloon at the devices menu is shown from
				// the callback passed with the first one.
				DockingUnit[] sessions = window.dockingManager.getUnits(SessionAwareUnit.class);
				if (sessions.length >= 1) {
					JComponent componentTab = (JComponent)((SessionAwareUnit)sessions[0]).getContainer().getComponent();
					ImageUtil.showBalloon(
							"BALLOON_MYBATTERIES",
							componentTab,
							BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_MYBATTERIES"),
							180,
							true, 
							null,
							(tip) -> {
								ImageUtil.showBalloon(
								"BALLOON_SETUP_DEVICE", 
								window.menuDevices_I18N,
								BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_SETUP_DEVICE"),
								180, true, null, null);
							});
				}
			}
		}

		// refresh UI
		window.refreshConnections();
		
		// adjust combo box selection of database, do this AFTER adjusting the 
		// list items. This will create a combo selection event.
		if (selectedName != null) {
			// The selection is made after the refresh above so the entry exists in the list;
			// selecting fires a combo selection event.
			window.connectionCombo.selectByName(selectedName);
		}
		wizard.reset();
		return result;
	}
	
	/**
	 * Execute the device wizard, select a serial port, USB device or custom device
	 * and open its device window.
	 * <p>
	 * This method has to be executed in EDT.
	 * 
	 * @return result the latter dialog result, either OK or Cancel
	 */
	public static int showDeviceWizard () {
		// Same event-thread guard as showDatabaseWizard: from another thread, -1 is returned and
		// nothing opens.
		if (!SwingUtilities.isEventDispatchThread()) {
			Thread.dumpStack();
			return -1;
		}
		
		// get handles for manager objects
		final DialogManager dialogs = DialogManager.getInstance();
		final BatteryManager batman = BatteryManager.getInstance();
		final MainWindow window = batman.getMainWindow();
		final DatabaseManager dbman = batman.getDatabaseManager();
		
		// create and open device wizard dialog
		final boolean cached = dialogs.isDialogCreated(DialogManager.deviceWizardKey);
		final DeviceWizard wizard = (DeviceWizard)dialogs.openDialog(DialogManager.deviceWizardKey);
		if (cached) {
			wizard.reset();
		}
	
		// perform the device wizard, create a new device window
		final int result = wizard.showDialog();
		// Only result 1 creates a window. It needs a selected type, a database reference and a
		// device id other than -1.
		if (result == 1) {
			
			// get result of the first wizard panel
			final String type = wizard.getDevicePage().getSelectedType();

			// get result of the second wizard panel
			final DeviceSelectionPanel deviceSelectionPanel = wizard.getSelectionPage();
			final DatabaseRef databaseRef = deviceSelectionPanel.getSelectedDevice();
			final String connectionName = dbman.getDatabaseInfo(databaseRef).getKey(null);
			final int deviceId = deviceSelectionPanel.getSelectedDeviceId();
			final String selectionValue = deviceSelectionPanel.getSelectedDeviceType();

			// if all fields are valid, allow to add a new device to the list of opened windows
			if (type != null && databaseRef != null && deviceId != -1) {
				// 'CUSTOM_DEVICE' creates a plugin device, a type starting with 'USB ' is a USB
				// device key, and any other type is treated as a serial port name.
				if (type.equals("CUSTOM_DEVICE")) {
					final CustomDevice customDevice = CustomDevice.createDevice(selectionValue, deviceId, databaseRef);
					final String customDeviceKey = DeviceRegistry.getInstance().addDevice(customDevice);
					final String windowKey = StringMatcher.join(new String[] {
							"CustomDeviceWindow", connectionName, customDeviceKey,
						}, "_");
					// Stored settings under the new window key are removed before the window is
					// created, so it does not pick up state saved for an earlier window with the
					// same connection and device.
					batman.getOptions().getConfig().remove(windowKey);
					final CustomDeviceWindow customDeviceWindow = CustomDeviceWindow.createWindow(databaseRef, customDeviceKey, customDevice);
					window.getDockingManager().addUnit(customDeviceWindow, true);
					customDevice.bindUnit(customDeviceWindow);
					
					customDeviceWindow.selectDeviceById(deviceId);

					// mark menu item as open device window
					window.addCustomItem(customDeviceWindow, true, customDevice, windowKey);

				} else if (type.startsWith("USB ")) {
					final String usbDeviceKey = type;
					// claimDevice returns null when the device cannot be claimed; USB_DEVICE_USED
					// then names the key and no window is created.
					final UsbDevice usbDeviceObject = UsbDeviceRegistry.getInstance().claimDevice(usbDeviceKey);
					if (usbDeviceObject != null) {
						final String windowKey = StringMatcher.join(new String[] {
								"USBDeviceWindow", connectionName, usbDeviceKey,
							}, "_");
						batman.getOptions().getConfig().remove(windowKey);
						final UsbDeviceWindow usbDeviceWindow = UsbDeviceWindow.createWindow(databaseRef, usbDeviceObject, usbDeviceKey);
						window.getDockingManager().addUnit(usbDeviceWindow, true);
						usbDeviceWindow.selectDeviceId(deviceId);

						// mark menu item as open device window
						window.addUsbItem(usbDeviceWindow, true, usbDeviceKey);
					} else {
						final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "USB_DEVICE_USED", new String [] { "(%name%)" }, new String[] { usbDeviceKey });
						window.statusBar.showMessage(message, MessageType.ERROR, 30000);					
					}
					
				} else {
					final String portName = type;
					// claimPort returns null when the port cannot be claimed; SERIAL_PORT_USED
					// then names the port and no window is created.
					final SerialPort port = SerialPortRegistry.getInstance().claimPort(portName);
					if (port != null) {
						final String windowKey = StringMatcher.join(new String[] {
								"SerialPortWindow", connectionName, portName,
							}, "_");
						batman.getOptions().getConfig().remove(windowKey);
						final SerialPortWindow serialPortWindow = SerialPortWindow.createWindow(databaseRef, port, portName);
						window.getDockingManager().addUnit(serialPortWindow, true);
						serialPortWindow.selectDeviceById(deviceId);

						// mark menu item as open port window
						window.addSerialItem(serialPortWindow, true, portName, windowKey);

					} else {
						final String message = BatteryManager.getLocalizedText(MainBalloonStrings.class, "SERIAL_PORT_USED", new String [] { "(%name%)" }, new String[] { portName });
						window.statusBar.showMessage(message, MessageType.ERROR, 30000);					
					}
				}
			}
		}
		// The wizard is reset after every run, whatever the result, so a cached instance holds no
		// selection from this run.
		wizard.reset();
		return result;
	}
}
