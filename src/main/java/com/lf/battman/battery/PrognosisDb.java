/*
 * Derives battery charge states from stored measurement series, saves them, and forecasts the
 * current charge. loadMeasurements reads each series of one battery and groups its CCAP/DCAP rows
 * by timestamp (readSeriesByTime). It then merges those groups into labelled steps (buildSteps)
 * and turns each series into a DeviceRecord whose percent may depend on the previous valid record.
 * computePrognosis estimates today's percent from those records and their captured steps, using
 * either two charge-ending series at least seven days apart or a self-discharge curve.
 * saveMeasurements replaces the POSTCHARGE and PROGNOSIS rows in one transaction, and
 * loadPostcharges and loadPrognoses read them back.
 */
package com.lf.battman.battery;

import com.lf.battman.analyzer.DeviceRecord;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.device.Device;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.util.DateUtil;
import com.lf.commons.util.StringJoiner;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.util.ValueMap;
import com.lf.vfslib.lang.JavaUtils;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.logging.Level;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Named SQL texts fetched through BatteryManager.getDatabaseText; the methods below substitute
 * lowercase tokens such as %myids%, %mxseries% and %constraints% before running them. The "where
 * 1=0" selects return no rows and serve only as updatable result sets for inserting new rows.
 */
@QueryDefinitions({
	@QueryDefinition(name="QUERY_MXSERIES", query="select distinct MXSERIES,MXCREATED,MXID from "
			+ "(select MXMAIN.MXSERIES,MXMAIN.MXCREATED,MXMAIN.MXID "
			+ "from %VWMXFIRSTROW% FIRSTROW "
			+ "inner join %MXDATA% MXMAIN on MXMAIN.MXID = FIRSTROW.MXID "
			+ "where MXROWSTATE in %rowstates% "
			+ "and MXMYID in (%myids%) "
			+ "order by MXCREATED asc, MXID ASC "
			+ ") as SUB_QUERY "
			+ "order by MXCREATED "
			+ "asc, MXID ASC "),
	@QueryDefinition(name="QUERY_MXDATA_MXSERIES", query="select %MXDATA%.* from %MXDATA% where MXSERIES = '%mxseries%' and MXTYPE in ('CCAP', 'DCAP') order by MXCREATED asc, MXID asc "),
	@QueryDefinition(name="QUERY_POSTCHARGE_MYID", query="select %POSTCHARGE%.* from VWMXLASTROW LASTROW "
			+ "inner join MXDATA MXMAIN on MXMAIN.MXID = LASTROW.MXID "
			+ "inner join POSTCHARGE on MXMAIN.MXSERIES=POMXSERIES where POMYID in (%myids%) order by MXMAIN.MXCREATED asc, MXMAIN.MXID asc "),
	@QueryDefinition(name="QUERY_PROGNOSIS", query="select * from %PROGNOSIS% where 1=0 "),
	@QueryDefinition(name="DELETE_QUERY_PROGNOSIS", query="delete from %PROGNOSIS% %constraints% "),
	@QueryDefinition(name="QUERY_POSTCHARGE", query="select * from %POSTCHARGE% where 1=0 "),
	@QueryDefinition(name="DELETE_QUERY_POSTCHARGE", query="delete from %POSTCHARGE% %constraints% "),
	@QueryDefinition(name="QUERY_PROGNOSIS_MYID", query="select %PROGNOSIS%.*, PCHARGEFROM.POID as POIDFROM,PCHARGETO.POID as POIDTO from %PROGNOSIS% PROGNOSIS left outer join %POSTCHARGE% PCHARGEFROM on PROGNOSIS.PRFROMSERIES=PCHARGEFROM.POMXSERIES left outer join %POSTCHARGE% PCHARGETO on PROGNOSIS.PRTOSERIES=PCHARGETO.POMXSERIES where PRMYID in (%myids%) ")
})
public class PrognosisDb {
	
