package com.lf.commons.gui;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.ImageIcon;

import com.lf.commons.io.DataSource;
import com.lf.commons.tasks.BackgroundTasks;
import com.lf.commons.tasks.PeriodicTask;
import com.lf.commons.tasks.PeriodicTasks;

/**
 * Builds the status part of a support report: the application (name, version, licence text,
 * its status properties, arguments, usage, periodic tasks) and, with details, the system
 * properties and a dump of all threads.<br><br>
 */
public final class StatusReport {

	private static final String NL = System.lineSeparator();

	private StatusReport() {
	}

	private static void append(StringBuilder sb, Properties p) {
		if (p != null) {
			for (Object key : new TreeMap<>(p).keySet()) {
				sb.append(key).append('=').append(p.getProperty((String) key)).append(NL);
			}
		}
	}

	/**
	 * Builds the status data.<br><br>
	 *
	 * @param properties the application's status properties
	 * @param backgroundTasks the background tasks (listed by their description)
	 * @param periodicTasks the periodic tasks (listed by key)
	 * @param usage the command line usage text
	 * @param arguments the command line arguments
	 * @param appName the application name
	 * @param appVersion the application version
	 * @param icon the application icon (its size is reported)
	 * @param splash the splash image (its size is reported)
	 * @param licenseText the licence text shown in the about tab
	 * @param details true to add the system properties and a thread dump
	 * @return the data sources
	 */
	public static DataSource[] createDataSources(Properties properties, BackgroundTasks backgroundTasks, PeriodicTasks periodicTasks,
			String usage, String[] arguments, String appName, String appVersion, ImageIcon icon, ImageIcon splash,
			String licenseText, boolean details) {
		Date now = new Date();
		StringBuilder app = new StringBuilder();
		app.append(appName).append(' ').append(appVersion).append(NL).append("Report created ").append(now).append(NL).append(NL);
		append(app, properties);
		app.append(NL).append("Arguments:");
		if (arguments != null) {
			for (String a : arguments) {
				app.append(' ').append(a);
			}
		}
		app.append(NL).append(NL).append("Background tasks: ").append(backgroundTasks).append(NL);
		app.append("Periodic tasks:").append(NL);
		if (periodicTasks != null) {
			for (PeriodicTask task : periodicTasks.getTasks()) {
				app.append("  ").append(task).append(NL);
			}
		}
		app.append(NL).append("Icons: application ").append(describe(icon)).append(", splash ").append(describe(splash)).append(NL);
		app.append(NL).append("Licence:").append(NL).append(licenseText).append(NL);
		app.append(NL).append("Usage:").append(NL).append(usage).append(NL);
		DataSource status = new DataSource("status.txt", "Application Status", now, app.toString());
		if (!details) {
			return new DataSource[] {status};
		}
		StringBuilder system = new StringBuilder();
		append(system, System.getProperties());
		Runtime rt = Runtime.getRuntime();
		system.append(NL).append("Memory: used ").append((rt.totalMemory() - rt.freeMemory()) >> 20).append(" MB, max ").append(rt.maxMemory() >> 20).append(" MB").append(NL);
		StringBuilder threads = new StringBuilder();
		for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
			threads.append(info);
		}
		return new DataSource[] {
			status,
			new DataSource("system.txt", "System Properties", now, system.toString()),
			new DataSource("threads.txt", "Threads", now, threads.toString())
		};
	}

	private static String describe(ImageIcon icon) {
		return (icon == null) ? "none" : icon.getIconWidth() + "x" + icon.getIconHeight();
	}
}
