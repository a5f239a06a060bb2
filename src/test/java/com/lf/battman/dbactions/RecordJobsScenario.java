/*
 * Drives the running program's record tabs through their Swing components as a user would, then
 * reports what the forms, tables and database hold through ProgramDriver.print. Each public
 * scenario hands a private Steps method to guard, so any throwable ends as an error line instead
 * of escaping to the driver. Steps seed rows with update, select a session tab with tab, open a
 * form dialog from a tool bar button with open, fill it with text and select, press OK, then poll
 * with waitForClose, rows or waitFor before reading the database with query. Component reads and
 * changes go through edt or run, which block until the event thread has done them. Clicks that
 * open a modal dialog go through later, so the scenario thread stays free to wait for that dialog.
 */
package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobSupport.database;
import static com.lf.battman.dbactions.JobSupport.resolve;
import static com.lf.battman.dbactions.JobSupport.update;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.lf.battman.battery.ServiceConfigDao;
import com.lf.battman.core.ConnectionInfo;
import com.lf.battman.gui.ProgramDriver;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.swing.form.FormDialog;
import com.lf.commons.table.TablePanel;

/**
 * Scenarios of the record jobs (battery types, my batteries, manufacturers, locations), run inside the program by
 * {@link ProgramDriver} (call:...#method): they act on the session tabs and their forms as a user does (tool bar
 * buttons, fields, OK) and print "DRIVER key=value" lines with what the tables and the database then hold.
 */
public class RecordJobsScenario {

	/** Manufacturers: New Manufacturer... with the country code, saved and listed; Copy... makes a second one. */
	public static void manufacturers() {
		// The method reference runs inside guard; the other public scenarios below follow the same
		// pattern.
		guard(RecordJobsScenario::manufacturersSteps);
	}

	private static void manufacturersSteps() throws Exception {
		// tab returns the OrganizationTab itself if it is the tab component, or else the first one
		// nested inside it.
		OrganizationTab tab = tab("Manufacturers", OrganizationTab.class);
		// A null row means no row is selected before Add is clicked.
		FormDialog dialog = open(tab, "Add", null);
		// All field edits run in one event-thread call. ok clicks OK and returns null, so it can
		// end the Callable.
		edt(() -> {
			text(dialog, "textField_OGNAME", "Varta AG");
			text(dialog, "textField_OGSTREET", "Varta-Platz 1");
			text(dialog, "textField_OGTOWN", "Ellwangen");
			JComboBox<?> code = named(dialog, JComboBox.class, "comboBox_OGISO3166");
			select(code, "DE");
			// The combo never really held focus, so its focus listeners are called directly. The
			// print that follows shows what they wrote into the country field.
			focusLost(code);
			ProgramDriver.print("country", field(dialog, "historyField_OGCOUNTRY_I18N"));
			return ok(dialog);
		});
		// waitForClose gives true if the dialog went away within about 30 s (300 polls of 100 ms),
		// and false otherwise.
		ProgramDriver.print("closed", waitForClose(dialog));
		// query prints only the first result row, with its trimmed columns joined by '|', or null
		// when no row matches.
		ProgramDriver.print("row", query("select OGID, OGNAME, OGISO3166, OGCOUNTRY, OGROWSTATE from {ORGANIZATION}"));
		ProgramDriver.print("comment", query("select count(*) from {ORGANIZATION} where OGCOMMENT is null"));
		// rows waits up to about 10 s for exactly one table row and returns the count it reached,
		// so a mismatch shows in the printed line.
		ProgramDriver.print("listed", rows(tab, 1));
		// The trailing '|' marks where the last cell text ends, so trailing blanks stay visible.
		ProgramDriver.print("cells", edt(() -> cell(tab, 0, "OGNAME") + "|" + cell(tab, 0, "OGCOMMENT") + "|"));
		// A row index makes open wait until that row exists, select it and then click Copy.
		FormDialog copy = open(tab, "Copy", 0);
		edt(() -> {
			ProgramDriver.print("copyName", field(copy, "textField_OGNAME") + "|" + field(copy, "historyField_OGCOUNTRY_I18N"));
			text(copy, "textField_OGNAME", "Varta Consumer");
			return ok(copy);
		});
		waitForClose(copy);
		// Prints the number of distinct ids and the number of rows with the country code, joined
		// by '|'.
		ProgramDriver.print("copies", query("select count(distinct OGID) from {ORGANIZATION}") + "|" + query("select count(*) from {ORGANIZATION} where OGISO3166 = 'DE'"));
		ProgramDriver.print("copyRow", query("select OGSTREET, OGTOWN from {ORGANIZATION} where OGNAME = 'Varta Consumer'"));
		// The result is dropped; the call only waits for the copy to appear in the list.
		rows(tab, 2);
		edt(() -> {
			// The text is set first and the button is clicked afterwards, in the same event-thread
			// call; the rows call below waits for the result.
			table(tab).getSearchField().getTextField().setText("Consumer");
			table(tab).getSearchButton().doClick();
			return null;
		});
		ProgramDriver.print("found", rows(tab, 1) + "|" + edt(() -> cell(tab, 0, "OGNAME")));
		// a second New, and the fresh form after Apply: empty, so OK and Apply are disabled again
		FormDialog again = open(tab, "Add", null);
		// Both buttons are looked up once, so their enabled states can be read before and after
		// Apply.
		AbstractButton ok = named(again, AbstractButton.class, "BUTTON_OK");
		AbstractButton apply = named(again, AbstractButton.class, "BUTTON_APPLY");
		// Reads the states of the untouched form before anything is typed.
		String second = edt(() -> ok.isEnabled() + "|" + apply.isEnabled());
		edt(() -> {
			text(again, "textField_OGNAME", "Ansmann");
			apply.doClick();
			return null;
		});
		// A fixed pause rather than a poll: it gives the form time to reset before the states are
		// read again.
		sleep(500);
		ProgramDriver.print("emptyAgain", second + "|" + edt(() -> ok.isEnabled() + "|" + apply.isEnabled()));
		// Cancel is queued without waiting, and waitForClose then polls until the dialog is gone.
		later(() -> named(again, AbstractButton.class, "BUTTON_CANCEL").doClick());
		waitForClose(again);
	}

	/** Locations: New Location..., the address taken from the clipboard (Recognize), temperatures, saved and listed. */
	public static void locations() {
		guard(RecordJobsScenario::locationsSteps);
	}