	// Throws unless Beans reports design time, so outside builder tools the class is reached only
	// through its static methods.
	@TranslationTexts(value={})
	public PrognosisDb() throws InstantiationException {
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	// Returns one partial DeviceRecord per measurement series of the battery at the current row of
	// batteries. Returns an empty list when that battery's capacity in mAh is unknown, and skips
	// series that yield no steps. The previous valid record is carried forward as lastrec, so
	// series must be handled in ascending creation order. When capturedb holds a map, each
	// record's steps are stored in it for computePrognosis. Cancellation through ps raises
	// InterruptedException, which SneakyThrows lets escape unchecked.
	@SneakyThrows
	public static List loadMeasurements(PrintSettings ps, DatabaseRef ref, Connection con, ResultSet batteries, AtomicReference<Map<DeviceRecord, List<SeriesInfo>>> capturedb) {
		ValueMap<String, DeviceRecord> ret = new ValueMap<>();
		ResultSet rs = null;
		List<String> mxseries = new ArrayList<>();
		DeviceRecord last = null;
		String sql2;
		try {
			int myid = batteries.getInt("MYID");
			Double batcap = BatteryQueries.getCapacity(batteries, "mAh");
			if(batcap == null) {
				//no measurements possible if the battery capacity is unknown
				return ret.valueList();
			}
			// Collects the series IDs first and closes that result set, so only one result set is
			// open at a time while each series is queried.
			sql2 = BatteryManager.getDatabaseText(PrognosisDb.class, "QUERY_MXSERIES", ref, true);
			sql2 = sql2.replaceAll("(%rowstates%)", DbUtil.rowStateList(1));
			sql2 = sql2.replaceAll("(%myids%)", String.valueOf(myid));
			rs = DbUtil.openResultSet(con, sql2, ResultSet.CONCUR_READ_ONLY);
			while(rs.next()) {
				mxseries.add(rs.getString("MXSERIES"));
			}
			DbUtil.close(rs);
			for(String mxs : mxseries) {
				sql2 = BatteryManager.getDatabaseText(PrognosisDb.class, "QUERY_MXDATA_MXSERIES", ref, true);
				// Doubling single quotes keeps the series ID inside the quoted SQL literal of
				// QUERY_MXDATA_MXSERIES.
				sql2 = sql2.replace("%mxseries%", mxs.replace("'", "''"));
				rs = DbUtil.openResultSet(con, sql2, ResultSet.CONCUR_READ_ONLY);
				//read mxdata rows of the current measurement series
				ValueMap<Date, List<DbRecord>> series = readSeriesByTime(rs, ref);
				DbUtil.close(rs);
				//build the steps that encompass the CCAP/DCAP tuples
				List<SeriesInfo> seriesInfos = buildSteps(series, mxs);
				if(seriesInfos.isEmpty()) {
					continue;
				}
				//construct partial device record from SeriesInfo steps
				DeviceRecord dr = buildMeasurement(myid, batcap, mxs, seriesInfos, last);
				ret.put(mxs, dr);
				// Both the reference and its content must be non-null; callers that pass null skip
				// capturing.
				if(capturedb != null && capturedb.get() != null) {
					capturedb.get().put(dr, seriesInfos);
				}
				// Only a series whose program is an auto mode and whose last step ended in a
				// terminal status becomes the base for later series.
				if(isSeriesValid(seriesInfos, dr)) {
					last = dr;
				}
				if(ps.isCancelled()) {
					throw new InterruptedException();
				}
			}
			if(ret.isEmpty()) {
				BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": No measurements found");
			}
		} finally {
			// Closes the last per-series result set, including when an exception or cancellation
			// ends the loop early.
			DbUtil.close(rs);
		}
		return ret.valueList();
	}

	/**
	 * Evaluate rows in an MXDATA resultset and group them together by their {@code MXCREATED} time stamp.
	 * 
	 * @param rs - result set of measurement data
	 * @param ref - database schema reference
	 * @return value map of measurements with readins grouped by time stamp
	 */
	@SneakyThrows
	private static ValueMap<Date, List<DbRecord>> readSeriesByTime(ResultSet rs, DatabaseRef ref) {
		// Each list created here receives at least one row, so buildSteps can rely on non-empty
		// groups.
		ValueMap<Date, List<DbRecord>> series = new ValueMap<>();
		while(rs.next()) {
			DbRecord row = DbUtil.readRecord(rs, ref);
			Timestamp t = row.get("MXCREATED", Timestamp.class);
			List<DbRecord> step = series.get(t);
			if(step == null) {
				step = new ArrayList<>();
				series.put(t, step);
			}
			step.add(row);
		}
		return series;
	}

