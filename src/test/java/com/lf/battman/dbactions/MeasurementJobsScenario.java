/*
 * Each public method is one scenario that ProgramDriver calls inside the running program to act on
 * the Measurements session tab. A scenario first seeds rows with createBattery, createDevice and
 * recordSeries. It then opens a form from the tab's toolbar with clickLater and waitForWindow,
 * works on its named components inside edt blocks, and prints the form's state next to SQL results
 * from query. editSeries is shared by seriesEditor, and cancelPrint is used by every print step.
 */
package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobSupport.*;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import com.lf.battman.gui.ProgramDriver;
import com.lf.battman.devices.MxDataPanel;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.form.FormDialog;

import org.knowm.xchart.XChartPanel;

/**
 * Scenarios of the measurement jobs, run inside the program by {@link ProgramDriver} (call:...#method): they
 * act on the Measurements tab as a user does and print "DRIVER key=value" lines.
 */
public class MeasurementJobsScenario {

	/** New Measurement...: a manual measurement of a battery is entered and saved, and listed in the tab. */
	public static void manualEntry() throws Exception {
		// The battery gives the form's battery combo an entry to choose.
		createBattery(1, "Eneloop 1");
		MeasurementTab tab = sessionTab("Measurements", MeasurementTab.class);
		ProgramDriver.print("tab", tab != null);
		// Clicked with clickLater because the modal form would otherwise block this thread until
		// it closed.
		clickLater(tab, "Add");
		FormDialog dialog = waitForWindow(FormDialog.class, 30);
		ProgramDriver.print("editor", dialog != null);
		edt(() -> {
			JComboBox<?> battery = named(dialog, JComboBox.class, "comboBox_MXMYID");
			ProgramDriver.print("batteries", battery.getItemCount());
			ProgramDriver.print("battery", select(battery, "Eneloop 1"));
			ProgramDriver.print("type", select(named(dialog, JComboBox.class, "comboBox_MXDVTYPE"), "Charge Manager 2010"));
			return null;
		});
		edt(() -> {
			JComboBox<?> slot = named(dialog, JComboBox.class, "comboBox_MXDVBAY");
			// Prints whether "2" could be chosen, the selected item and whether the slot combo is
			// enabled; these depend on the device type set in the previous block.
			ProgramDriver.print("slot", select(slot, "2") + " " + slot.getSelectedItem() + " " + slot.isEnabled());
			named(dialog, JTextField.class, "fieldCharge").setText("1850");
			named(dialog, JTextField.class, "fieldDischarge").setText("1720.5");
			named(dialog, JTextField.class, "fieldVoltage").setText("1.41");
			named(dialog, JTextField.class, "fieldTime_I18N").setText("2:30");
			return null;
		});
		// OK is read only after pause(), so the form has reacted to the typed values first.
		pause();
		edt(() -> {
			AbstractButton ok = named(dialog, AbstractButton.class, "BUTTON_OK");
			ProgramDriver.print("ok", ok.isEnabled());
			ok.doClick();
			return null;
		});
		ProgramDriver.print("closed", waitForClose(dialog, 10));
		// One saved entry is expected to give MAN rows for battery 1 in a single series, with the
		// charge and discharge values in the CCAP and DCAP rows.
		ProgramDriver.print("rows", query("select count(*) from {MXDATA} where MXSOURCE = 'MAN' and MXMYID = 1"));
		ProgramDriver.print("series", query("select count(distinct MXSERIES) from {MXDATA}"));
		ProgramDriver.print("ccap", query("select MXDATA from {MXDATA} where MXTYPE = 'CCAP'"));
		ProgramDriver.print("dcap", query("select MXDATA from {MXDATA} where MXTYPE = 'DCAP'"));
		// Prints bay, device type and MXVALUE1 of the CCAP row joined with '/'.
		ProgramDriver.print("bay", query("select MXDVBAY || '/' || MXDVTYPE || '/' || MXVALUE1 from {MXDATA} where MXTYPE = 'CCAP'"));
		ProgramDriver.print("listed", rows(tab, 1));

		// Edit... rewrites the rows of the series with the changed values
		selectRows(tab, 0, 0);
		clickLater(tab, "Edit");
		FormDialog edit = waitForWindow(FormDialog.class, 30);
		// The wait lets the edit form load the series before fieldCharge is read back.
		sleep(1000);
		edt(() -> {
			ProgramDriver.print("editCharge", named(edit, JTextField.class, "fieldCharge").getText());
			named(edit, JTextField.class, "fieldCharge").setText("1900");
			// Clearing the voltage makes the printed row count show what an emptied value does to
			// the rewritten series.
			named(edit, JTextField.class, "fieldVoltage").setText("");
			named(edit, AbstractButton.class, "BUTTON_OK").doClick();
			return null;
		});
		// Prints closed, total rows, the new CCAP value and the series count; a count of one shows
		// the rows were rewritten, not added as a second series.
		ProgramDriver.print("edited", waitForClose(edit, 10) + "|" + query("select count(*) from {MXDATA}") + "|"
				+ query("select MXDATA from {MXDATA} where MXTYPE = 'CCAP'") + "|" + query("select count(distinct MXSERIES) from {MXDATA}"));
	}

