/*
 * Drives the running program's user administration from a scenario thread: Manage Users, the user
 * form, the login prompt and Change Password, printing DRIVER lines that UserJobsTest checks
 * across three starts sharing one home. GUI work goes through edt, run or later, while
 * waitForWindow and waitForClose poll for the dialogs that clicks open or close. loginAdmin and
 * loginReader log in with accounts saved by users, so they need a home where users has already
 * run.
 */
package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobSupport.*;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.lf.battman.battery.SysUserDao;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.gui.ProgramDriver;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.gui.PasswordDialog;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.form.FormDialog;

/**
 * Scenarios of the user jobs (Database &gt; Manage Users, the login prompt, Change Password, read-only users),
 * run inside the program by {@link ProgramDriver}; they print "DRIVER key=value" lines.
 */
public class UserJobsScenario {

	/** Opens Database &gt; Manage Users and returns the user list dialog. */
	static ModalDialog openUserList() throws Exception {
		// The click is queued with later rather than awaited, so this thread is free to wait up to
		// 30 seconds for the dialog the click opens.
		later(() -> ProgramDriver.waitForWindow().menuItemManageUsers_I18N.doClick());
		return waitForWindow(ModalDialog.class, 30);
	}

	/** Adds a user with the user form; returns the form's status message after OK (empty when saved). */
	static String addUser(ModalDialog list, String login, String access, String password) throws Exception {
		later(() -> ((AbstractButton) table(list).getToolbar().getButton("Add")).doClick());
		FormDialog form = waitForWindow(FormDialog.class, 30);
		// Filling the fields, clicking OK and reading the status bar happen in one EDT task, so a
		// refusal message is read right after the click.
		String message = edt(() -> {
			labelled(form, JTextField.class, "Login").setText(login);
			labelled(form, JTextField.class, "Name").setText("User " + login);
			select(labelled(form, JComboBox.class, "Access"), access);
			labelled(form, JPasswordField.class, "Password").setText(password);
			labelled(form, JPasswordField.class, "Confirm Password").setText(password);
			named(form, AbstractButton.class, "BUTTON_OK").doClick();
			return find(form, StatusBar.class).get(0).getMessage();
		});
		// A form still open after 5 seconds means OK did not save, as with the 5-character
		// password "abc12". It is cancelled so the user list can be used again, and the message
		// read above is returned.
		if (!waitForClose(form, 5)) {
			run(() -> named(form, AbstractButton.class, "BUTTON_CANCEL").doClick());
			waitForClose(form, 5);
			return message;
		}
		sleep(1000);
		return "";
	}

	/** Manage Users: an administrator and a read-only user are added; a password under 6 characters is refused. */
	public static void users() throws Exception {
		createBattery(1, "Eneloop 1");
		ModalDialog list = openUserList();
		ProgramDriver.print("list", list != null ? list.getTitle() : "none");
		// The refused attempt leaves no row, so the same login "admin" is added right after with a
		// valid password.
		ProgramDriver.print("short", addUser(list, "admin", "Administrator", "abc12"));
		ProgramDriver.print("admin", addUser(list, "admin", "Administrator", "secret1"));
		ProgramDriver.print("reader", addUser(list, "reader", "read-only", "reader1"));
		ProgramDriver.print("listed", rows(list, 2));
		// With two users, the min and max of USACCESS give both roles in one value, e.g.
		// ADMIN|USER_RO.
		ProgramDriver.print("roles", query("select min(USACCESS) || '|' || max(USACCESS) from {SYSUSER}"));
		String hash = query("select USPWDHASH from {SYSUSER} where USLOGIN = 'admin'");
		ProgramDriver.print("hash", hash.length() + "|" + hash.equals(SysUserDao.hashPassword("secret1".toCharArray())));
		run(() -> list.getOkButton().doClick());
		ProgramDriver.print("closed", waitForClose(list, 10));
		ProgramDriver.print("hasUsers", SysUserDao.hasUsers(database()));
		ProgramDriver.print("role", BatteryManager.getInstance().getDatabaseManager().getUserRole(database()));
	}

	/** Answers the login prompt of the start; returns the prompt's title, or "none" when no prompt came. */
	static String login(String user, String password) throws Exception {
		LoginDialog prompt = waitForWindow(LoginDialog.class, 60);
		if (prompt == null) {
			return "none";
		}
		return edt(() -> {
			String title = prompt.getTitle();
			// JPasswordField extends JTextField, so this loop reaches every text field of the
			// prompt: password fields get the password and all others get the login.
			for (JTextField field : find(prompt, JTextField.class)) {
				field.setText(field instanceof JPasswordField ? password : user);
			}
			named(prompt, AbstractButton.class, "BUTTON_OK").doClick();
			return title;
		});
	}

