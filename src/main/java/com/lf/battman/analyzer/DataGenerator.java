/*
 * Fills a database with generated sample rows, or removes them, as a background task tied to a
 * progress object. create builds the generator, wraps it in a PrintSettings with itself as the
 * task, and registers that object. run then checks the connector and always empties every listed
 * table through deleteRows. Unless in delete mode, it refills the tables through populateTables,
 * which writes random customers via insertCustomers. All steps share the progress object for
 * status text, percentage and cancellation. A cancel is signalled by throwing
 * InterruptedException, which run turns into a cancelled status.
 */
package com.lf.battman.analyzer;

import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.ConnectionProvider;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.sample.RandomData;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.UnitIdGenerator;
import com.lf.commons.print.PrintSettings;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.swing.Icon;

/**
 * Named queries fetched through BatteryManager.getDatabaseText. CUSTOMER filters on CUID=-1
 * because its result set is used only for its columns and insert row. SELECT_FOR_DELETE selects
 * every row of whatever table replaces the %table% placeholder.
 */
@QueryDefinitions(
	value = {
		@QueryDefinition(
			name = "CUSTOMER",
			sql = "select %CUSTOMER%.* from %CUSTOMER% where CUID=-1"
			),//@QueryDefinition
		@QueryDefinition(
			name = "SELECT_FOR_DELETE",
			sql = "select %table%.* from %table%"
			)//@QueryDefinition
		}//@QueryDefinitions.value
	)//@QueryDefinitions
