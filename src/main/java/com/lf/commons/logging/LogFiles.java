package com.lf.commons.logging;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the log files of previous runs. Each run writes "&lt;base&gt;.log" in the
 * application data folder; before a new run overwrites it, {@link #prepare(File, String, File)}
 * copies it to the "logs" folder of the settings. {@link #findFinalLogs(String, File, String)}
 * then tells which of the kept logs lacks the final line a properly terminated run writes.
 */
public final class LogFiles {

	/** The number of kept logs of previous runs. */
	private static final int KEEP = 10;

	/** The logs kept by prepare() in this run. */
	private static final Set<String> KEPT_THIS_RUN = ConcurrentHashMap.newKeySet();

	private LogFiles() {
	}

	/**
	 * Copies the log of the previous run (if any) to the "logs" folder of the settings
	 * and deletes the oldest kept logs beyond the ten newest.
	 *
	 * @param appDataDir the folder holding the current log file
	 * @param baseName the base name of the log file, e.g. "battman"
	 * @param storeDir the settings folder
	 */
	public static void prepare(File appDataDir, String baseName, File storeDir) {
		File current = new File(appDataDir, baseName + ".log");
		if (!current.isFile() || current.length() == 0 || storeDir == null) {
			return;
		}
		File logDir = new File(storeDir, "logs");
		try {
			Files.createDirectories(logDir.toPath());
			String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(current.lastModified()));
			File kept = new File(logDir, baseName + "-" + stamp + ".log");
			Files.copy(current.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
			KEPT_THIS_RUN.add(kept.getAbsolutePath());
			File[] all = logDir.listFiles((dir, name) -> name.startsWith(baseName + "-") && name.endsWith(".log"));
			if (all != null && all.length > KEEP) {
				Arrays.sort(all);
				for (int i = 0; i < all.length - KEEP; i++) {
					Files.deleteIfExists(all[i].toPath());
				}
			}
		} catch (IOException e) {
			Logger.getLogger(LogFiles.class.getName()).log(Level.WARNING, "Cannot keep log " + current, e);
		}
	}

	/**
	 * Returns the logs of previous runs, kept by {@link #prepare(File, String, File)} in this run,
	 * that do not contain the final line, i.e. of runs that did not terminate properly.
	 *
	 * @param baseName the base name of the log files, e.g. "battman"
	 * @param logDir the "logs" folder of the settings
	 * @param finalLine the text of the last log record of a properly terminated run
	 * @return the logs, newest first; empty if all runs terminated properly
	 */
	public static File[] findFinalLogs(String baseName, File logDir, String finalLine) {
		if (logDir == null) {
			return new File[0];
		}
		File[] all = logDir.listFiles((dir, name) -> name.startsWith(baseName) && name.endsWith(".log"));
		if (all == null) {
			return new File[0];
		}
		List<File> result = new ArrayList<>();
		for (File f : all) {
			if (KEPT_THIS_RUN.contains(f.getAbsolutePath()) && !containsText(f, finalLine)) {
				result.add(f);
			}
		}
		Collections.sort(result, Collections.reverseOrder());
		return result.toArray(new File[0]);
	}

	private static boolean containsText(File f, String text) {
		try {
			byte[] data = Files.readAllBytes(f.toPath());
			return new String(data, Charset.defaultCharset()).contains(text)
					|| new String(data, StandardCharsets.UTF_8).contains(text);
		} catch (IOException e) {
			return true;
		}
	}
}