	/** New Measurement...: a value typed that is no number keeps OK disabled, and nothing is saved, until it is mended. */
	public static void invalidValue() throws Exception {
		createBattery(1, "Eneloop 1");
		MeasurementTab tab = sessionTab("Measurements", MeasurementTab.class);
		clickLater(tab, "Add");
		FormDialog dialog = waitForWindow(FormDialog.class, 30);
		// Both buttons are looked up once on the event thread and reused for every state check
		// below.
		AbstractButton ok = edt(() -> named(dialog, AbstractButton.class, "BUTTON_OK"));
		AbstractButton apply = edt(() -> named(dialog, AbstractButton.class, "BUTTON_APPLY"));
		ProgramDriver.print("empty", edt(() -> ok.isEnabled() + "|" + apply.isEnabled()));
		edt(() -> select(named(dialog, JComboBox.class, "comboBox_MXMYID"), "Eneloop 1"));
		JTextField charge = edt(() -> named(dialog, JTextField.class, "fieldCharge"));
		type(edt(() -> named(dialog, JTextField.class, "fieldTime_I18N")), "2:30");
		type(charge, "1850");
		ProgramDriver.print("valid", edt(ok::isEnabled));
		JTextField voltage = edt(() -> named(dialog, JTextField.class, "fieldVoltage"));
		// A non-numeric voltage next to a valid charge shows whether one bad field is enough to
		// disable OK and Apply.
		type(voltage, "abc");
		ProgramDriver.print("oneInvalid", edt(() -> ok.isEnabled() + "|" + apply.isEnabled()));
		// The voltage is cleared so only the charge field holds "abc".
		run(() -> voltage.setText(""));
		run(() -> charge.setText(""));
		type(charge, "abc");
		ProgramDriver.print("invalid", edt(() -> ok.isEnabled() + "|" + apply.isEnabled()));
		// doClick on a disabled button fires nothing, so the dialog stays open and the MXDATA
		// count stays at zero.
		run(ok::doClick);
		run(apply::doClick);
		ProgramDriver.print("open", edt(dialog::isShowing) + "|" + query("select count(*) from {MXDATA}"));
		run(() -> charge.setText(""));
		type(charge, "1900");
		ProgramDriver.print("mended", edt(ok::isEnabled));
		run(ok::doClick);
		ProgramDriver.print("saved", waitForClose(dialog, 10) + "|" + query("select MXDATA from {MXDATA} where MXTYPE = 'CCAP'"));
		rows(tab, 1);
		// The device cell is printed in brackets so an empty or null value is visible in the
		// output; no device was chosen for this entry.
		ProgramDriver.print("deviceCell", edt(() -> "[" + table(tab).getTable().getModel().getValueAt(0, table(tab).getColumnIndex("DVNAME")) + "]"));
	}

