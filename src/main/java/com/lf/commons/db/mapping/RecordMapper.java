package com.lf.commons.db.mapping;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The snapshot operations of {@link com.lf.commons.db.changelog.RecordMapper} under this package
 * (named by fully qualified name in SysUserDao).
 */
public final class RecordMapper {

	private RecordMapper() {
	}

	/** see {@link com.lf.commons.db.changelog.RecordMapper#describeBlob(byte[])} */
	public static String wrapBytes(byte[] data) {
		return com.lf.commons.db.changelog.RecordMapper.describeBlob(data);
	}

	/** see {@link com.lf.commons.db.changelog.RecordMapper#toRecord(ResultSet, DatabaseRef, List)} */
	public static DbRecord toRecord(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return com.lf.commons.db.changelog.RecordMapper.toRecord(rs, ref, replacements);
	}
}
