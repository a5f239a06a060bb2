package com.lf.battman.analyzer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.devices.ChargingHistoryPanel;
import com.lf.battman.devices.PrognosisPanel;
import com.lf.battman.devices.WastePreventionPanel;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.gui.ProgramDriver;
import com.lf.battman.gui.FileImporter;
import com.lf.commons.config.Config;
import com.lf.commons.config.handler.ConfigDatabaseHandler;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.dialogs.OptionDialog;
import com.lf.commons.docking.files.FileSystemUnit;
import com.lf.commons.table.TablePanel;

import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.XYSeries;

/**
 * Scenarios of the analyses and imports, run inside the program's JVM by {@link ProgramDriver}
 * ("call:com.lf.battman.analyzer.AnalysisScenario#method"). They create data as a charger logs it (through
 * {@link MxDataQueries#createMxDataRecord} and the database manager's insert), reach each job from its menu
 * and print what the database and the windows show as "DRIVER key=value" lines.
 */
public class AnalysisScenario {

	/**
	 * This is 86,400,000 ms. The long literal keeps products such as 40 * DAY (3,456,000,000) from
	 * overflowing int.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/** Analysis &gt; Prognosis: Run Analysis over a NiMH battery charged full ten days ago, then Reset. */
	public static void prognosis() throws Exception {
		// The window must be up before the session's database is looked for.
		MainWindow window = ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		int myId = battery(ref, "Cell A", "AA", "NiMH", 2000, "DEPLOYED");
		// The charged amount equals the 2000 mAh capacity, so this is a full charge.
		charge(ref, myId, "S1", new Date(System.currentTimeMillis() - 10 * DAY), 2000);
		// a series with a voltage reading only (no charge steps) is passed over
		BatteryManager.getInstance().getDatabaseManager().insert(ref, MxDataQueries.createMxDataRecord(ref, "V1", myId, 0, "CM2010", "1",
				"VOLTAGE", 1.3, "V", "CHK", "C", "RDY", null, null, 'A', new Date(System.currentTimeMillis() - 20 * DAY), "test"));
		// A second cell type with an older charge; its prognosis is printed separately from the
		// first battery's.
		int eneloop = battery(ref, "Cell B", "AA", "Eneloop", 1900, "DEPLOYED");
		charge(ref, eneloop, "E1", new Date(System.currentTimeMillis() - 40 * DAY), 1900);
		// A disposed battery; its rows in both tables are counted and printed as
		// "prognosis/postcharge".
		int disposed = battery(ref, "Cell D", "AA", "NiMH", 2000, "DISPOSED");
		charge(ref, disposed, "D1", new Date(System.currentTimeMillis() - 10 * DAY), 2000);
		// Uses invokeLater, so this thread is not held up if the click opens a modal dialog; the
		// next step polls for the button instead.
		SwingUtilities.invokeLater(window.menuItemPrognosis_I18N::doClick);
		AbstractButton run = ProgramDriver.waitForButton("Run Analysis", 30);
		// A null from waitForButton fails here with a NullPointerException, because binding
		// run::doClick evaluates run.
		SwingUtilities.invokeLater(run::doClick);
		// Polls until the analysis has written the row; prints "none" after 30 s.
		ProgramDriver.print("prognosis", waitForValue(ref, "select PRPERCENT from %PROGNOSIS% where PRMYID=" + myId, 30));
		// Read once, after the prognosis row has appeared.
		ProgramDriver.print("postcharge", query(ref, "select POPERCENT,POCHARGED from %POSTCHARGE% where POMYID=" + myId));
		ProgramDriver.print("eneloop", query(ref, "select PRPERCENT from %PROGNOSIS% where PRMYID=" + eneloop));
		ProgramDriver.print("disposed", query(ref, "select count(*) from %PROGNOSIS% where PRMYID=" + disposed) + "/"
				+ query(ref, "select count(*) from %POSTCHARGE% where POMYID=" + disposed));
		// Gives the panel's table time to load after the database rows appear.
		Thread.sleep(1500);
		ProgramDriver.print("table", tableRows());
		ProgramDriver.print("printed", print(ProgramDriver.find(PrognosisPanel.class).get(0), "prognosis"));
		ProgramDriver.print("title", title(PrognosisPanel.class));
		// a click on the battery type of a battery opens the form of that type
		update(ref, "insert into %BATTERY% (BAID,BAROWSTATE,BANAME,BACREATED,BACRUSER) values (7,'A','Type A',current_timestamp,'test')");
		update(ref, "update %MYBATTERY% set MYBAID=7 where MYID=" + myId);
		PrognosisPanel panel = ProgramDriver.find(PrognosisPanel.class).get(0);
		// The panel's own "Refresh" command reloads it on the EDT with the new type.
		SwingUtilities.invokeLater(() -> panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "Refresh")));
		Thread.sleep(2000);
		ProgramDriver.print("typeForm", clickLink("Type A"));
		AbstractButton reset = ProgramDriver.waitForButton("Reset", 10);
		SwingUtilities.invokeLater(reset::doClick);
		// Reset asks for confirmation; "Reset Now" confirms it.
		AbstractButton now = ProgramDriver.waitForButton("Reset Now", 10);
		SwingUtilities.invokeLater(now::doClick);
		Thread.sleep(2000);
		// Printed as "prognosis/postcharge" row counts over all batteries.
		ProgramDriver.print("afterReset", query(ref, "select count(*) from %PROGNOSIS%") + "/" + query(ref, "select count(*) from %POSTCHARGE%"));
		ProgramDriver.print("labels", labels());
	}

	/** Analysis &gt; Prognosis: tick the automatic run for the first session, Close; a battery charged 10 days ago. */
	public static void enableFirstSession() throws Exception {
		MainWindow window = ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		int myId = battery(ref, "Cell A", "AA", "NiMH", 2000, "DEPLOYED");
		charge(ref, myId, "S1", new Date(System.currentTimeMillis() - 10 * DAY), 2000);
		SwingUtilities.invokeLater(window.menuItemPrognosis_I18N::doClick);
		AbstractButton first = ProgramDriver.waitForButton("Run analysis automatically for first session", 30);
		// Uses invokeAndWait, so isSelected is read after the click has been handled.
		SwingUtilities.invokeAndWait(first::doClick);
		ProgramDriver.print("ticked", first.isSelected());
		// Found by its text among all buttons; get() throws if no Close button is present.
		AbstractButton close = ProgramDriver.find(AbstractButton.class).stream().filter(b -> "Close".equals(b.getText())).findFirst().get();
		SwingUtilities.invokeAndWait(close::doClick);
		// Counted right after Close; firstSessionRan checks the automatic run at the next start.
		ProgramDriver.print("prognosis", query(ref, "select count(*) from %PROGNOSIS%"));
	}

	/** At the next start the prognosis runs by itself (first session of the database). */
	public static void firstSessionRan() throws Exception {
		ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		// Allows 60 s, because the run starts by itself some time after startup.
		ProgramDriver.print("prognosis", waitForValue(ref, "select PRPERCENT from %PROGNOSIS%", 60));
	}

	/**
	 * Analysis &gt; Waste Prevention: Start over an AA battery recharged three times (2000 mAh each) and an AAA
	 * battery recharged once; the main window's status bar shows the totals.
	 */
	public static void waste() throws Exception {
		MainWindow window = ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		int aa = battery(ref, "Cell AA", "AA", "NiMH", 2000, "DEPLOYED");
		int aaa = battery(ref, "Cell AAA", "AAA", "NiMH", 800, "DEPLOYED");
		for (int i = 1; i <= 3; i++) {
			// For i = 1..3 the charges lie 9, 8 and 7 days back, each a full 2000 mAh.
			charge(ref, aa, "AA" + i, new Date(System.currentTimeMillis() - (10 - i) * DAY), 2000);
		}
		// A partial charge: 500 of 800 mAh.
		charge(ref, aaa, "AAA1", new Date(System.currentTimeMillis() - 2 * DAY), 500);
		int c = battery(ref, "Cell C", "C", "NiMH", 3000, "DEPLOYED");
		// Two partial charges of a 3000 mAh cell: 2500, then 1500.
		charge(ref, c, "C1", new Date(System.currentTimeMillis() - 5 * DAY), 2500);
		charge(ref, c, "C2", new Date(System.currentTimeMillis() - 4 * DAY), 1500);
		int other = battery(ref, "Cell X", "Sub-C", "NiMH", 3000, "DEPLOYED");
		charge(ref, other, "X1", new Date(System.currentTimeMillis() - 4 * DAY), 2000);
		SwingUtilities.invokeLater(window.menuItemWaste_I18N::doClick);
		AbstractButton run = ProgramDriver.waitForButton("Run Analysis", 30);
		SwingUtilities.invokeLater(run::doClick);
		// Ordering by MYNAME keeps the printed rows in a fixed order.
		String sql = "select MYSIZE,PVRECHARGED,PVBATTCOUNT,PVBATTWEIGHT from %PREVENTION% join %MYBATTERY% on MYID=PVMYID order by MYNAME";
		// This returns as soon as any row exists, so the sleep and a second query below pick up
		// the rows still being written.
		waitForValue(ref, sql, 30);
		Thread.sleep(1500);
		ProgramDriver.print("prevention", query(ref, sql));
		ProgramDriver.print("table", tableRows());
		ProgramDriver.print("status", window.getStatusBar().getText());
		ProgramDriver.print("title", title(WastePreventionPanel.class));
		AbstractButton reset = ProgramDriver.waitForButton("Reset", 10);
		SwingUtilities.invokeLater(reset::doClick);
		// Waits only 5 s and may return null; the click is made only when the button shows.
		AbstractButton now = ProgramDriver.waitForButton("Reset Now", 5);
		if (now != null) {
			SwingUtilities.invokeLater(now::doClick);
		}
		Thread.sleep(2000);
		ProgramDriver.print("afterReset", query(ref, "select count(*) from %PREVENTION%"));
	}

	/**
	 * My Batteries &gt; Charging History of a battery charged three times: the chart and the datasets, then
	 * Update (reruns the analysis of this battery).
	 */
	public static void history() throws Exception {
		ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		int myId = battery(ref, "Cell H", "AA", "NiMH", 2000, "DEPLOYED");
		// With dcap > 0, charge logs a discharge step one hour before the charge step.
		charge(ref, myId, "H1", new Date(System.currentTimeMillis() - 30 * DAY), 1000, 1900);
		charge(ref, myId, "H2", new Date(System.currentTimeMillis() - 20 * DAY), 1200, 1800);
		charge(ref, myId, "H3", new Date(System.currentTimeMillis() - 10 * DAY), 1500, 1600);
		TablePanel myBatteries = toolbarTable("History");
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) myBatteries.getToolBar().getButton("Refresh")).doClick());
		// The table inside the tool bar's panel; get() throws if there is none.
		JTable rows = ProgramDriver.find(JTable.class).stream().filter(x -> SwingUtilities.isDescendingFrom(x, myBatteries)).findFirst().get();
		// Waits up to 300 × 100 ms = 30 s for exactly one row. A battery left over from another
		// scenario keeps the count above 1, so the loop runs out the full time.
		for (int i = 0; i < 300 && rows.getRowCount() != 1; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		// A selected row is needed for the History button to be enabled.
		SwingUtilities.invokeAndWait(() -> rows.setRowSelectionInterval(0, 0));
		Thread.sleep(500);
		AbstractButton history = (AbstractButton) myBatteries.getToolBar().getButton("History");
		ProgramDriver.print("historyEnabled", history.isEnabled());
		SwingUtilities.invokeLater(history::doClick);
		AbstractButton update = ProgramDriver.waitForButton("Update", 20);
		// If the dialog never opened, update is null and the click below fails.
		ProgramDriver.print("dialog", update != null);
		Thread.sleep(1500);
		ProgramDriver.print("datasets", historyRows());
		ProgramDriver.print("chart", chartPoints());
		SwingUtilities.invokeLater(update::doClick);
		// Ordered by series, so the rows print as H1, H2, H3.
		ProgramDriver.print("postcharge", waitForValue(ref, "select POMXSERIES,POPERCENT from %POSTCHARGE% where POMYID=" + myId
				+ " order by POMXSERIES", 30));
		Thread.sleep(2000);
		ProgramDriver.print("prognosis", query(ref, "select PRPERCENT from %PROGNOSIS% where PRMYID=" + myId));
		ProgramDriver.print("datasetsAfter", historyRows());
		ProgramDriver.print("chartAfter", chartPoints());
		ProgramDriver.print("labels", labels());
		ProgramDriver.print("title", title(ChargingHistoryPanel.class));
		Thread.sleep(4000); // the up-to-date text is shown for 5 s
		ProgramDriver.print("lineAfter", ((com.lf.commons.gui.ModalDialog) SwingUtilities.getWindowAncestor(
				ProgramDriver.find(ChargingHistoryPanel.class).get(0))).getMessagePanel().getMessage());
		// a series without steps (as a manual measurement) gets an empty sequence
		BatteryManager.getInstance().getDatabaseManager().insert(ref, MxDataQueries.createMxDataRecord(ref, "H0", myId, 0, null, null,
				"CCAP", 1700, "mAh", null, null, null, null, null, 'A', new Date(System.currentTimeMillis() - 40 * DAY), "test"));
		// The dialog is still open, so its Update button is reused after H0 is added.
		SwingUtilities.invokeLater(update::doClick);
		// The brackets make an empty sequence print as "[]". A bare empty string would look like
		// no row to waitForValue and keep it polling.
		ProgramDriver.print("sequence", waitForValue(ref, "select '[' || POSEQUENCE || ']' from %POSTCHARGE% where POMXSERIES = 'H0'", 30));
	}

	/**
	 * Analysis &gt; Prognosis &gt; Choose...: only the disposed phase ticked and confirmed with the dialog's OK; Run
	 * Analysis then analyses the disposed battery only.
	 */
	public static void choosePhases() throws Exception {
		MainWindow window = ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		int deployed = battery(ref, "Cell A", "AA", "NiMH", 2000, "DEPLOYED");
		charge(ref, deployed, "S1", new Date(System.currentTimeMillis() - 10 * DAY), 2000);
		int disposed = battery(ref, "Cell D", "AA", "NiMH", 2000, "DISPOSED");
		charge(ref, disposed, "D1", new Date(System.currentTimeMillis() - 10 * DAY), 2000);
		SwingUtilities.invokeLater(window.menuItemPrognosis_I18N::doClick);
		AbstractButton choose = ProgramDriver.waitForButton("Choose...", 30);
		SwingUtilities.invokeLater(choose::doClick);
		OptionDialog chooser = null;
		// Polls up to 20 s over all windows for a showing OptionDialog; chooser stays null after
		// that.
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(100);
			chooser = (OptionDialog) Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof OptionDialog && w.isShowing())
					.findFirst().orElse(null);
		}
		OptionDialog dialog = chooser;
		SwingUtilities.invokeAndWait(() -> {
			// Every component of the content panel is cast to JCheckBox; only the one named
			// "DISPOSED" is left ticked.
			for (java.awt.Component box : dialog.getContentPanel().getComponents()) {
				((JCheckBox) box).setSelected("DISPOSED".equals(box.getName()));
			}
			// Also checks that OK is the default button, so Enter confirms the dialog.
			ProgramDriver.print("ok", dialog.getOkButton().isShowing() && dialog.getRootPane().getDefaultButton() == dialog.getOkButton());
		});
		SwingUtilities.invokeLater(dialog.getOkButton()::doClick);
		// Waits up to 10 s for the dialog to close.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		// The bars on both sides match a whole label text, and only when other labels stand before
		// and after it.
		ProgramDriver.print("chosen", labels().contains("|Disposed|"));
		AbstractButton run = ProgramDriver.waitForButton("Run Analysis", 30);
		SwingUtilities.invokeLater(run::doClick);
		ProgramDriver.print("disposed", waitForValue(ref, "select PRPERCENT from %PROGNOSIS% where PRMYID=" + disposed, 30));
		Thread.sleep(1500);
		// Read after a pause, so a late row for the deployed battery would still be counted.
		ProgramDriver.print("deployed", query(ref, "select count(*) from %PROGNOSIS% where PRMYID=" + deployed));
	}

	/**
	 * My Batteries &gt; Charging History for one battery, Update, Close, then for an idle battery: its own rows, chart
	 * and prognosis (with the idle note) after its Update.
	 */
	public static void historyOfTwo() throws Exception {
		ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		int first = battery(ref, "Cell H", "AA", "NiMH", 2000, "DEPLOYED");
		charge(ref, first, "H1", new Date(System.currentTimeMillis() - 30 * DAY), 1000, 1900);
		charge(ref, first, "H2", new Date(System.currentTimeMillis() - 20 * DAY), 1200, 1800);
		// The IDLE phase is what the "(IDLE)" check in openHistory looks for.
		int idle = battery(ref, "Cell J", "AA", "NiMH", 2000, "IDLE");
		charge(ref, idle, "J1", new Date(System.currentTimeMillis() - 10 * DAY), 1500, 1700);
		ProgramDriver.print("first", openHistory("Cell H", first));
		// Runs only after the first dialog has been closed by openHistory.
		ProgramDriver.print("second", openHistory("Cell J", idle));
	}

	/**
	 * Opens the charging history of the battery of the name, prints what it shows before and after Update, closes
	 * it; returns the rows, the chart and the prognosis text after the update.
	 */
	static String openHistory(String name, int myId) throws Exception {
		DatabaseRef ref = connector();
		TablePanel myBatteries = toolbarTable("History");
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) myBatteries.getToolBar().getButton("Refresh")).doClick());
		JTable rows = ProgramDriver.find(JTable.class).stream().filter(x -> SwingUtilities.isDescendingFrom(x, myBatteries)).findFirst().get();
		// Waits for exactly two rows, the two batteries of historyOfTwo.
		for (int i = 0; i < 300 && rows.getRowCount() != 2; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			// Selects the row holding the name in any column; if several rows hold it, the last
			// one stays selected.
			for (int r = 0; r < rows.getRowCount(); r++) {
				for (int c = 0; c < rows.getColumnCount(); c++) {
					if (name.equals(String.valueOf(rows.getValueAt(r, c)))) {
						rows.setRowSelectionInterval(r, r);
					}
				}
			}
		});
		Thread.sleep(500);
		SwingUtilities.invokeLater(((AbstractButton) myBatteries.getToolBar().getButton("History"))::doClick);
		AbstractButton update = ProgramDriver.waitForButton("Update", 20);
		Thread.sleep(2000);
		ProgramDriver.print(name + ".before", historyRows().isEmpty() + "|" + chartPoints());
		SwingUtilities.invokeLater(update::doClick);
		// "having count(*) > 0" returns no row while the count is zero, so waitForValue keeps
		// polling; a bare count would return "0" at once.
		waitForValue(ref, "select count(*) from %POSTCHARGE% where POMYID=" + myId + " having count(*) > 0", 30);
		ChargingHistoryPanel panel = ProgramDriver.find(ChargingHistoryPanel.class).get(0);
		com.lf.commons.gui.ModalDialog dialog = (com.lf.commons.gui.ModalDialog) SwingUtilities.getWindowAncestor(panel);
		String message = "";
		// Polls up to 10 s for the up-to-date message.
		for (int i = 0; i < 100 && !message.contains("up-to-date"); i++) {
			Thread.sleep(100);
			message = dialog.getMessagePanel().getMessage();
		}
		Thread.sleep(2000);
		String chart = chartPoints();
		// Tab 1 holds the prognosis labels; it is switched back to tab 0 before the dialog closes.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JTabbedPane) panel.getComponent(0)).setSelectedIndex(1));
		// Gives "none" when no prognosis label is showing.
		String prognosis = Arrays.stream(labels().split("\\|")).filter(l -> l.contains("percent of its total capacity")).findFirst().orElse("none");
		StringBuilder series = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (Object[] row : panel.getTable().getRows()) {
				series.append(row[16]).append(';'); // POMXSERIES
			}
		});
		// Format: "series;...|chart|message|idle flag".
		String shown = series + "|" + chart + "|" + message + "|" + prognosis.contains("(IDLE)");
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JTabbedPane) panel.getComponent(0)).setSelectedIndex(0));
		SwingUtilities.invokeAndWait(dialog.getCancelButton()::doClick);
		return shown;
	}

	/** clicks the link cell with the given text in a dialog's table; returns the name in the battery type form it opens */
	static String clickLink(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JTable t : ProgramDriver.find(JTable.class)) {
				for (int r = 0; r < t.getRowCount(); r++) {
					for (int c = 0; c < t.getColumnCount(); c++) {
						// Only tables outside the main window are searched.
						if (SwingUtilities.getWindowAncestor(t) != BatteryManager.getInstance().getMainWindow() && text.equals(String.valueOf(t.getValueAt(r, c)))) {
							java.awt.Rectangle cell = t.getCellRect(r, c, true);
							// A single left click 2 px inside the cell's corner, so it lands in
							// the cell.
							MouseEvent click = new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1);
							// Dispatched later, outside this invokeAndWait, so a modal form opened
							// by the click does not hold up this thread.
							SwingUtilities.invokeLater(() -> t.dispatchEvent(click));
							// Leaves the whole lambda, so only the first matching cell is clicked.
							return;
						}
					}
				}
			}
		});
		// Polls up to 10 s for the type form's name field to show a value.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (javax.swing.JTextField field : ProgramDriver.find(javax.swing.JTextField.class)) {
				if ("textField_BANAME".equals(field.getName()) && field.isShowing() && !field.getText().isEmpty()) {
					String name = field.getText();
					// Only the Cancel button inside the form's own window is used.
					AbstractButton cancel = ProgramDriver.find(AbstractButton.class).stream().filter(b -> "BUTTON_CANCEL".equals(b.getName())
							&& SwingUtilities.isDescendingFrom(b, SwingUtilities.getWindowAncestor(field))).findFirst().get();
					SwingUtilities.invokeLater(cancel::doClick);
					Thread.sleep(1000);
					return name;
				}
			}
		}
		return "none";
	}

	/** the title of the dialog showing a panel */
	static String title(Class<? extends java.awt.Component> panel) {
		// Throws ClassCastException if the panel is not inside a Dialog.
		return ((java.awt.Dialog) SwingUtilities.getWindowAncestor(ProgramDriver.find(panel).get(0))).getTitle();
	}

	/**
	 * Print &gt; Landscape of a panel's table (the command its print menu sends), into a PostScript file set as the
	 * print file of the printing options; returns whether the file was written.
	 */
	static boolean print(ActionListener panel, String name) throws Exception {
		// Example: name "prognosis" gives prognosis.ps in the user's home directory.
		File file = new File(System.getProperty("user.home"), name + ".ps");
		// Setting the print file option sends the output to this file instead of a printer.
		BatteryManager.getInstance().getOptions().getOptions().put("OptionsPrinting:printFile", file.getPath());
		SwingUtilities.invokeLater(() -> panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "printLandscape")));
		// Waits up to 20 s for data. A file left from an earlier run ends the wait at once.
		for (int i = 0; i < 200 && file.length() == 0; i++) {
			Thread.sleep(100);
		}
		// Gives the writer time to finish the file.
		Thread.sleep(500);
		// ISO-8859-1 maps every byte, so reading cannot fail on binary content; "%!PS" is the
		// PostScript header.
		return file.length() > 0 && Files.readString(file.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%!PS");
	}

	/**
	 * A charger logs two check series of a battery while the database is unreachable: with the device logging
	 * threshold at 3 samples, the refused records go to a device data file of the database.
	 */
	public static void logToFile() throws Exception {
		ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		int myId = battery(ref, "Cell I", "AAA", "NiMH", 800, "DEPLOYED");
		// With the threshold at 3, each series below (3 records) reaches it.
		BatteryManager.getInstance().getOptions().getConfig().put("OptionsDevices:sliderController.value", Integer.valueOf(3));
		String url = ref.getConnectionUrl();
		// While disconnected, the inserts in charge are refused.
		ref.disconnect();
		// Each series logs a discharge step, a charge step and a zero DCAP, so 3 + 3 = 6 records.
		// importDialog waits for that count.
		charge(ref, myId, "I1", new Date(System.currentTimeMillis() - 12 * DAY), 500, 750);
		charge(ref, myId, "I2", new Date(System.currentTimeMillis() - 2 * DAY), 600, 700);
		ProgramDriver.print("reconnected", ref.open(url) == DatabaseRef.OPEN_OK);
		File[] files = deviceDataFiles();
		ProgramDriver.print("files", files.length);
		// files[0] throws if no file was written.
		List<String> lines = Files.readAllLines(files[0].toPath());
		ProgramDriver.print("lines", lines.size());
		// Tabs become bars and MXCREATED is masked, since it differs on each run.
		ProgramDriver.print("line", lines.get(lines.size() - 1).replace('\t', '|').replaceAll("MXCREATED=[^|]*", "MXCREATED=T"));
		ProgramDriver.print("mxdata", query(ref, "select count(*) from %MXDATA% where MXMYID=" + myId));
	}

	/**
	 * Below the threshold (default 5000 samples) the refused records stay pending while the database is down and
	 * go to the device data file as soon as the database takes records again.
	 */
	public static void logPendingUntilReconnect() throws Exception {
		ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		int myId = battery(ref, "Cell P", "AA", "NiMH", 2000, "DEPLOYED");
		String url = ref.getConnectionUrl();
		ref.disconnect();
		// 3 records, below the default threshold, so they stay pending.
		charge(ref, myId, "P1", new Date(System.currentTimeMillis() - 3 * DAY), 900, 1800);
		ProgramDriver.print("pendingFiles", deviceDataFiles().length);
		// The result of open is not checked here.
		ref.open(url);
		// A record taken by the database again, which per the method's contract flushes the
		// pending ones to the file.
		charge(ref, myId, "P2", new Date(System.currentTimeMillis() - DAY), 1700);
		File[] files = deviceDataFiles();
		ProgramDriver.print("files", files.length + ":" + Files.readAllLines(files[0].toPath()).size());
		ProgramDriver.print("mxdata", query(ref, "select distinct MXSERIES from %MXDATA% where MXMYID=" + myId));
	}

	/** File window: Import Measurements on the device data file, then Import in the measurement import dialog. */
	public static void importFromFileMenu() throws Exception {
		ProgramDriver.waitForWindow();
		File[] files = deviceDataFiles();
		// The first file window; [0] throws if there is none.
		FileSystemUnit fileWindow = (FileSystemUnit) BatteryManager.getInstance().getMainWindow().getDockingManager().getUnits(FileSystemUnit.class)[0];
		// The popup is built but not shown; its first item is clicked directly.
		JPopupMenu menu = fileWindow.createFileMenu(files);
		JMenuItem item = (JMenuItem) menu.getComponent(0);
		ProgramDriver.print("menu", menu.getComponentCount() + ":" + item.getText() + ":" + item.isEnabled());
		SwingUtilities.invokeLater(item::doClick);
		importDialog();
	}

	/** At start: the question about the waiting device data files, Import, then the measurement import dialog. */
	public static void importAtStart() throws Exception {
		ProgramDriver.waitForWindow();
		// Allows 40 s, because the question appears during startup.
		AbstractButton importButton = ProgramDriver.waitForButton("Import", 40);
		ProgramDriver.print("question", labels().contains("Files with device measurement data do exist"));
		SwingUtilities.invokeLater(importButton::doClick);
		Thread.sleep(1000);
		importDialog();
	}

	/** the measurement import dialog: its list, Import, then the imported rows and the analyses run for them */
	static void importDialog() throws Exception {
		DatabaseRef ref = connector();
		AbstractButton importButton = null;
		for (int i = 0; i < 200 && importButton == null; i++) {
			Thread.sleep(100);
			// The button must lie outside the main window, which may have its own Import button.
			importButton = ProgramDriver.find(AbstractButton.class).stream().filter(b -> "Import".equals(b.getText())
					&& SwingUtilities.getWindowAncestor(b) != BatteryManager.getInstance().getMainWindow()).findFirst().orElse(null);
		}
		// The file name differs per run and is masked; the regex masks it only when it sits
		// between two cells.
		ProgramDriver.print("importList", tableRows().replaceAll(",[^,]*\\.csv,", ",FILE,"));
		SwingUtilities.invokeLater(importButton::doClick);
		// 'Cell I' is the battery made by logToFile, so this runs after it on the same database.
		String myId = waitForValue(ref, "select MYID from %MYBATTERY% where MYNAME='Cell I'", 10);
		// Waits for all 6 records (two series of 3) from logToFile.
		ProgramDriver.print("imported", waitForValue(ref, "select count(*) from %MXDATA% where MXMYID=" + myId + " having count(*) = 6", 30));
		ProgramDriver.print("prognosis", waitForValue(ref, "select PRPERCENT from %PROGNOSIS% where PRMYID=" + myId, 30));
		ProgramDriver.print("prevention", waitForValue(ref, "select PVRECHARGED,PVBATTCOUNT,PVBATTWEIGHT from %PREVENTION% where PVMYID="
				+ myId, 30));
		ProgramDriver.print("series", query(ref, "select distinct MXSERIES from %MXDATA% where MXMYID=" + myId + " order by MXSERIES"));
	}

	static File[] deviceDataFiles() {
		// listFiles returns null when the directory is missing or unreadable.
		File[] files = BatteryManager.getInstance().getOptions().getDevDataDir().listFiles((d, n) -> n.endsWith(".csv"));
		return files == null ? new File[0] : files;
	}

	/**
	 * The device data line format in the program: a record of a charger written with DbUtil.formatRecord is read
	 * back by DbUtil.parseRecord with the same values; malformed lines are refused, and a file starting with one
	 * is listed as invalid by the import dialog (Import disabled).
	 */
	public static void lineFormat() throws Exception {
		ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		// The database handler gives the config access to the database manager. The "database"
		// line below checks that the parsed record points at the open connection.
		Config config = new Config();
		config.init();
		config.addHandler(new ConfigDatabaseHandler(BatteryManager.getInstance().getDatabaseManager()));
		Date when = new Date(System.currentTimeMillis() - DAY);
		// The series holds a tab and a backslash, and the note holds a newline. A one-line,
		// tab-separated record must carry them all through.
		DbRecord record = MxDataQueries.createMxDataRecord(ref, "R\t1\\x", 7, 3, "SkyRC MC3000", "2", "CCAP", 1234.5, "mAh", "CHK",
				"C", "RDY", "note\nline", null, 'A', when, "test");
		String line = DbUtil.formatRecord(record);
		// 2 leading fields (database ID and table) plus 16 column fields.
		ProgramDriver.print("oneLine", !line.contains("\n") && line.split("\t").length == 2 + 16);
		DbRecord back = DbUtil.parseRecord(line, config);
		StringBuilder same = new StringBuilder();
		for (String col : record.getColumns()) {
			// Compares as text, so nulls match as "null"; any column that differs is listed.
			same.append(String.valueOf(record.get(col)).equals(String.valueOf(back.get(col))) ? "" : col + " ");
		}
		ProgramDriver.print("roundTrip", same.length() == 0 ? "same" : same.toString());
		ProgramDriver.print("database", back.getDatabaseRef() == ref);
		ProgramDriver.print("table", back.getTableName());
		// The line carries no MXID; the parsed record gets a new key through its ID updater.
		ProgramDriver.print("newKey", !line.contains("MXID=") && back.getIdUpdater() != null);
		// Bad lines: a table only, a field without "=", and an unknown database ID. Each must
		// throw IllegalArgumentException.
		for (String bad : new String[] {"MXDATA", ref.getDatabaseInfoId() + "\tMXDATA\tMXSERIES", "NoSuchDb\tMXDATA\tMXSERIES=A"}) {
			try {
				DbUtil.parseRecord(bad, config);
				ProgramDriver.print("refused", "no: " + bad);
			} catch (IllegalArgumentException e) {
				// The database ID differs per database and is masked.
				ProgramDriver.print("refused", e.getMessage().replace(ref.getDatabaseInfoId(), "ID").replace('\t', '|'));
			}
		}
		File bad = new File(BatteryManager.getInstance().getOptions().getDevDataDir(), "bad.csv");
		// The device data directory may not exist yet.
		bad.getParentFile().mkdirs();
		// The file begins with a malformed line, followed by a valid one.
		Files.write(bad.toPath(), List.of("garbage", line));
		SwingUtilities.invokeLater(() -> FileImporter.importFiles(new File[] {bad}, null));
		AbstractButton importButton = null;
		for (int i = 0; i < 200 && importButton == null; i++) {
			Thread.sleep(100);
			importButton = ProgramDriver.find(AbstractButton.class).stream().filter(b -> "Import".equals(b.getText())).findFirst().orElse(null);
		}
		// importButton is null, and this throws, if the dialog did not appear within 20 s.
		ProgramDriver.print("badList", tableRows() + ":" + importButton.isEnabled());
	}

	/** Database &gt; Generate Data: Generate in the question, then the generated customers. */
	public static void generate() throws Exception {
		MainWindow window = ProgramDriver.waitForWindow();
		DatabaseRef ref = connector();
		// Printed as a boolean, since the count varies.
		ProgramDriver.print("organizationsBefore", Integer.parseInt(query(ref, "select count(*) from %ORGANIZATION%")) > 0);
		SwingUtilities.invokeLater(window.menuItemGenerateData_I18N::doClick);
		AbstractButton generate = ProgramDriver.waitForButton("Generate", 20);
		ProgramDriver.print("question", labels());
		SwingUtilities.invokeLater(generate::doClick);
		long start = System.currentTimeMillis();
		// Waits up to 150 s for exactly 10000 customers.
		ProgramDriver.print("customers", waitForValue(ref, "select count(*) from %CUSTOMER% having count(*) = 10000", 150));
		ProgramDriver.print("seconds", (System.currentTimeMillis() - start) / 1000 < 150);
		ProgramDriver.print("organizations", query(ref, "select count(*) from %ORGANIZATION%"));
		ProgramDriver.print("states", query(ref, "select count(*) from %CUSTOMER% where CUROWSTATE not in ('A','I','D') or CUCREATED is null"));
		Thread.sleep(1500);
		ProgramDriver.print("status", window.getStatusBar().getText());
	}

	/** the datasets of the charging history dialog: series, percent, charged */
	static String historyRows() throws Exception {
		StringBuilder sb = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			TablePanel t = ProgramDriver.find(ChargingHistoryPanel.class).get(0).getTable();
			for (Object[] row : t.getRows()) {
				sb.append(sb.length() > 0 ? ";" : "").append(Arrays.toString(row));
			}
		});
		return sb.toString();
	}

	/** the table panel of the main window whose tool bar has the given command */
	static TablePanel toolbarTable(String command) throws Exception {
		// Polls up to 30 s, then throws.
		for (int i = 0; i < 300; i++) {
			for (TablePanel p : ProgramDriver.find(TablePanel.class)) {
				if (p.getToolBar() != null && p.getToolBar().getButton(command) != null) {
					return p;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no table with " + command);
	}

	/** the y values of the series of the showing XChart charts */
	static String chartPoints() throws Exception {
		StringBuilder sb = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (XChartPanel<?> p : ProgramDriver.find(XChartPanel.class)) {
				sb.append(p.getChart().getTitle()).append(" | ");
				for (Object s : p.getChart().getSeriesMap().values()) {
					// Each series is assumed to be an XYSeries; any other kind throws
					// ClassCastException.
					XYSeries series = (XYSeries) s;
					sb.append(series.getName()).append(':').append(Arrays.toString(series.getYData())).append(' ');
				}
			}
		});
		return sb.toString().trim();
	}

	// ------------------------------------------------------------------ data

	/** the database of the active session */
	static DatabaseRef connector() throws Exception {
		for (int i = 0; i < 300; i++) {
			// The one-element array carries the result out of the lambda.
			DatabaseRef[] ref = new DatabaseRef[1];
			// The active connector is read on the EDT.
			SwingUtilities.invokeAndWait(() -> ref[0] = DatabaseSetup.getActiveConnector());
			if (ref[0] != null && ref[0].isConnected()) {
				return ref[0];
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no active database");
	}

	/** inserts a rechargeable battery of its own (MYBATTERY) and its lifecycle phase, returns its MYID */
	static int battery(DatabaseRef ref, String name, String size, String cellType, int mAh, String phase) throws Exception {
		int myId = ref.nextId(null, "MYBATTERY");
		// Names and sizes are pasted into the SQL, so they must not contain a single quote.
		update(ref, "insert into %MYBATTERY% (MYID,MYROWSTATE,MYNAME,MYSIZE,MYCELLTYPE,MYCAPACITY,MYCAPAUNIT,MYRECHARGEABLE,MYCREATED) values ("
				+ myId + ",'A','" + name + "','" + size + "','" + cellType + "'," + mAh + ",'mAh','Y',current_timestamp)");
		// A null phase leaves the battery without a lifecycle row.
		if (phase != null) {
			update(ref, "insert into %LIFECYCLE% (LIID,LIROWSTATE,LIMYID,LIPHASE,LIBEGIN) values (" + ref.nextId(null, "LIFECYCLE")
					+ ",'A'," + myId + ",'" + phase + "',current_date)");
		}
		return myId;
	}

	/** logs a finished charge series (program CHK, status RDY) of a battery as a charger does */
	static void charge(DatabaseRef ref, int myId, String series, Date when, double ccap) {
		// dcap 0 logs no discharge step, so 2 records are written.
		charge(ref, myId, series, when, 0, ccap);
	}

	/** logs a check series as a charger does: a discharge step (if dcap &gt; 0), then a finished charge step */
	static void charge(DatabaseRef ref, int myId, String series, Date when, double dcap, double ccap) {
		if (dcap > 0) {
			// The discharge step is dated 3,600,000 ms (one hour) before the charge.
			BatteryManager.getInstance().getDatabaseManager().insert(ref, MxDataQueries.createMxDataRecord(ref, series, myId, 0, "CM2010",
					"1", "DCAP", dcap, "mAh", "CHK", "D", "DIS", null, null, 'A', new Date(when.getTime() - 3600000), "test"));
		}
		BatteryManager.getInstance().getDatabaseManager().insert(ref, MxDataQueries.createMxDataRecord(ref, series, myId, 0, "CM2010", "1",
				"CCAP", ccap, "mAh", "CHK", "C", "RDY", null, null, 'A', when, "test"));
		// A zero DCAP record at the same time follows the finished charge step.
		BatteryManager.getInstance().getDatabaseManager().insert(ref, MxDataQueries.createMxDataRecord(ref, series, myId, 0, "CM2010", "1",
				"DCAP", 0, "mAh", "CHK", "C", "RDY", null, null, 'A', when, "test"));
	}

	static String sql(DatabaseRef ref, String sql) {
		// Only these tables are replaced, so any other %NAME% stays as written. %MYBATTERY% is not
		// hit by the %BATTERY% replacement, because "MY" stands before "BATTERY".
		for (String t : new String[] {"MYBATTERY", "BATTERY", "LIFECYCLE", "PROGNOSIS", "POSTCHARGE", "PREVENTION", "MXDATA", "CUSTOMER", "ORGANIZATION"}) {
			sql = sql.replace("%" + t + "%", ref.getTableName(t));
		}
		return sql;
	}

	static void update(DatabaseRef ref, String sql) throws Exception {
		Connection c = ref.getConnection(ref.getConnectionKey());
		try (Statement st = c.createStatement()) {
			st.executeUpdate(sql(ref, sql));
		} finally {
			// The connection is released even when the statement fails.
			ref.releaseConnection(c, ref.getConnectionKey());
		}
	}

	/** the rows of a query, columns joined by ',' and rows by ';' */
	static String query(DatabaseRef ref, String sql) throws Exception {
		Connection c = ref.getConnection(ref.getConnectionKey());
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql(ref, sql))) {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				// A SQL NULL prints as "null". No rows give "", which waitForValue reads as no
				// value yet.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "," : "").append(rs.getString(i));
				}
			}
			return sb.toString();
		} finally {
			ref.releaseConnection(c, ref.getConnectionKey());
		}
	}

	static String waitForValue(DatabaseRef ref, String sql, int seconds) throws Exception {
		// Each poll waits 100 ms, so seconds × 10 polls; gives "none" after that.
		for (int i = 0; i < seconds * 10; i++) {
			String v = query(ref, sql);
			if (!v.isEmpty()) {
				return v;
			}
			Thread.sleep(100);
		}
		return "none";
	}

	// ------------------------------------------------------------------ windows

	/** the rows of the showing tables (not the main window's), cells joined by ',' and rows by ';' */
	static String tableRows() throws Exception {
		StringBuilder sb = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (JTable t : ProgramDriver.find(JTable.class)) {
				// Rows of all showing dialogs' tables are joined into one string.
				if (SwingUtilities.getWindowAncestor(t) == BatteryManager.getInstance().getMainWindow()) {
					continue;
				}
				for (int r = 0; r < t.getRowCount(); r++) {
					sb.append(sb.length() > 0 ? ";" : "");
					for (int c = 0; c < t.getColumnCount(); c++) {
						sb.append(c > 0 ? "," : "").append(t.getValueAt(r, c));
					}
				}
			}
		});
		return sb.toString();
	}

	/** the texts of the showing labels outside the main window */
	static String labels() throws Exception {
		List<String> texts = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (JLabel l : ProgramDriver.find(JLabel.class)) {
				// Labels with null or empty text are skipped.
				if (SwingUtilities.getWindowAncestor(l) != BatteryManager.getInstance().getMainWindow() && l.getText() != null
						&& !l.getText().isEmpty()) {
					texts.add(l.getText());
				}
			}
		});
		return String.join("|", texts);
	}
}
