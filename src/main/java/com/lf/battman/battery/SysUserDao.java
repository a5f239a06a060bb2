package com.lf.battman.battery;

import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.ConnectionInfo;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogManager;
import com.lf.battman.devices.UserManagerPanel;
import com.lf.battman.battery2.UserPanel;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.dialogs.MessageDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringJoiner;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * This class manages access to the users table of the Battman database
 */
@QueryDefinitions(queries = { @QueryDefinition(key = "QUERY_SYSUSER_USID", query = ("select %SYSUSER%.* from %SYSUSER% "
    + "where USROWSTATE in %rowstates% and USID in (%usids%)")), @QueryDefinition(key = "QUERY_SYSUSER_USLOGIN",
        query = ("select %SYSUSER%.* from %SYSUSER% " + "where USROWSTATE in %rowstates% and USLOGIN = '%uslogin%'")),
        @QueryDefinition(key = "QUERY_SYSUSER_ALL_FULL", query = ("select %SYSUSER%.* from %SYSUSER% "
            + "where USROWSTATE in %rowstates%")),
        @QueryDefinition(key = "QUERY_SYSUSER_UNIQUE_USLOGIN", query = ("select USLOGIN,USID from %SYSUSER% "
            + "where USLOGIN='%uslogin%'")) })
public class SysUserDao {
	
