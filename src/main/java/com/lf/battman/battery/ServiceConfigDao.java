/*
 * Reads, seeds and edits service configuration rows in the SYSCONFIG table, each identified by
 * service id, qualifier and key. Query templates declared in the annotation are fetched through
 * BatteryManager.getDatabaseText, filled in by regex replacement and run with DbUtil.executeQuery;
 * queryAll is the shared read path for loadConfig, saveConfig and updateConfig. loadConfig groups
 * rows into one Config per (service id, qualifier) pair inside a new ChangelogSettings. saveConfig
 * and updateConfig insert rows taken from freshly reset ChangelogSettings through an updatable
 * result set and log each insert. openEditor shows the editor dialog for the active connector and
 * reports the outcome in the main window's status bar.
 */
package com.lf.battman.battery;

import com.lf.battman.battery2.ServiceConfigFilters;
import com.lf.battman.battery2.ServiceConfigKey;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.ChangelogSettings;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogManager;
import com.lf.battman.devices.ServiceConfigPanel;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Config;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.mapping.ValueMapping;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.ui.dialog.EditorDialog;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.StringJoiner;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Database access for Service Configuration entities
 */
@QueryDefinitions({@QueryDefinition(key="QUERY_SYSCONFIG_PKS", statement="select %SYSCONFIG%.* from %SYSCONFIG% where %pks%"),
		@QueryDefinition(key="QUERY_SYSCONFIG_ALL_FULL", statement="select %SYSCONFIG%.* from %SYSCONFIG% where CFROWSTATE in %rowstates%"),
		@QueryDefinition(key="QUERY_SYSUSER_UNIQUE_USLOGIN", statement="select USLOGIN,USID from %SYSUSER% where USLOGIN='%uslogin%'")})
public class ServiceConfigDao {

	// Outside design time the constructor always throws, so at runtime the class is used only
	// through its static methods.
	@TranslationTexts({@TranslationEntry(key="SERVICE_CONFIG_EDITOR_NO_CONNECTOR", en="Please connect to a database first"),
			@TranslationEntry(key="SERVICE_CONFIG_EDITOR_CANCEL", en="Service configuration remains unchanged"),
			@TranslationEntry(key="SERVICE_CONFIG_EDITOR_SAVED", en="Successfully updated service configuration"),
			@TranslationEntry(key="SERVICE_CONFIG_EDITOR_ERROR", en="Error: Service configuration could not be opened!")})
	public ServiceConfigDao() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * Query all Service Configuration entities
	 * @param dsref the database reference
	 * @param conn the connection to query with
	 * @param rowstate the data row states to return
	 * @param concur the ResultSet concurrency
	 * @return all Service Configuration entities for the given rowstate.
	 */
	public static ResultSet queryAll(DatabaseRef dsref, Connection conn, int rowstate, int concur) {
		ResultSet sysConfigs = null;
		
        // A null connection throws before any query runs. Any other failure while building or
        // running the statement, such as a null dsref, is printed and yields null, so callers must
        // check for null.
        if (conn == null) throw new NullPointerException();

        try {
        	// The template goes through dsref.replaceTableName for SYSCONFIG, and then %rowstates%
        	// is replaced with the list that DbUtil.toRowStateList builds from rowstate.
        	String statement = dsref.replaceTableName(BatteryManager.getDatabaseText(ServiceConfigDao.class, "QUERY_SYSCONFIG_ALL_FULL", dsref, true), "SYSCONFIG")
        			.replaceAll("(%rowstates%)", DbUtil.toRowStateList(rowstate));
        	sysConfigs = DbUtil.executeQuery(conn, statement, concur);
        }catch(Exception exc) {
        	exc.printStackTrace();
        }
		
		return sysConfigs;
	}
	
	/**
	 * Query Service Configuration entities for a list of key sets {servicename, qualifier, key}
	 * @param dsref the database reference
	 * @param conn the connection to query with
	 * @param configKeys the keys to look up
	 * @param concur the ResultSet concurrency
	 * @return the matching rows, or null if the query failed
	 */
	public static ResultSet queryByKeys(DatabaseRef dsref, Connection conn, ServiceConfigKey[] configKeys, int concur) {
		ResultSet sysConfigs = null;
		
        if (conn == null) throw new NullPointerException();

        try {
        	// The key filter is wrapped by Matcher.quoteReplacement so that any $ or backslash in
        	// key values is inserted literally instead of being read by replaceAll as a group
        	// reference.
        	String statement = BatteryManager.getDatabaseText(ServiceConfigDao.class, "QUERY_SYSCONFIG_PKS", dsref, true)
        			.replaceAll("(%pks%)", Matcher.quoteReplacement(buildKeyFilter(configKeys)));
        	sysConfigs = DbUtil.executeQuery(conn, statement, concur);
        }catch(Exception exc) {
        	exc.printStackTrace();
        }
		
		return sysConfigs;
	}
	