	private static void locationsSteps() throws Exception {
		LocationSessionTab tab = tab("Locations", LocationSessionTab.class);
		edt(() -> {
			// The clipboard is filled before the form opens, so Recognize has text to read.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(
					"Home Office\nHauptstrasse 5\n10115 Berlin\nTel. +49 30 1234567\nmail: me@example.org\n"), null);
			return null;
		});
		FormDialog dialog = open(tab, "Add", null);
		edt(() -> {
			// Recognize runs in its own event-thread call, so its handler has returned before the
			// next call reads the fields.
			named(dialog, AbstractButton.class, "buttonRecognize_I18N").doClick();
			return null;
		});
		edt(() -> {
			ProgramDriver.print("recognized", field(dialog, "textField_LONAME") + "|" + field(dialog, "textField_LOSTREET") + "|"
					+ field(dialog, "textField_LOPOSTALCODE") + "|" + field(dialog, "textField_LOTOWN") + "|"
					+ field(dialog, "textField_LOPHONE") + "|" + field(dialog, "textField_LOEMAIL"));
			select(named(dialog, JComboBox.class, "comboBox_LOISO3166"), "DE");
			text(dialog, "textFieldLOTEMPMIN", "15");
			text(dialog, "textFieldLOTEMPMAX", "25");
			return ok(dialog);
		});
		ProgramDriver.print("closed", waitForClose(dialog));
		// Prints the saved columns of the first location row.
		ProgramDriver.print("row", query("select LONAME, LOSTREET, LOPOSTALCODE, LOTOWN, LOPHONE"
				+ ", LOEMAIL, LOISO3166, LOTEMPMIN, LOTEMPMAX from {LOCATION}"));
		ProgramDriver.print("listed", rows(tab, 1));
		ProgramDriver.print("cells", edt(() -> cell(tab, 0, "LONAME") + "|" + cell(tab, 0, "LOURL") + "|"));
	}

	/** Battery types: New Battery... with manufacturer, data sheet and photo, saved and listed; the manufacturer link. */
	public static void batteryTypes() {
		guard(RecordJobsScenario::batteryTypesSteps);
	}

	private static void batteryTypesSteps() throws Exception {
		// The manufacturer is seeded with id 7 before the tab opens, so the form's manufacturer
		// combo can offer it.
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (7, 'Varta AG', 'A', current_timestamp, 'test')");
		// A 120×120 RGB image is written as a PNG file. Its byte size is later compared with the
		// length of the stored photo.
		File photo = File.createTempFile("photo", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
		BatteryTypesTab tab = tab("Battery Types", BatteryTypesTab.class);
		FormDialog dialog = open(tab, "Add", null);
		edt(() -> {
			// select returns true if an item containing the text was found and selected; that
			// result is printed.
			ProgramDriver.print("manufacturer", select(named(dialog, JComboBox.class, "comboBox_BAOGID"), "Varta AG"));
			text(dialog, "textField_BANAME", "Longlife AA");
			text(dialog, "historyField_BASIZE", "AA");
			text(dialog, "historyField_BACELLTYPE", "NiMH");
			select(named(dialog, JComboBox.class, "comboBox_BARECHARGEABLE"), "Yes");
			text(dialog, "textFieldBAVOLTAGE", "1.2");
			text(dialog, "textFieldBAVOLTAGE", "1.2."); // a second decimal point is refused, 1.2 stays
			text(dialog, "textFieldBACAPACITY", "2000");
			return null;
		});
		// a manufacturer added from the form is selected there
		later(() -> named(dialog, AbstractButton.class, "buttonAddOrg_I18N").doClick());
		// waitForDialog finds the organization form, which is the showing FormDialog other than
		// the battery form.
		FormDialog org = waitForDialog(dialog);
		edt(() -> {
			text(org, "textField_OGNAME", "GP Batteries");
			return ok(org);
		});
		ProgramDriver.print("orgClosed", waitForClose(org));
		// A fixed pause, so the combo can take up the new manufacturer before it is read.
		sleep(500);
		ProgramDriver.print("orgSelected", edt(() -> named(dialog, JComboBox.class, "comboBox_BAOGID").getSelectedItem()));
		// The seeded manufacturer is selected again, so the saved row refers to id 7.
		edt(() -> select(named(dialog, JComboBox.class, "comboBox_BAOGID"), "Varta AG"));
		// The file button is queued with later because the chooser blocks the event thread.
		// waitForChooser then polls ProgramDriver.find for it for up to about 30 s.
		later(() -> named(dialog, AbstractButton.class, "buttonOpenFile_I18N").doClick());
		JFileChooser chooser = waitForChooser();
		edt(() -> {
			// setSelectedFile followed by approveSelection acts like the user picking the file and
			// pressing the approve button.
			chooser.setSelectedFile(photo);
			chooser.approveSelection();
			return null;
		});
		// A fixed pause, so the form can read the image before OK is pressed.
		sleep(1000);
		edt(() -> ok(dialog));
		ProgramDriver.print("closed", waitForClose(dialog));
		ProgramDriver.print("row", query("select BANAME, BAOGID, BASIZE, BACELLTYPE, BARECHARGEABLE"
				+ ", BAVOLTAGE, BACAPACITY, BAPHOTONAME from {BATTERY}"));
		// Prints true only when the stored photo length, read as text, equals the temp file's size
		// in bytes.
		ProgramDriver.print("photo", query("select length(BAPHOTO) from {BATTERY}").equals(String.valueOf(Files.size(photo.toPath()))));
		ProgramDriver.print("listed", rows(tab, 1));
		ProgramDriver.print("cells", edt(() -> cell(tab, 0, "BANAME") + "|" + cell(tab, 0, "OGNAME") + "|"));
	}

	/** My batteries: New Battery... from a type (its data taken over), dealer, purchase and warranty; then a lifecycle phase at a location. */
	public static void myBatteries() {
		guard(RecordJobsScenario::myBatteriesSteps);
	}

	private static void myBatteriesSteps() throws Exception {
		// Seeds two organizations, a location and a battery type, so the form's combos have items
		// to offer.
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (7, 'Varta AG', 'A', current_timestamp, 'test')");
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (8, 'Shop', 'A', current_timestamp, 'test')");
		update("insert into {LOCATION} (LOID, LONAME, LOROWSTATE, LOCREATED, LOCRUSER) values (5, 'Home Office', 'A', current_timestamp, 'test')");
		update("insert into {BATTERY} (BAID, BANAME, BAOGID, BASIZE, BACELLTYPE, BAVOLTAGE, BACAPACITY, BACAPAUNIT, BARECHARGEABLE, BAROWSTATE, BACREATED, BACRUSER)"
				+ " values (3, 'Longlife AA', 7, 'AA', 'NiMH', 1.2, 2000, 'mAh', 'Y', 'A', current_timestamp, 'test')");
		MyBatteryTab tab = tab("My Batteries", MyBatteryTab.class);
		FormDialog dialog = open(tab, "Add", null);
		edt(() -> {
			select(named(dialog, JComboBox.class, "comboBox_MYBAID"), "Longlife AA");
			return null;
		});
		// A fixed pause, so the form can take over the type's data before those fields are read.
		sleep(1000);
		edt(() -> {
			ProgramDriver.print("takenOver", field(dialog, "historyField_MYSIZE") + "|" + field(dialog, "historyField_MYCELLTYPE") + "|"
					+ field(dialog, "textFieldMYCAPACITY") + "|" + named(dialog, JComboBox.class, "comboBox_MYOGID").getSelectedItem());
			text(dialog, "textField_MYNAME", "AA #1");
			select(named(dialog, JComboBox.class, "comboBox_MYDEALOGID"), "Shop");
			select(named(dialog, JComboBox.class, "comboBoxWarranty"), "2 years");
			text(dialog, "dateFieldMYORDERDATE", "2025-03-01");
			// Leaving the order date triggers the warranty computation, and the warranty field is
			// read right after it.
			focusLost(named(dialog, Component.class, "dateFieldMYORDERDATE"));
			ProgramDriver.print("warranty", field(dialog, "dateFieldMYWARRANTY"));
			return ok(dialog);
		});
		ProgramDriver.print("closed", waitForClose(dialog));
		ProgramDriver.print("row", query("select MYNAME, MYBAID, MYOGID, MYDEALOGID, MYSIZE, MYCAPACITY"
				+ ", MYORDERDATE, MYWARRANTY from {MYBATTERY}"));
		// Prints the phase and the battery id of the first lifecycle row, or null if saving
		// created none.
		ProgramDriver.print("phases", query("select LIPHASE, LIMYID from {LIFECYCLE}"));
		ProgramDriver.print("listed", rows(tab, 1));
		FormDialog edit = open(tab, "Edit", 0);
		TablePanel phases = edt(() -> {
			// The last page of the edit form holds the lifecycle table panel.
			JTabbedPane pages = find(edit, JTabbedPane.class).get(0);
			pages.setSelectedIndex(pages.getTabCount() - 1);
			return named(edit, TablePanel.class, "tablePanelLifecycle");
		});
		// Waits for the one phase row already stored for the battery.
		ProgramDriver.print("phaseRows", waitForRows(phases, 1));
		// The Add button sits in the lifecycle panel's own tool bar. waitForDialog(edit) then
		// finds the phase form that opens from the edit form.
		later(() -> ((AbstractButton) phases.getToolbar().getButton("Add")).doClick());
		FormDialog phase = waitForDialog(edit);
		// The date is computed when the test runs, and at the final query it is replaced by the
		// word tomorrow, so the printed line does not depend on the day.
		String tomorrow = java.time.LocalDate.now().plusDays(1).toString();
		edt(() -> {
			select(named(phase, JComboBox.class, "comboBox_LIPHASE"), "Deployed");
			select(named(phase, JComboBox.class, "comboBox_LILOID"), "Home Office");
			text(phase, "dateFieldLIBEGIN", tomorrow);
			return ok(phase);
		});
		ProgramDriver.print("phaseClosed", waitForClose(phase));
		ProgramDriver.print("phaseRows2", waitForRows(phases, 2));
		// OK on the outer form is pressed only after the phase form has closed and its row has
		// been listed.
		edt(() -> ok(edit));
		waitForClose(edit);
		// The NEW phase row is filtered out, so only the phase just added is printed.
		ProgramDriver.print("phase", query("select LIPHASE, LILOID, LIBEGIN from {LIFECYCLE} where LIPHASE <> 'NEW'").replace(tomorrow, "tomorrow"));
		// A fixed pause before the list row is read.
		sleep(1500);
		ProgramDriver.print("listedRow", edt(() -> cell(tab, 0, "MYNAME") + "|" + cell(tab, 0, "LIPHASE") + "|" + cell(tab, 0, "BANAME") + "|"
				+ cell(tab, 0, "MYSIZE") + "|" + cell(tab, 0, "MYCAPACITY")));
	}

	/** The warranty expiry follows the order date and the warranty period when the order date is left. */
	public static void warranty() {
		guard(RecordJobsScenario::warrantySteps);
	}

	private static void warrantySteps() throws Exception {
		MyBatteryTab tab = tab("My Batteries", MyBatteryTab.class);
		FormDialog dialog = open(tab, "Add", null);
		StringBuilder out = new StringBuilder();
		// Each pass selects a period, types the same order date, fires focusLost and appends the
		// computed warranty followed by '|'. The lambda can use period because each loop variable
		// is effectively final.
		for (String period : new String[] {"6 months", "1 year", "5 years", "Lifetime"}) {
			edt(() -> {
				select(named(dialog, JComboBox.class, "comboBoxWarranty"), period);
				text(dialog, "dateFieldMYORDERDATE", "2024-08-31");
				focusLost(named(dialog, Component.class, "dateFieldMYORDERDATE"));
				return out.append(field(dialog, "dateFieldMYWARRANTY")).append('|');
			});
		}
		// Index 0 is selected and a warranty is typed directly before the order date is left
		// again. The last value is appended without a separator.
		edt(() -> {
			named(dialog, JComboBox.class, "comboBoxWarranty").setSelectedIndex(0);
			text(dialog, "dateFieldMYWARRANTY", "2030-01-01");
			focusLost(named(dialog, Component.class, "dateFieldMYORDERDATE"));
			return out.append(field(dialog, "dateFieldMYWARRANTY"));
		});
		ProgramDriver.print("warranties", out);
		edt(() -> {
			// Cancel is clicked inside edt rather than through later.
			named(dialog, AbstractButton.class, "BUTTON_CANCEL").doClick();
			return null;
		});
		ProgramDriver.print("closed", waitForClose(dialog));
		// The row count shows whether anything was saved after Cancel.
		ProgramDriver.print("saved", query("select count(*) from {MYBATTERY}"));
	}

	/** Deactivate, Move to Trash and Reactivate set the row state I, D and A; the state filter shows the rows of a state. */
	public static void rowStates() {
		guard(RecordJobsScenario::rowStatesSteps);
	}

	private static void rowStatesSteps() throws Exception {
		update("insert into {BATTERY} (BAID, BANAME, BAROWSTATE, BACREATED, BACRUSER) values (1234, 'Alpha', 'A', current_timestamp, 'test')");
		update("insert into {BATTERY} (BAID, BANAME, BAROWSTATE, BACREATED, BACRUSER) values (1, 'Beta', 'A', current_timestamp, 'test')");
		// an id of 1000 or more is shown grouped (1,234); the state changes reach that row only
		BatteryTypesTab tab = tab("Battery Types", BatteryTypesTab.class);
		// The reload runs on the event thread, so the table reads the rows seeded after the tab
		// opened.
		run(() -> table(tab).reload());
		ProgramDriver.print("listed", rows(tab, 2));
		// without a manufacturer, the manufacturer cell is empty and no link
		ProgramDriver.print("noManufacturer", edt(() -> "[" + cell(tab, 0, "OGNAME") + "]" + ((com.lf.commons.swing.cells.LinkCell) cell(tab, 0, "OGNAME")).isLink()));
		StringBuilder states = new StringBuilder();
		// Each pass selects row 0 and clicks the tool bar button of that command.
		for (String command : new String[] {"Inactive", "Trash", "Active"}) {
			edt(() -> {
				table(tab).getTable().setRowSelectionInterval(0, 0);
				((AbstractButton) table(tab).getToolbar().getButton(command)).doClick();
				return null;
			});
			// Polls up to about 10 s until row 1234 is no longer A. For Active the condition is
			// true at once, so only the fixed pause that follows applies.
			waitFor(() -> !"A".equals(query("select BAROWSTATE from {BATTERY} where BAID = 1234")) || "Active".equals(command));
			sleep(1000);
			// The two states are printed side by side: for example, Inactive reaching only row
			// 1234 gives IA.
			states.append(query("select BAROWSTATE from {BATTERY} where BAID = 1234")).append(query("select BAROWSTATE from {BATTERY} where BAID = 1"));
			// rows with -1 waits about 1.2 s and returns whatever count the table then has.
			states.append('|').append(rows(tab, -1)).append('|');
			if ("Trash".equals(command)) {
				// the trash filter shows only the row in the trash
				JComboBox<?> filter = edt(() -> table(tab).getStateFilter());
				// select matches by contains, so the text Trash picks the first item containing
				// it.
				edt(() -> select(filter, "Trash"));
				states.append("trash:").append(rows(tab, 1)).append(edt(() -> cell(tab, 0, "BANAME"))).append('|');
				// After the trash pass, the active-and-inactive filter should list one row and All
				// should list two.
				edt(() -> select(filter, "Active and inactive"));
				rows(tab, 1);
				edt(() -> select(filter, "All"));
				rows(tab, 2);
			}
		}
		ProgramDriver.print("states", states);
	}

	/** Delete of a manufacturer, a battery type and a location in the trash clears the references to them and writes the change log. */
	public static void deleteClearsReferences() {
		guard(RecordJobsScenario::deleteClearsReferencesSteps);
	}

	private static void deleteClearsReferencesSteps() throws Exception {
		// Both change-log switches are written to SYSCONFIG. The service config is then reloaded
		// into the session's ConnectionInfo, so the running session uses them.
		update("insert into {SYSCONFIG} (CFSERVICEID, CFQUALIFIER, CFKEY, CFVALUE) values ('database', 'Default', 'changelog.delete.enabled', 'true')");
		update("insert into {SYSCONFIG} (CFSERVICEID, CFQUALIFIER, CFKEY, CFVALUE) values ('database', 'Default', 'changelog.update.enabled', 'true')");
		DatabaseRef db = database();
		((ConnectionInfo) db.getSessionHandle()).setUnit(ServiceConfigDao.loadConfig(db));
		// Both organizations start in the trash (D), so the Trash filter lists two rows.
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (7, 'Varta AG', 'D', current_timestamp, 'test')");
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (8, 'Other', 'D', current_timestamp, 'test')");
		// Organization 7 is referenced from the battery type and from both organization columns of
		// the battery.
		update("insert into {BATTERY} (BAID, BANAME, BAOGID, BAROWSTATE, BACREATED, BACRUSER) values (3, 'Longlife AA', 7, 'A', current_timestamp, 'test')");
		update("insert into {MYBATTERY} (MYID, MYBAID, MYOGID, MYDEALOGID, MYNAME, MYROWSTATE, MYCREATED, MYCRUSER)"
				+ " values (4, 3, 7, 7, 'AA #1', 'A', current_timestamp, 'test')");
		OrganizationTab tab = tab("Manufacturers", OrganizationTab.class);
		JComboBox<?> filter = edt(() -> table(tab).getStateFilter());
		edt(() -> select(filter, "Trash"));
		ProgramDriver.print("trash", rows(tab, 2));
		edt(() -> {
			// The row is found by name because the order of the trash rows is not fixed. If more
			// than one row matches, the last match stays selected.
			for (int row = 0; row < table(tab).getTable().getRowCount(); row++) {
				if ("Varta AG".equals(String.valueOf(cell(tab, row, "OGNAME")))) {
					table(tab).getTable().setRowSelectionInterval(row, row);
				}
			}
			return null;
		});
		// Delete is queued with later because it opens a confirmation. waitForNamedButton then
		// finds its Delete button by component name.
		later(() -> ((AbstractButton) table(tab).getToolbar().getButton("Delete")).doClick());
		AbstractButton delete = waitForNamedButton("BUTTON_DELETE");
		// asked is true if the confirmation's button appeared within about 30 s.
		ProgramDriver.print("asked", delete != null);
		edt(() -> {
			delete.doClick();
			return null;
		});
		// Polls up to about 10 s for the row to be gone. A timeout is not reported here; the
		// prints below show the state instead.
		waitFor(() -> "0".equals(query("select count(*) from {ORGANIZATION} where OGID = 7")));
		ProgramDriver.print("organizations", query("select count(*) from {ORGANIZATION} where OGID = 7") + "|" + query("select count(*) from {ORGANIZATION}"));
		ProgramDriver.print("references", query("select BAOGID from {BATTERY}") + "|"
				+ query("select MYOGID, MYDEALOGID from {MYBATTERY}"));
		// Expects one delete entry for organization 7, plus update entries for the battery type
		// and the battery whose references were cleared.
		ProgramDriver.print("changelog", query("select count(*) from {SYSCHANGELOG} where CHTABLE = 'ORGANIZATION' and CHACTION = 'D' and CHROWID = 7")
				+ "|" + query("select count(*) from {SYSCHANGELOG} where CHTABLE = 'BATTERY' and CHACTION = 'U' and CHROWID = 3")
				+ "|" + query("select count(*) from {SYSCHANGELOG} where CHTABLE = 'MYBATTERY' and CHACTION = 'U' and CHROWID = 4"));
		ProgramDriver.print("listed", rows(tab, 1));

		// a battery type and a location in the trash: their batteries and lifecycle phases lose the reference
		update("insert into {LOCATION} (LOID, LONAME, LOROWSTATE, LOCREATED, LOCRUSER) values (5, 'Home Office', 'D', current_timestamp, 'test')");
		// The lifecycle row refers to battery 4 and to location 5, which is in the trash.
		update("insert into {LIFECYCLE} (LIID, LIMYID, LILOID, LIPHASE, LIBEGIN, LIROWSTATE, LICREATED, LICRUSER)"
				+ " values (6, 4, 5, 'DEPLOYED', current_date, 'A', current_timestamp, 'test')");
		// Moves every battery type to the trash, so the Trash filter lists only Longlife AA.
		update("update {BATTERY} set BAROWSTATE = 'D'");
		ProgramDriver.print("typeDeleted", deleteFromTrash(tab("Battery Types", BatteryTypesTab.class), "BANAME", "Longlife AA")
				+ "|" + query("select count(*) from {BATTERY}") + "|" + query("select MYBAID from {MYBATTERY}")
				+ "|" + query("select count(*) from {SYSCHANGELOG} where CHTABLE = 'BATTERY' and CHACTION = 'D' and CHROWID = 3"));
		ProgramDriver.print("locationDeleted", deleteFromTrash(tab("Locations", LocationSessionTab.class), "LONAME", "Home Office")
				+ "|" + query("select count(*) from {LOCATION}") + "|" + query("select LILOID from {LIFECYCLE}")
				+ "|" + query("select count(*) from {SYSCHANGELOG} where CHTABLE = 'LOCATION' and CHACTION = 'D' and CHROWID = 5"));

		// a battery in the trash goes with its lifecycle phases and measurements
		update("insert into {MXDATA} (MXID, MXSERIES, MXSOURCE, MXMYID, MXTYPE, MXDATA, MXUNIT) values (9, 'S-1', 'MAN', 4, 'CCAP', 1850, 'mAh')");
		// The battery goes to the trash with its phase and its measurement row, so all three
		// deletions can be counted.
		update("update {MYBATTERY} set MYROWSTATE = 'D'");
		ProgramDriver.print("batteryDeleted", deleteFromTrash(tab("My Batteries", MyBatteryTab.class), "MYNAME", "AA #1")
				+ "|" + query("select count(*) from {MYBATTERY}") + "|" + query("select count(*) from {LIFECYCLE}") + "|" + query("select count(*) from {MXDATA}")
				+ "|" + query("select count(*) from {SYSCHANGELOG} where CHACTION = 'D' and (CHTABLE = 'MYBATTERY' and CHROWID = 4"
						+ " or CHTABLE = 'LIFECYCLE' and CHROWID = 6 or CHTABLE = 'MXDATA' and CHROWID = 9)"));
	}

	/** Shows the trash of the tab, selects the row of the name, clicks Delete... and answers Delete; true if asked. */
	private static boolean deleteFromTrash(Container tab, String column, String name) throws Exception {
		// The Trash filter is chosen and the list is expected to show one row before row 0 is
		// selected. The cell value returned from the selection call is discarded.
		edt(() -> select(table(tab).getStateFilter(), "Trash"));
		rows(tab, 1);
		edt(() -> {
			table(tab).getTable().setRowSelectionInterval(0, 0);
			return cell(tab, 0, column);
		});
		// Queued with later because the confirmation dialog blocks the event thread until it is
		// answered.
		later(() -> ((AbstractButton) table(tab).getToolbar().getButton("Delete")).doClick());
		AbstractButton delete = waitForNamedButton("BUTTON_DELETE");
		// Answers only if the confirmation appeared; otherwise the method goes on and returns
		// false.
		if (delete != null) {
			edt(() -> {
				delete.doClick();
				return null;
			});
		}
		// Waits up to about 10 s for the trash list to be empty.
		rows(tab, 0);
		return delete != null;
	}

	/** The filter view of My Batteries (in the filter dock): a lifecycle phase filter applied shows the batteries in the phase. */
	public static void filters() {
		guard(RecordJobsScenario::filtersSteps);
	}

	private static void filtersSteps() throws Exception {
		// Two batteries, one in phase NEW and one in DEPLOYED, so the phase filter must drop one
		// of them.
		update("insert into {MYBATTERY} (MYID, MYNAME, MYROWSTATE, MYCREATED, MYCRUSER) values (501, 'AA #1', 'A', current_timestamp, 'test')");
		update("insert into {MYBATTERY} (MYID, MYNAME, MYROWSTATE, MYCREATED, MYCRUSER) values (502, 'AA #2', 'A', current_timestamp, 'test')");
		update("insert into {LIFECYCLE} (LIID, LIMYID, LIPHASE, LIBEGIN, LIROWSTATE, LICREATED, LICRUSER) values (601, 501, 'NEW', current_date, 'A', current_timestamp, 'test')");
		update("insert into {LIFECYCLE} (LIID, LIMYID, LIPHASE, LIBEGIN, LIROWSTATE, LICREATED, LICRUSER) values (602, 502, 'DEPLOYED', current_date, 'A', current_timestamp, 'test')");
		tab("Battery Types", BatteryTypesTab.class);
		MyBatteryTab tab = tab("My Batteries", MyBatteryTab.class);
		run(() -> table(tab).reload());
		ProgramDriver.print("listed", rows(tab, 2));
		// Component matches any tab, so this only selects the Filter tab.
		tab("Filter", Component.class);
		// Takes the first RefreshPanel in the program's windows as the dock.
		com.lf.commons.gui.refresh.RefreshPanel dock = edt(() -> ProgramDriver.find(com.lf.commons.gui.refresh.RefreshPanel.class).get(0));
		ProgramDriver.print("view", shownView(dock));
		edt(() -> {
			// The phase combo is cleared first, so Deployed is chosen from an empty selection.
			tab.lifecycleFilter.getField().getComboBox().setSelectedIndex(-1);
			ProgramDriver.print("phase", select(tab.lifecycleFilter.getField().getComboBox(), "Deployed"));
			// RefreshPanel keeps the view of every added task as a CardLayout card, and only the
			// shown card is visible. The isShowing test therefore clicks only the Apply button of
			// the visible view.
			for (AbstractButton button : find(dock, AbstractButton.class)) {
				if (button.isShowing() && "Apply".equals(button.getText())) {
					button.doClick();
				}
			}
			return null;
		});
		ProgramDriver.print("filtered", rows(tab, 1) + "|" + edt(() -> cell(tab, 0, "MYNAME")));
		// DB Disconnect of the table menu takes the view of the tab away
		javax.swing.JMenu menu = edt(() -> ProgramDriver.waitForWindow().getTableMenu());
		edt(() -> {
			// doClick on a JMenu opens its popup.
			menu.doClick(); // opens the menu
			javax.swing.JMenuItem disconnect = null;
			for (int i = 0; i < menu.getItemCount(); i++) {
				// Keeps the last item titled DB Disconnect.
				disconnect = "DB Disconnect".equals(menu.getItem(i).getText()) ? menu.getItem(i) : disconnect;
			}
			// The open menu path is cleared before the item is clicked, as the menu would close
			// when an item is chosen.
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			// doClick(0) fires the item at once, with no pressed delay.
			disconnect.doClick(0);
			return null;
		});
		// RefreshPanel shows its plain "none" card when the shown task is removed. That card has
		// no titled border, so shownView then returns "none".
		ProgramDriver.print("disconnected", shownView(dock));
	}

	/** Returns the title of the filter view shown in the dock, or "none". */
	private static String shownView(Container dock) throws Exception {
		// Searches nested JPanels in depth-first order and takes the first one that is showing
		// with a TitledBorder. A default JPanel has no border, so "none" is returned when no
		// titled view is visible.
		return edt(() -> find(dock, javax.swing.JPanel.class).stream().filter(p -> p.isShowing() && p.getBorder() instanceof javax.swing.border.TitledBorder)
				.map(p -> ((javax.swing.border.TitledBorder) p.getBorder()).getTitle()).findFirst().orElse("none"));
	}

	/** Search (Enter in the search field) on Manufacturers and filter Apply on Battery Types reload the list; the size
	 * filter offers the sizes of the types added after the session opened. */
	public static void searchAndFilterReload() {
		guard(RecordJobsScenario::searchAndFilterReloadSteps);
	}

	private static void searchAndFilterReloadSteps() throws Exception {
		// Two organizations and two battery types, so that each search and each filter has one row
		// to keep.
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (7, 'Ansmann', 'A', current_timestamp, 'test')");
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (8, 'Varta AG', 'A', current_timestamp, 'test')");
		update("insert into {BATTERY} (BAID, BANAME, BASIZE, BAROWSTATE, BACREATED, BACRUSER) values (501, 'Micro', 'AAA', 'A', current_timestamp, 'test')");
		update("insert into {BATTERY} (BAID, BANAME, BASIZE, BAROWSTATE, BACREATED, BACRUSER) values (502, 'Mignon', 'AA', 'A', current_timestamp, 'test')");
		OrganizationTab organizations = tab("Manufacturers", OrganizationTab.class);
		run(() -> table(organizations).reload());
		ProgramDriver.print("listed", rows(organizations, 2));
		// twice: the second search comes after any load the tab started itself
		for (String name : new String[] { "Ansmann", "Varta" }) {
			edt(() -> {
				javax.swing.JTextField field = table(organizations).getSearchField().getTextField();
				field.setText(name);
				// postActionEvent fires the field's action listeners as Enter would.
				field.postActionEvent(); // Enter
				return null;
			});
			// Polls until the first listed name starts with the searched text. Here edt is called
			// from the scenario thread inside the condition.
			waitFor(() -> edt(() -> table(organizations).getRows().length > 0 && String.valueOf(cell(organizations, 0, "OGNAME")).startsWith(name)));
			ProgramDriver.print("searched", rows(organizations, 1) + "|" + edt(() -> cell(organizations, 0, "OGNAME")));
		}
		BatteryTypesTab types = tab("Battery Types", BatteryTypesTab.class);
		run(() -> table(types).reload());
		ProgramDriver.print("types", rows(types, 2));
		tab("Filter", Component.class);
		com.lf.commons.gui.refresh.RefreshPanel dock = edt(() -> ProgramDriver.find(com.lf.commons.gui.refresh.RefreshPanel.class).get(0));
		JComboBox<?> size = types.sizeFilter.getField().getComboBox();
		// twice: the second filter comes after any load the tab started itself
		for (String[] filter : new String[][] { { "AAA", "Micro" }, { "AA", "Mignon" } }) {
			edt(() -> {
				// The popup is opened before the items are read, and the items are printed, so the
				// offered sizes show in the output.
				size.showPopup();
				StringBuilder sizes = new StringBuilder();
				for (int i = 0; i < size.getItemCount(); i++) {
					sizes.append(i > 0 ? "|" : "").append(String.valueOf(size.getItemAt(i)).trim());
					// Matches the trimmed item text exactly. select matches by contains, so for AA
					// it would take AAA if that came first.
					if (filter[0].equals(String.valueOf(size.getItemAt(i)).trim())) {
						size.setSelectedIndex(i);
					}
				}
				ProgramDriver.print("sizes", sizes);
				size.hidePopup();
				for (AbstractButton button : find(dock, AbstractButton.class)) {
					if (button.isShowing() && "Apply".equals(button.getText())) {
						button.doClick();
					}
				}
				return null;
			});
			// Polls until the first listed type is the expected one.
			waitFor(() -> edt(() -> table(types).getRows().length > 0 && filter[1].equals(cell(types, 0, "BANAME"))));
			ProgramDriver.print("filtered", rows(types, 1) + "|" + edt(() -> cell(types, 0, "BANAME")));
		}
	}

	/** The Table menu lists the actions of the selected tab, enabled as the tab says; Cut moves the selected row to the trash. */
	public static void tableMenu() {
		guard(RecordJobsScenario::tableMenuSteps);
	}

	private static void tableMenuSteps() throws Exception {
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (7, 'Ansmann', 'A', current_timestamp, 'test')");
		update("insert into {ORGANIZATION} (OGID, OGNAME, OGROWSTATE, OGCREATED, OGCRUSER) values (8, 'Varta AG', 'A', current_timestamp, 'test')");
		OrganizationTab tab = tab("Manufacturers", OrganizationTab.class);
		run(() -> table(tab).reload());
		rows(tab, 2);
		edt(() -> {
			// Row 1 is the second list row; Cut should act on it.
			table(tab).getTable().setRowSelectionInterval(1, 1);
			return null;
		});
		javax.swing.JMenu menu = edt(() -> ProgramDriver.waitForWindow().getTableMenu());
		javax.swing.JMenuItem cut = edt(() -> {
			menu.doClick(); // opens the menu
			StringBuilder items = new StringBuilder();
			javax.swing.JMenuItem found = null;
			for (int i = 0; i < menu.getItemCount(); i++) {
				javax.swing.JMenuItem item = menu.getItem(i);
				// Each item is printed with a leading '-' when it is disabled, and the items are
				// joined by '|'.
				items.append(i > 0 ? "|" : "").append(item.isEnabled() ? "" : "-").append(item.getText());
				found = "Cut".equals(item.getText()) ? item : found;
			}
			ProgramDriver.print("menu", items);
			return found;
		});
		edt(() -> {
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath(); // the menu closes as the item is clicked
			cut.doClick(0);
			return null;
		});
		// Prints the row state of id 8 and waits for the list to shrink to one row.
		ProgramDriver.print("cut", query("select OGROWSTATE from {ORGANIZATION} where OGID = 8") + "|" + rows(tab, 1));
		// Reads the item count and the first item text after Cut, without opening the menu again.
		ProgramDriver.print("closed", edt(() -> menu.getItemCount() + "|" + menu.getItem(0).getText()));
	}

	/** Copy... of a battery type saves a new record with a new id and the data of the original. */
	public static void copyMakesNewId() {
		guard(RecordJobsScenario::copyMakesNewIdSteps);
	}

	private static void copyMakesNewIdSteps() throws Exception {
		// Seeds one battery type with id 500, so any other id belongs to the copy.
		update("insert into {BATTERY} (BAID, BANAME, BASIZE, BACELLTYPE, BAVOLTAGE, BACAPACITY, BACAPAUNIT, BAROWSTATE, BACREATED, BACRUSER)"
				+ " values (500, 'Longlife AA', 'AA', 'NiMH', 1.2, 2000, 'mAh', 'A', current_timestamp, 'test')");
		BatteryTypesTab tab = tab("Battery Types", BatteryTypesTab.class);
		run(() -> table(tab).reload());
		rows(tab, 1);
		FormDialog dialog = open(tab, "Copy", 0);
		edt(() -> {
			ProgramDriver.print("copyOf", field(dialog, "textField_BANAME") + "|" + field(dialog, "historyField_BASIZE"));
			text(dialog, "textField_BANAME", "Longlife AA (2)");
			return ok(dialog);
		});
		ProgramDriver.print("closed", waitForClose(dialog));
		// Expects two distinct ids, the larger of which is the new one.
		ProgramDriver.print("ids", query("select count(distinct BAID), max(BAID) from {BATTERY}"));
		ProgramDriver.print("copy", query("select BANAME, BASIZE, BACELLTYPE, BACAPACITY, BACAPAUNIT, BAROWSTATE"
				+ " from {BATTERY} where BAID <> 500"));
		ProgramDriver.print("original", query("select BANAME from {BATTERY} where BAID = 500"));
		ProgramDriver.print("listed", rows(tab, 2));
		// View... shows the record read only, with Close only
		FormDialog view = open(tab, "View", 0);
		edt(() -> {
			// Prints the name, whether its text field is enabled, whether OK is visible and the
			// text of the Cancel button.
			ProgramDriver.print("view", field(view, "textField_BANAME") + "|" + textOf(view, "textField_BANAME").isEnabled() + "|"
					+ named(view, AbstractButton.class, "BUTTON_OK").isVisible() + "|" + named(view, AbstractButton.class, "BUTTON_CANCEL").getText());
			named(view, AbstractButton.class, "BUTTON_CANCEL").doClick();
			return null;
		});
		// The count after closing shows that View saved nothing.
		ProgramDriver.print("viewClosed", waitForClose(view) + "|" + query("select count(*) from {BATTERY}"));
	}

	// ---------------------------------------------------------------- helpers

	private interface Steps {
		/**
		 * Unlike Runnable, run may throw checked exceptions, so the steps can call edt and query
		 * directly.
		 */
		void run() throws Exception;
	}

	/** Runs the steps; a failure is printed (DRIVER error=...) so that the driver goes on to exit the program. */
	private static void guard(Steps steps) {
		// Throwable is caught, so errors also become an error line instead of stopping the driver.
		try {
			steps.run();
		} catch (Throwable e) {
			e.printStackTrace(System.out);
			ProgramDriver.print("error", e);
		}
	}

	/**
	 * Runs the call on the event thread and blocks until it returns. Its exception is carried back
	 * and rethrown on the calling thread. invokeAndWait throws if called from the event thread
	 * itself, so edt is only called from the scenario thread.
	 */
	private static <T> T edt(Callable<T> call) throws Exception {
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

	/**
	 * Like edt, but for work that returns nothing.
	 */
	private static void run(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/**
	 * Returns at once. A click that opens a modal dialog blocks its handler until the dialog
	 * closes, so waiting for it here would block the scenario thread.
	 */
	private static void later(Runnable run) {
		SwingUtilities.invokeLater(run);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again and returns early; the polling loops that call sleep
			// go on.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Checks the condition before each 100 ms sleep, at most 100 times (about 10 s). It returns
	 * silently on timeout, so callers print the state they find.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			sleep(100);
		}
	}

	/** Selects the session tab of the title and returns its unit. */
	private static <T> T tab(String title, Class<T> type) throws Exception {
		// Waits for the main window, then searches the tabbed panes for the first one that has the
		// title. It returns the tab component if it has the type, or else the first descendant of
		// that type. It returns null when no pane has the title.
		ProgramDriver.waitForWindow();
		return edt(() -> {
			for (JTabbedPane tabs : ProgramDriver.find(JTabbedPane.class)) {
				int index = tabs.indexOfTab(title);
				if (index >= 0) {
					tabs.setSelectedIndex(index);
					Component tab = tabs.getComponentAt(index);
					return type.isInstance(tab) ? type.cast(tab) : find((Container) tab, type).get(0);
				}
			}
			return null;
		});
	}

	/**
	 * The first TablePanel found depth-first inside the tab.
	 */
	private static TablePanel table(Container tab) {
		return find(tab, TablePanel.class).get(0);
	}

	/** Clicks a tool bar button of the tab (after selecting the row, if given) and waits for the form dialog. */
	private static FormDialog open(Container tab, String command, Integer row) throws Exception {
		// Waiting for row + 1 rows makes sure the row index exists before it is selected.
		if (row != null) {
			rows(tab, row + 1);
			edt(() -> {
				table(tab).getTable().setRowSelectionInterval(row, row);
				return null;
			});
		}
		later(() -> ((AbstractButton) table(tab).getToolbar().getButton(command)).doClick());
		// Takes the first showing FormDialog of any kind; waitFor gives null after about 30 s.
		FormDialog dialog = waitFor(FormDialog.class);
		// Prints false when no dialog showed. The fixed pause after it lets the form finish
		// building before its title is read.
		ProgramDriver.print(command + "Form", dialog != null && dialog.isShowing());
		sleep(500);
		ProgramDriver.print(command + "Title", edt(dialog::getTitle));
		return dialog;
	}

	/** Waits until the tab's table has the number of rows (-1: any) and returns the number it has. */
	private static int rows(Container tab, int expected) throws Exception {
		return waitForRows(table(tab), expected);
	}

	/**
	 * Sleeps before each read and stops on an exact match. A negative expected value stops the
	 * loop at i = 11, after 12 polls (about 1.2 s). Otherwise it polls up to 100 times (about 10
	 * s) and returns the last count.
	 */
	private static int waitForRows(TablePanel table, int expected) throws Exception {
		int rows = -1;
		for (int i = 0; i < 100; i++) {
			sleep(100);
			rows = edt(() -> table.getTable().getRowCount());
			if (rows == expected || expected < 0 && i > 10) {
				break;
			}
		}
		return rows;
	}

	/**
	 * Reads the table model, so row is a model index and is not converted from the view's sorted
	 * order.
	 */
	private static Object cell(Container tab, int row, String column) {
		TablePanel table = table(tab);
		return table.getTable().getModel().getValueAt(row, table.getColumnIndex(column));
	}

	/**
	 * Polls Window.getWindows for a showing window of the type, 300 times at 100 ms (about 30 s);
	 * it returns null on timeout.
	 */
	private static <T extends Window> T waitFor(Class<T> type) {
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			sleep(100);
		}
		return null;
	}

	/**
	 * Any JFileChooser found counts, whether it is showing or not.
	 */
	private static JFileChooser waitForChooser() {
		for (int i = 0; i < 300; i++) {
			List<JFileChooser> found = ProgramDriver.find(JFileChooser.class);
			if (!found.isEmpty()) {
				return found.get(0);
			}
			sleep(100);
		}
		return null;
	}

	/** Waits for a second form dialog (opened from the form of the first). */
	private static FormDialog waitForDialog(FormDialog first) {
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				// Skips the first form, so the nested form is found. The 500 ms pause before
				// returning gives that form time to build.
				if (window instanceof FormDialog && window != first && window.isShowing()) {
					sleep(500);
					return (FormDialog) window;
				}
			}
			sleep(100);
		}
		return null;
	}

	/**
	 * Matches by component name alone across ProgramDriver.find, without checking that the button
	 * is showing.
	 */
	private static AbstractButton waitForNamedButton(String name) {
		for (int i = 0; i < 300; i++) {
			for (AbstractButton button : ProgramDriver.find(AbstractButton.class)) {
				if (name.equals(button.getName())) {
					return button;
				}
			}
			sleep(100);
		}
		return null;
	}

	private static boolean waitForClose(Window window) {
		for (int i = 0; i < 300; i++) {
			// Returns true at once if the window is already hidden.
			if (!window.isShowing()) {
				return true;
			}
			sleep(100);
		}
		return false;
	}

	/**
	 * Collects matches in depth-first pre-order; the container itself is never included. Every
	 * Swing component is a Container, so the recursion reaches all nested children.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	/**
	 * Takes the first component in pre-order that has both the name and the type. A missing one
	 * throws, and guard turns that into an error line that ends the scenario.
	 */
	private static <T> T named(Container container, Class<T> type, String name) {
		for (Component component : find(container, Component.class)) {
			if (name.equals(component.getName()) && type.isInstance(component)) {
				return type.cast(component);
			}
		}
		throw new IllegalArgumentException("no " + name);
	}

	/** The text field of a named field (a text field, or the first text field of a field panel). */
	private static JTextComponent textOf(Container container, String name) {
		// For a field panel, the first text component in pre-order is used.
		Component c = named(container, Component.class, name);
		return c instanceof JTextComponent ? (JTextComponent) c : find((Container) c, JTextComponent.class).get(0);
	}

	private static void text(Container container, String name, String text) {
		textOf(container, name).setText(text);
	}

	private static String field(Container container, String name) {
		return textOf(container, name).getText();
	}

	/** Selects the combo item whose text contains the text; true if found. */
	private static boolean select(JComboBox<?> combo, String text) {
		// Takes the first item whose text contains the given text, so AA would match AAA if that
		// came first. On false the selection is left as it was.
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (String.valueOf(combo.getItemAt(i)).contains(text)) {
				combo.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	/** The user leaves the field: its focus listeners (and those of its text field) are told. */
	private static void focusLost(Component field) {
		// The field itself plus every nested text component, because the listeners may sit on
		// either one.
		List<Component> all = new ArrayList<Component>();
		all.add(field);
		if (field instanceof Container) {
			all.addAll(find((Container) field, JTextComponent.class));
		}
		for (Component c : all) {
			for (FocusListener listener : c.getFocusListeners()) {
				// A new FOCUS_LOST event is passed straight to each listener, without any real
				// change of focus.
				listener.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
			}
		}
	}

	/**
	 * Returns null so a Callable can end with it.
	 */
	private static Object ok(FormDialog dialog) {
		named(dialog, AbstractButton.class, "BUTTON_OK").doClick();
		return null;
	}

	/**
	 * The statement and result set close before the finally block releases the connection, and the
	 * release also happens when the query fails. The SQL goes through resolve with this database
	 * before it runs.
	 */
	private static String query(String sql) throws Exception {
		DatabaseRef db = database();
		Connection con = db.getConnection(true);
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(resolve(db, sql))) {
			if (!rs.next()) {
				return null;
			}
			// String.valueOf turns an SQL NULL into the text null, so NULL columns show up in the
			// printed row.
			StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)).trim());
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				row.append('|').append(String.valueOf(rs.getString(i)).trim());
			}
			return row.toString();
		} finally {
			db.releaseConnection(con, true);
		}
	}
}
