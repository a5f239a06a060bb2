/*
 * Static helpers for the device table and for device-related Swing combo boxes. The query methods
 * fetch a SQL template by key from BatteryManager, replace the %rowstates% and list placeholders
 * with regex replacement, and run the result through DbUtil. They return the open ResultSet, or
 * null after printing any exception. The fill methods that build their own items append
 * DeviceSelection entries to a caller-supplied JComboBox without clearing it, then select the
 * entry whose value equals the given string. fillDbDeviceCombo and fillDbDeviceNameCombo borrow a
 * connection from the DatabaseRef and release it in a finally block. editDeviceData shows the
 * device form and reports the outcome in the main window's status bar, while the two open methods
 * hand straight over to DeviceEditPanel.
 */
package com.lf.battman.battery;

import com.lf.battman.devices.DeviceEditPanel;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DialogManager;
import com.lf.battman.device.ChargerDriver;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.Device;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.device.SerialPortRegistry;
import com.lf.battman.editor.DeviceParams;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.gui.combo.ComboLoader;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.form.FormDialog;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.StringJoiner;

import java.awt.Component;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.JComboBox;

/**
 * Device queries, device dialogs and helpers that fill combo boxes for device fields. 
 */
@QueryDefinitions(value = {  
		@QueryDefinition(
			key = "QUERY_DEVICE_DVID",
			sql = "select %DEVICE%.* from %DEVICE% where DVROWSTATE in %rowstates% and DVID in (%dvids%)"),	 
		@QueryDefinition(
			key = "QUERY_DEVICE_TYPE",
			sql = "select %DEVICE%.* from %DEVICE% where DVROWSTATE in %rowstates% and DVTYPE in (%types%)"),	 
		@QueryDefinition(
			key = "QUERY_DEVICE_ALL_FULL",
			sql = "select %DEVICE%.* from %DEVICE% where DVROWSTATE in %rowstates%"),	 
		@QueryDefinition(
			key = "QUERY_DEVICE_ALL",
			sql = "select %DEVICE%.DVID as OBJECT, %DEVICE%.DVNAME as TEXT, "
				+ "%DEVICE%.DVROWSTATE as ROWSTATE from %DEVICE% where DVROWSTATE in "
				+ "%rowstates% order by DVNAME"),	 
		@QueryDefinition(
				key = "SELECT_FOR_UPDATE_DEVICE_DVLOID",
				sql = "select %DEVICE%.* from %DEVICE% where DVLOID in (%loids%)"),	 
		@QueryDefinition(
			key = "SELECT_FOR_UPDATE_DEVICE_DVOGID",
			sql = "select %DEVICE%.* from %DEVICE% where DVOGID in (%ogids%)"),
		@QueryDefinition(
			key = "QUERY_DEVICE_UNIQUE_DVNAME",
			sql = "select DVNAME,DVID from %DEVICE% where DVNAME='%dvname%'")  
  })
public class DeviceQueries {
	
	// Placeholder selection whose value is a single space and whose text is the localized
	// ITEM_NONE string.
	public static final DeviceSelection EMPTY_ITEM = 
			new DeviceSelection(" ", 
					BatteryManager.getLocalizedText(DeviceQueries.class, "ITEM_NONE"));
	
