package com.lf.commons.db.dao;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.changelog.RecordMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Helpers for data access objects.
 */
public final class BaseDao {

	private BaseDao() {
	}

	/**
	 * takes a snapshot of the current row, see {@link RecordMapper#toRecord(ResultSet, DatabaseRef, List)}
	 */
	public static DbRecord toRecord(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return RecordMapper.toRecord(rs, ref, replacements);
	}
}
