package com.lf.battman.device;

import static com.lf.battman.gui.ProgramDriver.find;
import static com.lf.battman.gui.ProgramDriver.print;
import static com.lf.battman.gui.ProgramDriver.waitForWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import com.lf.battman.barcode.BarcodeScannerPanel;
import com.lf.battman.barcode.BarcodeSettingsPanel;
import com.lf.battman.barcode.BarcodeTools;
import com.lf.battman.battery.ui.BatteryInfoPanel;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.battman.battery.ui.BatteryStatusPanel;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.device.custom.CustomDeviceWindow;
import com.lf.battman.device.custom.SerialPortWindow;
import com.lf.battman.device.custom.UsbDeviceWindow;
import com.lf.battman.gui.ProgramDriver;
import com.lf.battman.devicewizard.DeviceWizard;
import com.lf.battman.powerswitch.ui.PlugPanel;
import com.lf.battman.powerswitch.ui.PowerSwitchSettingsPanel;
import com.lf.battman.ui.settings.LoggingOptionsPanel;
import com.lf.commons.db.DatabaseRef;
import com.lf.battman.devices.DeviceEditPanel;
import com.lf.battman.gui.MainWindow;

/**
 * Scenarios of the devices, run inside the program's JVM by {@link com.lf.battman.gui.ProgramDriver}
 * (action call:com.lf.battman.device.DevicesScenario#method). Each acts as a user: the menus, the device
 * wizard and the device windows, against the emulators the test started; it prints "DRIVER key=value" lines.
 * The system property scenario.shots names a folder for screenshots (when trying it out by hand).
 */
public class DevicesScenario {

	/** System property: the serial port (pseudo-terminal link) of the device of the scenario. */
	static final String PORT = "scenario.port";
	/** System property: the DVTYPE of the device row to pick in the wizard. */
	static final String MODEL = "scenario.model";

	/** Adds a device row per supported model (Database &gt; Initial Datasets). */
	public static void initialDatasets() throws Exception {
		// Blocks until the program's main window is there.
		MainWindow window = waitForWindow();
		SwingUtilities.invokeAndWait(() -> window.menuItemInitialDatasets_I18N.doClick());
		print("datasets", waitFor(() -> window.getStatusBar().toString().length() > 0, 5));
		// Fixed pause so the datasets are written before the next action of the run.
		Thread.sleep(2000);
	}

