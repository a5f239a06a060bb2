package com.lf.battman.analyzer;

import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.battery.PrognosisDb;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.DatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.util.MessageUtils;
import com.lf.commons.util.PrintDefaults;
import com.lf.commons.util.StringJoiner;
import com.lf.commons.util.StringMatcher;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Icon;

import lombok.SneakyThrows;

/**
 * Computes for each battery how many primary batteries were replaced by recharging it, and stores the results in the prevention
 * table.
 */
@QueryDefinitions(queries = {
    @QueryDefinition(key = "COUNT_QUERY", sql = "select count(*) from %MYBATTERY% left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
	    + "where MYROWSTATE in %rowstates% %constraints% "),
    @QueryDefinition(key = "DATA_QUERY", sql = "select MYID,MYNAME,MYCAPACITY,BACAPACITY,MYCAPAUNIT,BACAPAUNIT,"
	    + "MYSIZE,BASIZE from %MYBATTERY% left outer join %VWLICURRENTPHASE% on LIMYID=MYID " + "left outer join %BATTERY% on BAID=MYBAID "
	    + "where MYROWSTATE in %rowstates% %constraints% order by MYNAME asc "),
    @QueryDefinition(key = "QUERY_PREVENTION", sql = "select * from %PREVENTION% where 1=0 "),
    @QueryDefinition(key = "DELETE_QUERY_PREVENTION", sql = "delete from %PREVENTION% %constraints% "),
    @QueryDefinition(key = "QUERY_MXDATA_MXSERIES", sql = "select %MXDATA%.* from %MXDATA% where MXSERIES = '%mxseries%' "
	    + "order by MXCREATED asc, MXID asc ") })
public class WasteAnalyzer implements Runnable {

    /** Weight in grams of one primary battery per size. */
    public static final Hashtable weightByCellType = new Hashtable(0);
    static {
	// Keys must match the size read from the database exactly after trimming. Sizes not listed
	// here yield no prevention for the battery.
	weightByCellType.put("18500", 29);
	weightByCellType.put("18650", 49);
	weightByCellType.put("9 Volt", 46);
	weightByCellType.put("AA", 24);
	weightByCellType.put("AAA", 11);
	weightByCellType.put("Button", 5);
	weightByCellType.put("C", 66);
	weightByCellType.put("D", 145);
	weightByCellType.put("N", 29);
    }

    /**
     * Displays the status and the progress of the job.
     */
    private PrintSettings progress = null;

    // - - - - - - - - job data - - - - - - - - - - - -
    private DatabaseRef connector = null;

    /**
     * If true, the batteries of all phases are processed.
     */
    private boolean allPhases = false;

    /**
     * Null or an array of phases that is used to restrict the query using the VWLICurrentPhase view. If allPhases is true, the array
     * will be ignored!
     */
    private String[] phases = null;

    /**
     * Null or an array of battery MYIDs to process only specific batteries. In case of null, all batteries for the selected phases will be
     * processed!
     */
    private String[] batteryIds = null;

    /**
     * In seconds. Zero or a value to sleep before starting.
     */
    private int timeout = 0;

    // Counts every battery row handled, including those without a computable prevention, so
    // progress reaches listSize.
    private int processed = 0;

    /**
     * Running totals of the prevented batteries and of their weight in grams.
     */
    private int totalCount = 0;
    // Holds the running sums of the current run until the finally block replaces both totals with
    // values read from the database.
    private int totalWeight = 0;

    @TranslationTexts(entries = {
	    @TranslationEntry(key = "PREVENTION_VALUES", text = "recharged %recharged% mAh (%count% batteries = %weight% grams)"),
	    @TranslationEntry(key = "ANALYZE_STATS", text = "Totally %count% primary batteries prevented by recharging (approximately %weight% kg)") })
    public WasteAnalyzer() {
	if (Beans.isDesignTime()) {
	    /* restrict access in property editor and visual designer */
	    return;
	}
	BatteryManager.countTexts(this, WasteAnalyzer.class);
    }

