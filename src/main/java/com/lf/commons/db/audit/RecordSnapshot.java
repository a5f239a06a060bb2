package com.lf.commons.db.audit;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.changelog.RecordMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Row snapshots for the audit (change) log, see {@link RecordMapper}.
 */
public final class RecordSnapshot {

	private RecordSnapshot() {
	}

	/**
	 * takes a snapshot of the current row, see {@link RecordMapper#toRecord(ResultSet, DatabaseRef, List)}
	 */
	public static DbRecord capture(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return RecordMapper.toRecord(rs, ref, replacements);
	}
}
