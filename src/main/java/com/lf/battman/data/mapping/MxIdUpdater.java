/*
 * Sets MXID on each processed record to the next value its own database reference issues for
 * MXDATA in schema BATTMANDATA; on failure the error is printed and MXID stays as it was.
 */
package com.lf.battman.data.mapping;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.RecordProcessor;

/**
 * Sets MXID to the next MXDATA value of BATTMANDATA. 
 */
public class MxIdUpdater implements RecordProcessor {
	
	public MxIdUpdater() {}
	
	public void process(DbRecord record) {
		try {
			DatabaseRef ref = record.getDatabase();
			record.setValue("MXID", ref.nextValue(ref.getSchema("BATTMANDATA"), "MXDATA"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