	/**
	 * Group the readings in the passed {@code series} value map into steps.
	 * @param series - readins mapped by time (date). readins of the same date imply each other (separated by MXSTEP column)
	 * @param mxseries - measurement series ID
	 * @return list of steps in the given measurement series correlating to the charging cycles of the measurement series.
	 */
	private static List<SeriesInfo> buildSteps(ValueMap<Date, List<DbRecord>> series, String mxseries) {
		List<SeriesInfo> seriesInfos = new ArrayList<>();
		SeriesInfo si = null;
		String lstepStr = null;
		for(Date t : series.keyList()) {
			List<DbRecord> step = series.get(t);
			// Rows sharing a timestamp carry the same MXSTEP, so the first row stands for the
			// whole group; the group is never empty.
			DbRecord rec0 = step.stream().findFirst().orElse(null); //readins are equal based on the MXSTEP column
			String stepStr = rec0.get("MXSTEP", String.class);
			// lstepStr holds the previous group's label, even when that group was an "I" merged
			// into an earlier step.
			if(si != null && (stepStr.equals(lstepStr) || "I".equals(stepStr))) {
				si.lastRows = step;
			} else {
				si = new SeriesInfo(mxseries, stepStr, step, step);
				seriesInfos.add(si);
			}
			lstepStr = stepStr;
		}
		return seriesInfos;
	}
	
	/**
	 * Build device records for each measurement series in the {@code seriesInfos} parameter set.
	 * The most interesting property in the device records created is actually the {@code percent} property
	 * reflecting the remaining percent of the battery at the end of the series.
	 * 
	 * @param mxseries - ID of the measurement series
	 * @param seriesInfos - list of steps in the measurement series
	 * @param lastrec - previous device record of the last measurement series
	 * @return partial device record for the last step in the measurement series
	 */
	private static DeviceRecord buildMeasurement(int myid, double batcap, String mxseries, List<SeriesInfo> seriesInfos, DeviceRecord lastrec) {
		// The record's percent is taken from the charge/discharge rows of the last step, or of the
		// last two steps. All capacities are converted to mAh before use, and percents are capped
		// at 100.
		String program = null;
		double discharged = 0;
		double charged = 0;
		Integer percent = null;
		Date created = null;
		String source = null;
		String sequence = null;
		SeriesInfo last = seriesInfos.get(seriesInfos.size() - 1);
		program = findProgram(seriesInfos);
		created = findLatestDate(seriesInfos);
		source = findSource(seriesInfos);
		sequence = joinStepNames(seriesInfos);
		// A last step ending in a terminal status is read through collectChargeRefs; otherwise
		// collectPairRefs compares the labels of the last two steps.
		if(hasActiveStatus(last)) {
			AtomicReference<DbRecord> ccaprec = new AtomicReference();
			AtomicReference<DbRecord> dcaprec = new AtomicReference();
			collectChargeRefs(seriesInfos, ccaprec, dcaprec);
			if(ccaprec.get() != null && dcaprec.get() != null) {
				//charge/discharge pair
				charged = capacityOf(ccaprec.get());
				discharged = capacityOf(dcaprec.get());
				// With batcap 2000 and charged 1800 the result is 90; charged 2500 gives min(125,
				// 100) = 100.
				percent = (int)Math.min(charged * 100.d / batcap, 100);
			} else if(ccaprec.get() != null) {
				//charge step only
				charged = capacityOf(ccaprec.get());
				// If the previous valid series recorded more charge than this one, its percent is
				// reused instead of recomputing from the smaller charge.
				if(lastrec != null && lastrec.percent != null && lastrec.charged > charged) {
					percent = lastrec.percent;
				} else {
					percent = (int)Math.min(charged * 100.d / batcap, 100);
				}
			} else if(dcaprec.get() != null) {
				//discharge step only
				discharged = capacityOf(dcaprec.get());
				// A finished discharge with no charge counts as empty.
				percent = 0;
			}
		} else {
			AtomicReference<Pair<String, DbRecord>> last1rec = new AtomicReference<>();
			AtomicReference<Pair<String, DbRecord>> last2rec = new AtomicReference<>();
			collectPairRefs(seriesInfos, last1rec, last2rec);
			if(last1rec.get() != null && last2rec.get() != null) {
				if("D".equals(last2rec.get().getLeft()) && "C".equals(last1rec.get().getLeft())) {
					//discharge step followed by a charge step
					charged = capacityOf(last1rec.get().getRight());
					percent = Math.abs((int)Math.min(charged * 100.d / batcap, 100));
				} else if("C".equals(last2rec.get().getLeft()) && "D".equals(last1rec.get().getLeft())) {
					//charge step followed by a discharge step
					double last2current = capacityOf(last2rec.get().getRight());
					double remainderCapacity = batcap;
					if(lastrec != null && lastrec.percent != null) {
						//remaining capacity according to the percent value of the previous series
						remainderCapacity = lastrec.percent * batcap / 100.d;
					}
					charged = capacityOf(last1rec.get().getRight());
					percent = Math.abs((int)Math.min((remainderCapacity - charged) * 100.d / batcap, 100));
					double diff = last2current - charged;
					if(diff >= 0) {
						charged = Math.abs(diff);
						discharged = 0.d;
					} else {
						charged = 0.d;
						discharged = Math.abs(diff);
					}
				}
			} else if(last1rec.get() != null) {
				if("C".equals(last1rec.get().getLeft())) {
					//last recorded CCAP status
					charged = capacityOf(last1rec.get().getRight());
					percent = (int)Math.min(charged * 100.d / batcap, 100);
				} else if("D".equals(last1rec.get().getLeft())) {
					//last recorded DCAP status
					discharged = capacityOf(last1rec.get().getRight());
					// Without a previous percent the battery is assumed full; with batcap 2000 and
					// 300 discharged, percent becomes 85.
					double remainderCapacity = batcap;
					if(lastrec != null && lastrec.percent != null) {
						remainderCapacity = lastrec.percent * batcap / 100.d;
					}
					percent = (int)Math.min((remainderCapacity - discharged) * 100.d / batcap, 100);
				}
			}
		}
		return new DeviceRecord(myid, mxseries, program, percent, discharged, charged, created, source, sequence);
	}
	
