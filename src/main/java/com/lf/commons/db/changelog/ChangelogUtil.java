package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DatabaseRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Change-log helpers: row snapshots as {@link DatabaseRow} and blob descriptions
 * (see {@link RecordMapper}).
 */
public final class ChangelogUtil {

	private ChangelogUtil() {
	}

	/**
	 * describes binary data for the change log, see {@link RecordMapper#describeBlob(byte[])}
	 */
	public static String encode(byte[] data) {
		return RecordMapper.describeBlob(data);
	}

	/**
	 * takes a snapshot of the current row, see {@link RecordMapper#toRecord(ResultSet, DatabaseRef, List)}
	 */
	public static DatabaseRow readRow(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return RecordMapper.fill(new DatabaseRow(), rs, ref, replacements);
	}
}