	/**
	 * Load all Service Configuration entities into new changelog settings.
	 * @param dsref the database reference
	 * @return the loaded settings, or null if the database is not connected
	 */
	public static ChangelogSettings loadConfig(DatabaseRef dsref) {
		// When not connected, this returns null without touching the database. A null dsref throws
		// here, because this check sits outside the try.
		if (!dsref.isConnected()) return null;
		
		ChangelogSettings settings = new ChangelogSettings();
		
		// Rows are grouped by (service id, qualifier). For example, rows (A,q,k1) and (A,q,k2)
		// share one Config holding k1 and k2, while (A,r,k1) gets its own Config.
		Map<Pair<String,String>, Config> storage = new HashMap<>();
		
		ResultSet sysConfigs = null;
        Connection conn = null;
        try {
            conn = dsref.getConnection();
            
            // If queryAll returns null, the next() call throws; the exception is printed and the
            // still-empty settings are returned rather than null.
            sysConfigs = queryAll(dsref, conn, 7, ResultSet.CONCUR_READ_ONLY);
            while (sysConfigs.next()) {
            	String serviceId = sysConfigs.getString("CFSERVICEID");
            	String qualifier = sysConfigs.getString("CFQUALIFIER");
            	String key = sysConfigs.getString("CFKEY");
            	char[] value = dsref.getChars(sysConfigs, "CFVALUE");
            	
            	ImmutablePair<String, String> serviceConfigId = new ImmutablePair(serviceId, qualifier);
            	Config config = storage.get(serviceConfigId);
            	if (config == null) {
            		config = new Config();
            		storage.put(serviceConfigId, config);
            	}
            	config.put(key, value);
            }
            
            // Copying into settings happens only after the whole result set has been read, so an
            // exception partway through returns settings with none of the rows.
            for (Pair<String, String> serviceConfigId : storage.keySet()) {
            	Config config = storage.get(serviceConfigId);
            	settings.putSettings(serviceConfigId.getLeft(), serviceConfigId.getRight(), config);
            }
        }catch (Exception exc) {
            exc.printStackTrace();
        }finally {
            DbUtil.close(sysConfigs);
            // Exceptions from releasing the connection are swallowed so that cleanup cannot
            // replace the method's result.
            try {dsref.releaseConnection(conn, dsref.getConnectionMode());} catch (Exception internal) {}
        }
        
        return settings;
	}

	/**
	 * Delegates to the service configuration panel for the given database
	 * @param dsref the database reference
	 */
	public static void reloadConfig(DatabaseRef dsref) {
		// Nothing is read here; all the work happens in ServiceConfigPanel.openForDataset.
		ServiceConfigPanel.openForDataset(dsref);
	}
	
