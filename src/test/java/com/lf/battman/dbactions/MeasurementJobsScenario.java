package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobSupport.*;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import com.lf.battman.gui.ProgramDriver;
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
		createBattery(1, "Eneloop 1");
		MeasurementTab tab = sessionTab("Measurements", MeasurementTab.class);
		ProgramDriver.print("tab", tab != null);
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
			ProgramDriver.print("slot", select(slot, "2") + " " + slot.getSelectedItem() + " " + slot.isEnabled());
			named(dialog, JTextField.class, "fieldCharge").setText("1850");
			named(dialog, JTextField.class, "fieldDischarge").setText("1720.5");
			named(dialog, JTextField.class, "fieldVoltage").setText("1.41");
			named(dialog, JTextField.class, "fieldTime_I18N").setText("2:30");
			AbstractButton ok = named(dialog, AbstractButton.class, "BUTTON_OK");
			ProgramDriver.print("ok", ok.isEnabled());
			ok.doClick();
			return null;
		});
		ProgramDriver.print("closed", waitForClose(dialog, 10));
		ProgramDriver.print("rows", query("select count(*) from {MXDATA} where MXSOURCE = 'MAN' and MXMYID = 1"));
		ProgramDriver.print("series", query("select count(distinct MXSERIES) from {MXDATA}"));
		ProgramDriver.print("ccap", query("select MXDATA from {MXDATA} where MXTYPE = 'CCAP'"));
		ProgramDriver.print("dcap", query("select MXDATA from {MXDATA} where MXTYPE = 'DCAP'"));
		ProgramDriver.print("bay", query("select MXDVBAY || '/' || MXDVTYPE || '/' || MXVALUE1 from {MXDATA} where MXTYPE = 'CCAP'"));
		sleep(2000);
		ProgramDriver.print("listed", edt(() -> table(tab).getRows().length));
	}

	/** Edit... on a logged series: the series editor shows its datasets and charts; the series is given to another battery. */
	public static void seriesEditor() throws Exception {
		createBattery(1, "Eneloop 1");
		createBattery(2, "Eneloop 2");
		createDevice(1, "Charger", "Charge Manager 2010 (RS-232)");
		recordSeries("S-1", 1, 1, "1", "CHARGE", 5);
		MeasurementTab tab = sessionTab("Measurements", MeasurementTab.class);
		run(() -> table(tab).reload());
		sleep(2000);
		ProgramDriver.print("listed", edt(() -> table(tab).getRows().length));
		edt(() -> {
			table(tab).getTable().setRowSelectionInterval(0, 0);
			return null;
		});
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
			pages.setSelectedIndex(2);
			return null;
		});
		sleep(1000);
		edt(() -> {
			ProgramDriver.print("charts", find(dialog, XChartPanel.class).size());
			ProgramDriver.print("status", find(dialog, StatusBar.class).get(0).getMessage());
			JComboBox<?> battery = named(dialog, JComboBox.class, "comboBox_MXMYID");
			ProgramDriver.print("battery", select(battery, "Eneloop 2"));
			AbstractButton ok = named(dialog, AbstractButton.class, "BUTTON_OK");
			ProgramDriver.print("ok", ok.isEnabled() + " " + ok.isShowing());
			ok.doClick();
			return null;
		});
		ProgramDriver.print("closed", waitForClose(dialog, 10));
		ProgramDriver.print("status2", edt(() -> find(dialog, StatusBar.class).get(0).getMessage()));
		ProgramDriver.print("moved", query("select count(*) from {MXDATA} where MXSERIES = 'S-1' and MXMYID = 2"));
	}
}
