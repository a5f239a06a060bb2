/*
 * Runs one background pass that estimates the remaining charge of each battery in the database and
 * reports its progress through a PrintSettings object. create wires up the analyzer, and run first
 * validates its inputs. It then counts the matching batteries and walks the data query row by row,
 * loading measurements and computing a prognosis for each battery whose capacity is known and
 * whose lifecycle phase is accepted. Collected measurements and percentages are saved together at
 * the end. A refresh of the battery tabs follows only on success.
 */
package com.lf.battman.analyzer;

import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.PrognosisDb;
import com.lf.battman.battery.SeriesPercent;
import com.lf.battman.battery.SeriesInfo;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.dbactions.MeasurementTab;
import com.lf.battman.dbactions.MyBatteryTab;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.unit.action.ActionHandle;
import com.lf.commons.unit.UnitHandle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.IdSource;
import com.lf.commons.util.ValueMap;
import com.lf.commons.print.PrintSettings;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;

/**
 * Both queries use the same joins and row-state filter, so the count from the first matches the
 * rows walked by the second and can serve as the progress denominator; the %rowstates% token is
 * replaced in run.
 */
@QueryDefinitions(queries = {
    @QueryDefinition(key = "COUNT_QUERY", sql = "select count(*) from %MYBATTERY% "
            + "left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
            + "where MYROWSTATE in %rowstates% "),
    @QueryDefinition(key = "DATA_QUERY", sql = "select MYID,MYNAME,MYCAPACITY,BACAPACITY,MYCAPAUNIT,BACAPAUNIT,"
            + "MYCELLTYPE,BACELLTYPE,LIPHASE from %MYBATTERY% "
            + "left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
            + "left outer join %BATTERY% on BAID=MYBAID "
            + "where MYROWSTATE in %rowstates% order by MYNAME asc "),
})
public class ChargeAnalyzer implements Runnable {
    // Set by create and dereferenced by run without a check, so run needs it assigned; the set
    // helpers below tolerate null.
    private PrintSettings progress = null;
    private DatabaseRef connector = null;
    private boolean ignorePhases = false;
    // Accepted LIPHASE values; validate rejects a null array or any null element, and run consults
    // it only when ignorePhases is false.
    private String[] phases = null;
    // Seconds to sleep before querying; validate only allows 0 to 60, and 0 skips the sleep.
    private int timeout = 0;

    /* internals */
    private int processedCount = 0;

