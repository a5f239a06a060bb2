/*
 * Checks the rules under the user and service-configuration jobs directly, without starting the
 * program: SysUserDao's password hashing and checking, UserPanel's minimum password length, what
 * TablePanel's read-only switch does to its toolbar buttons and the table's cut action, and how
 * ChangelogSettings picks a policy. Each test builds its own objects. The table test creates and
 * toggles Swing components inside invokeAndWait, so a failed assertion there is rethrown from that
 * call and fails the test.
 */
package com.lf.battman.dbactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.lf.battman.battery.SysUserDao;
import com.lf.battman.battery2.UserPanel;
import com.lf.battman.core.ChangelogSettings;
import com.lf.commons.config.Config;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.ToolbarAction;

/** The rules the user and service-configuration jobs rest on: password hash and length, read-only tables, change-log policy. */
class AccessRulesTest {

	@Test
	void aPasswordIsStoredAsTheSha512HexOfItsTextAndEncoding() throws Exception {
		String hash = SysUserDao.hashPassword("secret1".toCharArray());
		StringBuilder expected = new StringBuilder();
		// The expected digest input is the password followed by the literal encoding name,
		// "secret1UTF-8", encoded as UTF-8 and rendered as two lowercase hex digits per byte.
		for (byte b : MessageDigest.getInstance("SHA-512").digest("secret1UTF-8".getBytes(StandardCharsets.UTF_8))) {
			expected.append(String.format("%02x", b));
		}
		// SHA-512 yields 64 bytes, hence 128 hex characters.
		assertEquals(128, hash.length());
		// The stored hash is lowercased before the comparison, so either hex case passes.
		assertEquals(expected.toString(), hash.toLowerCase());
		assertNotEquals(hash, SysUserDao.hashPassword("secret2".toCharArray()));
	}

	@Test
	void onlyTheRightPasswordPassesAndAnEmptyOneOnlyWithoutStoredHash() {
		String hash = SysUserDao.hashPassword("secret1".toCharArray());
		// The check is case-sensitive: "Secret1" differs from "secret1" only in its first letter
		// and is rejected.
		assertTrue(SysUserDao.checkPassword("secret1".toCharArray(), hash));
		assertFalse(SysUserDao.checkPassword("Secret1".toCharArray(), hash));
		assertFalse(SysUserDao.checkPassword(new char[0], hash));
		// An empty password passes only when no hash is stored (null); against a stored hash it
		// fails.
		assertTrue(SysUserDao.checkPassword(new char[0], null));
	}

	@Test
	void aPasswordHasAtLeastSixCharacters() {
		assertEquals(6, UserPanel.MIN_PASSWORD_LENGTH);
	}

	@Test
	void aReadOnlyTableOffersViewingButNoChangesNorTrashShortcut() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TablePanel table = new TablePanel();
			table.getToolbar().setActions(new ToolbarAction[] { new ToolbarAction("Add", null, null), new ToolbarAction("Trash", null, null),
					new ToolbarAction("Delete", null, null), new ToolbarAction("View", null, null), new ToolbarAction("Refresh", null, null) });
			table.updateActions();
			assertTrue(table.getToolbar().getButton("Add").isEnabled());
			// A do-nothing cut action is put in the table's action map so the test can see whether
			// setReadOnly disables the keyboard trash shortcut.
			table.getTable().getActionMap().put("cut", new javax.swing.AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
				}
			});
			// Read-only turns off Add, Trash, Delete and cut, and leaves View and Refresh on.
			table.setReadOnly(true);
			assertFalse(table.getTable().getActionMap().get("cut").isEnabled());
			assertFalse(table.getToolbar().getButton("Add").isEnabled());
			assertFalse(table.getToolbar().getButton("Trash").isEnabled());
			assertFalse(table.getToolbar().getButton("Delete").isEnabled());
			assertTrue(table.getToolbar().getButton("View").isEnabled());
			assertTrue(table.getToolbar().getButton("Refresh").isEnabled());
			// Leaving read-only must switch Add and cut back on.
			table.setReadOnly(false);
			assertTrue(table.getToolbar().getButton("Add").isEnabled());
			assertTrue(table.getTable().getActionMap().get("cut").isEnabled());
		});
	}

	@Test
	void theDefaultPolicyLogsNoInsertUpdateOrDelete() {
		ChangelogSettings none = new ChangelogSettings();
		// With nothing stored, all three answers are false even though the fallback passed is
		// true.
		assertFalse(ChangelogSettings.isInsertEnabled(none, null, true));
		assertFalse(ChangelogSettings.isUpdateEnabled(none, null, true));
		assertFalse(ChangelogSettings.isDeleteEnabled(none, null, true));
		ChangelogSettings reset = new ChangelogSettings();
		// resetSettings stores an entry with three values under the database category and default
		// name.
		reset.resetSettings();
		assertEquals(3, reset.getSettingsFor(ChangelogSettings.DATABASE_CATEGORY, ChangelogSettings.DEFAULT_NAME).getValues().size());
	}

	@Test
	void aStoredPolicyWinsAndAnUnknownDatabaseFallsBackToTheGivenValue() {
		Config config = new Config();
		config.set(ChangelogSettings.UPDATE_LOG_KEY, true);
		config.set(ChangelogSettings.DELETE_LOG_KEY, false);
		ChangelogSettings settings = new ChangelogSettings();
		settings.putSettings(ChangelogSettings.DATABASE_CATEGORY, ChangelogSettings.DEFAULT_NAME, config);
		// The stored update=true beats the fallback false, and the stored delete=false beats the
		// fallback true.
		assertTrue(ChangelogSettings.isUpdateEnabled(settings, null, false));
		assertFalse(ChangelogSettings.isDeleteEnabled(settings, null, true));
		// "jdbc:other" has no stored entry, so the answer follows the fallback passed: true, then
		// false.
		assertTrue(ChangelogSettings.isInsertEnabled(settings, "jdbc:other", true));
		assertFalse(ChangelogSettings.isInsertEnabled(settings, "jdbc:other", false));
	}
}
