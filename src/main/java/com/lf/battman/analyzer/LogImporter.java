/*
 * Imports logged database records from text files, one record per line, as a background task tied
 * to a progress object. create builds the importer and its PrintSettings and registers that
 * object. run parses each mapped file line by line into records and hands each to importRecord,
 * which writes it through a cached updatable result set on a shared connection. Cached result sets
 * and the connection are cleared after each file and again at the end. Per-file results and a
 * final summary go to the progress object and the main window's status bar.
 */
package com.lf.battman.analyzer;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.record.DeviceListener;
import com.lf.commons.config.handler.ConfigDatabaseHandler;
import com.lf.commons.config.Config;
import com.lf.commons.io.cleanup.LogCleaner;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ValueMap;
import com.lf.commons.util.UnitIdGenerator;
import com.lf.commons.print.PrintSettings;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;

public class LogImporter
	implements Runnable
{

	private PrintSettings progress = null;
	
	/**
	 * Files to process in order; only those that are keys in fileMap are imported.
	 */
	private File[] files = null;
	
	private ValueMap fileMap = null;
	
	/**
	 * Optional; cleanup runs at the end only when deleteAfter is set.
	 */
	private LogCleaner cleaner = null;
	
	/**
	 * When true, each successfully imported file is deleted, and the cleaner is run at the end.
	 */
	private boolean deleteAfter = false;
	
	/**
	 * Connection shared between importRecord calls; run releases it and sets it to null after each
	 * file.
	 */
	private Connection connection = null;
	
	/**
	 * Database the open connection belongs to; importRecord compares each record's database with
	 * it to decide whether to switch connections.
	 */
	private DatabaseRef connectionRef = null;
	
	private boolean autoCommit = false;
	
	/**
	 * Cache of open updatable result sets, keyed by resolved database identifier plus "_" plus
	 * table name, so consecutive records for one table reuse a single set.
	 */
	private Hashtable resultSets = null;
	
	@TranslationTexts(
		value = {
			@TranslationEntry(
				key = "IMPORTING",
				text = "Importing measurements"
				),//@TranslationEntry
			@TranslationEntry(
				key = "INVALID_PARAMS",
				text = "Parameters are invalid"
				),//@TranslationEntry
			@TranslationEntry(
				key = "UNEXPECTED_ERROR",
				text = "Unexpected error, check log"
				),//@TranslationEntry
			@TranslationEntry(
				key = "CANCELLED",
				text = "Import was cancelled"
				),//@TranslationEntry
			@TranslationEntry(
				key = "IMPORTING_FILE",
				text = "Importing file %file%..."
				),//@TranslationEntry
			@TranslationEntry(
				key = "IGNORED",
				text = "ignored"
				),//@TranslationEntry
			@TranslationEntry(
				key = "SUCCESSFUL",
				text = "successful (%count% datasets)"
				),//@TranslationEntry
			@TranslationEntry(
				key = "FAILED",
				text = "failed due to errors"
				),//@TranslationEntry
			@TranslationEntry(
				key = "EMPTY",
				text = "No datasets have been imported"
				),//@TranslationEntry
			@TranslationEntry(
				key = "SUCCESSFUL_TOTAL",
				text = "Successful imported %count% datasets"
				),//@TranslationEntry
			@TranslationEntry(
				key = "SUCCESSFUL_ERRORS",
				text = ", but some errors occurred"
				)//@TranslationEntry
			}//@TranslationTexts.value
		)//@TranslationTexts
	public LogImporter(){
		super();
		// At design time no text registration happens, so the object can be built without a
		// running BatteryManager.
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this,LogImporter.class);
	}//LogImporter
	
	public void run(){

		/*check the parameters*/
		if (!this.validateParams())
			//parameters are invalid
			return;
		//parse the configuration
		final Config config = new Config();
		// The configuration, with a database handler added, is passed to DbUtil.parseRecord to
		// turn each line into a record.
		config.init();
		final BatteryManager battMan = BatteryManager.getInstance();
		final DatabaseManager dbm = battMan.getDatabaseManager();
		config.addHandler(new ConfigDatabaseHandler(dbm));
		final MainWindow mainWindow = battMan.getMainWindow();
		/*initialize*/
		resultSets = new Hashtable(0);
		// Database of the most recently parsed record; used to release the shared connection after
		// each file and at the end.
		DatabaseRef lastRef = null;
		try {
			boolean error = false;//indicate that an error occurred
			int importedFiles = 0;//count
			for (File file: this.files){
				// Written without a newline so that " ignored" or the per-file result is appended
				// to the same line.
				this.reportText(BatteryManager.getLocalizedText(LogImporter.class,"IMPORTING_FILE",new String[]{"(%file%)"},new String[]{file.getName()}));
				if (!this.fileMap.containsKey(file)){
					this.reportMessage(" " + BatteryManager.getLocalizedText(LogImporter.class,"IGNORED"));
					continue;
				}//if
				// Each written record is reported to the database manager's recordInserted, the
				// same notification DataGenerator sends for its inserts.
				final DeviceListener listener = dbm::recordInserted;
				int fileImported = 0;//datasets imported from the current file
				boolean ok = false;//success
				try (FileInputStream fis = new FileInputStream(file);//open
					LineNumberReader reader = new LineNumberReader(new InputStreamReader(fis))){
					/*start with a new import*/
					String line;
					DbRecord logRecord;
					do {
						line = reader.readLine();//get next line
						if (line == null)
							//eof reached
							break;
						logRecord = DbUtil.parseRecord(line,config);
						lastRef = logRecord.getDatabaseRef();
						// A rejected record aborts the rest of this file only: the exception is
						// caught below and the file is marked failed.
						if (!this.importRecord(logRecord,listener))
							throw new IllegalArgumentException();
						fileImported++;
						if (this.progress.isCancelled()){
							//canceled
							throw new InterruptedException();
						}//if
					} while (true);
					ok = true;//import was successful
				} catch (Throwable th){
					th.printStackTrace();
				} finally {
					//reset the resultsets -> handle may have changed
					Object key;
					ResultSet value;
					Enumeration enumeration = resultSets.keys();
					while (enumeration.hasMoreElements()){
						key = enumeration.nextElement();
						value = (ResultSet) resultSets.get(key);
						DbUtil.closeResultSet(value);
					}//while
					resultSets.clear();
					//release the last connection
					try {
						// Released with the last parsed record's database, which is the database
						// importRecord last used for this file.
						if (lastRef != null) lastRef.releaseConnection(connection,lastRef.getConnectionId());
					} catch (Exception fre){
						//failed to release was ignored
					}//try catch
					//reset the last connection
					connection = null;
					if (ok){
						//import was successful, maybe delete
						this.reportMessage(BatteryManager.getLocalizedText(LogImporter.class,"SUCCESSFUL",new String[]{"(%count%)"},new String[]{String.valueOf(fileImported)}));
						if (this.deleteAfter){
							try {
								// The result of delete is not checked; deleteOnExit retries at JVM
								// exit if the file is still there.
								file.delete();
								//mark for deletion on exit
								file.deleteOnExit();
							} catch (Exception e){
								//deletion failed
							}//try catch
						}//if
						// Adds record counts, not file counts, so the final message reports
						// datasets. A failed file adds nothing, even for records it wrote before
						// failing.
						importedFiles += fileImported;
					} else {
						this.reportMessage(BatteryManager.getLocalizedText(LogImporter.class,"FAILED"));
						error = true;
					}//if else
				}//try catch finally
				// Re-raises a cancel that the per-file catch swallowed, so the outer handler
				// reports it as cancelled.
				if (this.progress.isCancelled()){
					//canceled
					throw new InterruptedException();
				}//if
			}//for
			// The error flag only shows when at least one dataset was imported; otherwise the run
			// ends with the EMPTY message and status type 2.
			if (importedFiles == 0){//no data imported
				String message = BatteryManager.getLocalizedText(LogImporter.class,"EMPTY");
				this.reportStatus(2,message);
				mainWindow.getStatusBar().getMessageArea().showMessage(message,MessageType.INFO,5000);
			} else {//success
				String message = BatteryManager.getLocalizedText(LogImporter.class,"SUCCESSFUL_TOTAL",new String[]{"(%count%)"},new String[]{String.valueOf(importedFiles)});
				if (error){
					message += BatteryManager.getLocalizedText(LogImporter.class,"SUCCESSFUL_ERRORS");
					this.reportStatus(5,message);
					mainWindow.getStatusBar().getMessageArea().showPersistentMessage(message,MessageType.ERROR);
				} else {
					this.reportStatus(2,message);
					mainWindow.getStatusBar().getMessageArea().showMessage(message,MessageType.INFO,5000);
				}//if else
			}//if else
		} catch (Exception e){
			//abort
			if (e.getClass().getName().equals("java.lang.InterruptedException")){
				this.reportStatus(6,BatteryManager.getLocalizedText(LogImporter.class,"CANCELLED"));
			} else {
				this.reportStatus(5,BatteryManager.getLocalizedText(LogImporter.class,"UNEXPECTED_ERROR"));
				e.printStackTrace();
			}//if else
		} finally {
			//close all result sets
			Object key;
			ResultSet value;
			// Repeats the per-file cleanup for exits that skip it; when the per-file cleanup
			// already ran, the cache is empty.
			Enumeration enumeration = resultSets.keys();
			while (enumeration.hasMoreElements()){
				key = enumeration.nextElement();
				value = (ResultSet) resultSets.get(key);
				DbUtil.closeResultSet(value);
			}//while
			resultSets.clear();
			//release the last connection
			try {
				if (lastRef != null) lastRef.releaseConnection(connection,lastRef.getConnectionId());
			} catch (Exception fre){
				//failed to release was ignored
			}//try catch
			// Clears the caller's map, so the same map cannot be reused for a later run without
			// being filled again.
			this.fileMap.clear();//release all file associations
			//if necessary cleanup
			if ((this.deleteAfter) && (this.cleaner != null))
				this.cleaner.cleanup();//cleanup
		}//try catch finally
		
	}//run
	
	/**
	 * Writes one record through a cached result set on the shared connection. If the record
	 * belongs to another database than the open connection, all cached sets are closed and that
	 * connection is released first. Returns false when the auto-commit setting of a new connection
	 * cannot be read, otherwise the result of DbUtil.writeRecord.
	 */
	private boolean importRecord(DbRecord logRecord, DeviceListener listener) throws java.sql.SQLException {
		int rowNumber = 0;
		ResultSet rows = null;
		DatabaseRef dbRef = logRecord.getDatabaseRef();
		String tableName = logRecord.getTableName();
		// Cache key, e.g. resolved identifier "MAIN" and table "CUSTOMER" give "MAIN_CUSTOMER".
		final String key = dbRef.getConnectionProvider().getIdentifierResolver(dbRef).resolve(dbRef.toString()) + "_" + tableName;
		// A switch is detected with equals on the database reference, so two equal references
		// share one connection and cache.
		if ((this.connection != null) && (!dbRef.equals(this.connectionRef))){
			//records of another database -> close the cached result sets and release the connection
			Enumeration enumeration = resultSets.elements();
			while (enumeration.hasMoreElements())
				DbUtil.closeResultSet((ResultSet) enumeration.nextElement());
			resultSets.clear();
			try {
				this.connectionRef.releaseConnection(this.connection,this.connectionRef.getConnectionId());
			} catch (Exception fre){
				//ignore
			}//try catch
			this.connection = null;
		}//if
		if (this.connection == null){
			this.connectionRef = dbRef;
			this.connection = dbRef.getConnection(dbRef.getConnectionId());
			try {
				this.autoCommit = DbUtil.getAutoCommit(connection);
			} catch (Exception e){
				e.printStackTrace();
				try {
					dbRef.releaseConnection(this.connection,dbRef.getConnectionId());
				} catch (Exception fre){
					//ignore
				}//try catch
				return false;
			}//try catch
		}//if
		// The first record for a table opens an updatable set with that record's select SQL; later
		// records for the same key reuse it.
		rows = (ResultSet) resultSets.get(key);
		if (rows == null){
			String fallbackSQL = logRecord.getSelectSql();
			rows = DbUtil.openResultSet(connection,fallbackSQL,ResultSet.CONCUR_UPDATABLE);
			//cache for this table
			resultSets.put(key,rows);
		}//if
		return DbUtil.writeRecord(rows,logRecord,listener);
	}//importRecord
	
	private void reportStatus(int type, String message){
		if (this.progress != null)
			this.progress.setStatus(type,message + ArrayUtils.NEWLINE);
	}//reportStatus
	
	private void reportMessage(String message){
		if (this.progress != null)
			this.progress.appendMessage(message + ArrayUtils.NEWLINE);
	}//reportMessage
	
	private void reportText(String message){
		if (this.progress != null)
			this.progress.appendMessage(message);
	}//reportText
	
	/**
	 * Both files and fileMap must be set; a null in either is reported as INVALID_PARAMS and stops
	 * run before any database work.
	 */
	private boolean validateParams(){
		try {
			if (this.files == null)
				throw new IllegalArgumentException();
			if (this.fileMap == null)
				throw new IllegalArgumentException();
			return true;
		} catch (Exception e){
			reportStatus(4,BatteryManager.getLocalizedText(LogImporter.class,"INVALID_PARAMS"));
			return false;
		}//try catch
	}//validateParams
	
	/**
	 * Builds an importer and its PrintSettings, with the importer passed as the task and the start
	 * flag set, then fills in the files, map, cleaner and delete flag. The progress object is
	 * registered and returned; the icon is passed on as given, without a default.
	 */
	public static PrintSettings create(Icon icon, String mutexName, File[] files, ValueMap fileMap, LogCleaner cleaner, boolean deleteAfter, boolean showPreview){
		
		final int unitID = UnitIdGenerator.next();
		String title = BatteryManager.getLocalizedText(LogImporter.class,"IMPORTING");
		String fileprefix = "BattMan Log Importer";
		boolean taskStart = true;
		boolean modal = true;
		int timeout = -1;
		boolean stayOnTop = true;
		boolean pauseable = true;
		boolean resizeable = false;
		boolean mdi = true;
		boolean mdiResize = false;
		final LogImporter result = new LogImporter();
		result.progress = new PrintSettings(
			result,//task
			title,//progressLabel
			title,//title
			fileprefix,//fileprefix
			unitID,//unitID
			taskStart,//taskStart
			modal,//modal
			timeout,//timeout
			stayOnTop,//stayTop
			icon,//programIcon
			pauseable,//pauseable
			resizeable,//resizeable
			mdi,//mdiWindow
			mdiResize,//mdiResizable
			mutexName,//mutexName
			showPreview//showPreview
			);//new printSettings
		// run reads these fields, so they are set before the progress object is registered and
		// handed back.
		result.files = files;
		result.fileMap = fileMap;
		result.cleaner = cleaner;
		result.deleteAfter = deleteAfter;
		BatteryManager.registerUnit("LogImporter",result.progress);
		return result.progress;
	}//create
	
}//class LogImporter