	/** Edit... on a logged series: the series editor shows its datasets and charts; the series is given to another battery. */
	public static void seriesEditor() throws Exception {
		createBattery(1, "Eneloop 1");
		createBattery(2, "Eneloop 2");
		createDevice(1, "Charger", "Charge Manager 2010 (RS-232)");
		recordSeries("S-1", 1, 1, "1", "CHARGE", 5);
		editSeries("Eneloop 2");
		// Counts rows of S-1 that now belong to battery 2 after editSeries moved the series.
		ProgramDriver.print("moved", query("select count(*) from {MXDATA} where MXSERIES = 'S-1' and MXMYID = 2"));

		// Charts opens the series read only on its charts page
		MeasurementTab tab = sessionTab("Measurements", MeasurementTab.class);
		// Gives the tab time to show the moved series before its first row is selected.
		sleep(1500);
		selectRows(tab, 0, 0);
		clickLater(tab, "Charts");
		FormDialog view = waitForWindow(FormDialog.class, 30);
		sleep(2000);
		// Prints the selected page index, the number of chart panels and whether OK is visible,
		// showing the series opened read-only on its charts page.
		ProgramDriver.print("chartsView", edt(() -> find(view, JTabbedPane.class).get(0).getSelectedIndex() + "|"
				+ find(view, XChartPanel.class).size() + "|" + named(view, AbstractButton.class, "BUTTON_OK").isVisible()));
		run(() -> named(view, AbstractButton.class, "BUTTON_CANCEL").doClick());
		ProgramDriver.print("viewClosed", waitForClose(view, 10));
	}

	/** Opens the first series of the Measurements tab with Edit..., looks at its pages and gives it to the battery. */
	static void editSeries(String battery) throws Exception {
		MeasurementTab tab = sessionTab("Measurements", MeasurementTab.class);
		// The reload makes the tab list the series just inserted with recordSeries.
		run(() -> table(tab).reload());
		ProgramDriver.print("listed", rows(tab, 1));
		selectRows(tab, 0, 0);
		clickLater(tab, "Edit");
		FormDialog dialog = waitForWindow(FormDialog.class, 30);
		ProgramDriver.print("editor", dialog != null);
		sleep(2000);
		edt(() -> {
			JTabbedPane pages = find(dialog, JTabbedPane.class).get(0);
			StringBuilder titles = new StringBuilder();
			for (int i = 0; i < pages.getTabCount(); i++) {
				titles.append(pages.getTitleAt(i)).append('|');
			}
			ProgramDriver.print("pages", titles);
			ProgramDriver.print("datasets", table(dialog).getRows().length);
			// Switches to the third page; the chart panels are counted there after the waits
			// below.
			pages.setSelectedIndex(2);
			return null;
		});
		sleep(1000);
		pause();
		edt(() -> {
			ProgramDriver.print("charts", find(dialog, XChartPanel.class).size());
				JComboBox<?> combo = named(dialog, JComboBox.class, "comboBox_MXMYID");
			ProgramDriver.print("battery", select(combo, battery));
			AbstractButton ok = named(dialog, AbstractButton.class, "BUTTON_OK");
			ProgramDriver.print("ok", ok.isEnabled());
			ok.doClick();
			return null;
		});
		ProgramDriver.print("closed", waitForClose(dialog, 10));
		// The status bar is read from the dialog after it has closed.
		ProgramDriver.print("status2", edt(() -> find(dialog, StatusBar.class).get(0).getMessage()));
	}

