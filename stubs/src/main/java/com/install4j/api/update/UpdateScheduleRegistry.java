/*
 * Stand-in for the install4j runtime API class com.install4j.api.update.UpdateScheduleRegistry
 * (the install4j runtime is not available from Maven Central). It keeps the chosen schedule in a
 * small file and never reports an update: there is no update server here.
 */
package com.install4j.api.update;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stores the update schedule of the installation.<br><br>
 * The file is named by the system property <code>install4j.updateScheduleFile</code>, by default
 * <code>~/.install4j-stub/update_schedule.txt</code>.
 */
public final class UpdateScheduleRegistry {

	private UpdateScheduleRegistry() {
	}

	private static File getFile() {
		String path = System.getProperty("install4j.updateScheduleFile");
		if (path == null) {
			path = System.getProperty("user.home") + File.separator + ".install4j-stub" + File.separator + "update_schedule.txt";
		}
		return new File(path);
	}

	/**
	 * Stores the update schedule.<br><br>
	 *
	 * @param schedule the schedule, null to remove it
	 */
	public static synchronized void setUpdateSchedule(UpdateSchedule schedule) {
		File file = getFile();
		try {
			if (schedule == null) {
				Files.deleteIfExists(file.toPath());
				return;
			}
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			Files.write(file.toPath(), schedule.name().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException ex) {
			// the schedule is a preference only
		}
	}

	/**
	 * The stored update schedule.<br><br>
	 *
	 * @return the schedule, null if none has been stored
	 */
	public static synchronized UpdateSchedule getUpdateSchedule() {
		try {
			String name = new String(Files.readAllBytes(getFile().toPath()), StandardCharsets.UTF_8).trim();
			return UpdateSchedule.valueOf(name);
		}
		catch (IOException | IllegalArgumentException ex) {
			return null;
		}
	}
}
