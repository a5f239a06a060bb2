/*
 * Starts the program with a first-start setup in a temporary home, runs DeviceJobsScenario.devices
 * and requires every printed line; for example, "unlinked=6|6" expects all six measurement rows to
 * survive the device's deletion with no device set.
 */
package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobRun.first;
import static com.lf.battman.dbactions.JobRun.has;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Database &gt; Edit Devices and the device form, from the program's start ({@link DeviceJobsScenario}). */
class DeviceJobsTest {

	@TempDir
	Path home;

	@Test
	void aChargerIsAddedEditedCopiedTrashedAndDeletedKeepingItsMeasurements() throws Exception {
		String out = first(home, DeviceJobsScenario.class, "devices");
		has(out, "list=Edit Devices|true", "form=true", "type=true", "bays=1 2 3 4",
				"saved=true|Desk charger|Charge Manager 2010 (RS-232)|A", "listed=1", "editName=Desk charger",
				"edited=true|Shelf charger", "copied=true|2|Charge Manager 2010 (RS-232)", "trashed=1", "trash=1",
				"deleteEnabled=true", "ask=QuestionDialog", "deleted=1|Shelf charger 2", "unlinked=6|6", "closed=true");
	}
}
