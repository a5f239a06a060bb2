package com.lf.commons.printing;

import javax.print.PrintService;

import com.lf.commons.print.PrintJobRunner;

/**
 * Looks up printers by name.
 */
public final class PrinterLookup {

	private PrinterLookup() {
	}

	/**
	 * Returns the print service of the given name (case is ignored), or null.
	 */
	public static PrintService getPrintService(String name) {
		return PrintJobRunner.findPrintService(name);
	}

	/**
	 * Returns true if a printer of the given name is installed.
	 */
	public static boolean isAvailable(String name, boolean ignoreCase) {
		return PrintJobRunner.isPrinterAvailable(name, ignoreCase);
	}
}
