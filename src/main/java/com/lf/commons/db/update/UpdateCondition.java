package com.lf.commons.db.update;

/**
 * Decides whether a step of an update script is run. Named by the <tt>condition</tt> attribute of
 * a step (fully qualified class name, public no-argument constructor).
 */
public interface UpdateCondition {

	/**
	 * returns if the step may run
	 *
	 * @param target the step
	 * @param updater the running updater (connection and schema properties)
	 * @return true to run the step, false to skip it
	 */
	boolean allow(ConditionTarget target, DatabaseUpdater updater);
}