	/**
	 * Device Wizard: picks the serial port of scenario.port (or the network device when it is "custom", or the
	 * first USB device when it is "usb"), then the device row of the model scenario.model, and finishes.
	 */
	public static void wizard() throws Exception {
		MainWindow window = waitForWindow();
		String port = System.getProperty(PORT);
		String model = System.getProperty(MODEL);
		// Queued, not waited for, so this thread can go on to find the wizard window the click
		// opens.
		SwingUtilities.invokeLater(() -> window.menuItemDeviceWizard_I18N.doClick());
		// Polls up to 20 seconds for a showing DeviceWizard; "wizard.open" prints false when none
		// came.
		DeviceWizard wizard = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof DeviceWizard && w.isShowing()) {
					return (DeviceWizard) w;
				}
			}
			return null;
		}, 20);
		print("wizard.open", wizard != null);
		// scenario.port must be set. "custom" picks "Network device", "usb" picks the first entry
		// starting with "USB ", and anything else is a link. For example, a link to /dev/pts/3
		// gives "Serial port 3 -".
		String prefix = port.equals("custom") ? "Network device" : port.equals("usb") ? "USB " : "Serial port " + portName(port) + " -";
		JList<?> list = waitFor(() -> {
			for (JList<?> l : find(JList.class)) {
				// Only a list inside the wizard with at least one entry counts, so lists of other
				// windows are ignored.
				if (SwingUtilities.getWindowAncestor(l) == wizard && l.getModel().getSize() > 0) {
					return l;
				}
			}
			return null;
		}, 20);
		AtomicReference<String> choices = new AtomicReference<>("");
		SwingUtilities.invokeAndWait(() -> {
			ListModel<?> m = list.getModel();
			// Every entry is recorded for the output. If several match the prefix, the last one
			// stays selected.
			for (int i = 0; i < m.getSize(); i++) {
				choices.set(choices.get() + m.getElementAt(i) + "|");
				if (m.getElementAt(i).toString().startsWith(prefix)) {
					list.setSelectedIndex(i);
				}
			}
		});
		print("wizard.choices", choices.get());
		print("wizard.next", onEdt(() -> wizard.getNextButton().isEnabled()));
		SwingUtilities.invokeAndWait(() -> wizard.getNextButton().doClick());
		JTable table = waitFor(() -> {
			for (DeviceEditPanel panel : find(DeviceEditPanel.class)) {
				if (SwingUtilities.getWindowAncestor(panel) == wizard && panel.getTable().getTable().getRowCount() > 0) {
					return panel.getTable().getTable();
				}
			}
			return null;
		}, 20);
		AtomicReference<String> rows = new AtomicReference<>("");
		SwingUtilities.invokeAndWait(() -> {
			// The Type column is found by its header text; without such a header, column 0 is
			// used.
			int typeColumn = 0;
			for (int c = 0; c < table.getColumnCount(); c++) {
				if ("Type".equals(table.getColumnName(c))) {
					typeColumn = c;
				}
			}
			// A copy, because typeColumn is reassigned in the loop above and a lambda can only use
			// an effectively final variable.
			int column = typeColumn;
			for (int r = 0; r < table.getRowCount(); r++) {
				Object type = table.getValueAt(r, column);
				rows.set(rows.get() + type + "|");
				// scenario.model must be set. The match is on the Type cell's text.
				if (model.equals(String.valueOf(type))) {
					table.setRowSelectionInterval(r, r);
					// the wizard checks the row on a click of the table
					Rectangle cell = table.getCellRect(r, column, true);
					// The selection alone does not check the row: a click (count 1) is dispatched
					// 2 px inside the top left of the cell.
					table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED,
							System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
				}
			}
		});
		print("wizard.rows", rows.get());
		shot("wizard");
		print("wizard.finish", onEdt(() -> wizard.getFinishButton().isEnabled()));
		SwingUtilities.invokeAndWait(() -> wizard.getFinishButton().doClick());
		Thread.sleep(2000);
		print("devices.menu", onEdt(() -> deviceItems(window)));
		shot("window");
	}

	/** Creates the battery "Scenario NiMH" in My Batteries (the test's own row, written through the program's connection). */
	public static void battery() throws Exception {
		// Uses the program's own connection, which is given back in finally even when the insert
		// fails.
		DatabaseRef ref = DatabaseSetup.getActiveConnector();
		Connection conn = ref.getConnection(ref.getConnectionName());
		try (Statement st = conn.createStatement()) {
			// The new MYID from the program's sequence. The scanner scenario expects this battery
			// to get id 1.
			int id = ref.nextValue(ref.getSchema("BATTMANDATA"), "MYBATTERY");
			st.executeUpdate("insert into " + ref.getSchema("BATTMANDATA") + ".MYBATTERY (MYID, MYROWSTATE, MYNAME, MYSIZE, MYRECHARGEABLE, MYVOLTAGE, MYCAPACITY, MYCAPAUNIT, MYCREATED)"
					+ " values (" + id + ", 'A', 'Scenario NiMH', 'AA', 'Y', 1.2, 2000, 'mAh', current_timestamp)");
			print("battery", id);
		} finally {
			ref.releaseConnection(conn, ref.getConnectionName());
		}
	}

	/** Counts rows of a table of the active database (sql: the part after "from BATTMANDATA."). */
	static int count(String sql) throws Exception {
		DatabaseRef ref = DatabaseSetup.getActiveConnector();
		Connection conn = ref.getConnection(ref.getConnectionName());
		// sql is appended after the schema, e.g. count("MXDATA") runs "select count(*) from
		// <schema>.MXDATA". A where clause can follow the table name.
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select count(*) from " + ref.getSchema("BATTMANDATA") + "." + sql)) {
			rs.next();
			return rs.getInt(1);
		} finally {
			ref.releaseConnection(conn, ref.getConnectionName());
		}
	}

	/** Reads a field of an object (its class or a superclass). */
	static Object field(Object o, String name) throws Exception {
		// Walks up from the object's class to Object, so private fields declared in a superclass
		// are found too. The first class that declares the name wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		// Thrown only when no class in the hierarchy declares the field.
		throw new NoSuchFieldException(name);
	}

	/** The texts of a slot tile: time|voltage|current|charged|discharged. */
	static String tile(JComponent panel) throws Exception {
		// Only a BatteryStatusPanel has the elapsed time; the other tiles give the four values
		// alone.
		return onEdt(() -> (panel instanceof BatteryStatusPanel ? ((JLabel) field(panel, "elapsedLabel")).getText() + "|" : "")
				+ ((JTextField) field(panel, "voltageField")).getText()
				+ "|" + ((JTextField) field(panel, "currentField")).getText() + "|" + ((JTextField) field(panel, "chargeField")).getText()
				+ "|" + ((JTextField) field(panel, "dischargeField")).getText());
	}

	/**
	 * Called by reflection: a BatteryStatusPanel answers isIdle, every other tile isInactive.
	 */
	static boolean idle(JComponent tile) throws Exception {
		return (Boolean) tile.getClass().getMethod(tile instanceof BatteryStatusPanel ? "isIdle" : "isInactive").invoke(tile);
	}

	/**
	 * Reflection failures become an unchecked exception, so the getter can be used in Runnable
	 * lambdas, which cannot throw checked ones.
	 */
	static JButton button(JComponent tile, String getter) {
		try {
			return (JButton) tile.getClass().getMethod(getter).invoke(tile);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A charger window on a serial port (opened by {@link #wizard()}): the live slot tiles, slot 1 given the battery
	 * "Scenario NiMH" with the chooser, raw logging ticked in the window's settings, logging started and stopped on the
	 * tile (MXDATA/MXRAWDATA rows, then the prognosis and waste analyses), and the Charts button.
	 */
	public static void charger() throws Exception {
		// The serial port window if one exists, otherwise the first USB device window, or null
		// until one appears.
		Container window = waitFor(() -> find(SerialPortWindow.class).isEmpty() ? find(UsbDeviceWindow.class).stream().findFirst().orElse(null)
				: find(SerialPortWindow.class).get(0), 20);
		List<JComponent> tiles = waitFor(() -> {
			List<JComponent> all = new ArrayList<>(all(window, BatteryStatusPanel.class));
			all.addAll(all(window, BatteryInfoPanel.class));
			// Returns null while there are no tiles or the first tile is still idle, so the wait
			// lasts until the device has reported data.
			return all.isEmpty() || idle(all.get(0)) ? null : all;
		}, 30);
		print("charger.tiles", tiles == null ? 0 : tiles.size());
		print("charger.tile1", tile(tiles.get(0)));
		print("charger.idle", onEdt(() -> {
			StringBuilder idle = new StringBuilder();
			for (JComponent t : tiles) {
				// 'E' for each idle tile, 'B' for each other one, in tile order.
				idle.append(idle(t) ? 'E' : 'B');
			}
			return idle.toString();
		}));
		// raw logging on (Settings tab of the window)
		LoggingOptionsPanel logging = onEdt(() -> all(window, LoggingOptionsPanel.class).stream().findFirst().orElse(null));
		print("charger.loggingOptions", logging != null);
		if (logging != null) {
			// Ticked before logging starts, so the logging below also writes raw rows.
			SwingUtilities.invokeAndWait(() -> logging.getRawDataCheckBox().setSelected(true));
		}
		// the battery chooser of slot 1
		JComponent tile = tiles.get(0);
		// Queued, because the chooser opened by the button may block until it is closed.
		SwingUtilities.invokeLater(() -> button(tile, "getBatteryButton").doClick());
		// Searches every list in the program for the entry and selects it. This runs on the event
		// thread, as waitFor calls it there.
		JList<?> choices = waitFor(() -> {
			for (JList<?> l : find(JList.class)) {
				for (int i = 0; i < l.getModel().getSize(); i++) {
					if (String.valueOf(l.getModel().getElementAt(i)).contains("Scenario NiMH")) {
						l.setSelectedIndex(i);
						return l;
					}
				}
			}
			return null;
		}, 20);
		print("charger.chooser", choices != null);
		shot("chooser");
		// a double click on the entry confirms it
		SwingUtilities.invokeLater(() -> {
			Rectangle cell = choices.getCellBounds(choices.getSelectedIndex(), choices.getSelectedIndex());
			choices.dispatchEvent(new java.awt.event.MouseEvent(choices, java.awt.event.MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
		});
		print("charger.assigned", waitFor(() -> (Boolean) tile.getClass().getMethod("hasBattery").invoke(tile), 10));
		print("charger.logButton", waitFor(() -> button(tile, "getLoggingButton").isEnabled(), 10));
		// The count before logging, so only rows written by this logging run are judged.
		int before = count("MXDATA");
		SwingUtilities.invokeAndWait(() -> button(tile, "getLoggingButton").doClick());
		Thread.sleep(6000);
		shot("logging");
		print("charger.mxdata", count("MXDATA") - before > 0);
		print("charger.mxraw", count("MXRAWDATA") > 0);
		// The same button stops logging. Rows written while it stops are allowed; the count is
		// then taken again 2 seconds later and must not have grown.
		SwingUtilities.invokeAndWait(() -> button(tile, "getLoggingButton").doClick());
		Thread.sleep(3000);
		int after = count("MXDATA");
		Thread.sleep(2000);
		print("charger.stopped", count("MXDATA") == after);
		print("charger.charts", onEdt(() -> button(tile, "getChartsButton").isEnabled()));
		SwingUtilities.invokeLater(() -> button(tile, "getChartsButton").doClick());
		Thread.sleep(3000);
		shot("charts");
		print("charger.windows", onEdt(() -> {
			StringBuilder titles = new StringBuilder();
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof java.awt.Dialog) {
					titles.append(((java.awt.Dialog) w).getTitle()).append('|');
				}
			}
			return titles.toString();
		}));
	}

	/**
	 * The next start: the device window of the last run is open again after the connection (MainWindow.restoreDevices),
	 * and the charger offers to restore the slot batteries of the last run ("Restore Batteries Now").
	 */
	public static void restored() throws Exception {
		MainWindow window = waitForWindow();
		// Up to 30 seconds, as the window is reopened only after the connection is made.
		SerialPortWindow port = waitFor(() -> find(SerialPortWindow.class).stream().findFirst().orElse(null), 30);
		print("restored.window", port != null);
		print("restored.menu", onEdt(() -> deviceItems(window)));
		AbstractButton restore = ProgramDriver.waitForButton("Restore Batteries Now", 30);
		print("restored.dialog", restore != null);
		if (restore != null) {
			shot("restore");
			SwingUtilities.invokeAndWait(restore::doClick);
		}
		BatteryStatusPanel tile = waitFor(() -> {
			List<BatteryStatusPanel> tiles = all(port, BatteryStatusPanel.class);
			// Returns null until slot 1 has a battery again after Restore Batteries Now.
			return tiles.isEmpty() || !tiles.get(0).hasBattery() ? null : tiles.get(0);
		}, 20);
		print("restored.slot1", tile != null);
	}

	/** Devices menu: the check item of the open device window closes it, and the window is gone. */
	public static void closeByMenu() throws Exception {
		MainWindow window = waitForWindow();
		// The first check item of the Devices menu, which belongs to the one open device window.
		JCheckBoxMenuItem item = onEdt(() -> all(window.menuDevices_I18N.getPopupMenu(), JCheckBoxMenuItem.class).get(0));
		SwingUtilities.invokeAndWait(item::doClick);
		Thread.sleep(1000);
		print("menu.closed", onEdt(() -> find(SerialPortWindow.class).isEmpty() && find(CustomDeviceWindow.class).isEmpty()
				&& find(UsbDeviceWindow.class).isEmpty()));
		print("menu.items", onEdt(() -> deviceItems(window)));
	}

	/**
	 * A power socket window (opened by {@link #wizard()} with a network device): host scenario.host and password 1
	 * entered in its settings, Connect; the socket names and states are read from the device; socket 1 is switched.
	 */
	public static void sockets() throws Exception {
		CustomDeviceWindow window = waitFor(() -> find(CustomDeviceWindow.class).stream().findFirst().orElse(null), 20);
		PowerSwitchSettingsPanel settings = onEdt(() -> all(window, PowerSwitchSettingsPanel.class).get(0));
		// scenario.model must be set. Every model not starting with "Delock" is handled as
		// EnerGenie.
		boolean energenie = !System.getProperty(MODEL).startsWith("Delock");
		SwingUtilities.invokeAndWait(() -> {
			settings.getTextFieldHost().setText(System.getProperty("scenario.host"));
			settings.getPasswordField().setText("1");
			// the last socket on when connecting (EnerGenie), all off when the program exits
			settings.getCheckBoxInitial().setSelected(energenie);
			// One state per socket, four sockets: only the last is on at connection. At exit, all
			// four are off.
			settings.setInitialStates(new boolean[] {false, false, false, true});
			settings.getCheckBoxExit().setSelected(true);
			settings.setExitStates(new boolean[] {false, false, false, false});
		});
		print("sockets.connect", onEdt(() -> settings.getButtonConnect().isEnabled()));
		SwingUtilities.invokeAndWait(() -> settings.getButtonConnect().doClick());
		List<PlugPanel> plugs = onEdt(() -> all(window, PlugPanel.class));
		// The sockets are ready once the first plug button is enabled, i.e. the device answered.
		print("sockets.ready", waitFor(() -> plugs.get(0).getButtonPlug().isEnabled(), 20));
		// The names joined with a trailing "|", e.g. "A|B|C|D|".
		print("sockets.names", onEdt(() -> plugs.stream().map(p -> p.getTextFieldName().getText()).reduce("", (a, b) -> a + b + "|")));
		print("sockets.before", sockstates());
		SwingUtilities.invokeAndWait(() -> plugs.get(0).getButtonPlug().doClick());
		Thread.sleep(3000);
		print("sockets.after", sockstates());
		shot("sockets");
	}

	/**
	 * The next start: the power socket window is open again (MainWindow.restoreDevices) with its host and password,
	 * and the initial states are set on its first connection; Refresh reads the states again.
	 */
	public static void socketsRestored() throws Exception {
		CustomDeviceWindow window = waitFor(() -> find(CustomDeviceWindow.class).stream().findFirst().orElse(null), 30);
		print("sockets.restored", window != null);
		List<PlugPanel> plugs = waitFor(() -> all(window, PlugPanel.class).isEmpty() ? null : all(window, PlugPanel.class), 30);
		print("sockets.restoredReady", waitFor(() -> plugs.get(0).getButtonPlug().isEnabled(), 30));
		Thread.sleep(3000);
		print("sockets.initial", sockstates());
	}

	/** The socket states the emulator reports (its status page after a login): e.g. 1,0,0,0. */
	static String sockstates() throws Exception {
		if (System.getProperty(MODEL).startsWith("Delock")) {
			// Delock sockets: the Tasmota "Power" command, whose response body is returned
			// unparsed.
			java.net.URL tasmota = new java.net.URL("http://" + System.getProperty("scenario.host") + "/cm?user=admin&password=1&cmnd=Power");
			return new String(tasmota.openStream().readAllBytes());
		}
		// Other sockets: the password is posted to the login page. The state list comes from
		// "sockstates = [1,0,0,0]" as "1,0,0,0", or the whole page if it is not found.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + System.getProperty("scenario.host") + "/login.html").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("pw=1".getBytes());
		String page = new String(c.getInputStream().readAllBytes());
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("sockstates = \\[([0-9,]*)\\]").matcher(page);
		return m.find() ? m.group(1) : page;
	}

	/**
	 * Database &gt; Edit Devices: the barcode scanner row is edited, its barcode format set to text with CR/LF (which
	 * fills the regular expression), and saved (DVPARAMS).
	 */
	public static void barcodeFormat() throws Exception {
		MainWindow window = waitForWindow();
		// Any failure is printed, and the wait below then times out with "devices.list=false".
		SwingUtilities.invokeLater(() -> { try { com.lf.battman.battery.DeviceQueries.openDeviceEditor(DatabaseSetup.getActiveConnector(), window, null); } catch (Throwable t) { t.printStackTrace(); } });
		DeviceEditPanel list = waitFor(() -> {
			for (DeviceEditPanel panel : find(DeviceEditPanel.class)) {
				if (panel.getTable().getTable().getRowCount() > 0) {
					return panel;
				}
			}
			return null;
		}, 20);
		print("devices.list", list != null);
		SwingUtilities.invokeAndWait(() -> {
			JTable table = list.getTable().getTable();
			for (int r = 0; r < table.getRowCount(); r++) {
				for (int c = 0; c < table.getColumnCount(); c++) {
					// Any cell of the row may hold the model. If several rows match, the last one
					// stays selected.
					if ("Barcode Scanner (RS-232)".equals(String.valueOf(table.getValueAt(r, c)))) {
						table.setRowSelectionInterval(r, r);
					}
				}
			}
		});
		AbstractButton edit = onEdt(() -> all(list, AbstractButton.class).stream().filter(b -> "Edit...".equals(b.getText())).findFirst().orElse(null));
		print("devices.edit", onEdt(() -> edit.isEnabled()));
		SwingUtilities.invokeLater(edit::doClick);
		// the Settings tab of the device form
		print("devices.settingsTab", waitFor(() -> {
			for (javax.swing.JTabbedPane tabs : find(javax.swing.JTabbedPane.class)) {
				int settings = tabs.indexOfTab("Settings");
				// The tab pane must lie outside the main window, so only the device form's
				// Settings tab is chosen.
				if (settings >= 0 && SwingUtilities.getWindowAncestor(tabs) != window) {
					tabs.setSelectedIndex(settings);
					return true;
				}
			}
			// null rather than false, so waitFor keeps polling.
			return null;
		}, 20));
		BarcodeScannerPanel form = waitFor(() -> find(BarcodeScannerPanel.class).stream().findFirst().orElse(null), 20);
		print("devices.form", form != null);
		shot("deviceform");
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<?> formats = form.getComboBoxFormat();
			for (int i = 0; i < formats.getItemCount(); i++) {
				Object item = formats.getItemAt(i);
				if (item instanceof DeviceSelection && "BARCODE_TEXTCRLF".equals(String.valueOf(((DeviceSelection) item).getKey()))) {
					formats.setSelectedIndex(i);
				}
			}
		});
		// The pause lets the form fill the regular expression after the format change.
		Thread.sleep(500);
		print("devices.regex", onEdt(() -> form.getTextFieldRegex_I18N().getText()));
		shot("barcodeform");
		SwingUtilities.invokeAndWait(() -> {
			Window dialog = SwingUtilities.getWindowAncestor(form);
			all(dialog, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		});
		Thread.sleep(1500);
		print("devices.params", params("Barcode Scanner (RS-232)").contains("BARCODE_SCANNER_REGEX_GROUP=1"));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(list).dispose());
	}

	/** The DVPARAMS of the device row of a model, as text. */
	static String params(String model) throws Exception {
		DatabaseRef ref = DatabaseSetup.getActiveConnector();
		Connection conn = ref.getConnection(ref.getConnectionName());
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select DVPARAMS from " + ref.getSchema("BATTMANDATA")
				+ ".DEVICE where DVTYPE = '" + model + "'")) {
			rs.next();
			java.sql.Blob blob = rs.getBlob(1);
			// DVPARAMS as ISO-8859-1 text, or "" when it is null. Blob positions start at 1.
			return blob == null ? "" : new String(blob.getBytes(1, (int) blob.length()), "ISO-8859-1");
		} finally {
			ref.releaseConnection(conn, ref.getConnectionName());
		}
	}

	/**
	 * The barcode scanner window (opened by {@link #wizard()}): the emulator scans "1", the id of the battery
	 * "Scenario NiMH"; the code is shown, copied and recognised as that battery.
	 */
	public static void scanner() throws Exception {
		BarcodeTools tools = waitFor(() -> find(BarcodeTools.class).stream().findFirst().orElse(null), 20);
		print("scanner.tools", tools != null);
		JLabel code = onEdt(() -> (JLabel) field(tools, "labelCode"));
		// Waits up to 30 seconds for the code "1"; otherwise prints null.
		print("scanner.code", waitFor(() -> "1".equals(code.getText()) ? code.getText() : null, 30));
		print("scanner.battery", onEdt(() -> ((JLabel) field(tools, "labelBattery")).getText()));
		print("scanner.recognized", onEdt(() -> BatteryManager.getInstance().getRecognizedBattery() != null
				? BatteryManager.getInstance().getRecognizedBattery().getValue("MYNAME", String.class) : null));
		// The settings are searched in the enclosing SerialPortWindow, or only below the tools
		// panel if there is none.
		BarcodeSettingsPanel options = onEdt(() -> all(SwingUtilities.getAncestorOfClass(SerialPortWindow.class, tools) == null ? tools
				: (Container) SwingUtilities.getAncestorOfClass(SerialPortWindow.class, tools), BarcodeSettingsPanel.class).stream().findFirst().orElse(null));
		print("scanner.options", options == null ? null : onEdt(() -> "beep=" + options.getCheckBoxBeep_I18N().isSelected()
				+ ",clipboard=" + options.getCheckBoxClipboard_I18N().isSelected()));
		print("scanner.clipboard", onEdt(() -> {
			// Prints the clipboard's text, or null when it holds no string.
			java.awt.datatransfer.Transferable content = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			return content != null && content.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.stringFlavor)
					? content.getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor) : null;
		}));
		shot("scanner");
	}

	/** Options &gt; Preferences: the page "Devices &amp; Batteries" (DeviceLoggingPanel, OptionsDevices) is listed and shown. */
	public static void preferences() throws Exception {
		MainWindow window = waitForWindow();
		SwingUtilities.invokeLater(() -> window.menuItemPreferences_I18N.doClick());
		// The page may be offered in a tree or in a list; whichever holds "Devices & Batteries"
		// first is used.
		Object chosen = waitFor(() -> {
			for (javax.swing.JTree tree : find(javax.swing.JTree.class)) {
				for (int r = 0; r < tree.getRowCount(); r++) {
					if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).contains("Devices & Batteries")) {
						tree.setSelectionRow(r);
						return tree;
					}
				}
			}
			for (JList<?> list : find(JList.class)) {
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (String.valueOf(list.getModel().getElementAt(i)).contains("Devices & Batteries")) {
						list.setSelectedIndex(i);
						return list;
					}
				}
			}
			return null;
		}, 20);
		print("preferences.page", chosen != null);
		com.lf.battman.logging.DeviceLoggingPanel page = waitFor(() -> find(com.lf.battman.logging.DeviceLoggingPanel.class).stream().findFirst().orElse(null), 10);
		print("preferences.shown", page != null);
		print("preferences.slider", page == null ? null : onEdt(() -> all(page, javax.swing.JSlider.class).size()));
		shot("preferences");
		SwingUtilities.invokeAndWait(() -> {
			// Every showing dialog is disposed, which also closes Preferences.
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof java.awt.Dialog) {
					w.dispose();
				}
			}
		});
	}

	/** Prints the check items of the devices menu: text=selected. */
	static String deviceItems(MainWindow window) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < window.menuDevices_I18N.getItemCount(); i++) {
			if (window.menuDevices_I18N.getItem(i) instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) window.menuDevices_I18N.getItem(i);
				items.append(item.getText()).append('=').append(item.isSelected()).append('|');
			}
		}
		return items.toString();
	}

	/** The name jSerialComm gives the pseudo-terminal a link points to: /dev/pts/3 is "3". */
	static String portName(String link) throws Exception {
		// Resolves the link to its target; throws if the link does not exist.
		Path target = Paths.get(link).toRealPath();
		return target.getFileName().toString();
	}

	/** Saves a screenshot into the folder of the system property scenario.shots, if set. */
	static void shot(String name) throws Exception {
		String dir = System.getProperty("scenario.shots");
		if (dir != null) {
			// The pause lets the windows repaint before the capture.
			Thread.sleep(500);
			Rectangle screen = new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
			ImageIO.write(new Robot().createScreenCapture(screen), "png", new File(dir, name + ".png"));
		}
	}

	/** Lists the components of a type below a container (showing or not). */
	static <T> List<T> all(Container container, Class<T> type) {
		// Depth first, including hidden components, in the order of the component tree.
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Runs the call on the event thread and rethrows its exception in the calling thread.
	 * invokeAndWait throws when called from the event thread itself, so this must not be.
	 */
	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Waits until the call returns a value other than null or false (called on the EDT); returns it or null. */
	static <T> T waitFor(Callable<T> call, int seconds) throws Exception {
		// Polls ten times a second, e.g. 20 seconds gives 200 tries, each plus the time the call
		// takes on the event thread.
		for (int i = 0; i < seconds * 10; i++) {
			T value = onEdt(call);
			// Boolean.FALSE counts as not ready, so boolean checks can be waited on like lookups.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		return null;
	}
}
