/*
 * Sets MRID on each processed record to the next value its own database reference issues for
 * MXRAWDATA in schema BATTMANDATA; on failure the error is printed and MRID stays as it was.
 */
package com.lf.battman.data.mapping;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.RecordProcessor;

/**
 * Sets MRID to the next MXRAWDATA value of BATTMANDATA. 
 */
public class MrIdUpdater implements RecordProcessor {
	
	public MrIdUpdater() {}
	
	public void process(DbRecord record) {
		try {
			DatabaseRef ref = record.getDatabase();
			record.setValue("MRID", ref.nextValue(ref.getSchema("BATTMANDATA"), "MXRAWDATA"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