	// Reads the last step only: a "C" step supplies its CCAP row, and a DCAP row in the same rows
	// is kept only when its MXDATA is positive. A "D" step supplies its DCAP row. When a charge
	// has no discharge, a preceding "D" step supplies it. Both references may stay null, for
	// example for an "I" step.
	private static void collectChargeRefs(List<SeriesInfo> seriesInfos, AtomicReference<DbRecord> ccaprec, AtomicReference<DbRecord> dcaprec) {
		SeriesInfo last = seriesInfos.get(seriesInfos.size() - 1);
		if("C".equals(last.label)) {
			ccaprec.set(findCcapRow(last.lastRows));
			DbRecord dc = findDcapRow(last.lastRows);
			if(dc != null && dc.getDouble("MXDATA") > 0.d) {
				dcaprec.set(dc);
			}
		} else if("D".equals(last.label)) {
			dcaprec.set(findDcapRow(last.lastRows));
		}
		if(ccaprec.get() != null && dcaprec.get() == null && seriesInfos.size() >= 2) {
			SeriesInfo last2 = seriesInfos.get(seriesInfos.size() - 2);
			if("D".equals(last2.label)) {
				dcaprec.set(findDcapRow(last2.lastRows));
			}
		}
	}
	
	// last1rec describes the final step and last2rec the one before it. Each holds the label with
	// its CCAP or DCAP row, and stays null for labels other than "C" and "D" or when there is only
	// one step. The row inside a pair may be null if the step has no row of that type.
	private static void collectPairRefs(List<SeriesInfo> seriesInfos, AtomicReference<Pair<String, DbRecord>> last1rec, AtomicReference<Pair<String, DbRecord>> last2rec) {
		SeriesInfo last = seriesInfos.get(seriesInfos.size() - 1);
		if("C".equals(last.label)) {
			last1rec.set(new ImmutablePair<>(last.label, findCcapRow(last.lastRows)));
		} else if("D".equals(last.label)) {
			last1rec.set(new ImmutablePair<>(last.label, findDcapRow(last.lastRows)));
		}
		SeriesInfo last2 = seriesInfos.size() >= 2 ? seriesInfos.get(seriesInfos.size() - 2) : null;
		if(last2 != null) {
			if("C".equals(last2.label)) {
				last2rec.set(new ImmutablePair<>(last2.label, findCcapRow(last2.lastRows)));
			} else if("D".equals(last2.label)) {
				last2rec.set(new ImmutablePair<>(last2.label, findDcapRow(last2.lastRows)));
			}
		}
	}
	
	/**
	 * Find CCAP readings in the passed item list.
	 * 
	 * @param pitems - (percent) items to examine
	 * @return the first percent reading with type CCAP
	 */
	private static DbRecord findCcapRow(List<DbRecord> pitems) {
		// Rows without MXTYPE compare against "" and therefore never match.
		return pitems.stream().filter(pi -> "CCAP".equals(pi.getOrDefault("MXTYPE", String.class, ""))).findFirst().orElse(null);
	}
	
