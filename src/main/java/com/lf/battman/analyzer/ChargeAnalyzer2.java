/*
 * Runs a charge analysis as a background job for a chosen set of batteries. open() builds the job,
 * attaches a PrintSettings progress window, copies the connector, battery ids and timeout into
 * fields and starts it. run() then validates its input, counts the selected batteries, and loads
 * each one's measurements to compute a SeriesPercent prognosis. It saves all collected series and
 * prognoses in a single call to PrognosisDb.saveMeasurements. Cancellation is checked after the
 * count and after each battery, and success refreshes the battery and measurement tabs of an
 * active session unit.
 */
package com.lf.battman.analyzer;

import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.PrognosisDb;
import com.lf.battman.battery.SeriesPercent;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.dbactions.MeasurementTab;
import com.lf.battman.dbactions.MyBatteryTab;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.units.Unit;
import com.lf.commons.docking.base.TabContainer;
import com.lf.commons.util.MessageUtils;
import com.lf.commons.util.PrintDefaults;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.util.ValueMap;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;

/**
 * Reads the measurements of the given batteries from the database and computes a charge prognosis for each of them.
 */
@QueryDefinitions(queries = {
    @QueryDefinition(key = "COUNT_QUERY", sql = "select count(*) from %MYBATTERY% left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
	    + "where MYROWSTATE in %rowstates% %constraints% "),
    @QueryDefinition(key = "DATA_QUERY", sql = "select MYID,MYNAME,MYCAPACITY,BACAPACITY,MYCAPAUNIT,BACAPAUNIT,"
	    + "MYCELLTYPE,BACELLTYPE,LIPHASE from %MYBATTERY% left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
	    + "left outer join %BATTERY% on BAID=MYBAID " + "where MYROWSTATE in %rowstates% %constraints% order by MYNAME asc ") })
public class ChargeAnalyzer2 implements Runnable {
    /**
     * Displays the status and the progress of the job.
     */
    private PrintSettings progress = null;

    // - - - - - - - - job data - - - - - - - - - - - -
    private DatabaseRef connector = null;

    /**
     * The MYIDs of the batteries to process.
     */
    private String[] batteryIds = null;

    /**
     * In seconds. Zero or a value to sleep before starting.
     */
    private int timeout = 0;

    // Batteries handled so far, used as the progress numerator; a battery skipped for missing
    // capacity does not advance it.
    private int processed = 0;

    // Does no setup in either case; open() fills the job fields after construction.
    public ChargeAnalyzer2() {
	if (Beans.isDesignTime()) {
	    /* restrict access in property editor and visual designer */
	    return;
	}
    }

