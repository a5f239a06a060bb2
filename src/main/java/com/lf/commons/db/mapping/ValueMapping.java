package com.lf.commons.db.mapping;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.changelog.RecordMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Row snapshots with mapped column values (e.g. CLOB texts) for the change log, see {@link RecordMapper}.
 */
public final class ValueMapping {

	private ValueMapping() {
	}

	/**
	 * returns the change-log value of a text column value
	 */
	public static Object forValue(String value) {
		return RecordMapper.toValue(value);
	}

	/**
	 * takes a snapshot of the current row, see {@link RecordMapper#toRecord(ResultSet, DatabaseRef, List)}
	 */
	public static DbRecord createRecord(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return RecordMapper.toRecord(rs, ref, replacements);
	}
}