	/**
	 * Find DCAP readings in the passed item list.
	 * 
	 * @param pitems - (percent) items to examine
	 * @return the first percent reading with type DCAP
	 */
	private static DbRecord findDcapRow(List<DbRecord> pitems) {
		return pitems.stream().filter(pi -> "DCAP".equals(pi.getOrDefault("MXTYPE", String.class, ""))).findFirst().orElse(null);
	}
	
	/**
	 * Get the database record's capacity in milliampere-hours.
	 * @param row - database reading
	 * @return converted capacity in mAh
	 */
	private static double capacityOf(DbRecord row) {
		// MXDATA is read in the row's own MXUNIT and converted to mAh, so every capacity in
		// buildMeasurement shares one unit.
		return BatteryQueries.convertCapacity(row.getDouble("MXDATA"), row.get("MXUNIT", String.class), "mAh");
	}
	
	// Returns the first non-empty MXPROGRAM, scanning steps in order and within each step
	// firstRows before lastRows; returns null if none is set.
	private static String findProgram(List<SeriesInfo> seriesInfos) {
		for(SeriesInfo si : seriesInfos) {
			for(DbRecord pi : si.firstRows) {
				String program = pi.getOrDefault("MXPROGRAM", String.class, "");
				if(program != null && !program.isEmpty()) {
					return program;
				}
			}
			for(DbRecord pi : si.lastRows) {
				String program = pi.getOrDefault("MXPROGRAM", String.class, "");
				if(program != null && !program.isEmpty()) {
					return program;
				}
			}
		}
		return null;
	}
	
	// Labels keep step order, so steps C, D, C become "C>D>C".
	private static String joinStepNames(List<SeriesInfo> seriesInfos) {
		String[] labels = new String[0];
		for(SeriesInfo si : seriesInfos) {
			labels = (String[])JavaUtils.addToArray(labels, si.label);
		}
		return StringMatcher.join(labels, ">");
	}
	
	// Same search order as findProgram, applied to MXSOURCE.
	private static String findSource(List<SeriesInfo> seriesInfos) {
		for(SeriesInfo si : seriesInfos) {
			for(DbRecord pi : si.firstRows) {
				String source = pi.getOrDefault("MXSOURCE", String.class, "");
				if(source != null && !source.isEmpty()) {
					return source;
				}
			}
			for(DbRecord pi : si.lastRows) {
				String source = pi.getOrDefault("MXSOURCE", String.class, "");
				if(source != null && !source.isEmpty()) {
					return source;
				}
			}
		}
		return null;
	}
	
	private static Date findLatestDate(List<SeriesInfo> seriesInfos) {
		// Reversing a copy leaves the caller's list untouched while the scan starts from the last
		// step. There, firstRows are checked before lastRows, so a step's first timestamp is
		// returned when present.
		seriesInfos = new ArrayList<>(seriesInfos);
		Collections.reverse(seriesInfos);
		for(SeriesInfo si : seriesInfos) {
			for(DbRecord pi : si.firstRows) {
				Timestamp created = pi.get("MXCREATED", Timestamp.class);
				if(created != null) {
					return new Date(created.getTime());
				}
			}
			for(DbRecord pi : si.lastRows) {
				Timestamp created = pi.get("MXCREATED", Timestamp.class);
				if(created != null) {
					return new Date(created.getTime());
				}
			}
		}
		return null;
	}
	