    @Override
    public void run() {
	if (!validate()) {
	    return;
	}
	Connection jdbcConnection = null;
	ResultSet rs = null;
	Hashtable store = new Hashtable(0);
	// Stays -1 if opening the connection or summing fails, which tells the finally block not to
	// reload the totals.
	int totalWeightMxData = -1;
	// stays -1 until the weight from the MXData table has been loaded
	try {
	    /* from here on, there should be nothing that denies the processing */
	    reportStatus(1, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "ANALYZING_PLEASE_WAIT"));
	    if (timeout >= 1) {
		Thread.sleep(timeout * 1000);
	    }
	    String strids = null;
	    String strps = null;
	    // Explicit battery ids take precedence, and then the phases and allPhases are ignored.
	    if (batteryIds != null && batteryIds.length >= 1) {
		strids = StringMatcher.join(batteryIds, ",");
	    } else {
		strps = new StringJoiner(",", phases, "'", "'").toString();
	    }
	    jdbcConnection = connector.openConnection(connector.getConnectionKey());

	    /* Load (and count) the weight from the MXData table */
	    totalWeightMxData = MxDataQueries.sumTotalWeight(connector, jdbcConnection, weightByCellType);

	    /* Find out how many batteries we have to process */
	    String sql = BatteryManager.getDatabaseText(WasteAnalyzer.class, "COUNT_QUERY", this.connector, true);
	    sql = sql.replaceAll("(%rowstates%)", DbUtil.rowStates(7));
	    if (strids != null) {
		sql = sql.replaceAll("(%constraints%)", "and MYID in (" + strids + ")");
	    } else {
		// An empty phase list matches no battery, so the run ends as a no-op unless allPhases is
		// set.
		sql = sql.replaceAll("(%constraints%)", allPhases ? "" : (strps.isEmpty() ? "and 1=0" : "and LIPHASE in (" + strps + ")"));
	    }
	    rs = DbUtil.openQuery(jdbcConnection, sql, ResultSet.CONCUR_READ_ONLY);

	    rs.next();
	    int listSize = rs.getInt(1);
	    DbUtil.close(rs); // get rid of any open resources
	    if (progress.isCancelled()) {
		throw new InterruptedException();
	    }
	    /* Main processing - load the batteries and compute the prevented waste of each */
	    sql = BatteryManager.getDatabaseText(WasteAnalyzer.class, "DATA_QUERY", this.connector, true);
	    sql = sql.replaceAll("(%rowstates%)", DbUtil.rowStates(7));
	    if (strids != null) {
		sql = sql.replaceAll("(%constraints%)", "and MYID in (" + strids + ")");
	    } else {
		sql = sql.replaceAll("(%constraints%)", allPhases ? "" : (strps.isEmpty() ? "and 1=0" : "and LIPHASE in (" + strps + ")"));
	    }
	    rs = DbUtil.openQuery(jdbcConnection, sql, ResultSet.CONCUR_READ_ONLY);

	    while (rs.next()) {
		/* output related */
		int MYID = rs.getInt("MYID");
		String name = rs.getString("MYNAME");
		logProgress(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "PROCESSING_BATTERY", new String[] { "(%name%)" },
			new String[] { name }) + " ");

		/* get measurements and its properties */
		List postcharges = PrognosisDb.loadPostcharges(connector, jdbcConnection, new String[]{String.valueOf(MYID)});
		// Only when no postcharges are stored are the raw measurements used instead, loaded
		// without a properties reference.
		if (postcharges.isEmpty()) {
		    /* no postcharges stored, fall back to the measurements */
		    postcharges = PrognosisDb.loadMeasurements(progress, connector, jdbcConnection, rs, null);
		}
		Integer[] prevention = calculatePrevention(rs, postcharges);
		
		if (prevention != null) {
		    store.put(MYID, prevention);
		    logLine(BatteryManager.getLocalizedText(WasteAnalyzer.class, "PREVENTION_VALUES",
			    new String[] { "(%recharged%)", "(%count%)", "(%weight%)" },
			    new String[] { String.valueOf(prevention[0]), String.valueOf(prevention[1]), String.valueOf(prevention[2]) }));
		    /* update the raw internal counters */
		    this.totalCount = this.totalCount + prevention[1];
		    this.totalWeight = this.totalWeight + prevention[2];
		    // Live statistics are shown only when no battery ids are given, since running sums
		    // over a subset would be partial totals.
		    if (batteryIds == null || batteryIds.length == 0) {
			BatteryManager.getInstance().getMainWindow().updateWasteStatistics(connector, this.totalCount, this.totalWeight,
				totalWeightMxData, true);
		    }
		} else {
		    logLine(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
		}

		/* housekeeping */
		processed = processed + 1;
		float f = PrintSettings.computeProgress(0L, listSize, processed);
		progress.setProgress(f);
		if (progress.isCancelled()) {
		    throw new InterruptedException();
		}
	    }// while

	    // With no batteries found, this returns before savePrevention, so existing prevention rows
	    // are kept.
	    if (listSize == 0) {
		reportStatus(2, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "SUCCESS_NOOP"));
		return;
	    }
	    /* new data is available. clear old data and pass to db */
	    if (!savePrevention(jdbcConnection, store)) {
		reportStatus(5, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
		return;
	    }
	    reportStatus(2,
		    BatteryManager.getLocalizedText(ChargeAnalyzer.class, "ANALYZE_SUCCESS", new String[] { "(%count%)" },
			    new String[] { String.valueOf(listSize) }));
	    // Example: 2450 grams becomes 2.45 kg, which the pattern "####0.0" formats with one
	    // decimal.
	    double weight = this.totalWeight / 1000.0;// grams to kg
	    DecimalFormat df = new DecimalFormat("####0.0");
	    reportStatus(2,
		    BatteryManager.getLocalizedText(WasteAnalyzer.class, "ANALYZE_STATS", new String[] { "(%count%)", "(%weight%)" },
			    new String[] { String.valueOf(totalCount), df.format(weight) }));
	} catch (Exception e) {
	    /* it must be possible to cancel the analyze process */
	    if (e.getClass().getName().equals("java.lang.InterruptedException")) {
		reportStatus(6, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "CANCELLED"));
	    } else {
		reportStatus(5, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
		e.printStackTrace();
	    }
	} finally {
	    if (!progress.isFinished()) {
		/* Just to make sure that a lingering process is finished also in case of a code flaw. */
		progress.setProgress(100.0F);
	    }
	    // This runs before the connection is closed because both queries use it. The displayed
	    // totals then match the stored data, also after a cancel or an error.
	    if (totalWeightMxData != -1) {
		/* the totals are reloaded from the database, also after an error */
		this.totalCount = MxDataQueries.countPreventions(connector, jdbcConnection);
		this.totalWeight = MxDataQueries.sumPreventionWeight(connector, jdbcConnection);
		BatteryManager.getInstance().getMainWindow().updateWasteStatistics(connector, this.totalCount, this.totalWeight,
			totalWeightMxData, true);
	    }

	    DbUtil.close(rs);
	    try {
		connector.closeConnection(jdbcConnection, connector.getConnectionKey());
	    } catch (Exception e2) {
	    }

	    // - - - - - - - - clean up - - - - - - - - -
	    store.clear();
	}
    }// run

    // Returns {recharged mAh, battery count, weight in grams}, or null when capacity or size is
    // unknown. Only records with a non-blank program count. Example: 5000 mAh recharged on a 2000
    // mAh AA battery gives ceil(2.5) = 3 batteries of 24 grams, which is 72 grams. @SneakyThrows
    // passes SQL exceptions on to the catch in run.
    @SneakyThrows
    private Integer[] calculatePrevention(ResultSet mxdatarow, List mxseries){
	int MYID = mxdatarow.getInt("MYID");
	Double capacity = BatteryQueries.getCapacity(mxdatarow, "mAh");
	if (capacity == null) {
	    return null;
	}
	/* Sum up the recharged charge of all labelled records. */
	double accumRechargedCharge = 0.0d;
	for (DeviceRecord r : (List<DeviceRecord>) mxseries) {
	    if (r.program != null && !r.program.trim().isEmpty()) {
		accumRechargedCharge += r.charged;
	    }
	}
	// only sizes with a known weight can be computed
	String SIZE = BatteryQueries.getSize(DbUtil.readRow(mxdatarow, connector), null);
	if (SIZE == null || !weightByCellType.containsKey(SIZE.trim())) {
	    return null;
	}
	int weight = (Integer) weightByCellType.get(SIZE.trim());
	int recharged = (int) accumRechargedCharge;
	// A negative charge sum would give a negative count, which is clamped to zero.
	int batteryCount = (int) Math.ceil(accumRechargedCharge / capacity);
	if (batteryCount < 0) {
	    batteryCount = 0;
	}
	int batteryWeight = batteryCount * weight;
	BatteryManager.log2(Level.CONFIG, "Battery MYID=" + MYID + ": Calculated values recharged=" + accumRechargedCharge + ", battcount="
		+ batteryCount + ", battweight=" + batteryWeight);
	return new Integer[] { recharged, batteryCount, batteryWeight };
    }

    @SneakyThrows
    private boolean savePrevention(Connection jdbcConnection, Hashtable store) {
	boolean result = false;
	ResultSet prevrs = null;
	// The value from beginTransaction is handed back unchanged to endTransaction.
	boolean ac = false;
	try {
	    ac = DbUtil.beginTransaction(jdbcConnection);
	} catch (Exception e1) {
	    e1.printStackTrace();
	    return false;
	}
	try {
	    String sql = BatteryManager.getDatabaseText(WasteAnalyzer.class, "DELETE_QUERY_PREVENTION", connector, true);
	    /* the deletion is restricted to the given batteries, otherwise the whole table is cleared. */
	    if (batteryIds != null && batteryIds.length >= 1) {
		sql = sql.replaceAll("(%constraints%)", "where PVMYID in (" + StringMatcher.join(batteryIds, ",") + ")");
	    } else {
		sql = sql.replaceAll("(%constraints%)", "");
	    }
	    // If the delete does not succeed, nothing is inserted and result stays false.
	    if (DbUtil.execute(jdbcConnection, sql)) {
		sql = BatteryManager.getDatabaseText(WasteAnalyzer.class, "QUERY_PREVENTION", connector, true);
		// The condition "where 1=0" returns no rows. The updatable result set only serves to
		// insert new rows.
		prevrs = DbUtil.openQuery(jdbcConnection, sql, ResultSet.CONCUR_UPDATABLE);
		DatabaseManager dbm = BatteryManager.getInstance().getDatabaseManager();
		Enumeration keys = store.keys();// the keys are the MYIDs
		while (keys.hasMoreElements()) {
		    int MYID = ((Integer) keys.nextElement()).intValue();
		    Integer[] prevention_record = (Integer[]) store.get(MYID);
		    prevrs.moveToInsertRow();
		    prevrs.updateInt("PVID", connector.nextId(connector.getTable("PREVENTION"), "PREVENTION"));
		    prevrs.updateInt("PVMYID", MYID);
		    prevrs.updateInt("PVRECHARGED", prevention_record[0].intValue());
		    prevrs.updateInt("PVBATTCOUNT", prevention_record[1].intValue());
		    prevrs.updateInt("PVBATTWEIGHT", prevention_record[2].intValue());
		    prevrs.updateString("PVROWSTATE", "A");
		    prevrs.updateTimestamp("PVCREATED", new Timestamp(new Date().getTime()));
		    prevrs.updateString("PVCRUSER", dbm.getUserName(connector));
		    prevrs.insertRow();
		    if (progress.isCancelled()) {
			throw new InterruptedException();
		    }
		}
		result = true;
	    }
	} finally {
	    try {
		DbUtil.endTransaction(jdbcConnection, result, ac);
	    } catch (Exception e1) {
		e1.printStackTrace();
		result = false;
	    } finally {
		// The result set is closed after the transaction has ended, even if ending it fails.
		DbUtil.close(prevrs);
	    }
	}
	return result;
    }

    private void reportStatus(int status, String msg) {
	if (progress != null) {
	    progress.setStatus(status, msg + MessageUtils.SPACE);
	}
    }

    private void logLine(String msg) {
	if (progress != null) {
	    progress.append(msg + MessageUtils.SPACE);
	}
    }

    private void logProgress(String msg) {
	if (progress != null) {
	    progress.append(msg);
	}
    }

    private boolean validate() {
	try {
	    // Non-empty battery ids are enough. Otherwise phases must be non-null without null
	    // entries, even when allPhases makes the phase list irrelevant.
	    boolean b = (batteryIds != null && batteryIds.length >= 1);
	    if (!b && this.phases != null) {
		b = true;
		for (String phase : this.phases) {
		    if (phase == null) {
			b = false;
			break;
		    }
		}
	    }
	    if (!b) {
		reportStatus(4, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "INVALID_PHASES"));
		return false;
	    }
	    if (timeout < 0 || timeout > 60) {
		reportStatus(4, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "INVALID_TIMEOUT"));
		return false;
	    }
	    // A null connector throws here, and validation then fails without any status being
	    // reported.
	    if (!connector.isValid() || !connector.isOpen()) {
		reportStatus(4, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "INVALID_CONNECTOR"));
		return false;
	    }
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }

    /**
     * Creates the waste analyzer job and opens its progress window.
     *
     * @param icon
     *                  the window icon, or null for the default one
     * @return the progress window of the job
     */
    public static PrintSettings open(Icon icon, String iconurl, DatabaseRef connector,
	    boolean allPhases, String[] phases, String[] batteryIds, boolean doEvents, int timeout, boolean showInTray, boolean doNotify) {
	DatabaseInfo dbInfo = connector.getRegistry().getInfo(connector);
	String title = BatteryManager.getLocalizedText(ChargeAnalyzer.class, "CHARGE_ANALYZER", new String[] { "(%database%)" },
		new String[] { dbInfo.getName("?") });
	String instruction = BatteryManager.getLocalizedText(ChargeAnalyzer.class, "CHARGE_ANALYZER_SUBTITLE", new String[] { "(%database%)" },
		new String[] { dbInfo.getName("?") });
	String module = "BattMan Waste Analyzer";
	int orientation = PrintDefaults.getOrientation();
	boolean usePaging = true;
	boolean showStatus = !showInTray;
	int columnCount = -1;
	boolean verboseStatus = false;
	boolean useEngString = true;
	boolean useTimestamp = true;
	boolean autoRun = showInTray;
	if (icon == null) {
	    icon = BattmanConstants.loadIcon(BattmanConstants.recycleIcon);
	}
	WasteAnalyzer job = new WasteAnalyzer();
	job.progress = new PrintSettings(job, title, instruction, module, orientation, usePaging, showStatus, columnCount, verboseStatus, icon,
		useEngString, useTimestamp, doNotify, autoRun, iconurl, doEvents);
	/* receive data */
	job.connector = connector;
	job.allPhases = allPhases;
	job.phases = phases;
	job.batteryIds = batteryIds;
	job.timeout = timeout;
	BatteryManager.registerUnit("WasteAnalyzer", job.progress);
	job.progress.start(autoRun);
	return job.progress;
    }

}
