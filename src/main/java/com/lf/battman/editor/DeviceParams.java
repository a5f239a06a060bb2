package com.lf.battman.editor;

import com.lf.commons.db.DatabaseRef;

import java.util.Hashtable;

/**
 * Builds the parameters of the device record form ({@link com.lf.battman.data.editors.DeviceEditor}):
 * one parameter set (device id and database connector) for each device to edit.
 */
public class DeviceParams {

	/** Parameter key of the device id (DVID). */
	public static final String PARAM_DVID = "PARAM_DVID";
	/** Parameter key of the database connector. */
	public static final String PARAM_CONNECTOR = "PARAM_CONNECTOR";

	private DeviceParams() {
	}

	/**
	 * Creates the device form parameters.
	 * @param dvids Device IDs ("-1" for a new device), one parameter set is created for each
	 * @param connector A database connector
	 * @return Parameter list
	 */
	public static Object[] toParams(String[] dvids, DatabaseRef connector) {
		Object[] params = new Object[dvids.length];
		for (int i = 0; i < dvids.length; i++) {
			Hashtable<String, Object> map = new Hashtable<String, Object>(2);
			map.put(PARAM_DVID, dvids[i]);
			map.put(PARAM_CONNECTOR, connector);
			params[i] = map;
		}
		return params;
	}
}
