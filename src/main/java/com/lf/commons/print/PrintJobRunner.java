package com.lf.commons.print;

import java.awt.Component;
import java.io.File;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.report.PrintLayout;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.tasks.StatusPanel;
import com.lf.commons.tasks.TaskRunner;

/**
 * Finds printers and runs print jobs ({@link PrintLayout}s) in the background. It also keeps the
 * default printer, used when a job is given no target.
 */
public class PrintJobRunner {

	private static volatile String defaultPrinter = null;

	/**
	 * Creates a print job runner.
	 */
	public PrintJobRunner() {
	}

	/**
	 * Returns the print service of the given name (case is ignored), or null.
	 */
	public static PrintService findPrintService(String name) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (service.getName().equalsIgnoreCase(name.trim())) {
				return service;
			}
		}
		return null;
	}

	/** Same as {@link #findPrintService(String)}. */
	public static PrintService findPrinter(String name) {
		return findPrintService(name);
	}

	/** Same as {@link #findPrintService(String)}. */
	public static PrintService getPrintService(String name) {
		return findPrintService(name);
	}

	/** Same as {@link #findPrintService(String)}. */
	public static PrintService lookup(String name) {
		return findPrintService(name);
	}

	/**
	 * Returns true if a printer of the given name is installed.
	 *
	 * @param name the printer name
	 * @param ignoreCase true to compare the names ignoring case
	 * @return true if found
	 */
	public static boolean isPrinterAvailable(String name, boolean ignoreCase) {
		if (name == null) {
			return false;
		}
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (ignoreCase ? service.getName().equalsIgnoreCase(name.trim()) : service.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Same as {@link #isPrinterAvailable(String, boolean)}. */
	public static boolean isAvailable(String name, boolean ignoreCase) {
		return isPrinterAvailable(name, ignoreCase);
	}

	/** Same as {@link #isPrinterAvailable(String, boolean)}. */
	public static boolean printerExists(String name, boolean ignoreCase) {
		return isPrinterAvailable(name, ignoreCase);
	}

	/**
	 * Returns the file of a path, with a leading "~" meaning the user's home directory.
	 */
	public static File resolveFile(String path) {
		String p = path.trim();
		if (p.equals("~") || p.startsWith("~/") || p.startsWith("~" + File.separator)) {
			p = System.getProperty("user.home") + p.substring(1);
		}
		return new File(p).getAbsoluteFile();
	}

	/**
	 * Returns the absolute path of a path (see {@link #resolveFile(String)}).
	 */
	public static String resolvePath(String path) {
		return resolveFile(path).getPath();
	}

	/**
	 * Returns true if a print file can be written at the path.
	 *
	 * @param path the file path
	 * @param createDirectories true to accept a missing directory that can be created
	 * @return true if writable
	 */
	public static boolean isWritablePath(String path, boolean createDirectories) {
		if (path == null || path.trim().isEmpty()) {
			return false;
		}
		File file = resolveFile(path);
		if (file.isDirectory()) {
			return false;
		}
		if (file.exists()) {
			return file.canWrite();
		}
		File dir = file.getParentFile();
		while (createDirectories && dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.isDirectory() && dir.canWrite();
	}

	/** Same as {@link #isWritablePath(String, boolean)}. */
	public static boolean isValidFile(String path, boolean createDirectories) {
		return isWritablePath(path, createDirectories);
	}

	/**
	 * Sets the default printer (null for the system's default).
	 */
	public void setPrinter(String name) {
		defaultPrinter = name;
	}

	/** Same as {@link #setPrinter(String)}. */
	public void setPrinterName(String name) {
		setPrinter(name);
	}

	/**
	 * Returns the default printer, or null for the system's default.
	 */
	public static String getDefaultPrinter() {
		return defaultPrinter;
	}

	/**
	 * Returns true if printers can be used (at least one is installed).
	 */
	public boolean isPrintingEnabled() {
		return PrintServiceLookup.lookupPrintServices(null, null).length > 0;
	}

	/**
	 * Returns true if PDF files can be written; only PostScript files are written, so false.
	 */
	public boolean isPdfEnabled() {
		return false;
	}

	/**
	 * Prints a job in the background.
	 *
	 * @param showDialog true to let the user choose the printer first
	 * @param target a PrintService, a File or a file path (written as PostScript), or null for the default printer
	 * @param owner the window the print dialog belongs to, may be null
	 * @param monitor what shows the job's progress: a TaskRunner (or TaskDialog), DockingManager, StatusBar or
	 *            StatusPanel; may be null
	 * @param job the job, a {@link PrintLayout} (another job is only started)
	 * @param preview true to show the job first: the print dialog, where the user prints or cancels it
	 * @param fitWidth true to fit the table to the page width
	 */
	public void print(boolean showDialog, Object target, Component owner, Object monitor, PrintSettings job,
			boolean preview, boolean fitWidth) {
		if (job == null) {
			return;
		}
		if (job instanceof PrintLayout) {
			Object output = target;
			if (output instanceof String) {
				output = resolveFile((String) output);
			}
			((PrintLayout) job).setOutput(output, showDialog || preview, owner, true, fitWidth);
		}
		if (monitor instanceof TaskRunner) {
			((TaskRunner) monitor).start(job, job.getTitle(), "PrintTaskDialog", owner);
		}
		else if (monitor instanceof DockingManager) {
			((DockingManager) monitor).runTask(job, job.getTitle(), "PrintTaskDialog", owner);
		}
		else {
			StatusBar bar = monitor instanceof StatusBar ? (StatusBar) monitor
					: monitor instanceof StatusPanel ? ((StatusPanel) monitor).getMessageBar() : null;
			if (bar != null) {
				job.addJobListener(bar);
			}
			job.start(true);
		}
	}
}