	@TranslationTexts(entries = { 
			@TranslationEntry(key = "USER_EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
			@TranslationEntry(key = "USER_EDITOR_CANCEL", text = "User data remains unchanged"),
			@TranslationEntry(key = "USER_EDITOR_SAVED", text = "Successfully updated user data"),
			@TranslationEntry(key = "USER_EDITOR_ERROR", text = "Error: User data could not be opened!"),
			@TranslationEntry(key = "USER_DATA", text = "%user% (%access%)"),
			@TranslationEntry(key = "USER_DATA_TOOLTIP", text = "Current application user is %user% (%name%), the access level is %access%"),
			@TranslationEntry(key = "NO_USER_DATA", text = "<NONE>"),
			@TranslationEntry(key = "NO_USER_DATA_TOOLTIP", text = "No application user is currently logged in"),
			@TranslationEntry(key = "NO_ACCESS_CONTROL_TOOLTIP", text = "<html>Access control is not active, the database user with full access is used instead.<br>Please create at least one application user first</html>")
	})
	public SysUserDao() throws InstantiationException {
		// All members are static. Instances may only be created by a bean builder at design time,
		// and any other call throws.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	public static ResultSet queryUsersByIds(DatabaseRef ref, Connection conn, String[] ids, int accessFlags,
			int resultMode) {
		
		// An empty id array is rejected the same way as a null one, rather than producing an empty
		// IN list.
		if (conn == null || ids == null || ids.length == 0) {
			throw new NullPointerException();
		}
		
		ResultSet result = null;
		try {
			// The ids are joined with commas and inserted as they are, so {"3","7"} gives "USID in
			// (3,7)". The placeholder patterns are regular expressions.
			result = DbUtil.executeQuery(conn, BatteryManager.getDatabaseText(SysUserDao.class, "QUERY_SYSUSER_USID", ref, true).replaceAll(
				"(%rowstates%)", DbUtil.rowStates(accessFlags)).replaceAll("(%usids%)",
					new StringJoiner(",", ids).toString()), resultMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static ResultSet queryUserByLogin(DatabaseRef customRef, String id, int resultMode) {
		if (!customRef.isConnected()) {
			return null;
		}
		
		ResultSet rs = null;
		try {
			// Single quotes are doubled to keep the login inside the SQL string literal, for
			// example O'Neil becomes O''Neil. quoteReplacement then keeps $ and \ literal in
			// replaceAll. The row-state flags are fixed at 7, whatever the caller needs.
			String query = BatteryManager.getDatabaseText(SysUserDao.class, "QUERY_SYSUSER_USLOGIN", customRef, true)
					.replaceAll("(%rowstates%)", DbUtil.rowStates(7))
					.replaceAll("(%uslogin%)", Matcher.quoteReplacement(id.replace("'", "''")));
			rs = DbUtil.executeQuery(customRef.getConnection(), query,
					resultMode);
		} catch (Exception e) {
			// On failure the caller gets null, and the caller owns closing a returned result set.
			e.printStackTrace();
		}
		return rs;
	}
	
	// SHA-512 is fed the password as UTF-8 bytes followed by the bytes of the encoding name
	// itself. Changing either the encoding or that appended text changes every hash, so stored
	// USPWDHASH values would stop matching. A null password fails inside the try, and the method
	// then returns null.
	public static String hashPassword(char[] password) {
		// encoding of the password bytes, also appended to the digest input
		String encode = "UTF-8";
		StringBuilder result = new StringBuilder(0);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			String localEncode = encode;
			md.update(String.valueOf(password).getBytes(encode));
			md.update(localEncode.getBytes(encode));
			byte b[] = md.digest();
			for (byte element : b) {
				result.append(ArrayUtils.toHexString(element, false));
			}
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Checks the entered password against the stored password hash.
	 * 
	 * @param password
	 *            the entered password
	 * @param salted
	 *            the stored password hash
	 * @return true if the password matches the hash or the password is
	 *         empty and the hash is null (password not set on user)
	 */
	public static boolean checkPassword(char[] password, String salted) {

		// password not set?
		if (password != null && password.length == 0 && salted == null) {
			// An empty password only passes without hashing when no hash is stored. A null
			// password is hashed, which yields null and therefore false.
			return true;
		}
		String result = hashPassword(password);
		return result != null && result.equals(salted);
	}
	
	public static ResultSet queryAllUsers(DatabaseRef customRef, Connection conn, int accessFlags, int resultMode) {
		
		// Only conn is checked. A null ref is handed on unchanged.
		if (conn == null) {
			throw new NullPointerException();
		}
		
		ResultSet result = null;
		try {
			result = DbUtil.executeQuery(conn, BatteryManager.getDatabaseText(SysUserDao.class, "QUERY_SYSUSER_ALL_FULL", customRef,
					true).replaceAll("(%rowstates%)", DbUtil.rowStates(accessFlags)), resultMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Hashtable loadUsersByLogin(DatabaseRef customRef) {
		
		if (!customRef.isConnected()) {
			return null;
		}
		
		// Open the result set and iterate over it
		ResultSet rs = null;
		Connection conn = null;
		Hashtable result = new Hashtable(0);
		try {
			// Opens its own connection by key. The finally block closes it and ignores any failure
			// to close.
			conn = customRef.openConnection(customRef.getConnectionKey());
			// Only row-state flag 1 is queried here.
			rs = queryAllUsers(customRef, conn, 1, ResultSet.CONCUR_READ_ONLY);
			while (rs.next()) {
				result.put(rs.getString("USLOGIN"), DbUtil.toRecord(rs, customRef));
			}
			
		} catch (Exception e) {
			// On any failure the map is emptied, so callers never see a partial set. Keys are
			// USLOGIN: a duplicate login keeps the later row, and a null login throws in
			// Hashtable.put, which empties the whole result.
			result.clear();
			e.printStackTrace();
		} finally {
			DbUtil.close(rs);
			try {
				customRef.closeConnection(conn, customRef.getConnectionKey());
			} catch (Exception e) {
				/*
				 * NOOP
				 */
			}
		}
		
		return result;
	}
	
	/**
	 * Loads a database user from the USERS table.
	 * 
	 * @param customRef a given connection data object
	 * @param userLoginId the user login
	 * @return the user record
	 */
	public static DbRecord loadUserByLogin(DatabaseRef customRef, String userLoginId) {
		
		if (!customRef.isConnected()) {
			return null;
		}
		
		// Open the result set and iterate over it
		ResultSet rs = null;
		Connection conn = null;
		DbRecord result = null;
		try {
			// A null login throws inside the try, and the method then returns null.
			String query = BatteryManager.getDatabaseText(SysUserDao.class, "QUERY_SYSUSER_USLOGIN", customRef, true)
					.replaceAll("(%rowstates%)", DbUtil.rowStates(7))
					.replaceAll("(%uslogin%)", Matcher.quoteReplacement(userLoginId.replace("'", "''")));
			conn = customRef.openConnection(customRef.getConnectionKey());
			rs = DbUtil.executeQuery(conn, query, ResultSet.CONCUR_READ_ONLY);
			// Only the first matching row is used.
			if (rs.next()) {
				result = DbUtil.toRecord(rs, customRef);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtil.close(rs);
			try {
				customRef.closeConnection(conn, customRef.getConnectionKey());
			} catch (Exception e) {
				/*
				 * NOOP
				 */
			}
		}
		
		return result;
	}
	
	/**
	 * Shows the "user management" dialog
	 * 
	 * @param customRef a given connection data object
	 * @param parent the parent component
	 */
	public static void showUserDialog(DatabaseRef customRef, Component parent) {
		
		UserManagerPanel.showDialog(parent, customRef);
	}
	
	/**
	 * Opens a {@link com.lf.commons.swing.forms.UniversalEntityForm} to create or edit a single user or multiple
	 * users
	 * 
	 * @param ids the ids of the user records
	 * @param parent the value handed to the form
	 * @param name the human readable name of the dialog
	 * @return the new/modified user records
	 */
	public static Vector editUser(String[] ids, int parent, String name) {

		DialogManager dm = DialogManager.getInstance();
		MainWindow muw = BatteryManager.getInstance().getMainWindow();
		DatabaseRef ref = DatabaseSetup.getActiveConnector();
		// A connector that exists but is not connected is treated as absent.
		if (ref != null && !ref.isConnected()) {
			ref = null;
		}
		if (ref == null) {
			String msg = BatteryManager.getLocalizedText(SysUserDao.class, "USER_EDITOR_NO_CONNECTOR");
			muw.getStatusBar().getMessageArea().showMessage(msg, MessageType.ERROR,
					15000);
		} else {
			com.lf.commons.swing.forms.UniversalEntityForm uf =
					(com.lf.commons.swing.forms.UniversalEntityForm) dm.openDialog(DialogManager.userFormKey);
			((com.lf.commons.ui.dialog.EditorDialog) uf).setMode(parent);
			uf.setRecords(UserPanel.createParams(ids, BattmanConstants.getAccessLevelNames(),
					BattmanConstants.getUserTypeNames(), ref));
			if (name != null && !name.isEmpty()) {
				uf.setTitleText(name);
			}
			int result = uf.showForm();
			// The form result 1 means saved, 2 means cancelled, and any other value is reported as
			// an error. The records are returned in every case once the form has run.
			if (result == 1) {
				String msg = BatteryManager.getLocalizedText(SysUserDao.class, "USER_EDITOR_SAVED");
				muw.getStatusBar().getMessageArea().showMessage(msg, MessageType.INFO,
						5000);
			} else if (result == 2) {
				String msg = BatteryManager.getLocalizedText(SysUserDao.class, "USER_EDITOR_CANCEL");
				muw.getStatusBar().getMessageArea().showMessage(msg, MessageType.INFO,
						5000);
			} else {
				String msg = BatteryManager.getLocalizedText(SysUserDao.class, "USER_EDITOR_ERROR");
				muw.getStatusBar().getMessageArea().showMessage(msg, MessageType.ERROR,
						30000);
			}
			return uf.getRecords();
		}
		// Returned only when no connected database is available.
		return null;
	}
	
	/**
	 * Helper method that returns true if at least one user is stored in the
	 * USER table
	 * 
	 * @param customRef a given connection data object
	 * @return true if a user was found, false if no user is present
	 */
	public static boolean hasUsers(DatabaseRef customRef) {
		if (!customRef.isConnected()) {
			return false;
		}
		ResultSet rs = null;
		Connection conn = null;
		try {
			// only rows in row state 1
			conn = customRef.getConnection();
			rs = queryAllUsers(customRef, conn, 1, ResultSet.CONCUR_READ_ONLY);
			// One row is enough to answer. The finally block still closes the result set.
			return rs.next();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtil.close(rs);
			try {
				customRef.closeConnection(conn, customRef.getConnectionKey());
			} catch (Exception e) {
				/*
				 * NOOP
				 */
			}
		}
		return false;
	}
	
	/**
	 * Helper method that returns true if at least one user with ADMIN access is stored in the USER table
	 * 
	 * @param customRef a given connection data object
	 * @return	true if an admin user was found, false otherwise
	 */
	public static boolean hasAdminUser(DatabaseRef customRef) {
		if (!customRef.isConnected()) {
			return false;
		}
		// Open the result set and iterate over it
		ResultSet rs = null;
		Connection conn = null;
		try {
			// only rows in row state 1
			conn = customRef.openConnection(customRef.getConnectionKey());
			rs = queryAllUsers(customRef, conn, 1, ResultSet.CONCUR_READ_ONLY);
			
			while (rs.next()) {
				String access = rs.getString("USACCESS");
				// The comparison is exact and case-sensitive, and only rows with row-state flag 1
				// are checked.
				if ("ADMIN".equals(access)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtil.close(rs);
			try {
				customRef.closeConnection(conn, customRef.getConnectionKey());
			} catch (Exception e) {
				/*
				 * NOOP
				 */
			}
		}
		return false;
	}
	
	public static MessageDialog createUserDialog(Component parent, String position,
			boolean yesButton, boolean noButton, boolean cancelButton, String plus, boolean minus, String location) {

		MessageDialog result = MessageDialog.create(parent, position, plus);
		// The dialog gets a fixed size and is closed with Escape. It is registered with CoreConfig
		// before it is returned.
		result.setSize(400, 220);
		result.setLocationText(location);
		result.setTitle(position);
		result.setYesButton(yesButton);
		if (!noButton) {
			result.removeNoButton();
		}
		if (!cancelButton) {
			result.removeCancelButton();
		}
		result.setMinus(minus);
		result.setCloseKey(KeyEvent.VK_ESCAPE);
		CoreConfig.getInstance().register(result);
		return result;
	}
	
	public static Integer queryUserId(DatabaseRef customRef, Connection conn, String oldkey) {
		
		if (conn == null || oldkey == null) {
			throw new NullPointerException();
		}
		
		ResultSet result = null;
		try {
			// This query has no row-state condition, so it matches the login in any row state. A
			// SQL NULL USID is read by getInt as 0, not null.
			result = DbUtil.executeQuery(conn, BatteryManager.getDatabaseText(SysUserDao.class, "QUERY_SYSUSER_UNIQUE_USLOGIN", customRef,
					true).replaceAll("(%uslogin%)", Matcher.quoteReplacement(oldkey.replace("'", "''"))),
					ResultSet.CONCUR_READ_ONLY);
			if (result.next()) {
				Integer id = result.getInt("USID");
				DbUtil.close(result);
				return id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when no row matched or the query failed. The result set is closed on every path.
		DbUtil.close(result);
		return null;
	}
	
	public static String getLogin(DbRecord customRef) {
		
		String result = null;
		if (customRef != null) {
			result = (String) customRef.getValue("USLOGIN", String.class, null);
		}
		return result;
	}
	
	/**
	 * Returns the password hash for given user
	 * 
	 * @param record the database user record
	 * @return the hash or <code>null</code> if not set or invalid
	 */
	public static String getPasswordHash(DbRecord record) {
		
		String result = null;
		if (record != null) {
			result = (String) record.getValue("USPWDHASH", String.class, null);
		}
		return result;
	}
	
	public static String getName(DbRecord customRef) {
		
		String result = null;
		if (customRef != null) {
			result = (String) customRef.getValue("USNAME", String.class, null);
		}
		return result;
	}
	
	public static String getUserType(DbRecord customRef) {
		String result = null;
		if (customRef != null) {
			String value = (String) customRef.getValue("USTYPE", String.class, null);
			
			// Any type other than APPLICATION_USER, including null, is returned as null.
			if ("APPLICATION_USER".equals(value)) {
				result = "APPLICATION_USER";
			}
		}
		
		return result;
	}
	
	public static String getAccess(DbRecord customRef) {
		String result = null;
		
		if (customRef != null) {
			String value = (String) customRef.getValue("USACCESS", String.class, null);
			
			// Only the three known access levels are returned. Any other stored value gives null.
			if ("ADMIN".equals(value)) {
				result = "ADMIN";
			} else if ("USER_RO".equals(value)) {
				result = "USER_RO";
			} else if ("USER_RW".equals(value)) {
				result = "USER_RW";
			}
		}
		
		return result;
	}
	
	/**
	 * Returns an {@link ImageIcon} for given record, the photo data are
	 * accessed through its key: "USPHOTO".
	 * 
	 * @param record the user record
	 * @param name receives the stored photo name, may be <code>null</code>
	 * @return the icon or <code>null</code> if not existing or the record is
	 *         invalid
	 */
	public static ImageIcon getPhoto(DbRecord record, AtomicReference name) {
		
		if (record == null) {
			return null;
		}
		try {
			byte[] data = (byte[]) record.getValue("USPHOTO", byte[].class, null);
			// An empty photo array counts as no photo. The name reference is only set when photo
			// data exist, so it is left unchanged otherwise.
			if (data == null || data.length < 1) {
				return null;
			}
			// Store the original name
			if (name != null) {
				name.set((String) record.getValue("USPHOTONAME", String.class, null));
			}
			return ImageUtil.readIcon(new ByteArrayInputStream(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getComment(DbRecord customRef) {
		
		String result = null;
		if (customRef != null) {
			result = (String) customRef.getValue("USCOMMENT", String.class, null);
		}
		return result;
	}
	
	public static Date getCreated(DbRecord customRef) {
		
		Date result = null;
		if (customRef != null) {
			Timestamp ts = (Timestamp) customRef.getValue("USCREATED", Timestamp.class, null);
			if (ts != null) {
				result = new Date(ts.getTime());
			}
		}
		return result;
	}
	
	public static int getRowState(DbRecord customRef) {
		
		int result = -1;
		if (customRef != null) {
			// Only row states 0, 1, 2 and 4 are passed through. Any other value, or a null record,
			// gives -1.
			int value = DbUtil.parseRowState(customRef.getValue("USROWSTATE", String.class));
			if (value == 1) {
				result = 1;
			} else if (value == 2) {
				result = 2;
			} else if (value == 4) {
				result = 4;
			} else if (value == 0) {
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Returns a string describing the current application user. Depending on user rights and configuration this is a
	 * database user or an {SYSUSER} record. Use the given {@link AtomicReference} in order to generate and transfer the
	 * tooltip
	 * 
	 * @param bref the current connection reference
	 * @param tooltip the reference for the tooltip (in/output)
	 * @return the description
	 */
	public static String describeCurrentUser(DatabaseRef bref, AtomicReference tooltip) {
		if (bref != null && bref.isConnected()) {
			try {
				boolean security = SysUserDao.hasUsers(bref);
				// Access control is shown only when users exist and the license does not override
				// it.
				boolean overridden = BatteryManager.getInstance().getLicense().isOverridden();
				
				// Store the expression for the tooltip
				if (security && !overridden) {
					String user = bref.getUserName();
					String name = "";
					// ADMIN is only a default used when there is no session record. The record's
					// own access may still be null for an unknown level.
					String access = "ADMIN";
					// If the session handle is not a ConnectionInfo, the cast fails and the catch
					// below shows the "no user" texts.
					ConnectionInfo info = (ConnectionInfo) bref.getSessionHandle();
					DbRecord record =
							info == null ? null : info.getSession();
					if (record != null) {
						user = SysUserDao.getLogin(record);
						name = SysUserDao.getName(record);
						access = SysUserDao.getAccess(record);
					}
					String userText = BatteryManager.getLocalizedText(SysUserDao.class, "USER_DATA",
							new String[] { "(%user%)", "(%access%)" }, new String[] { user, access });
					tooltip.set(BatteryManager.getLocalizedText(SysUserDao.class,
							"USER_DATA_TOOLTIP",
							new String[] { "(%user%)", "(%name%)", "(%access%)" }, new String[] { user, name, access }));
					return userText;
				} else {
					/*
					 * No users so far or access control overridden, the database user is shown
					 */
					String user = bref.getUserName();
					String access = "ADMIN";
					String userText = BatteryManager.getLocalizedText(SysUserDao.class, "USER_DATA",
							new String[] { "(%user%)", "(%access%)" }, new String[] { user, access });
					tooltip.set(BatteryManager.getLocalizedText(SysUserDao.class,
							"NO_ACCESS_CONTROL_TOOLTIP"));
					return userText;
				}
			} catch (Exception e) {
				/* NOOP */
			}
		}
		
		// tooltip must not be null, because it is set outside the try block.
		tooltip.set(BatteryManager.getLocalizedText(SysUserDao.class, "NO_USER_DATA_TOOLTIP"));
		return BatteryManager.getLocalizedText(SysUserDao.class, "NO_USER_DATA");
	}
	
	public static DbRecord updateUserPassword(DbRecord user, char[] password) {
		ResultSet upd = null;
		com.lf.battman.core.DatabaseManager tman = com.lf.battman.core.BatteryManager.getInstance().getDatabaseManager();
		try {
			DatabaseRef bref = user.getDatabaseRef();
			String login = SysUserDao.getLogin(user);
			upd = SysUserDao.queryUserByLogin(bref, login, ResultSet.CONCUR_UPDATABLE);
			if (upd == null || !upd.next()) {
				return null;
			}
			
			/*
			 * The photo column is read and written back explicitly and handed to the record mapper
			 */
			List<ImmutablePair<String, Object>> nulls = new ArrayList<ImmutablePair<String, Object>>();
			// The photo value is written back unchanged or set to null. The same pair list is
			// handed to both snapshots, so the photo is mapped the same way in the old and new
			// records.
			byte[] photo0 = bref.readBytes(upd, "USPHOTO");
			if (photo0 != null) {
				nulls.add(new ImmutablePair<String, Object>("USPHOTO",
						com.lf.commons.db.mapping.RecordMapper.wrapBytes(photo0)));
				bref.writeBytes(upd, "USPHOTO", photo0);
			} else {
				nulls.add(new ImmutablePair<String, Object>("USPHOTO",
						com.lf.commons.db.mapping.RecordMapper.wrapBytes((byte[]) null)));
				upd.updateObject("USPHOTO", null);
			}
			DbRecord oldrec =
					com.lf.commons.db.mapping.RecordMapper.toRecord(upd, bref, nulls);

			// USID is read before updateRow so the change log gets the key of the row being
			// modified.
			int usid0 = upd.getInt("USID");
			// An empty password clears USPWDHASH to SQL NULL, and checkPassword then accepts an
			// empty entry for this user. A null array throws here, and the method returns null.
			String hash = password.length < 1 ? null : hashPassword(password);
			if (hash != null) {
				upd.updateString("USPWDHASH", hash);
			} else {
				upd.updateNull("USPWDHASH");
			}
			upd.updateTimestamp("USCHANGED", new Timestamp((new Date()).getTime()));
			// The change user is the login of the record being updated.
			upd.updateString("USCHUSER", login);
			// The row is written before the second snapshot so that newrec holds the new hash and
			// audit values.
			upd.updateRow();
			DbRecord newrec =
					com.lf.commons.db.mapping.RecordMapper.toRecord(upd, bref, nulls);
			tman.logChange(bref, "SYSUSER", oldrec, newrec, usid0);
			
			return DbUtil.toRecord(upd, bref);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtil.close(upd);
		}
		return null;
	}
}