	/** Assemble Series...: two logged series of one battery, charger slot and program are joined into one. */
	public static void assemble() throws Exception {
		createBattery(1, "Eneloop 1");
		createDevice(1, "Charger", "Charge Manager 2010 (RS-232)");
		recordSeries("S-1", 1, 1, "1", "CHARGE", 3);
		recordSeries("S-2", 1, 1, "1", "CHARGE", 4);
		MeasurementTab tab = sessionTab("Measurements", MeasurementTab.class);
		run(() -> table(tab).reload());
		ProgramDriver.print("listed", rows(tab, 2));
		selectRows(tab, 0, 1);
		// With both series selected, prints whether Assemble is enabled.
		ProgramDriver.print("assembleEnabled", edt(() -> table(tab).getToolbar().getButton("Assemble").isEnabled()));
		clickLater(tab, "Assemble");
		ModalDialog chooser = waitForWindow(ModalDialog.class, 30);
		ProgramDriver.print("chooser", chooser != null);
		edt(() -> {
			MxDataPanel panel = find(chooser, MxDataPanel.class).get(0);
			// Prints how many rows the chooser's MxDataPanel has selected when it opens.
			ProgramDriver.print("offered", panel.getSelectedRows().length);
			ProgramDriver.print("button", chooser.getOkButton().getText());
			chooser.getOkButton().doClick();
			return null;
		});
		ProgramDriver.print("closed", waitForClose(chooser, 10));
		sleep(2000);
		// After the join, one distinct series should remain; min(MXSERIES) prints its name.
		ProgramDriver.print("series", query("select count(distinct MXSERIES) from {MXDATA}"));
		ProgramDriver.print("kept", query("select min(MXSERIES) from {MXDATA}"));
		// Counts MXDATA updates in the change log, as joining moves rows into the kept series.
		ProgramDriver.print("logged", query("select count(*) from {SYSCHANGELOG} where CHTABLE = 'MXDATA' and CHACTION = 'U'"));
		ProgramDriver.print("message", edt(() -> ProgramDriver.waitForWindow().getStatusBar().getMessage()));
	}

	/** Print: the list, the datasets and the chart of a series go to the print dialog (no printer here: it is cancelled). */
	public static void print() throws Exception {
		createBattery(1, "Eneloop 1");
		recordSeries("S-1", 1, -1, "1", "CHARGE", 3);
		MeasurementTab tab = sessionTab("Measurements", MeasurementTab.class);
		run(() -> table(tab).reload());
		sleep(2000);
		// The list is printed from the tab with no row selected.
		clickLater(tab, "Print");
		ProgramDriver.print("list", cancelPrint());
		ProgramDriver.print("listStatus", edt(() -> ProgramDriver.waitForWindow().getStatusBar().getMessage()));
		selectRows(tab, 0, 0);
		clickLater(tab, "Edit");
		FormDialog dialog = waitForWindow(FormDialog.class, 30);
		sleep(2000);
		later(() -> ((AbstractButton) table(dialog).getToolbar().getButton("Print")).doClick());
		ProgramDriver.print("datasets", cancelPrint());
		// Index 2 is the charts page, where buttonPrint_I18N prints the chart.
		later(() -> find(dialog, JTabbedPane.class).get(0).setSelectedIndex(2));
		sleep(1000);
		later(() -> named(dialog, AbstractButton.class, "buttonPrint_I18N").doClick());
		ProgramDriver.print("chart", cancelPrint());
		run(() -> named(dialog, AbstractButton.class, "BUTTON_CANCEL").doClick());
		ProgramDriver.print("closed", waitForClose(dialog, 10));
	}

	/** Waits for the print dialog and closes it; returns what it says (here: that there is no printer). */
	private static String cancelPrint() throws Exception {
		// Waits up to 20 for a dialog titled "Message"; "none" is returned if none appears.
		java.awt.Dialog dialog = waitForDialog("Message", 20);
		if (dialog == null) {
			return "none";
		}
		return edt(() -> {
			String text = "";
			// If several option panes are found, the message of the last one is returned.
			for (JOptionPane pane : find(dialog, JOptionPane.class)) {
				text = String.valueOf(pane.getMessage());
			}
			// The dialog is disposed on the event thread before its text is returned.
			dialog.dispose();
			return text;
		});
	}
}
