package com.lf.battman.dbactions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.gui.ProgramDriver;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.table.TablePanel;

/** What the scenarios of the record jobs share: EDT calls, windows, the session tabs and SQL on the active database. */
final class JobSupport {

	private JobSupport() {
	}

	/** Runs on the EDT and returns the result. */
	static <T> T edt(Callable<T> call) throws Exception {
		// invokeAndWait returns nothing and takes no checked exception, so the result and any
		// exception cross back through these references and are rethrown on the caller's thread.
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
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

	/** Runs on the EDT and waits. */
	static void run(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/** Runs later on the EDT (for actions that open a modal dialog). */
	static void later(Runnable run) {
		// Does not block: a modal dialog's show holds the EDT task until the dialog closes, so run
		// or edt would hang.
		SwingUtilities.invokeLater(run);
	}

	/** Waits as long as the system property scenario.pause says (for a look at the screen when run by hand). */
	static void pause() {
		// The default of 0 makes this a no-op.
		sleep(Long.getLong("scenario.pause", 0));
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it; the wait just ends early.
			Thread.currentThread().interrupt();
		}
	}

	/** Waits for a showing window of the type (a dialog), or null. */
	static <T extends Window> T waitForWindow(Class<T> type, int seconds) {
		// Polls every 100 ms, seconds × 10 times, so 30 gives about 300 polls. The first match in
		// Window.getWindows() order wins.
		for (int i = 0; i < seconds * 10; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			sleep(100);
		}
		return null;
	}

	/** Waits for a showing dialog whose title starts with the text (other than the ones given), or null. */
	static java.awt.Dialog waitForDialog(String title, int seconds, Window... others) {
		for (int i = 0; i < seconds * 10; i++) {
			for (Window window : Window.getWindows()) {
				// String.valueOf turns a null title into "null". An empty prefix matches every
				// dialog not listed in others.
				if (window instanceof java.awt.Dialog && window.isShowing() && !java.util.Arrays.asList(others).contains(window)
						&& String.valueOf(((java.awt.Dialog) window).getTitle()).startsWith(title)) {
					return (java.awt.Dialog) window;
				}
			}
			sleep(100);
		}
		return null;
	}

	/** Waits until the window is closed; true if it closed in time. */
	static boolean waitForClose(Window window, int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			// Also true for a window that is only hidden, not disposed.
			if (!window.isShowing()) {
				return true;
			}
			sleep(100);
		}
		return false;
	}

