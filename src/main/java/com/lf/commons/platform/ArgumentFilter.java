package com.lf.commons.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the arguments that a platform launcher adds to a program's command line (e.g. the macOS
 * process serial number <code>-psn_0_12345</code>) and empty arguments.
 */
public class ArgumentFilter {

	private ArgumentFilter() {
	}

	/**
	 * Filters arguments.<br><br>
	 * @param args the arguments
	 * @return the arguments without launcher additions
	 */
	public static String[] filter(String[] args) {
		List<String> result=new ArrayList<>();
		for (String arg : args) {
			if (arg==null || arg.trim().isEmpty() || arg.startsWith("-psn_")) {
				continue;
			}
			result.add(arg);
		}
		return result.toArray(new String[0]);
	}
}