	/**
	 * Insert the reset changelog settings when no service configuration rows exist yet.
	 * @param dsref the database reference
	 * @return true if the settings were inserted
	 */
	public static boolean saveConfig(DatabaseRef dsref) {
		if (!dsref.isConnected()) return false;
		
		boolean result = false;
		
        ResultSet configRows = null;
        try {
        	ChangelogSettings settings = new ChangelogSettings();
        	// The rows to insert come from the reset settings, not from anything already stored.
        	settings.resetSettings();
            DatabaseManager dbm = BatteryManager.getInstance().getDatabaseManager();
            // CONCUR_UPDATABLE is required, because the same result set later receives new rows
            // through moveToInsertRow and insertRow.
            configRows = queryAll(dsref, dsref.getConnection(), 7, ResultSet.CONCUR_UPDATABLE);
            // Any existing row with the queried row states makes this return false, so saveConfig
            // only seeds an empty table; the finally block still closes the result set.
            if (configRows.next()) {
            	// configuration rows exist already
            	return false;
            }
            
            Config tempConfig;
            Map<Pair<String, String>, Config> finalSettings = settings.getSettings();
            Set<Pair<String, String>> keySet = finalSettings.keySet();
            for (Pair<String, String> serviceKey : keySet) {
            	tempConfig = finalSettings.get(serviceKey);
            	Set<String> configKeys = (Set<String>)(Set)tempConfig.getValues().keySet();
            	for (String configKey : configKeys) {
            		String value = (String)tempConfig.get(configKey, String.class);
            		// A fresh mapper list for each row keeps each DbRecord limited to that row's
            		// own CFVALUE mapping.
            		List valueMappers = new ArrayList<>();
        			configRows.moveToInsertRow();
        			configRows.updateString("CFSERVICEID", serviceKey.getLeft());
        			configRows.updateString("CFQUALIFIER", serviceKey.getRight());
        			configRows.updateString("CFKEY", configKey);
        			configRows.updateString("CFVALUE", value);
        			// value mapping for the CFVALUE column
        			valueMappers.add(new ImmutablePair("CFVALUE", ValueMapping.forValue(value)));
        			configRows.updateTimestamp("CFCREATED", new Timestamp((new Date()).getTime()));
        			configRows.updateString("CFCRUSER", dbm.getUserName(dsref));
        			configRows.updateString("CFROWSTATE", "A");
					// The record is built from the insert row before insertRow, so the change log
					// receives exactly the values just set.
					DbRecord record = ValueMapping.createRecord(configRows, dsref, valueMappers);
					dsref.insertRow(configRows);
					
					// If insertRow throws, this row is not logged and the method returns false;
					// rows inserted earlier in the loop are not removed here.
					dbm.logChange(dsref, "SYSCONFIG", record, null);
            	}
            }
            
            // Reached only when every insert succeeded; settings with no entries also give true.
            result = true;
        }catch (Exception exc) {
            exc.printStackTrace();
        }finally {
            DbUtil.close(configRows);
        }
		
		return result;
	}
	
	/**
	 * Persist the reset changelog settings, inserting only the entries that are not yet in the database.
	 * @param dsref the database reference
	 * @return true if the settings were inserted
	 */
	public static boolean updateConfig(DatabaseRef dsref) {
		if (!dsref.isConnected()) return false;
		
		boolean result = false;
		
        ResultSet configRows = null;
        try {
        	ChangelogSettings settings = new ChangelogSettings();
        	settings.resetSettings();
            DatabaseManager dbm = BatteryManager.getInstance().getDatabaseManager();
            configRows = queryAll(dsref, dsref.getConnection(), 7, ResultSet.CONCUR_UPDATABLE);
            Config tempConfig;
            String serviceId;
            String qualifier;
            String key;
            // Each stored key is removed from the reset settings, so only missing keys get
            // inserted. For example, if the reset settings for (S,q) hold k1 and k2 and the table
            // holds (S,q,k1), only k2 is inserted. Rows whose pair has no settings are skipped.
            while (configRows.next()) {
            	serviceId = configRows.getString("CFSERVICEID");
            	qualifier = configRows.getString("CFQUALIFIER");
            	key = configRows.getString("CFKEY");
            	tempConfig = settings.getSettingsFor(serviceId, qualifier);
            	if (tempConfig != null) {
	            	tempConfig.remove(key);
            	}
            }
            
            Map<Pair<String, String>, Config> finalSettings = settings.getSettings();
            Set<Pair<String, String>> keySet = finalSettings.keySet();
            for (Pair<String, String> serviceKey : keySet) {
            	tempConfig = finalSettings.get(serviceKey);
            	Set<String> configKeys = (Set<String>)(Set)tempConfig.getValues().keySet();
            	for (String configKey : configKeys) {
            		String value = (String)tempConfig.get(configKey, String.class);
            		List valueMappers = new ArrayList<>();
        			// The read loop has already moved the cursor past the last row;
        			// moveToInsertRow works from any cursor position.
        			configRows.moveToInsertRow();
        			configRows.updateString("CFSERVICEID", serviceKey.getLeft());
        			configRows.updateString("CFQUALIFIER", serviceKey.getRight());
        			configRows.updateString("CFKEY", configKey);
        			configRows.updateString("CFVALUE", value);
        			// value mapping for the CFVALUE column
        			valueMappers.add(new ImmutablePair("CFVALUE", ValueMapping.forValue(value)));
        			configRows.updateTimestamp("CFCREATED", new Timestamp((new Date()).getTime()));
        			configRows.updateString("CFCRUSER", dbm.getUserName(dsref));
        			configRows.updateString("CFROWSTATE", "A");
					DbRecord record = ValueMapping.createRecord(configRows, dsref, valueMappers);
					dsref.insertRow(configRows);
					
					dbm.logChange(dsref, "SYSCONFIG", record, null);
            	}
            }
            
            // This is also true when nothing was missing and no row was inserted.
            result = true;
        }catch (Exception exc) {
            exc.printStackTrace();
        }finally {
            DbUtil.close(configRows);
        }
		
		return result;
	}
	