    @Override
    public void run() {
	// Invalid input returns before the try block, so no connection is opened and the finally block
	// does not run; validate has already reported status 4 where it could.
	if (!validate()) {
	    return;
	}
	Connection jdbcConnection = null;
	ResultSet rs = null;
	// steps maps each MYID to its loaded measurement list, and series holds only non-null
	// prognoses; both go to saveMeasurements together and are cleared in finally.
	ValueMap steps = new ValueMap(0);
	List series = new ArrayList(0);
	// Declared outside the try so the finally block can require at least one counted battery
	// before refreshing tabs.
	int listSize = 0;
	try {
	    /* from here on, there should be nothing that denies the processing */
	    reportStatus(1, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "ANALYZING_PLEASE_WAIT"));
	    // validate limits the timeout to 0..60 seconds, so a timeout of 5 sleeps 5000 ms; an
	    // interrupt during the sleep is reported as cancelled.
	    if (timeout >= 1) {
		Thread.sleep(timeout * 1000);
	    }
	    // Ids {"3","7"} become "3,7", which the constraint below turns into "and MYID in (3,7)".
	    String strids = StringMatcher.join(batteryIds, ",");
	    jdbcConnection = connector.openConnection(connector.getConnectionKey());

	    String sql = BatteryManager.getDatabaseText(ChargeAnalyzer2.class, "COUNT_QUERY", this.connector, true);
	    // replaceAll treats both arguments as regular expression syntax; the parentheses only
	    // group the placeholder, whose percent signs match literally.
	    sql = sql.replaceAll("(%rowstates%)", DbUtil.rowStates(7));
	    sql = sql.replaceAll("(%constraints%)", "and MYID in (" + strids + ")");
	    rs = DbUtil.openQuery(jdbcConnection, sql, ResultSet.CONCUR_READ_ONLY);

	    // A count query yields exactly one row, so the result of next() is not checked.
	    rs.next();
	    listSize = rs.getInt(1);
	    // Closed here because rs is reused for the data query and only the last cursor is closed
	    // in finally.
	    DbUtil.close(rs); // get rid of any open resources
	    // Turning cancellation into InterruptedException routes it to the catch block, which
	    // reports status 6.
	    if (progress.isCancelled()) {
		throw new InterruptedException();
	    }
	    sql = BatteryManager.getDatabaseText(ChargeAnalyzer2.class, "DATA_QUERY", this.connector, true);
	    sql = sql.replaceAll("(%rowstates%)", DbUtil.rowStates(7));
	    sql = sql.replaceAll("(%constraints%)", "and MYID in (" + strids + ")");
	    rs = DbUtil.openQuery(jdbcConnection, sql, ResultSet.CONCUR_READ_ONLY);

	    while (rs.next()) {
		/* output related */
		int MYID = rs.getInt("MYID");
		String name = rs.getString("MYNAME");
		logProgress(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "PROCESSING_BATTERY", new String[] { "(%name%)" },
			new String[] { name }) + " ");

		/* load battery data */
		String cellType = BatteryQueries.readCellType(rs);
		// A null capacity means no usable capacity for the battery, which is then logged as not
		// available and skipped.
		Double capacity = BatteryQueries.getCapacity(rs, "mAh");
		if (capacity == null) {
		    logLine(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
		    continue;
		}

		/* get measurements and its properties */
		AtomicReference propsRef = new AtomicReference();
		// Starts with an empty map that loadMeasurements may fill or replace; the map read
		// afterwards supplies the properties for computePrognosis.
		propsRef.set(new HashMap());
		// Receives the data cursor positioned on the current battery row.
		List mxseries = PrognosisDb.loadMeasurements(progress, connector, jdbcConnection, rs, propsRef);
		/* kept for saving the results */
		steps.put(MYID, mxseries);

		// LIPHASE comes from an outer join, so a battery without a current phase row gives null
		// and therefore false.
		boolean unassignedCharging = "IDLE".equals(rs.getString("LIPHASE"));

		SeriesPercent sp = PrognosisDb.computePrognosis(mxseries, (Map) propsRef.get(), MYID, capacity, cellType, unassignedCharging);

		if (sp != null) {
		    series.add(sp);
		    logLine(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "PERCENT", new String[] { "(%percent%)" },
			    new String[] { String.valueOf(sp.percent) }));
		} else {
		    logLine(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
		}

		/* housekeeping */
		this.processed = this.processed + 1;
		// The fraction is taken over the counted rows, e.g. the second of four batteries reports 2
		// of 4.
		float f = PrintSettings.computeProgress(0L, listSize, this.processed);
		progress.setProgress(f);
		if (progress.isCancelled()) {
		    throw new InterruptedException();
		}
	    }// while

	    // Checked after the loop: with no rows the loop body never runs, nothing is saved, and
	    // status 2 is reported as a no-op.
	    if (listSize == 0) {
		reportStatus(2, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "SUCCESS_NOOP"));
		return;
	    }
	    // One save for all batteries after the loop; a false result reports status 5 instead of
	    // success.
	    if (!PrognosisDb.saveMeasurements(progress, connector, jdbcConnection, steps, series, this.batteryIds)) {
		reportStatus(5, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
		return;
	    }
	    reportStatus(2, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "ANALYZE_SUCCESS",
		    new String[] { "(%count%)" }, new String[] { String.valueOf(listSize) }));
	} catch (Exception e) {
	    /* it must be possible to cancel the analyze process */
	    if (e.getClass().getName().equals("java.lang.InterruptedException")) {
		reportStatus(6, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "CANCELLED"));
	    } else {
		reportStatus(5, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
		e.printStackTrace();
	    }
	} finally {
	    // Forces the progress to its final value whichever path ended the job.
	    if (!progress.isFinished()) {
		/* Just to make sure that a lingering process is finished also in case of a code flaw. */
		progress.setProgress(100.0F);
	    }

	    DbUtil.close(rs);
	    try {
		// Close errors are swallowed so the remaining cleanup still runs.
		connector.closeConnection(jdbcConnection, connector.getConnectionKey());
	    } catch (Exception e2) {
	    }

	    // - - - - - - - - clean up - - - - - - - - -
	    steps.clear();
	    series.clear();

	    // Tab refresh happens only on status 2 and uses the first SessionAwareUnit found, if its
	    // container exists and the unit is active.
	    if (progress.getStatus() == 2) {
		/* refresh the battery and measurement tabs of the open session */
		Unit[] units = BatteryManager.getInstance().getMainWindow().getUnitManager().findUnits(SessionAwareUnit.class);
		if (listSize >= 1 && units.length >= 1) {
		    SessionAwareUnit su = (SessionAwareUnit) units[0];
		    TabContainer container = (TabContainer) su.getContainer(connector);
		    if (container != null && su.isActive()) {
			container.refresh(new Class[] { MyBatteryTab.class, MeasurementTab.class });
		    }
		}
	    }
	}
    }// run

    // Codes used in this class: 1 when starting, 2 on success, 4 for invalid input, 5 for
    // unexpected errors, and 6 on cancellation; nothing is shown if no progress window exists.
    private void reportStatus(int status, String msg) {
	if (progress != null) {
	    progress.setStatus(status, msg + MessageUtils.SPACE);
	}
    }

    // Appends the message with a trailing separator and completes the line begun by logProgress.
    private void logLine(String msg) {
	if (progress != null) {
	    progress.append(msg + MessageUtils.SPACE);
	}
    }

    // Appends without a separator, so the battery name prefix and its result appear together.
    private void logProgress(String msg) {
	if (progress != null) {
	    progress.append(msg);
	}
    }

    // Fails on a null id array or any null element, but an empty array passes; any exception, such
    // as one from a null connector, returns false without a status message.
    private boolean validate() {
	try {
	    boolean b = true;
	    if (this.batteryIds == null) {
		b = false;
	    } else {
		for (String someid : this.batteryIds) {
		    if (someid == null) {
			b = false;
			break;
		    }
		}
	    }
	    if (!b) {
		reportStatus(4, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "INVALID_MYIDS"));
		return false;
	    }
	    if (this.timeout < 0 || this.timeout > 60) {
		reportStatus(4, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "INVALID_TIMEOUT"));
		return false;
	    }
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
     * Creates the analyzer job for the given batteries and opens its progress window.
     *
     * @param icon
     *                      the window icon, or null for the default one
     * @return the progress window of the job
     */
    public static PrintSettings open(Icon icon, String iconurl, DatabaseRef connector,
	    String[] batteryIds, boolean doEvents, int timeout, boolean showInTray, boolean doNotify) {
	// The database name, or "?" when unavailable, fills both the title and the subtitle.
	DatabaseInfo dbInfo = connector.getRegistry().getInfo(connector);
	String title = BatteryManager.getLocalizedText(ChargeAnalyzer.class, "CHARGE_ANALYZER", new String[] { "(%database%)" },
		new String[] { dbInfo.getName("?") });
	String instruction = BatteryManager.getLocalizedText(ChargeAnalyzer.class, "CHARGE_ANALYZER_SUBTITLE",
		new String[] { "(%database%)" }, new String[] { dbInfo.getName("?") });
	String module = "BattMan Charge Analyzer";
	int orientation = PrintDefaults.getOrientation();
	boolean usePaging = true;
	// Tray mode hides the status display and runs the job automatically through start(autoRun).
	boolean showStatus = !showInTray;
	int columnCount = -1;
	boolean verboseStatus = false;
	boolean useEngString = true;
	boolean useTimestamp = true;
	boolean autoRun = showInTray;
	if (icon == null) {
	    icon = BattmanConstants.loadIcon(BattmanConstants.percentIcon);
	}
	ChargeAnalyzer2 job = new ChargeAnalyzer2();
	job.progress = new PrintSettings(job, title, instruction, module, orientation, usePaging, showStatus, columnCount,
		verboseStatus, icon, useEngString, useTimestamp, doNotify, autoRun, iconurl, doEvents);
	/* receive data */
	job.connector = connector;
	job.batteryIds = batteryIds;
	job.timeout = timeout;
	// Registered before starting so the progress unit is known while the job runs.
	BatteryManager.registerUnit("ChargeAnalyzer", job.progress);
	job.progress.start(autoRun);
	return job.progress;
    }

}
