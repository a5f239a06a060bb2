package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobSupport.*;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import com.lf.battman.core.ChangelogSettings;
import com.lf.battman.core.ConnectionInfo;
import com.lf.battman.devices.ServiceConfigPanel;
import com.lf.battman.gui.ProgramDriver;
import com.lf.commons.dialog.UnitDialog;
import com.lf.commons.swing.form.FormDialog;

/**
 * Scenarios of Database &gt; Service Configuration (the change-log policy), run inside the program by
 * {@link ProgramDriver}; they print "DRIVER key=value" lines.
 */
public class ServiceConfigJobsScenario {

	/** Clicks a button of the dialog and confirms the question it asks with its button of the name. */
	static String confirm(UnitDialog dialog, String buttonText, String answer) throws Exception {
		// The click is queued and not waited for, so this thread stays free to answer the modal
		// question the click opens.
		later(() -> button(dialog, buttonText).doClick());
		java.awt.Dialog ask = waitForDialog("", 10, dialog, ProgramDriver.waitForWindow());
		// No question within 10 seconds: the caller gets "none" and the dialog is left as it is.
		if (ask == null) {
			return "none";
		}
		run(() -> named(ask, AbstractButton.class, answer).doClick());
		waitForClose(ask, 10);
		// The pause lets the job finish before its result message is read.
		sleep(2000);
		return edt(() -> dialog.getMessagePanel().getMessage());
	}

	/** The policy of the session: whether inserts, updates and deletes are logged. */
	static String policy() throws Exception {
		// The policy is read from the session's settings object, not from SYSCONFIG, so it shows
		// what the running session applies.
		ChangelogSettings settings = ((ConnectionInfo) database().getSessionHandle()).getUnit();
		return ChangelogSettings.isInsertEnabled(settings, null, true) + "|" + ChangelogSettings.isUpdateEnabled(settings, null, true)
				+ "|" + ChangelogSettings.isDeleteEnabled(settings, null, true);
	}

	/** Service Configuration: the defaults are restored (nothing logged), updates are switched on and then logged. */
	public static void serviceConfig() throws Exception {
		ProgramDriver.print("policyBefore", policy());
		later(() -> ProgramDriver.waitForWindow().menuItemServiceConfig_I18N.doClick());
		UnitDialog dialog = waitForWindow(UnitDialog.class, 30);
		ProgramDriver.print("dialog", dialog != null ? dialog.getTitle() + "|" + !find(dialog, ServiceConfigPanel.class).isEmpty() : "none");
		sleep(1500);
		ProgramDriver.print("keys", edt(() -> table(dialog).getRows().length));

		ProgramDriver.print("restore", confirm(dialog, "Restore Defaults", "BUTTON_YES"));
		// Prints the total rows and those of service 'database', qualifier 'Default' with value
		// 'false'; the test expects 3|3, so every restored key is off. CFVALUE is cast so it can
		// be compared as text.
		ProgramDriver.print("restored", query("select count(*) from {SYSCONFIG}") + "|"
				+ query("select count(*) from {SYSCONFIG} where CFSERVICEID = 'database' and CFQUALIFIER = 'Default' and cast(CFVALUE as varchar(10)) = 'false'"));
		ProgramDriver.print("listed", rows(dialog, 3));

		// The loop does not stop at a match: if the key appears more than once, the last matching
		// row stays selected.
		edt(() -> {
			for (int row = 0; row < table(dialog).getTable().getRowCount(); row++) {
				if ("changelog.update.enabled".equals(String.valueOf(table(dialog).getValueAt(row, "CFKEY")))) {
					table(dialog).getTable().setRowSelectionInterval(row, row);
				}
			}
			return null;
		});
		// Queued, because the Edit form is modal and a waited-for click would not return until the
		// form closes.
		later(() -> ((AbstractButton) table(dialog).getToolbar().getButton("Edit")).doClick());
		FormDialog form = waitForWindow(FormDialog.class, 30);
		edt(() -> {
			JCheckBox enabled = named(form, JCheckBox.class, "changelog.update.enabled");
			ProgramDriver.print("wasEnabled", enabled.isSelected());
			enabled.setSelected(true);
			named(form, AbstractButton.class, "BUTTON_OK").doClick();
			return null;
		});
		// Prints whether the form closed and the stored value of the key; the test expects
		// true|true.
		ProgramDriver.print("saved", waitForClose(form, 10) + "|"
				+ query("select cast(CFVALUE as varchar(10)) from {SYSCONFIG} where CFKEY = 'changelog.update.enabled'"));

		ProgramDriver.print("update", confirm(dialog, "Update", "BUTTON_YES"));
		ProgramDriver.print("updated", query("select count(*) from {SYSCONFIG}") + "|"
				+ query("select cast(CFVALUE as varchar(10)) from {SYSCONFIG} where CFKEY = 'changelog.update.enabled'"));
		// After Cancel, the values already written by Update still apply; the session policy
		// printed afterwards shows that.
		run(() -> dialog.getCancelButton().doClick());
		ProgramDriver.print("closed", waitForClose(dialog, 10));
		sleep(500);
		ProgramDriver.print("policyAfter", policy());

		// an update is logged now: a series is given to another battery with the series editor
		createBattery(1, "Eneloop 1");
		createBattery(2, "Eneloop 2");
		recordSeries("S-1", 1, -1, "1", "CHARGE", 2);
		ProgramDriver.print("logBefore", query("select count(*) from {SYSCHANGELOG} where CHACTION = 'U'"));
		MeasurementJobsScenario.editSeries("Eneloop 2");
		// Counts only update rows of MXDATA, so other updates logged while the batteries and the
		// series were created are not counted.
		ProgramDriver.print("logAfter", query("select count(*) from {SYSCHANGELOG} where CHACTION = 'U' and CHTABLE = 'MXDATA'"));
	}
}