	/** Continues past the Community Edition hint, which comes after the login. */
	static void hint() {
		AbstractButton proceed = ProgramDriver.waitForButton("Continue", 60);
		if (proceed != null) {
			later(proceed::doClick);
		}
	}

	/** The next start asks for a login: a wrong password is asked again; the administrator changes the password. */
	public static void loginAdmin() throws Exception {
		// The first answer uses a wrong password; after a two-second pause, login waits for the
		// prompt to come again.
		ProgramDriver.print("prompt", login("admin", "wrong1"));
		sleep(2000);
		ProgramDriver.print("again", login("admin", "secret1"));
		hint();
		ProgramDriver.print("session", sessionTab("Measurements", MeasurementTab.class) != null);
		ProgramDriver.print("role", BatteryManager.getInstance().getDatabaseManager().getUserRole(database()));
		ProgramDriver.print("user", BatteryManager.getInstance().getDatabaseManager().getUserName(database()));

		later(() -> ProgramDriver.waitForWindow().menuItemPassword_I18N.doClick());
		PasswordDialog change = waitForWindow(PasswordDialog.class, 30);
		ProgramDriver.print("passwordDialog", change != null);
		// The three password fields are used in the order old, new, confirm; "new12" has 5
		// characters, so a disabled OK button prints shortRefused=true.
		ProgramDriver.print("shortRefused", !edt(() -> {
			java.util.List<JPasswordField> fields = find(change, JPasswordField.class);
			fields.get(0).setText("secret1");
			fields.get(1).setText("new12");
			fields.get(2).setText("new12");
			return change.getOkButton().isEnabled();
		}));
		// Here the new password is long enough, but the old one, "secret2", does not match the
		// current "secret1".
		ProgramDriver.print("wrongOldRefused", !edt(() -> {
			java.util.List<JPasswordField> fields = find(change, JPasswordField.class);
			fields.get(0).setText("secret2");
			fields.get(1).setText("newsecret");
			fields.get(2).setText("newsecret");
			return change.getOkButton().isEnabled();
		}));
		edt(() -> {
			// Only the old password is corrected; the new and confirm fields keep "newsecret" from
			// the step before, so this step must run after it.
			find(change, JPasswordField.class).get(0).setText("secret1");
			ProgramDriver.print("okEnabled", change.getOkButton().isEnabled());
			change.getOkButton().doClick();
			return null;
		});
		ProgramDriver.print("changed", waitForClose(change, 10));
		sleep(1000);
		// The stored hash must now equal the hash of "newsecret", which shows the change reached
		// the SYSUSER row.
		ProgramDriver.print("newHash", SysUserDao.hashPassword("newsecret".toCharArray())
				.equals(query("select USPWDHASH from {SYSUSER} where USLOGIN = 'admin'")));
		ProgramDriver.print("message", edt(() -> ProgramDriver.waitForWindow().getStatusBar().getMessage()));
	}

	/** A read-only user logs in: the tabs and the user list offer no changes. */
	public static void loginReader() throws Exception {
		ProgramDriver.print("prompt", login("reader", "reader1"));
		hint();
		MeasurementTab measurements = sessionTab("Measurements", MeasurementTab.class);
		ProgramDriver.print("role", BatteryManager.getInstance().getDatabaseManager().getUserRole(database()));
		sleep(1000);
		ProgramDriver.print("measurementAdd", edt(() -> table(measurements).getToolbar().getButton("Add").isEnabled()));
		BatteryTypesTab types = sessionTab("Battery Types", BatteryTypesTab.class);
		sleep(1000);
		ProgramDriver.print("typesAdd", edt(() -> table(types).getToolbar().getButton("Add").isEnabled()));
		// Selecting the first row means the Edit, View and Trash states and the table's cut action
		// reflect the role, not an empty selection.
		selectRows(types, 0, 0);
		ProgramDriver.print("typesEditView", edt(() -> {
			return table(types).getToolbar().getButton("Edit").isEnabled() + "|" + table(types).getToolbar().getButton("View").isEnabled()
					+ "|" + table(types).getToolbar().getButton("Trash").isEnabled()
					+ "|" + table(types).getTable().getActionMap().get("cut").isEnabled();
		}));
		ModalDialog list = openUserList();
		sleep(1000);
		ProgramDriver.print("usersAdd", edt(() -> table(list).getToolbar().getButton("Add").isEnabled()));
		run(() -> list.getOkButton().doClick());
		waitForClose(list, 10);
	}
}