	/** The components of a type in a container (showing or not). */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(container, type, found);
		return found;
	}

	/**
	 * Depth-first, parent before children, so find and named return components in tree order.
	 */
	private static <T> void collect(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				collect((Container) component, type, found);
			}
		}
	}

	/** The component of the name in the container, or null. */
	static <T extends Component> T named(Container container, Class<T> type, String name) {
		for (T component : find(container, type)) {
			// First match in tree order; a component without a name never matches.
			if (name.equals(component.getName())) {
				return component;
			}
		}
		return null;
	}

	/** The field a label of the text is the label of, or null. */
	static <T extends Component> T labelled(Container container, Class<T> type, String text) {
		for (javax.swing.JLabel label : find(container, javax.swing.JLabel.class)) {
			if (text.equals(label.getText()) && type.isInstance(label.getLabelFor())) {
				return type.cast(label.getLabelFor());
			}
		}
		return null;
	}

	/** The showing button whose text starts with the text, in the container, or null. */
	static AbstractButton button(Container container, String text) {
		for (AbstractButton button : find(container, AbstractButton.class)) {
			if (button.isShowing() && button.getText() != null && button.getText().startsWith(text)) {
				return button;
			}
		}
		return null;
	}

	/** Types the text into the field key by key, as a user does (the typed keys go to the field's key listeners first). */
	static void type(javax.swing.JTextField field, String text) throws Exception {
		run(() -> {
			for (char c : text.toCharArray()) {
				// KEY_TYPED events must carry VK_UNDEFINED and the character. Unlike setText, they
				// pass through the field's key handling.
				field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
						java.awt.event.KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	/** Selects the combo item whose text contains the text; true if found. */
	static boolean select(JComboBox<?> combo, String text) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			// The first item whose text contains the text wins, so "2" would also take "12" if it
			// came first.
			if (String.valueOf(combo.getItemAt(i)).contains(text)) {
				combo.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	/** Selects the session tab of the title and returns its unit. */
	static <T> T sessionTab(String title, Class<T> type) throws Exception {
		ProgramDriver.waitForWindow();
		return edt(() -> {
			for (JTabbedPane tabs : ProgramDriver.find(JTabbedPane.class)) {
				int index = tabs.indexOfTab(title);
				if (index >= 0) {
					tabs.setSelectedIndex(index);
					Component tab = tabs.getComponentAt(index);
					if (type.isInstance(tab)) {
						return type.cast(tab);
					}
					// When the tab is not itself of the type, the first component of the type
					// inside it is returned.
					List<T> inner = find((Container) tab, type);
					return inner.isEmpty() ? null : inner.get(0);
				}
			}
			return null;
		});
	}

	/** The table panel of a list tab. */
	static TablePanel table(Container tab) {
		// The first TablePanel in tree order; throws IndexOutOfBoundsException if there is none.
		return find(tab, TablePanel.class).get(0);
	}

	/** Waits until the table of the tab shows at least the rows (at most 30 s); returns the number of rows shown. */
	static int rows(Container tab, int expected) throws Exception {
		// Each poll reads the row count on the EDT; 300 × 100 ms caps the wait at 30 s. The count
		// is returned even if it is still short.
		for (int i = 0; i < 300 && edt(() -> table(tab).getRows().length) < expected; i++) {
			sleep(100);
		}
		return edt(() -> table(tab).getRows().length);
	}

	/** Waits until the table of the tab shows the rows (and a moment more for a reload to end), then selects the rows first..last. */
	static void selectRows(Container tab, int first, int last) throws Exception {
		// Waits until row index last exists (count > last). setRowSelectionInterval throws if the
		// rows never appear.
		for (int i = 0; i < 300 && edt(() -> table(tab).getRows().length) <= last; i++) {
			sleep(100);
		}
		sleep(1000);
		run(() -> table(tab).getTable().setRowSelectionInterval(first, last));
	}

	/** Clicks a tool bar button of a list tab later on the EDT (it may open a modal dialog). */
	static void clickLater(Container tab, String command) {
		later(() -> ((AbstractButton) table(tab).getToolbar().getButton(command)).doClick());
	}

	/** The database of the session. */
	static DatabaseRef database() throws Exception {
		return edt(DatabaseSetup::getActiveConnector);
	}

	/** Runs an update statement (table names resolved); returns the rows changed. */
	static int update(String sql) throws Exception {
		DatabaseRef db = database();
		Connection con = db.getConnection(true);
		try (Statement st = con.createStatement()) {
			return st.executeUpdate(resolve(db, sql));
		} finally {
			// Released in finally, with the same flag it was taken with, even when the statement
			// fails.
			db.releaseConnection(con, true);
		}
	}

	/** The first column of the first row of a query, or null. */
	static String query(String sql) throws Exception {
		DatabaseRef db = database();
		Connection con = db.getConnection(true);
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(resolve(db, sql))) {
			// Only the first column of the first row, as text; count(*) comes back as a digit
			// string.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			db.releaseConnection(con, true);
		}
	}

	/** Qualifies the program's table names (written {TABLE}) with their schema. */
	static String resolve(DatabaseRef db, String sql) {
		StringBuilder out = new StringBuilder();
		int pos = 0;
		// Each {NAME} becomes db.getTable("NAME") and the text between is copied, so "from
		// {DEVICE}" becomes "from " plus that table name. Every '{' needs a closing '}'.
		for (int open = sql.indexOf('{'); open >= 0; open = sql.indexOf('{', pos)) {
			int close = sql.indexOf('}', open);
			out.append(sql, pos, open).append(db.getTable(sql.substring(open + 1, close)));
			pos = close + 1;
		}
		return out.append(sql.substring(pos)).toString();
	}

	/** A charger of the type with four slots, as the device form stores it. */
	static void createDevice(int id, String name, String type) throws Exception {
		// Values are pasted in as SQL literals, so a name must not contain a single quote.
		update("insert into {DEVICE} (DVID, DVNAME, DVTYPE, DVBAYS, DVPROGRAMS, DVSTATUS, DVCREATED, DVCRUSER)"
				+ " values (" + id + ", '" + name + "', '" + type + "', '1 2 3 4', 'CHARGE DISCHARGE', 'READY', current_timestamp, 'test')");
	}

	/** A measurement series logged by a charger: voltage, current and charged capacity every minute, as the chargers record them. */
	static void recordSeries(String series, int myId, int dvId, String bay, String program, int points) throws Exception {
		DatabaseRef db = database();
		DatabaseManager manager = BatteryManager.getInstance().getDatabaseManager();
		// Starts points minutes back, so with 3 points the times are now−3, now−2 and now−1 min.
		long start = System.currentTimeMillis() - points * 60000L;
		for (int i = 0; i < points; i++) {
			Date time = new Date(start + i * 60000L);
			// Runtime as h:mm; i = 75 gives "1:15".
			String runtime = i / 60 + ":" + String.format("%02d", i % 60);
			// Three rows per point: voltage from 1.2 V, rising 0.01 V per minute; a steady 500 mA;
			// charged capacity 8.5 mAh per minute. Five points give 15 rows.
			manager.addRecord(db, MxDataQueries.createMxDataRecord(db, series, myId, dvId, "Charge Manager 2010 (RS-232)", bay,
					"VOLTAGE", 1.2 + i * 0.01, "V", program, "C", "RUNNING", runtime, null, 'A', time, "test"));
			manager.addRecord(db, MxDataQueries.createMxDataRecord(db, series, myId, dvId, "Charge Manager 2010 (RS-232)", bay,
					"CURRENT", 500, "mA", program, "C", "RUNNING", runtime, null, 'A', time, "test"));
			manager.addRecord(db, MxDataQueries.createMxDataRecord(db, series, myId, dvId, "Charge Manager 2010 (RS-232)", bay,
					"CCAP", i * 8.5, "mAh", program, "C", "RUNNING", runtime, null, 'A', time, "test"));
		}
	}

	/** A battery type and one battery of it, the data the measurement jobs start from. */
	static void createBattery(int id, String name) throws Exception {
		// The battery type and the battery share the id; the type is named "Type " plus the name.
		update("insert into {BATTERY} (BAID, BANAME, BASIZE, BACELLTYPE, BAVOLTAGE, BACAPACITY, BACAPAUNIT, BARECHARGEABLE)"
				+ " values (" + id + ", 'Type " + name + "', 'AA', 'NiMH', 1.2, 1900, 'mAh', 'Y')");
		update("insert into {MYBATTERY} (MYID, MYBAID, MYNAME, MYSIZE, MYCELLTYPE, MYVOLTAGE, MYCAPACITY, MYCAPAUNIT, MYRECHARGEABLE, MYCREATED, MYCRUSER)"
				+ " values (" + id + ", " + id + ", '" + name + "', 'AA', 'NiMH', 1.2, 1900, 'mAh', 'Y', current_timestamp, 'test')");
	}
}
