package com.lf.commons.installer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the install4j helper executables of an installation (restart, updater, uninstaller)
 * and changes the launcher's memory setting.<br><br>
 * The helpers are executables in the installation directory; the program's exit hook runs
 * before a helper that needs the program closed.
 */
public final class InstallerSupport {

	private InstallerSupport() {
	}

	/** @return true if the program runs from an installation whose helpers can be run */
	public static boolean isAvailable() {
		return Installation.isAvailable();
	}

	private static File getAppDir() {
		return new File(System.getProperty("install4j.appDir", "."));
	}

	private static File findExecutable(String name) {
		for (String candidate : new String[] {name, name + ".exe", name + ".sh"}) {
			File file = new File(getAppDir(), candidate);
			if (file.isFile() && file.canExecute()) {
				return file;
			}
		}
		return null;
	}

	private static boolean execute(String name, Runnable exitHook) {
		if (!isAvailable()) {
			return false;
		}
		File exe = findExecutable(name);
		if (exe == null) {
			return false;
		}
		try {
			new ProcessBuilder(exe.getAbsolutePath()).directory(getAppDir()).inheritIO().start();
		}
		catch (IOException ex) {
			return false;
		}
		if (exitHook != null) {
			exitHook.run();
		}
		return true;
	}

	/**
	 * Starts the restart helper, then runs the exit hook.<br><br>
	 *
	 * @param name the helper's executable name in the installation directory
	 * @param exitHook closes the program, may be null
	 * @return true if the helper was started
	 */
	public static boolean executeRestart(String name, Runnable exitHook) {
		return execute(name, exitHook);
	}

	/**
	 * Starts the uninstaller, then runs the exit hook.<br><br>
	 *
	 * @param name the uninstaller's executable name in the installation directory
	 * @param exitHook closes the program, may be null
	 * @return true if the uninstaller was started
	 */
	public static boolean executeUninstall(String name, Runnable exitHook) {
		return execute(name, exitHook);
	}

	/**
	 * Starts the updater, then runs the exit hook.<br><br>
	 *
	 * @param name the updater's executable name in the installation directory
	 * @param exitHook closes the program, may be null
	 * @return true if the updater was started
	 */
	public static boolean executeUpdater(String name, Runnable exitHook) {
		return execute(name, exitHook);
	}

	/**
	 * Sets the maximum heap of the launcher in its <code>.vmoptions</code> files (-Xmx).<br><br>
	 *
	 * @param megabytes the maximum heap in MB
	 * @return the first options file that could not be written, null if all were written
	 */
	public static File setMaxMemory(int megabytes) {
		File[] files = getAppDir().listFiles((d, n) -> n.endsWith(".vmoptions"));
		if (files == null || files.length == 0) {
			return new File(getAppDir(), "*.vmoptions");
		}
		for (File file : files) {
			try {
				List<String> lines = new ArrayList<>();
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (!line.trim().startsWith("-Xmx")) {
						lines.add(line);
					}
				}
				lines.add("-Xmx" + megabytes + "m");
				Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
			}
			catch (IOException ex) {
				return file;
			}
		}
		return null;
	}
}