	/**
	 * Open the Service Configuration Editor
	 * @param propKeys the keys of the properties to open
	 * @param rowState the filter row state
	 * @param idAttribute the restriction id attribute
	 * @return the editor's result, or null without an active connection
	 */
	public static Vector openEditor(ServiceConfigKey[] propKeys, int rowState, String idAttribute) {
		DialogManager dialogManager = DialogManager.getInstance();
		MainWindow mw = BatteryManager.getInstance().getMainWindow();

		DatabaseRef defaultType = DatabaseSetup.getActiveConnector();
		// A connector that exists but is not connected is treated as absent.
		if (defaultType != null && !defaultType.isConnected()) {
			defaultType = null;
		}

		// Without a usable connector, an error is shown for 15000 ms and null is returned without
		// opening the dialog.
		if (defaultType == null) {
			String msg = BatteryManager.getLocalizedText(ServiceConfigDao.class, "SERVICE_CONFIG_EDITOR_NO_CONNECTOR");
			mw.getStatusBar().getMessageArea().showMessage(msg, MessageType.ERROR, 15000);
			return null;
		}

		EditorDialog panel = (EditorDialog)dialogManager.openDialog(DialogManager.serviceConfigFormKey);
		panel.setMode(rowState);
		// The dialog receives the keys and the connector through
		// ServiceConfigFilters.createParams; a restriction is set only for a non-empty
		// idAttribute.
		panel.setParameters(ServiceConfigFilters.createParams(
				propKeys, defaultType));
		if (idAttribute != null && !idAttribute.isEmpty()) {
			panel.setRestriction(idAttribute);
		}
		int answer = panel.showDialog();
		// Answer 1 reports success and 2 reports cancel; any other value shows an error for 30000
		// ms. The dialog result is returned in every case.
		if (answer == 1) {
			String msg = BatteryManager.getLocalizedText(ServiceConfigDao.class, "SERVICE_CONFIG_EDITOR_SAVED");
			mw.getStatusBar().getMessageArea().showMessage(msg, MessageType.INFO, 5000);
		}else if (answer == 2){
			String msg = BatteryManager.getLocalizedText(ServiceConfigDao.class, "SERVICE_CONFIG_EDITOR_CANCEL");
			mw.getStatusBar().getMessageArea().showMessage(msg, MessageType.INFO, 5000);
		}else {
			String msg = BatteryManager.getLocalizedText(ServiceConfigDao.class, "SERVICE_CONFIG_EDITOR_ERROR");
			mw.getStatusBar().getMessageArea().showMessage(msg, MessageType.ERROR, 30000);
		}
		return panel.getResult();
	}
	
    // Each key becomes a parenthesized AND of the three columns, and the terms are joined with "
    // or ". Single quotes are doubled and String.valueOf turns null fields into the text null; for
    // example, (svc, q, it's) gives (CFSERVICEID='svc' and CFQUALIFIER='q' and CFKEY='it''s').
    public static String buildKeyFilter(ServiceConfigKey[] configKeys)
    {
    	StringJoiner builder = new StringJoiner(" or ");
    	
    	try {
    		for (ServiceConfigKey k : configKeys) {
    			builder.add("(CFSERVICEID='" + String.valueOf(k.serviceId).replace("'", "''")
    					+ "' and CFQUALIFIER='" + String.valueOf(k.qualifier).replace("'", "''")
    					+ "' and CFKEY='" + String.valueOf(k.key).replace("'", "''") + "')");
    		}
    	}catch (Exception exc) {
    		
    	}
    	// If an exception occurs while looping, it is swallowed and the terms joined so far are
    	// returned.
    	return builder.toString();
    }
}
