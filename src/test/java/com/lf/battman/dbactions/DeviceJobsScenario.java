/*
 * Drives Database > Edit Devices through the JobSupport helpers as a user would, printing "DRIVER
 * key=value" lines that DeviceJobsTest compares. The device list dialog is opened once and stays
 * open; each device form is opened from its toolbar, filled on the event thread, confirmed with OK
 * and awaited until closed. After each step the scenario prints both the dialog's state and the
 * DEVICE or MXDATA rows read through query, so the UI and the stored data are checked together.
 * Fixed sleeps separate the steps that change rows from the next row selection.
 */
package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobSupport.*;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import com.lf.battman.devices.DeviceEditPanel;
import com.lf.battman.gui.ProgramDriver;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.swing.form.FormDialog;

/**
 * Scenarios of the device jobs (Database &gt; Edit Devices and the device form), run inside the program by
 * {@link ProgramDriver}; they print "DRIVER key=value" lines.
 */
public class DeviceJobsScenario {

	/** Opens Database &gt; Edit Devices and returns the device list dialog. */
	static ModalDialog openDeviceList() throws Exception {
		// The click is handed to later and the dialog is awaited on its own: a modal dialog opened
		// by a synchronous click would not return until it closed.
		later(() -> ProgramDriver.waitForWindow().menuItemEditDevices_I18N.doClick());
		return waitForWindow(ModalDialog.class, 30);
	}

	/** Clicks a tool bar button of the device list and returns the device form it opens. */
	static FormDialog openForm(ModalDialog list, String command) {
		later(() -> ((AbstractButton) table(list).getToolbar().getButton(command)).doClick());
		return waitForWindow(FormDialog.class, 30);
	}

	/** Edit Devices: a charger is added with the device form, edited, copied, moved to the trash and deleted. */
	public static void devices() throws Exception {
		ModalDialog list = openDeviceList();
		// Prints the title and whether a DeviceEditPanel sits in the dialog, or "none" if no
		// dialog appeared, so a missing window shows up in the output instead of as a
		// NullPointerException.
		ProgramDriver.print("list", list != null ? list.getTitle() + "|" + !find(list, DeviceEditPanel.class).isEmpty() : "none");

		FormDialog form = openForm(list, "Add");
		ProgramDriver.print("form", form != null);
		edt(() -> {
			named(form, JTextField.class, "textField_DVNAME").setText("Desk charger");
			ProgramDriver.print("type", select(named(form, JComboBox.class, "comboBox_DVTYPE"), "Charge Manager 2010"));
			return null;
		});
		// The bays field is read after a pause and a separate edt call, giving the type selection
		// time to fill it (the test expects "1 2 3 4").
		sleep(500);
		edt(() -> {
			ProgramDriver.print("bays", named(form, JTextField.class, "textField_DVBAYS").getText());
			named(form, AbstractButton.class, "BUTTON_OK").doClick();
			return null;
		});
		// Prints whether the form closed, then the stored name, type and row state joined with
		// '|'.
		ProgramDriver.print("saved", waitForClose(form, 10) + "|" + query("select DVNAME || '|' || DVTYPE || '|' || DVROWSTATE from {DEVICE}"));
		ProgramDriver.print("listed", rows(list, 1));

		selectRows(list, 0, 0);
		FormDialog edit = openForm(list, "Edit");
		edt(() -> {
			ProgramDriver.print("editName", named(edit, JTextField.class, "textField_DVNAME").getText());
			named(edit, JTextField.class, "textField_DVNAME").setText("Shelf charger");
			named(edit, AbstractButton.class, "BUTTON_OK").doClick();
			return null;
		});
		ProgramDriver.print("edited", waitForClose(edit, 10) + "|" + query("select DVNAME from {DEVICE}"));
		sleep(1500);

		selectRows(list, 0, 0);
		FormDialog copy = openForm(list, "Copy");
		edt(() -> {
			named(copy, JTextField.class, "textField_DVNAME").setText("Shelf charger 2");
			named(copy, AbstractButton.class, "BUTTON_OK").doClick();
			return null;
		});
		ProgramDriver.print("copied", waitForClose(copy, 10) + "|" + query("select count(*) from {DEVICE}")
				+ "|" + query("select DVTYPE from {DEVICE} where DVNAME = 'Shelf charger 2'"));
		sleep(1500);

		createBattery(1, "Eneloop 1");
		recordSeries("S-1", 1, 1, "1", "CHARGE", 2);
		// Both rows are selected first, then the selection is replaced by the single row whose
		// DVID is 1, the device the series was recorded for, so only that device goes to the
		// trash.
		selectRows(list, 0, 1);
		edt(() -> {
			for (int row = 0; row < table(list).getTable().getRowCount(); row++) {
				if ("1".equals(String.valueOf(table(list).getValueAt(row, "DVID")))) {
					table(list).getTable().setRowSelectionInterval(row, row);
				}
			}
			((AbstractButton) table(list).getToolbar().getButton("Trash")).doClick();
			return null;
		});
		sleep(1500);
		// Trashing keeps the row and marks it with DVROWSTATE 'D'; the count shows one such row.
		ProgramDriver.print("trashed", query("select count(*) from {DEVICE} where DVROWSTATE = 'D'"));
		// With the state filter on Trash, only trashed rows are listed, and Delete is expected to
		// be enabled there.
		run(() -> select(table(list).getStateFilter(), "Trash"));
		selectRows(list, 0, 0);
		edt(() -> {
			ProgramDriver.print("trash", table(list).getRows().length);
			ProgramDriver.print("deleteEnabled", table(list).getToolbar().getButton("Delete").isEnabled());
			return null;
		});
		later(() -> ((AbstractButton) table(list).getToolbar().getButton("Delete")).doClick());
		// The confirmation dialog, owned by the list, is confirmed with its BUTTON_DELETE button
		// only if it appeared within the wait.
		java.awt.Dialog ask = waitForDialog("", 10, list);
		ProgramDriver.print("ask", ask != null ? ask.getClass().getSimpleName() : "none");
		if (ask != null) {
			run(() -> named(ask, AbstractButton.class, "BUTTON_DELETE").doClick());
		}
		sleep(1500);
		ProgramDriver.print("deleted", query("select count(*) from {DEVICE}") + "|" + query("select DVNAME from {DEVICE}"));
		// Prints how many measurement rows have no device next to the total, showing whether the
		// deleted device's measurements were kept with MXDVID cleared (the test expects 6|6).
		ProgramDriver.print("unlinked", query("select count(*) from {MXDATA} where MXDVID is null") + "|" + query("select count(*) from {MXDATA}"));
		run(() -> list.getOkButton().doClick());
		ProgramDriver.print("closed", waitForClose(list, 10));
	}
}
