package com.lf.battman.data.mapping;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.update.ConditionTarget;
import com.lf.commons.db.update.DatabaseUpdater;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.db.update.UpdateCondition;

/**
 * Allows the update only when the connector flag is set and the schema properties are empty. 
 */
public class SchemaEmptyCondition implements UpdateCondition {
	
	public SchemaEmptyCondition() {}
	
	public boolean allow(ConditionTarget target, DatabaseUpdater updater) {
		DatabaseRef connector = updater.getConnector();
		SchemaProps props = updater.getSchemaProps();
		// target is ignored. A missing SchemaProps counts as empty, but a present one must return
		// non-null props.
		return connector.isAutoCommit() && (props == null || props.getProps().isEmpty());
	}

}