	// Default texts for the message keys of this class; editDeviceData's three status messages
	// request their keys from this list through BatteryManager.getLocalizedText.
	@TranslationTexts(value = { 
		@TranslationEntry(
			key = "DEVICE_EDITOR_NO_CONNECTOR",
			text = "Please connect to a database first"),
		@TranslationEntry(
			key = "DEVICE_EDITOR_CANCEL",
			text = "Device data remains unchanged"),
		@TranslationEntry(
			key = "DEVICE_EDITOR_SAVED",
			text = "Successfully updated device data"),
		@TranslationEntry(
			key = "DEVICE_EDITOR_ERROR",
			text = "Error: Device data could not be opened!"),
		@TranslationEntry(
			key = "CUSTOM_TITLE",
			text = "Battery Chooser Dialog"),
		@TranslationEntry(
			key = "CUSTOM_SUBTITLE",
			text = "Please select a battery from the list"),
		@TranslationEntry(
			key = "CUSTOM_HINT",
			text = "Note: You must be connected to a database."),
		@TranslationEntry(
			key = "ITEM_NONE",
			text = "<None>")  
	}) 	
	public DeviceQueries() throws InstantiationException {
		// Every method is static, so instantiation is only allowed while java.beans reports design
		// time, such as inside a GUI builder, and otherwise fails with InstantiationException.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	public static ResultSet queryDevicesById(DatabaseRef conn, Connection dbConn, 
			String[] values, int rowstates, int concurrency) {
		// An empty id array is rejected just like null, because an empty %dvids% list would leave
		// "in ()" in the SQL.
		if (dbConn == null || values == null || values.length == 0) {
			throw new NullPointerException();
		}
		ResultSet result = null;
		try {
			// The QUERY_DEVICE_DVID template comes from the annotation above; each placeholder is
			// replaced with String.replaceAll, so the group pattern matches the literal %name%
			// text.
			String sql = BatteryManager.getDatabaseText(
					DeviceQueries.class, "QUERY_DEVICE_DVID", conn, true);
			sql = sql.replaceAll("(%rowstates%)", DbUtil.rowStates(rowstates));
			// Ids are joined with commas and inserted without quotes, so {"3","7"} gives DVID in
			// (3,7).
			StringJoiner sj = new StringJoiner(",", values);
			sql = sql.replaceAll("(%dvids%)", sj.toString());
			result = DbUtil.query(dbConn, sql, concurrency);
		} catch (Exception e) {
			// Failures anywhere from template lookup to execution are only printed, and the method
			// then returns null, so callers must check the result before iterating.
			e.printStackTrace();
		} 
		return result;
	}
	