public class DataGenerator
	implements Runnable
{
	
	// Insert order for populateTables; deleteRows walks it backwards, from LICENSE to CUSTOMER.
	// CUSTOMER must stay first, because populateTables stops at the first name that leaves its
	// success flag false, and only CUSTOMER sets it.
	public static final String[] TABLE_NAMES = {
		"CUSTOMER",
		"ORGANIZATION",
		"ORDERDATA",
		"ORDERITEM",
		"LICENSE"
		};//TABLE_NAMES
	
	// Parallel to TABLE_NAMES by index. run sums it into total, giving 10000 + 0 + 0 + 0 + 0 =
	// 10000 rows for the percentage calculation.
	public static final int[] ROW_COUNTS = {
		10000,//CUSTOMER
		0,//ORGANIZATION
		0,//ORDERDATA
		0,//ORDERITEM
		0//LICENSE
		};//ROW_COUNTS
	
	// Progress and status sink shared by all steps; it is also polled for cancellation after each
	// table and each inserted customer.
	private PrintSettings progress = null;
	
	private DatabaseRef connector = null;
	
	// True means run only deletes; false means it deletes and then regenerates.
	private boolean delete = false;
	
	// Count of customers written so far; with total it yields the progress percentage after each
	// row.
	private int generated = 0;
	
	// Stays 0 in delete mode, since it is only summed before populateTables.
	private int total = 0;
	
	// Optional; when null, deleted rows are not written to a delete log.
	private DeleteLogWriter changelog = null;
	
	// Texts registered by the constructor and looked up by key through getLocalizedText everywhere
	// in this class.
	@TranslationTexts(
		value = {
			@TranslationEntry(
				key = "GENERATE_DATA",
				text = "Generating Table Data"
				),
			@TranslationEntry(
				key = "DELETE_DATA",
				text = "Deleting Table Data"
				),
			@TranslationEntry(
				key = "GENERATE_PLEASE_WAIT",
				text = "Please wait while the table data is being generated..."
				),
			@TranslationEntry(
				key = "GENERATE_SUCCESS",
				text = "Table data successfully generated"
				),
			@TranslationEntry(
				key = "GENERATE_FAILED",
				text = "Error: Table data could not be generated!"
				),
			@TranslationEntry(
				key = "DELETE_PLEASE_WAIT",
				text = "Please wait while the table data is being deleted..."
				),
			@TranslationEntry(
				key = "DELETE_SUCCESS",
				text = "Table data successfully deleted"
				),
			@TranslationEntry(
				key = "DELETE_FAILED",
				text = "Error: Table data could not be deleted!"
				),
			@TranslationEntry(
				key = "UNEXPECTED_ERROR",
				text = "Unexpected error, check log"
				),
			@TranslationEntry(
				key = "CANCELLED",
				text = "Creation was cancelled"
				),
			@TranslationEntry(
				key = "INVALID_CONNECTOR",
				text = "Connector is invalid"
				)
			}//@TranslationTexts.value
		)//@TranslationTexts
	public DataGenerator(){
		super();
		// At design time no text registration happens, so the object can be built without a
		// running BatteryManager.
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this,DataGenerator.class);
	}//DataGenerator
	
	public void run(){

		// An invalid connector has already been reported by validateConnector, so run returns
		// without touching the database.
		if (!validateConnector())
			return;
		try {
			if (this.delete)
				this.reportStatus(1,BatteryManager.getLocalizedText(DataGenerator.class,"DELETE_PLEASE_WAIT"));
			else
				this.reportStatus(1,BatteryManager.getLocalizedText(DataGenerator.class,"GENERATE_PLEASE_WAIT"));
			// Deletion runs in both modes, so generating always starts from empty tables.
			boolean ok = this.deleteRows();
			if ((ok) && (!this.delete)){
				// total is built only here, right before insertCustomers starts dividing by it.
				for (int rows: ROW_COUNTS)
					this.total += rows;
				ok = this.populateTables();
			}//if
			if (ok)
				if (this.delete)
					this.reportStatus(2,BatteryManager.getLocalizedText(DataGenerator.class,"DELETE_SUCCESS"));
				else
					this.reportStatus(2,BatteryManager.getLocalizedText(DataGenerator.class,"GENERATE_SUCCESS"));
			else
				if (this.delete)
					this.reportStatus(5,BatteryManager.getLocalizedText(DataGenerator.class,"DELETE_FAILED"));
				else
					this.reportStatus(5,BatteryManager.getLocalizedText(DataGenerator.class,"GENERATE_FAILED"));
		} catch (Exception e){
			//abort
			if (e.getClass().getName().equals("java.lang.InterruptedException")){
				// Cancellation is detected by exact class name, so only a plain
				// InterruptedException, as thrown by the cancel checks in this class, gives the
				// cancelled status. Any other exception, including a subclass, is reported as
				// unexpected.
				this.reportStatus(6,BatteryManager.getLocalizedText(DataGenerator.class,"CANCELLED"));
			} else {
				this.reportStatus(5,BatteryManager.getLocalizedText(DataGenerator.class,"UNEXPECTED_ERROR"));
				e.printStackTrace();
			}//if else
		} finally {
			//ensure that progress is at 100%
			if (!this.progress.isComplete())
				this.progress.setProgress(100.0f);
		}//try catch finally
		
	}//run
	
	// Deletes every row of each table, last listed table first, through an updatable result set on
	// its own connection. Each deleted row is also written to the delete log when one is set.
	// Cancellation is checked after each whole table, not after each row.
	private boolean deleteRows() throws Exception {
		//get the connection
		final ConnectionProvider nf = this.connector.getConnectionProvider();
		final String connectionID = this.connector.getConnectionId();
		final Connection connection = nf.openConnection(this.connector,connectionID);
		ResultSet customerRows = null;
		int rowCount = 0;
		try {
			for (int i=(TABLE_NAMES.length - 1);(i >= 0);i--){
				final String tableName = TABLE_NAMES[i];
				String fallbackSQL = BatteryManager.getDatabaseText(DataGenerator.class,"SELECT_FOR_DELETE",this.connector);
				// Turns the generic placeholder into the table's own placeholder, e.g. "select
				// %table%.* from %table%" becomes "select %ORDERDATA%.* from %ORDERDATA%", which
				// resolveSql then maps for that table.
				fallbackSQL = fallbackSQL.replaceAll("(%table%)","%" + tableName + "%");
				customerRows = DbUtil.openResultSet(connection,this.connector.resolveSql(fallbackSQL,tableName),ResultSet.CONCUR_UPDATABLE);
				while (customerRows.next()){
					// The record snapshot must be taken before deleteRow, since the cursor no
					// longer holds the row's values afterwards; the log entry is built from it.
					DbRecord empty = RecordMapper.createRecord(customerRows,this.connector,null);
					customerRows.deleteRow();
					if (this.changelog != null)
						this.changelog.createDELETEChangelog(this.connector,tableName,empty,null);
				}//while
				if (this.progress.isCancelled()){
					//canceled
					throw new InterruptedException();
				}//if
			}//for
			return true;
		} finally {
			//cleanup
			DbUtil.closeResultSet(customerRows);
			DbUtil.closeConnection(connection);
		}//try finally
	}//deleteRows
	
	// Runs the insert step for each table on one connection, which it closes in the finally block.
	// Only CUSTOMER has an insert method; later names just keep the customer result and check for
	// cancellation.
	private boolean populateTables() throws Exception {
		//get the connection
		final ConnectionProvider nf = this.connector.getConnectionProvider();
		final String connectionID = this.connector.getConnectionId();
		final Connection connection = nf.openConnection(this.connector,connectionID);
		try {
			// Starts false, so if CUSTOMER were not the first name the loop would break at once
			// and report failure.
			boolean ok = false;
			for (String tableName: TABLE_NAMES){
				if (tableName.equals("CUSTOMER"))
					ok = this.insertCustomers(connection);
				if (!ok){
					//nothing generated, stop
					break;
				}//if
				if (this.progress.isCancelled()){
					//canceled
					throw new InterruptedException();
				}//if
			}//for
			return ok;
		} finally {
			//cleanup
			DbUtil.closeConnection(connection);
		}//try finally
	}//populateTables
	
	// Inserts ROW_COUNTS' CUSTOMER count of random customers through the insert row of an
	// updatable result set. The random values are prebuilt as one array per column, each indexed
	// by row. After each save, the database manager is notified, progress is advanced and
	// cancellation is checked.
	private boolean insertCustomers(Connection connection) throws Exception {
		ResultSet customerRows = null;
		final int rowCount = ROW_COUNTS[ArrayUtils.indexOf("CUSTOMER",TABLE_NAMES)];
		try {
			final DatabaseManager dbm = BatteryManager.getInstance().getDatabaseManager();
			final String fallbackSQL = BatteryManager.getDatabaseText(DataGenerator.class,"CUSTOMER",connector);
			customerRows = DbUtil.openResultSet(connection,connector.resolveSql(fallbackSQL,"CUSTOMER"),ResultSet.CONCUR_UPDATABLE);
			final String[] firstnames = RandomData.firstNames(rowCount,80);
			final String[] lastnames = RandomData.lastNames(rowCount,100);
			final String[] titles = RandomData.titles(rowCount,10);
			final String[] streets = RandomData.streets(rowCount,90);
			final String[] postalCodes = RandomData.postalCodes(rowCount,90);
			final String[] towns = RandomData.towns(rowCount,90);
			final String[] states = RandomData.states(rowCount,30);
			final String[][] countries = RandomData.countries(rowCount,TranslationBundle.forLanguage("eng_US"),70);
			final String[] langs = RandomData.languages(rowCount,95,false);
			final String[] phones = RandomData.phoneNumbers(rowCount,50);
			final String[] faxes = RandomData.phoneNumbers(rowCount,30);
			final String[] mobiles = RandomData.phoneNumbers(rowCount,20);
			final String[] mails = RandomData.emails(rowCount,90);
			final String[] urls = RandomData.urls(rowCount,10);
			final String[] userids = RandomData.userIds(rowCount,10);
			final String[] positions = RandomData.positions(rowCount,30);
			final String[] comments = RandomData.comments(rowCount,5);
			final String[] categories = RandomData.categories(rowCount,10);
			final String[] rowstates = RandomData.rowStates(rowCount,100);
			final String[] createdBys = RandomData.userIds(rowCount,100);
			final GregorianCalendar thisDay = new GregorianCalendar();
			final GregorianCalendar twoYearsAgo = new GregorianCalendar();
			// Creation dates are drawn between two years ago and now.
			twoYearsAgo.add(GregorianCalendar.YEAR,-2);
			final Date[] createdOns = RandomData.dates(rowCount,new Date(twoYearsAgo.getTimeInMillis()),
				new Date(thisDay.getTimeInMillis()),100);
			final String seqViewID = this.connector.getSequenceId("BATTMANDATA");
			int iline = 0;
			for (int i=0;i<rowCount;i++){
				customerRows.moveToInsertRow();//prepare the row for insertion
				// nextInt(100) gives 0 to 99 and 0 becomes 1, so the house number is 1 to 99; e.g.
				// street "Main Street" with rand 42 is stored as "Main Street 42", while an empty
				// street stays empty.
				int rand = new Random().nextInt(100);
				if (rand == 0) rand = 1;
				final int cuid = this.connector.nextId(seqViewID,"CUSTOMER");
				customerRows.updateInt("CUID",cuid);//set customer uid
				customerRows.updateObject("CUOGID",null);//set organization id
				customerRows.updateString("CUSEX",(RandomData.isMale(firstnames[i]) ? "M" : "F"));
				customerRows.updateString("CUTITLE",titles[i]);
				customerRows.updateString("CUFIRSTNAME",firstnames[i]);
				customerRows.updateString("CULASTNAME",lastnames[i]);
				customerRows.updateString("CUSTREET",streets[i] + ((streets[i].isEmpty()) ? "" : " " + rand));
				customerRows.updateString("CUPOSTALCODE",postalCodes[i]);
				customerRows.updateString("CUTOWN",towns[i]);
				customerRows.updateString("CUSTATE",states[i]);
				// Each countries entry is a pair: index 0 goes to CUCOUNTRY and index 1 to
				// CUISO3166.
				customerRows.updateString("CUCOUNTRY",countries[i][0]);
				customerRows.updateString("CUISO3166",countries[i][1]);
				customerRows.updateString("CUISO6392",langs[i]);
				customerRows.updateString("CUPHONE",phones[i]);
				customerRows.updateString("CUFAX",faxes[i]);
				customerRows.updateString("CUMOBILE",mobiles[i]);
				customerRows.updateString("CUEMAIL",mails[i]);
				customerRows.updateString("CUURL",urls[i]);
				customerRows.updateString("CUUSERID",userids[i]);
				customerRows.updateString("CUPOSITION",positions[i]);
				customerRows.updateString("CUCOMMENT",comments[i]);
				customerRows.updateString("CUCATEGORY",categories[i]);
				customerRows.updateString("CUROWSTATE",rowstates[i]);
				customerRows.updateTimestamp("CUCREATED",new Timestamp(createdOns[i].getTime()));
				customerRows.updateString("CUCRUSER",createdBys[i]);
				//optional modification date
				final Date[] modifiedOn = RandomData.dates(1,new Date(createdOns[i].getTime()),new Date(thisDay.getTimeInMillis()),10);
				if (modifiedOn[0] != null){
					customerRows.updateTimestamp("CUCHANGED",new Timestamp(modifiedOn[0].getTime()));
					customerRows.updateString("CUCHUSER",RandomData.userIds(1,100)[0]);
				}//if
				// Snapshot taken from the insert row before saveRow and passed with the new id to
				// recordInserted.
				final DbRecord empty = RecordMapper.createRecord(customerRows,connector,null);
				this.connector.saveRow(customerRows);//save the row
				dbm.recordInserted(this.connector,"CUSTOMER",empty,Integer.valueOf(cuid));
				this.generated++;
				// With total 10000, each call reflects generated out of 10000 rows.
				final float completeness = PrintSettings.percentage(0,this.total,this.generated);
				this.progress.setProgress(completeness);
				if (this.progress.isCancelled()){
					//canceled
					throw new InterruptedException();
				}//if
			}//for
			return true;
		} finally {
			DbUtil.closeResultSet(customerRows);
		}//try finally
	}//insertCustomers
	
	private void reportStatus(int type, String message){
		// Status lines end with a newline. Calls are skipped when no progress object exists, as in
		// a generator not built through create.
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
	
	// Any failure counts as invalid, including a null connector, whose first method call throws
	// inside the try. In each case the INVALID_CONNECTOR status is reported and false is returned.
	private boolean validateConnector(){
		try {
			if (!this.connector.isValid())
				throw new IllegalArgumentException();
			if (!this.connector.isAvailable())
				throw new IllegalArgumentException();
			return true;
		} catch (Exception e){
			reportStatus(4,BatteryManager.getLocalizedText(DataGenerator.class,"INVALID_CONNECTOR"));
			return false;
		}//try catch
	}//validateConnector
	
	// Builds a generator and its PrintSettings, with the generator passed as the task, then
	// registers that object and returns it. The title depends on the delete flag, and a null icon
	// falls back to the battery icon.
	public static PrintSettings create(Icon icon, String mutexName, DatabaseRef connector, boolean delete, boolean showPreview, DeleteLogWriter changelog){
		
		final int unitID = UnitIdGenerator.next();
		String title = BatteryManager.getLocalizedText(DataGenerator.class,"GENERATE_DATA");
		if (delete)
			title = BatteryManager.getLocalizedText(DataGenerator.class,"DELETE_DATA");
		String fileprefix = "BattMan Data Generator";
		boolean taskStart = false;
		boolean modal = true;
		int timeout = -1;
		// Only delete runs ask to stay on top.
		boolean stayOnTop = delete;
		boolean pauseable = true;
		boolean resizeable = false;
		boolean mdi = false;
		boolean mdiResize = false;
		if (icon == null)
			icon = BattmanConstants.loadIcon(BattmanConstants.batteryIcon);
		//create the dataGenerator
		final DataGenerator result = new DataGenerator();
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
		// run reads connector, delete and changelog, so they are set here before the progress
		// object is registered and handed back.
		result.connector = connector;
		result.delete = delete;
		result.changelog = changelog;
		BatteryManager.registerUnit("DataGenerator",result.progress);
		return result.progress;
	}//create
	
}//class DataGenerator