    // Placeholders are replaced by regex, so PERCENT with 42 becomes "42% left": "%percent%" turns
    // into "42" and the following "%" stays.
    @TranslationTexts(entries = {
            @TranslationEntry(key = "CHARGE_ANALYZER", text = "Analyzing measurements [%database%]"),
            @TranslationEntry(key = "CHARGE_ANALYZER_SUBTITLE", text = "Analyzing measurements for database %database%"),
            @TranslationEntry(key = "ANALYZING_PLEASE_WAIT", text = "Please wait while the measurement data is being analyzed"),
            @TranslationEntry(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log"),
            @TranslationEntry(key = "CANCELLED", text = "Analysis was cancelled"),
            @TranslationEntry(key = "INVALID_CONNECTOR", text = "Connector is invalid"),
            @TranslationEntry(key = "INVALID_PHASES", text = "Lifecycle phases array is invalid"),
            @TranslationEntry(key = "INVALID_MYIDS", text = "Battery id list is invalid"),
            @TranslationEntry(key = "INVALID_TIMEOUT", text = "Timeout is invalid (0-60 seconds)"),
            @TranslationEntry(key = "ANALYZE_SUCCESS", text = "Analysis successfully completed, checked %count% batteries"),
            @TranslationEntry(key = "SUCCESS_NOOP", text = "No batteries found"),
            @TranslationEntry(key = "PERCENT", text = "%percent%% left"), 
            @TranslationEntry(key = "PROCESSING_BATTERY", text = "Processing battery %name%..."),
            @TranslationEntry(key = "NOT_AVAILABLE", text = "not available"),
    })
    public ChargeAnalyzer() {
        // At design time the texts are not registered with BatteryManager.
        if (Beans.isDesignTime()) {
            return;
        }
        BatteryManager.countTexts(this, ChargeAnalyzer.class);
    }
    
    @Override
    public void run() {
        // validate reports its own failure status, so nothing more is reported here.
        if (!validate()) {
            return;
        }
        ResultSet predRS = null;
        Connection conn = null;
        // Keyed by MYID for the final save; both collections are cleared in the finally block.
        ValueMap<Integer, List<DeviceRecord>> dateMap = new ValueMap<>(0);
        List<SeriesPercent> percentSeries = new ArrayList<>(0);
        int rowCount = 0;
        try {
            String query = null;
            setStatus(1, BatteryManager.getLocalizedText(
                    ChargeAnalyzer.class, "ANALYZING_PLEASE_WAIT"));
            // Cancellation is not polled during the sleep.
            if (timeout >= 1) {
                Thread.sleep(timeout * 1000L);
            }
            conn = connector.getConnection(connector.getConnectionKey());
            query = BatteryManager.getDatabaseText(ChargeAnalyzer.class, 
                    "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(7));
            predRS = DbUtil.query(conn, query, ResultSet.CONCUR_READ_ONLY);
            // The count query yields a single row; it is closed before predRS is reused for the
            // data query.
            predRS.next();
            rowCount = predRS.getInt(1);
            DbUtil.close(predRS);
            // Throwing InterruptedException routes cancellation into the catch block, which
            // reports it as cancelled.
            if (progress.isCancelled()) {
                throw new InterruptedException();
            }
            query = BatteryManager.getDatabaseText(ChargeAnalyzer.class,
                    "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", DbUtil.rowStates(7));
            predRS = DbUtil.query(conn, query, ResultSet.CONCUR_READ_ONLY);
            while (predRS.next()) {
                int myId = predRS.getInt("MYID");
                String batteryName = predRS.getString("MYNAME");
                // This detail has no line break, so the outcome message written next ends up on
                // the same line.
                String statusMsg = BatteryManager.getLocalizedText(ChargeAnalyzer.class, 
                        "PROCESSING_BATTERY", new String[] { "(%name%)" }, 
                        new String[] { batteryName }) + " ";
                setDetail(statusMsg);
                String cellType = BatteryQueries.readCellType(predRS);
                Double capacity = BatteryQueries.getCapacity(predRS, "mAh");
                // Without a capacity the battery gets "not available" and is skipped before any
                // measurements load.
                if (capacity == null) {
                    setMessage(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
                    continue;
                }
                // The map sits in an AtomicReference handed to loadMeasurements; whatever the
                // reference holds afterwards is passed to computePrognosis.
                AtomicReference<Map<DeviceRecord, List<SeriesInfo>>> measureRef = new AtomicReference<>();
                measureRef.set(new HashMap<>());
                List<DeviceRecord> measureArray = PrognosisDb.loadMeasurements(progress, connector, conn, predRS, measureRef); 
                // Stored even when the phase check below fails, so the save step receives
                // measurements of every battery with a capacity.
                dateMap.put(myId, measureArray);
                String phase = predRS.getString("LIPHASE");
                /* check the lifecycle phase if this is required */
                if (!ignorePhases
                        && Arrays.stream(phases).filter(elem -> elem.equals(phase)).findFirst().orElse(null) == null) {
                    setMessage(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
                } else {
                    // clearMeasures is true only for the phase "IDLE".
                    boolean clearMeasures = "IDLE".equals(phase);
                    SeriesPercent percent = PrognosisDb.computePrognosis(measureArray, measureRef.get(), myId, capacity.doubleValue(), cellType, clearMeasures);
                    // A null prognosis adds nothing to percentSeries and is reported as not
                    // available.
                    if (percent != null) {
                        percentSeries.add(percent);
                        setMessage(BatteryManager.getLocalizedText(ChargeAnalyzer.class, 
                                "PERCENT", new String[] { "(%percent%)" }, 
                                new String[] { String.valueOf(percent.percent) }));
                    } else {
                        setMessage(BatteryManager.getLocalizedText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
                    }
                }
                processedCount++;
                // Progress comes from processedCount against the rowCount taken from the count
                // query.
                float pc = PrintSettings.computePercent(0L, rowCount, processedCount);
                progress.setProgress(pc);
                // Cancellation is polled once per battery.
                if (progress.isCancelled()) {
                    throw new InterruptedException();
                }
            }
            // With no rows the save step is skipped; a false result from saveMeasurements is
            // reported as an unexpected error.
            if (rowCount == 0) {
                setStatus(2, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "SUCCESS_NOOP"));
            } else if (!PrognosisDb.saveMeasurements(progress, connector, conn, dateMap, percentSeries, null)) {
                setStatus(5, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
            } else {
                setStatus(2, BatteryManager.getLocalizedText(
                        ChargeAnalyzer.class, "ANALYZE_SUCCESS", 
                        new String[] { "(%count%)" }, 
                        new String[] { String.valueOf(rowCount) }));
            }
        } catch (Exception ex) { 
            // The class name is compared exactly, so only InterruptedException itself counts as a
            // cancellation; an interrupted Thread.sleep lands here too.
            if (ex.getClass().getName().equals("java.lang.InterruptedException")) {
                setStatus(6, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "CANCELLED")); 
            } else {
                setStatus(5, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
                ex.printStackTrace();
            }
        } finally {
            // Every path that passed validation ends with progress at 100.
            if (!progress.isFinished()) {
                progress.setProgress(100.0F);
            }
            DbUtil.close(predRS);
            // Release failures are swallowed so that the remaining cleanup still runs.
            try {
                connector.releaseConnection(conn, connector.getConnectionKey());
            } catch (Exception ex2) {
            }
            dateMap.clear();
            percentSeries.clear();
            // Status 2 is set by both success branches; the tabs are refreshed only when batteries
            // existed and the first SessionAwareUnit is active and has an action for this
            // connector.
            if (progress.getStatus() == 2) {
                UnitHandle[] batHandles = BatteryManager.getInstance().getMainWindow().getUnitManager()
                        .getUnits(SessionAwareUnit.class);
                if (rowCount >= 1 && batHandles.length >= 1) {
                    SessionAwareUnit batMgr = (SessionAwareUnit) batHandles[0];
                    ActionHandle refreshAction = (ActionHandle) batMgr.getActionHandle(connector);
                    if (refreshAction != null && batMgr.isActive()) {
                        refreshAction.refresh(
                                new Class[] { MyBatteryTab.class, MeasurementTab.class });
                    }
                }
            }
        }
    }
    
    // Each status ends a line; with no progress object the message is dropped.
    private void setStatus(int statusId, String message) {
        if (progress != null) {
            progress.setStatus(statusId, message + ArrayUtils.EOL);
        }
    }
    
    private void setMessage(String message) {
        if (progress != null) {
            progress.addMessage(message + ArrayUtils.EOL);
        }
    }
    
    // No line break is added, so the next message continues this line, e.g. "Processing battery
    // X... 42% left".
    private void setDetail(String message) {
        if (progress != null) {
            progress.addMessage(message);
        }
    }
    
    // Checks run in order phases, timeout, connector, and the first failure sets status 4; an
    // exception, such as a null connector, returns false with no status.
    private boolean validate() {
        try {
            boolean phasesOk = phases != null;
            if (phasesOk) {
                for (String phase : phases) {
                    if (phase == null) {
                        phasesOk = false;
                        break;
                    }
                }
            }
            if (!phasesOk) {
                setStatus(4, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "INVALID_PHASES"));
                return false;
            }
            if (timeout < 0 || timeout > 60) {
                setStatus(4, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "INVALID_TIMEOUT"));
                return false;
            }
            if (!connector.isConfigured() || !connector.isValid()) {
                setStatus(4, BatteryManager.getLocalizedText(ChargeAnalyzer.class, "INVALID_CONNECTOR"));
                return false;
            }
            return true;
        } catch (Exception ex) {
        }
        return false;
    }
    
    // Builds the analyzer and its PrintSettings, registers it as a unit and executes it; the
    // database name in title and subtitle falls back to "?".
    public static PrintSettings create(Icon icon, String image, DatabaseRef connector, 
            boolean ignorePhases, String[] phases, boolean interceptTransCount, 
            int timeout, boolean start) {
        DatabaseInfo info = connector.getRegistry().getInfo(connector);
        int serial = IdSource.nextId();
        String title = BatteryManager.getLocalizedText(ChargeAnalyzer.class, 
                "CHARGE_ANALYZER", new String[] { "(%database%)" }, 
                new String[] { info.getName("?") });
        String subTitle = BatteryManager.getLocalizedText(ChargeAnalyzer.class, 
                "CHARGE_ANALYZER_SUBTITLE", new String[] { "(%database%)" }, 
                new String[] { info.getName("?") });
        String module = "BattMan Charge Analyzer";
        boolean hasProgress = true;
        // start fixes both flags: it locks the UI and disables interruption.
        boolean canInterrupt = !start; 
        int size = -1;
        boolean error = false;
        boolean hasLog = true;
        boolean hasDetail = true;
        boolean hasCancelButton = true;
        boolean lockUI = start;
        // The percent icon is used when no icon is given.
        if (icon == null) {
            icon = BattmanConstants.loadIcon(BattmanConstants.percentIcon);
        }
        ChargeAnalyzer analyzer = new ChargeAnalyzer();
        analyzer.progress = new PrintSettings(analyzer, title, subTitle, module, serial, hasProgress, 
                canInterrupt, size, error, icon, hasDetail, hasLog, hasCancelButton, lockUI, 
                image, interceptTransCount
        );
        // These fields are read by run, so they must be assigned before execute below.
        analyzer.connector = connector;
        analyzer.ignorePhases = ignorePhases;
        analyzer.phases = phases;
        analyzer.timeout = timeout;
        
        BatteryManager.registerUnit("ChargeAnalyzer", analyzer.progress);
        
        analyzer.progress.execute(lockUI);
        
        return analyzer.progress;
    }

}
