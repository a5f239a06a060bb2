/*
 * Runs ServiceConfigJobsScenario#serviceConfig once in a fresh temporary home and checks its
 * DRIVER lines. Restore Defaults leaves three keys with nothing logged, switching on update
 * logging changes only the update flag, and the later series edit produces six update rows in the
 * change log.
 */
package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobRun.first;
import static com.lf.battman.dbactions.JobRun.has;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Database &gt; Service Configuration: the change-log policy, from the program's start ({@link ServiceConfigJobsScenario}). */
class ServiceConfigJobsTest {

	@TempDir
	Path home;

	@Test
	void theDefaultsLogNothingAndSwitchingOnUpdatesLogsTheNextChange() throws Exception {
		String out = first(home, ServiceConfigJobsScenario.class, "serviceConfig");
		has(out, "policyBefore=false|false|false", "dialog=Service Configuration Dialog|true", "keys=0",
				"restore=Default keys and values have been restored", "restored=3|3", "listed=3", "wasEnabled=false",
				"saved=true|true", "update=Keys and values are up-to-date now", "updated=3|true", "closed=true", "policyAfter=false|true|false", "logBefore=0", "logAfter=6");
	}
}