	// True when any row of the step's final group has an MXSTATUS equal to one of Device's
	// terminal states; rows without a status compare as "" and do not match.
	private static boolean hasActiveStatus(SeriesInfo si) {
		for(DbRecord pi : si.lastRows) {
			String status = pi.getOrDefault("MXSTATUS", String.class, "");
			String state = Arrays.stream(Device.getTerminalStates()).filter(s -> s.equals(status)).findFirst().orElse(null);
			if(state != null) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isSeriesValid(List<SeriesInfo> seriesInfos, DeviceRecord dr) {
		// milestone is true only when the record's program equals one of Device's auto modes.
		boolean milestone = Arrays.stream(Device.getAutoModes()).filter(m -> m.equals(dr.program)).findFirst().orElse(null) != null;
		boolean complete = hasActiveStatus(seriesInfos.get(seriesInfos.size() - 1));
		return milestone && complete;
	}
	
	// Used by computePrognosis to pick series whose last step is a charge that reached a terminal
	// status; an empty list yields false.
	private static boolean endsWithCharge(List<SeriesInfo> seriesInfos) {
		if(!seriesInfos.isEmpty()) {
			SeriesInfo last = seriesInfos.get(seriesInfos.size() - 1);
			return hasActiveStatus(last) && "C".equals(last.label);
		} else {
			return false;
		}
	}

	// Each ID is trimmed and parsed, so " 007 " becomes "7". A non-numeric entry throws
	// NumberFormatException before any SQL is built, which keeps the IN list numeric.
	private static String idList(String[] myids) {
		String[] ids = new String[myids.length];
		for(int i = 0; i < myids.length; i++) {
			ids[i] = String.valueOf(Integer.parseInt(myids[i].trim()));
		}
		return StringMatcher.join(ids, ",");
	}

	// Runs in one transaction: delete POSTCHARGE rows, insert one per DeviceRecord in measmap,
	// delete PROGNOSIS rows, insert one per SeriesPercent. success turns true only after all four
	// steps, and endTransaction receives it together with the previous auto-commit flag. With
	// myids null the deletes have no WHERE clause and cover every battery. Returns false if the
	// transaction cannot begin or a delete reports failure.
	@SneakyThrows
	public static boolean saveMeasurements(PrintSettings ps, DatabaseRef ref, Connection con, ValueMap<Integer, List<DeviceRecord>> measmap, List<SeriesPercent> prognoses, String[] myids) {
		boolean success = false;
		ResultSet pcrs = null;
		ResultSet rs = null;
		boolean dbAutoCommit;
		try {
			dbAutoCommit = DbUtil.beginTransaction(con);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			String sql2 = BatteryManager.getDatabaseText(PrognosisDb.class, "DELETE_QUERY_POSTCHARGE", ref, true);
			String wherecl;
			if(myids != null) {
				wherecl = "where POMYID in (" + idList(myids) + ")";
				sql2 = sql2.replaceAll("(%constraints%)", wherecl);
			} else {
				sql2 = sql2.replaceAll("(%constraints%)", "");
			}
			// The inserts run only when the delete succeeds, so old and new rows for a battery are
			// not mixed.
			if(DbUtil.execute(con, sql2)) {
				sql2 = BatteryManager.getDatabaseText(PrognosisDb.class, "QUERY_POSTCHARGE", ref, true);
				pcrs = DbUtil.openResultSet(con, sql2, ResultSet.CONCUR_UPDATABLE);
				DatabaseManager dbmgr = BatteryManager.getInstance().getDatabaseManager();
				Enumeration<Integer> keys = measmap.keys();
				while(keys.hasMoreElements()) {
					for(DeviceRecord dr : measmap.get(keys.nextElement())) {
						pcrs.moveToInsertRow();
						// Each row draws a fresh POID from the ID sequence of the resolved
						// POSTCHARGE table.
						pcrs.updateInt("POID", ref.nextId(ref.resolveTable("POSTCHARGE"), "POSTCHARGE"));
						pcrs.updateInt("POMYID", dr.myId);
						pcrs.updateString("POMXSERIES", dr.mxSeries);
						pcrs.updateString("POPROGRAM", dr.program);
						// Without a percent, POPERCENT is left unset in the insert row.
						if(dr.percent != null) {
							pcrs.updateInt("POPERCENT", dr.percent);
						}
						pcrs.updateDouble("PODISCHARGED", dr.discharged);
						pcrs.updateDouble("POCHARGED", dr.charged);
						pcrs.updateString("POSOURCE", dr.source);
						pcrs.updateString("POSEQUENCE", dr.sequence);
						pcrs.updateString("POROWSTATE", "A");
						pcrs.updateTimestamp("POCREATED", new Timestamp(new Date().getTime()));
						pcrs.updateString("POCRUSER", dbmgr.getUserName(ref));
						pcrs.insertRow();
						// Cancellation aborts through the catch block below, which ends the
						// transaction with success still false.
						if(ps.isCancelled()) {
							throw new InterruptedException();
						}
					}
				}
				sql2 = BatteryManager.getDatabaseText(PrognosisDb.class, "DELETE_QUERY_PROGNOSIS", ref, true);
				if(myids != null) {
					wherecl = "where PRMYID in (" + idList(myids) + ")";
					sql2 = sql2.replaceAll("(%constraints%)", wherecl);
				} else {
					sql2 = sql2.replaceAll("(%constraints%)", "");
				}
				if(DbUtil.execute(con, sql2)) {
					sql2 = BatteryManager.getDatabaseText(PrognosisDb.class, "QUERY_PROGNOSIS", ref, true);
					rs = DbUtil.openResultSet(con, sql2, ResultSet.CONCUR_UPDATABLE);
					for(SeriesPercent sp : prognoses) {
						rs.moveToInsertRow();
						rs.updateInt("PRID", ref.nextId(ref.resolveTable("PROGNOSIS"), "PROGNOSIS"));
						rs.updateInt("PRMYID", sp.myid);
						rs.updateInt("PRPERCENT", sp.percent);
						if(sp.fromSeries != null) {
							rs.updateString("PRFROMSERIES", sp.fromSeries);
						}
						if(sp.toSeries != null) {
							rs.updateString("PRTOSERIES", sp.toSeries);
						}
						rs.updateString("PRROWSTATE", "A");
						rs.updateTimestamp("PRCREATED", new Timestamp(new Date().getTime()));
						rs.updateString("PRCRUSER", dbmgr.getUserName(ref));
						rs.insertRow();
						if(ps.isCancelled()) {
							throw new InterruptedException();
						}
					}
					success = true;
				}
			}
		} catch(Throwable e) {
			try {
				DbUtil.endTransaction(con, success, dbAutoCommit);
			} catch(Exception e2) {
				e2.printStackTrace();
			} finally {
				DbUtil.close(pcrs);
				DbUtil.close(rs);
			}
			throw e;
		}
		try {
			DbUtil.endTransaction(con, success, dbAutoCommit);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DbUtil.close(pcrs);
			DbUtil.close(rs);
		}
		return success;
	}

	// Estimates today's percent for one battery; returns null when the newest record has no
	// percent. Otherwise it searches backwards for an end record dr1 and an earlier start record
	// dr0, both ending with a finished charge and at least seven days apart. With such a pair the
	// decline rate between them is projected from the newest record to today; without one the
	// self-discharge curve for flags is used. When suspended is true the search is skipped, so
	// only the curve applies. Exceptions are printed and whatever ret holds is returned.
	public static SeriesPercent computePrognosis(List<DeviceRecord> alldrs, Map<DeviceRecord, List<SeriesInfo>> capturedb, int myid, double batcap, String flags, boolean suspended) {
		SeriesPercent ret = null;
		int prognosisRangeDays = 7; //minimum number of days between the start and the end series
		try {
			// The filter matches only the list's last element, and only when its percent is set.
			DeviceRecord lastdr = alldrs.stream().filter(dr -> dr.percent != null && dr == alldrs.get(alldrs.size() - 1)).findFirst().orElse(null);
			if(lastdr != null) {
				BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": using series "+lastdr.mxSeries+" as latest");
				DeviceRecord dr0 = null;
				DeviceRecord dr1 = null;
				if(suspended) {
					BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": battery is currently idle");
				} else {
					for(int dridx = alldrs.size() - 1; dridx >= 0; dridx--) {
						DeviceRecord dr = alldrs.get(dridx);
						List<SeriesInfo> seriesInfos1 = capturedb.get(dr);
						// A qualifying end whose direct predecessor is not a charge-ending record
						// at least seven days earlier leaves dr1 set; the loop goes on and a later
						// match overwrites it.
						if(dr.percent != null && seriesInfos1 != null && endsWithCharge(seriesInfos1)) {
							dr1 = dr;
							int previdx = dridx - 1;
							if(previdx >= 0) {
								DeviceRecord dr2 = alldrs.get(previdx);
								List<SeriesInfo> seriesInfos2 = capturedb.get(dr2);
								if(dr2.percent != null && seriesInfos2 != null && endsWithCharge(seriesInfos2)) {
									int daysElapsed = DateUtil.daysBetween(dr2.created, dr1.created);
									if(daysElapsed >= prognosisRangeDays) {
										dr0 = dr2;
										break;
									}
								}
							} else {
								// A match at index 0 has no predecessor, so no start exists and
								// the search ends with both records null.
								dr1 = null;
								break;
							}
						}
					}
				}
				// Converts the newest percent into remaining mAh; 90% of 2000 gives 1800.
				double oneRatio = lastdr.percent * batcap / 100.d;
				int dayDiff = DateUtil.daysBetween(lastdr.created, new Date());
				BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": latest series is "+dayDiff+" days from now");
				ret = new SeriesPercent(myid, 0, null, null);
				if(dr0 != null && dr1 != null) {
					BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": using series "+dr0.mxSeries+" as start and "+dr1.mxSeries+" as end");
					int dayRange = DateUtil.daysBetween(dr0.created, dr1.created);
					BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": start/end series interval is "+dayRange+" days");
					// Example: dr0.percent 100 and batcap 2000 give 2000; dr1.discharged 140 and
					// dayRange 14 give 132.86 per day. Three days after the newest series this is
					// 1800 − 398.6 = 1401.4, so percent is 70. dayRange is at least seven here, so
					// the division is never by zero.
					double roi = oneRatio - (dr0.percent * batcap / 100.d - dr1.discharged) / dayRange * dayDiff;
					ret.percent = (int)(roi / batcap * 100.d);
					ret.fromSeries = dr0.mxSeries;
					ret.toSeries = dr1.mxSeries;
				} else {
					BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": using self-discharge rate");
					Function chargeFunc = BatteryQueries.getChargeCurve(flags);
					if(chargeFunc != null) {
						// The curve maps elapsed days to a remaining percent; a result of 95 after
						// some days removes 5% of 2000 = 100 mAh. The estimate is then (1800 −
						// 100) / 2000 × 100 = 85.
						ret.percent = (int)((oneRatio - (100.d - (Double)chargeFunc.apply(dayDiff)) * batcap / 100.d) / batcap * 100.d);
					} else {
						BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": missing self-discharge function for celltype "+flags+")");
					}
				}
				// Keeps the stored prognosis within 0 to 100, since both projections can
				// overshoot.
				if(ret.percent < 0) {
					ret.percent = 0;
				} else if(ret.percent > 100) {
					ret.percent = 100;
				}
			} else {
				BatteryManager.log2(Level.CONFIG, "Battery MYID="+myid+": prognosis not available (no appropriate latest series found)");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Load the postcharges belonging to the batteries with a MYID in {@code myids} and convert them to device
	 * records.
	 * 
	 * @param ref - database schema reference
	 * @param con - database connection
	 * @param myids - MYIDs to load postcharges for
	 * @return the postcharges belonging to the {@code myids} argument
	 */
	public static List<DeviceRecord> loadPostcharges(DatabaseRef ref, Connection con, String[] myids) {
		// Null or empty arguments fail fast with NullPointerException. Query errors are only
		// printed, so the returned list may be partial or empty.
		if(con == null || myids == null || myids.length == 0) {
			throw new NullPointerException();
		}
		List<DeviceRecord> ret = new ArrayList<>();
		ResultSet rs = null;
		try {
			String sql = BatteryManager.getDatabaseText(PrognosisDb.class, "QUERY_POSTCHARGE_MYID", ref, true);
			sql = sql.replace("%myids%", idList(myids));
			rs = DbUtil.openResultSet(con, sql, ResultSet.CONCUR_READ_ONLY);
			while(rs.next()) {
				int myid = rs.getInt("POMYID");
				String mxseries = rs.getString("POMXSERIES");
				String program = rs.getString("POPROGRAM");
				Integer percent = rs.getInt("POPERCENT");
				double discharged = rs.getDouble("PODISCHARGED");
				double charged = rs.getDouble("POCHARGED");
				String source = rs.getString("POSOURCE");
				String sequence = rs.getString("POSEQUENCE");
				// POCREATED is the time the row was saved by saveMeasurements, not the measurement
				// time that DeviceRecord.created held before saving.
				Date created = new Date(rs.getTimestamp("POCREATED").getTime());
				DeviceRecord dr = new DeviceRecord(myid, mxseries, program, percent, discharged, charged, created, source, sequence);
				ret.add(dr);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			DbUtil.close(rs);
		}
		return ret;
	}

	// Returns the raw PROGNOSIS rows plus POIDFROM and POIDTO, the POSTCHARGE IDs of the start and
	// end series, which are null when no matching postcharge exists. Argument and error handling
	// match loadPostcharges.
	public static List<DbRecord> loadPrognoses(DatabaseRef ref, Connection con, String[] myids) {
		if(con == null || myids == null || myids.length == 0) {
			throw new NullPointerException();
		}
		List<DbRecord> ret = new ArrayList<>();
		ResultSet rs = null;
		try {
			String sql = BatteryManager.getDatabaseText(PrognosisDb.class, "QUERY_PROGNOSIS_MYID", ref, true);
			sql = sql.replace("%myids%", idList(myids));
			rs = DbUtil.openResultSet(con, sql, ResultSet.CONCUR_READ_ONLY);
			while(rs.next()) {
				DbRecord di = DbUtil.readRecord(rs, ref);
				ret.add(di);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			DbUtil.close(rs);
		}
		return ret;
	}

}