	// Returns the devices whose DVTYPE is one of the given model names; unlike the ids in
	// queryDevicesById, these names are quoted.
	public static ResultSet queryDevicesByType(DatabaseRef conn, Connection dbConn, 
			int rowstates, int concurrency, Vector deviceNames) {
		if (dbConn == null) {
			throw new NullPointerException();
		}
		ResultSet result = null;
		try {
			String sql = BatteryManager.getDatabaseText(
					DeviceQueries.class, "QUERY_DEVICE_TYPE", conn, true);
			sql = sql.replaceAll("(%rowstates%)", DbUtil.rowStates(rowstates));
			StringJoiner sj = new StringJoiner(",", new String[0]);
			// Each name is wrapped in single quotes, so models X and Y give DVTYPE in ('X','Y').
			sj.addAll(deviceNames, true, "'", "'");
			sql = sql.replaceAll("(%types%)", sj.toString());
			result = DbUtil.query(dbConn, sql, concurrency);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}
	
	// Returns full rows of every device in the requested row states and follows the same
	// null-on-error rule as the other queries.
	public static ResultSet queryAllDevices(DatabaseRef conn, Connection dbConn, 
			int rowstates, int concurrency) {
		if (dbConn == null) {
			throw new NullPointerException();
		}
		ResultSet result = null;
		try {
			String sql = BatteryManager.getDatabaseText(
					DeviceQueries.class, "QUERY_DEVICE_ALL_FULL", conn, true);
			sql = sql.replaceAll("(%rowstates%)", DbUtil.rowStates(rowstates));
			result = DbUtil.query(dbConn, sql, concurrency);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}
	
	public static void openDeviceEditor(DatabaseRef conn, Component owner, 
			Vector listeners) {
		DeviceEditPanel.showEditDialog(owner, conn, listeners);
	}
	
	// Returns whatever the chooser dialog in DeviceEditPanel returns for the given listeners and
	// title values.
	public static String[] openDeviceChooser(DatabaseRef conn, Component owner, 
			Vector listeners, Hashtable titleValues) {
		return DeviceEditPanel.showChooserDialog(owner, conn, listeners, titleValues);
	}
	
	public static Vector editDeviceData(DatabaseRef conn, String[] oids, 
			int mode, String title) {
		DialogManager dm = DialogManager.getInstance();
		MainWindow mw = BatteryManager.getInstance().getMainWindow();
		// Without a database reference no dialog opens: an error is shown in the status bar with a
		// 15000 timeout argument, and null is returned.
		if (conn == null) {
			String msg = BatteryManager.getLocalizedText(DeviceQueries.class, "DEVICE_EDITOR_NO_CONNECTOR");
			mw.getDockingManager().getStatusBar().showMessage(msg, MessageType.ERROR, 15000);
			return null;
		}
		// The device form is obtained from DialogManager and configured with the mode and the ids
		// before it is shown; the title is replaced only when a non-empty one is given.
		FormDialog df = (FormDialog) dm.openDialog(DialogManager.deviceFormKey);
		df.setMode(mode);
		df.setParameters(DeviceParams.toParams(oids, conn));
		if (title != null && !title.isEmpty()) df.setTitle(title);
		// The code returned by showDialog picks the status message: 1 reports a save, 2 reports a
		// cancel, and any other value reports an error with the longer 30000 timeout.
		int n = df.showDialog();
		if (n == 1) {
			String msg = BatteryManager.getLocalizedText(DeviceQueries.class, "DEVICE_EDITOR_SAVED");
			mw.getDockingManager().getStatusBar().showMessage(msg, MessageType.INFO, 5000);
		} else if (n == 2) {
			String msg = BatteryManager.getLocalizedText(DeviceQueries.class, "DEVICE_EDITOR_CANCEL");
			mw.getDockingManager().getStatusBar().showMessage(msg, MessageType.INFO, 5000);
		} else {
			String msg = BatteryManager.getLocalizedText(DeviceQueries.class, "DEVICE_EDITOR_ERROR");
			mw.getDockingManager().getStatusBar().showMessage(msg, MessageType.ERROR, 30000);
		}
		// The dialog's result is returned in every outcome, including cancel and error.
		return df.getResult();
	}

	// At least one source flag must be set. A blank item is always added first whatever blankEntry
	// is, because blankEntry is only passed on to the three model-name providers. Names from the
	// enabled sources are merged, sorted and appended, and the last item equal to selectedValue
	// becomes the selection.
	public static void fillDeviceCombo(JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry, boolean serial, boolean usb, boolean custom) {
		DeviceSelection selItem = null;
		if (!serial && !usb && !custom) {
			throw new IllegalArgumentException("Either serial/usb/custom parameter must be active");
		}
		distinctCombo.addItem(new DeviceSelection("", ""));
		// All three name lists are fetched even when their flag is off; only the flags decide
		// which lists are merged.
		String[] deviceList = SerialDevice.getModelNames(blankEntry);
		String[] deviceListUsb = ChargerDriver.listDeviceNames(blankEntry);
		String[] deviceListCustom = CustomDevice.getModelNames(blankEntry);
	    Vector sortedList = new Vector(0);
	    if (serial) {
	    	for (String ti : deviceList) {
	    		sortedList.addElement(ti);
	    	}
	    }
	    if (usb) {
	    	for (String ti : deviceListUsb) {
	    		sortedList.addElement(ti);
	    	}
	    }
	    if (custom) {
	    	for (String ti : deviceListCustom) {
	    		sortedList.addElement(ti);
	    	}
	    }
		// Natural String order is case-sensitive, so "Zeta" sorts before "alpha"; a name supplied
		// by two sources appears twice.
		Collections.sort(sortedList);
		for (String item : (Vector<String>) sortedList) {
			DeviceSelection value = new DeviceSelection(item, item);
		    distinctCombo.addItem(value);
		    if (selectedValue != null && selectedValue.equals(item)) {
		    	selItem = value;
		    }
		}
		// When no item matches selectedValue, the combo's current selection is left unchanged.
		if (selItem != null) distinctCombo.setSelectedItem(selItem);
	}

	// Appends the port names known to SerialPortRegistry after a blank item and preselects the one
	// equal to selectedValue.
	public static void fillDeviceNameCombo(JComboBox distinctCombo, String selectedValue) {
		DeviceSelection selItem = null;
		distinctCombo.addItem(new DeviceSelection("", ""));
		List portNames = null;
		try {
			// Any Throwable from the registry is ignored, which leaves only the blank item in the
			// combo.
			portNames = SerialPortRegistry.getInstance().getPortNames();
		} catch (Throwable t) {
		}
	    if (!(portNames == null || portNames.isEmpty())) {
			for (String item : (List<String>) portNames) {
	            DeviceSelection value = new DeviceSelection(item, item);
	            distinctCombo.addItem(value);
	            if (selectedValue != null && selectedValue.equals(item)) {
	            	selItem = value;
	            }
			}
		}
		if (selItem != null) distinctCombo.setSelectedItem(selItem);
	}

	public static void fillFirstOptionCombo(JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry) {
		// No titles are passed, so each serial interface is labelled with its String.valueOf text.
		fillComboFromArray(distinctCombo, Device.getSerialInterfaces(), 
				null, selectedValue, blankEntry);
	}

	// Appends one DeviceSelection per component. Each is labelled with titles[i] when titles has
	// an entry at index i, and with String.valueOf(components[i]) otherwise; for example, three
	// components with two titles give the third item its own string form. Unlike the other fill
	// methods, the blank item is added only when blankEntry is true.
	public static void fillComboFromArray(JComboBox distinctCombo, Object[] components, 
			String[] titles, String selectedValue, boolean blankEntry) {
		DeviceSelection selItem = null;
		if (blankEntry) 
			distinctCombo.addItem(new DeviceSelection("", ""));
		for (int i = 0; i < components.length; i++) {
			DeviceSelection value = new DeviceSelection(components[i], 
					(titles == null || i >= titles.length) ?
							String.valueOf(components[i]) : titles[i]);
			distinctCombo.addItem(value);
			// String.equals matches only components that are Strings with the same characters, so
			// components of any other type are never preselected.
			if (selectedValue != null && selectedValue.equals(components[i])) {
				selItem = value;
			}
		}
		if (selItem != null) {
			distinctCombo.setSelectedItem(selItem);
		}
	}
	
	public static void fillSecondOptionCombo(JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry) {
		// Baud rates, like data bits in the next method, are shown by their string form because no
		// labels are passed.
		fillComboFromArray(distinctCombo, Device.getBaudRates(), 
				null, selectedValue, blankEntry);
	}
	
	public static void fillThirdOptionCombo(JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry) {
		fillComboFromArray(distinctCombo, Device.getDataBits(), 
				null, selectedValue, blankEntry);
	}
	
	public static void fillFourthOptionCombo(JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry) {
		// From here on a label array is passed, so each item shows the label at its index while
		// the raw value stays the item's value.
		fillComboFromArray(distinctCombo, Device.getStopBits(), 
				Device.getStopBitLabels(), selectedValue, blankEntry);
	}
	
	public static void fillFifthOptionCombo(JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry) {
		fillComboFromArray(distinctCombo, Device.getParityValues(), 
				Device.getParityLabels(), selectedValue, blankEntry);
	}

	public static void fillSixthOptionCombo(JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry) {
		fillComboFromArray(distinctCombo, Device.getFlowControlValues(), 
				Device.getFlowControlLabels(), selectedValue, blankEntry);
	}

	public static void fillSeventhOptionCombo(JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry) {
		fillComboFromArray(distinctCombo, Device.getBarcodeFormatKeys(), 
				Device.getBarcodeFormatLabels(), selectedValue, blankEntry);
	}
	
	// Looks up a device id by exact name. Returns the DVID of the first row, or null when no row
	// matches or any step fails.
	public static Integer findDeviceId(DatabaseRef conn, Connection dbConn, 
			String dvname) {
		if (dbConn == null || dvname == null) {
			throw new NullPointerException();
		}
		ResultSet result = null;
		try {
			String sql = BatteryManager.getDatabaseText(
					DeviceQueries.class, "QUERY_DEVICE_UNIQUE_DVNAME", conn, true);
			// escape quotes so the name stays a single SQL string literal
			sql = sql.replaceAll("(%dvname%)", Matcher.quoteReplacement(dvname.replace("'", "''")));
			result = DbUtil.query(dbConn, sql, ResultSet.CONCUR_READ_ONLY);
			if (result.next()) {
				return result.getInt("DVID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		// The result set is closed on the found path and the not-found path alike.
		DbUtil.close(result); }
		return null;
	}

	// Appends the default profiles after a blank item and preselects the one equal to profile; the
	// next two methods follow the same pattern for modes and states.
	public static void fillFirstSourceCombo(JComboBox distinctCombo, String profile) {
		DeviceSelection selItem = null;
		distinctCombo.addItem(new DeviceSelection("", ""));
		for (String item : Device.getDefaultProfiles()) {
		    DeviceSelection value = new DeviceSelection(item, item);
		    distinctCombo.addItem(value);
		    if (profile != null && profile.equals(item)) selItem = value;
		}
		if (selItem != null) distinctCombo.setSelectedItem(selItem);
	}

	public static void fillSecondSourceCombo(JComboBox distinctCombo, String mode) {
		DeviceSelection selItem = null;
		distinctCombo.addItem(new DeviceSelection("", ""));
		for (String item : Device.getModes()) {
		    DeviceSelection value = new DeviceSelection(item, item);
			distinctCombo.addItem(value);
		    if (mode != null && mode.equals(item)) selItem = value;
		}
		if (selItem != null) distinctCombo.setSelectedItem(selItem);
	}

	public static void fillThirdSourceCombo(JComboBox distinctCombo, String state) {
		DeviceSelection selItem = null;
		distinctCombo.addItem(new DeviceSelection("", ""));
		for (String item : Device.getStates()) {
		    DeviceSelection value = new DeviceSelection(item, item);
			distinctCombo.addItem(value);
		    if (state != null && state.equals(item)) selItem = value;
		}
		if (selItem != null) distinctCombo.setSelectedItem(selItem);
	}
	
	// Builds the same merged model-name list as fillDeviceCombo but uses it as a DVTYPE filter.
	// Only database devices of those types in row state 1 are listed, each with its full DbRecord
	// as the value and its DVNAME as the text.
	public static void fillDbDeviceCombo(DatabaseRef conn, JComboBox distinctCombo, 
			String selectedValue, boolean blankEntry, boolean serial, boolean usb, boolean custom) {
		DeviceSelection selItem = null;
		if (!serial && !usb && !custom) {
			throw new IllegalArgumentException("Either serial/usb/custom parameter must be active");
		}
		String[] deviceList = SerialDevice.getModelNames(blankEntry);
		String[] deviceListUsb = ChargerDriver.listDeviceNames(blankEntry);
		String[] deviceListCustom = CustomDevice.getModelNames(blankEntry);
	    Vector sortedList = new Vector(0);
	    if (serial) {
	    	for (String ti : deviceList) {
	    		sortedList.addElement(ti);
	    	}
	    }
	    if (usb) {
	    	for (String ti : deviceListUsb) {
	    		sortedList.addElement(ti);
	    	}
	    }
	    if (custom) {
	    	for (String ti : deviceListCustom) {
	    		sortedList.addElement(ti);
	    	}
	    }
		Collections.sort(sortedList);
	    // The leading blank item carries an empty DbRecord rather than an empty string, so every
	    // item in this combo holds a DbRecord value.
	    distinctCombo.addItem(new DeviceSelection(new DbRecord(), ""));
		ResultSet result = null;
		Connection dbConn = null;
		Vector distinctList = new Vector(0);
		try {
			// The reference is validated through its manager before a connection is taken; because
			// exceptions are swallowed, an error before the sort leaves only the blank item.
			conn.getManager().validate(conn);
			dbConn = conn.getConnection(conn.isAutoCommit());
			result = queryDevicesByType(conn, dbConn, 
					1, ResultSet.CONCUR_READ_ONLY, sortedList);
			while (result.next()) {
				String itemValue = result.getString("DVNAME");
				DbRecord item = DbUtil.readRecord(result, conn);
				DeviceSelection listItem = new DeviceSelection(item, itemValue);
				distinctList.addElement(listItem);
				if (selectedValue != null && selectedValue.equals(itemValue)) {
					selItem = listItem;
				}
			}
			// Rows are collected and sorted by display text before any is added, so the combo
			// order follows the names rather than the query order.
			Collections.sort(distinctList, Comparator.comparing(DeviceSelection::getText));
			for (DeviceSelection lo : (Vector<DeviceSelection>) distinctList) {
			    distinctCombo.addItem(lo);
			}
		} catch (Exception e) {
		} finally {
			DbUtil.close(result);
			try {
				// The connection is handed back with the same auto-commit flag it was taken with,
				// and errors on release are ignored.
				conn.releaseConnection(dbConn, conn.isAutoCommit());
			} catch (Exception t) {
			}
			// Clearing the working list does not affect the combo, which keeps its own references
			// to the added items.
			distinctList.removeAllElements();
		}
		if (selItem != null) distinctCombo.setSelectedItem(selItem);
	}

	// Lists every device in row state 1 in the order the query returns, without sorting and
	// without validating the reference first.
	public static void fillDbDeviceNameCombo(DatabaseRef conn, JComboBox distinctCombo, 
			String selectedValue) {
		DeviceSelection selItem = null;
	    distinctCombo.addItem(new DeviceSelection(new DbRecord(), ""));
		ResultSet result = null;
		Connection dbConn = null;
		try {
			dbConn = conn.getConnection(conn.isAutoCommit());
			result = queryAllDevices(conn, dbConn, 
					1, ResultSet.CONCUR_READ_ONLY);
			while (result.next()) {
				String itemValue = result.getString("DVNAME");
				DbRecord item = DbUtil.readRecord(result, conn);
			    DeviceSelection distinctItem = new com.lf.commons.gui.combo.ComboItem(item, itemValue); // the series editor looks for ComboItems
			    distinctCombo.addItem(distinctItem);
			    if (selectedValue != null && selectedValue.equals(itemValue)) {
			    	selItem = distinctItem;
			    }
			}
		} catch (Exception e) {
		} finally {
			DbUtil.close(result);
			try {
				conn.releaseConnection(dbConn, conn.isAutoCommit());
			} catch (Exception t) {
			}
		}
		if (selItem != null) distinctCombo.setSelectedItem(selItem);
	}
	
	// Hands loading to ComboLoader with the QUERY_DEVICE_ALL template, whose OBJECT, TEXT and
	// ROWSTATE aliases shape each item; this method passes row-state argument 3 where the others
	// pass 1.
	public static void fillAllDevicesCombo(DatabaseRef conn, JComboBox combo) {
		ResultSet result = null;
		Object pk = null;
		try {
			Connection dbConn = conn.getConnection(conn.isAutoCommit());
			String sql = BatteryManager.getDatabaseText(
					DeviceQueries.class, "QUERY_DEVICE_ALL", conn, true);
			sql = sql.replaceAll("(%rowstates%)", DbUtil.rowStates(3));
			ComboLoader.fill(combo, conn, dbConn, sql, null, true, false, true);
		} catch (Exception e) {
			// Any failure returns silently and leaves the combo in whatever state ComboLoader left
			// it.
			return;
		} finally {
			DbUtil.close(result);
		}
	}

}
