package com.lf.battman.help.eng_US;

/**
 * Locates the English help set (help.hs and its pages) beside this class; the help window of
 * DialogManager loads it through {@link Class#getResource(String)}.
 */
public final class JarLocator {

	private JarLocator() {
	}
}
