package com.lf.commons.deployment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import com.lf.commons.i18n.TranslationBundle;

/**
 * Support for programs started by Java Web Start (JNLP).<br><br>
 * The launcher sets the system property <code>javawebstart.version</code>; the supported
 * locales come from <code>com.lf.locales</code> (comma separated, e.g. "eng_US,deu_DE").
 */
public final class WebStartSupport {

	private WebStartSupport() {
	}

	/** @return true if the program was started by Java Web Start */
	public static boolean isActive() {
		return System.getProperty("javawebstart.version") != null;
	}

	/**
	 * The locales the Web Start deployment offers.<br><br>
	 *
	 * @return the locales, empty if none are declared
	 */
	public static Vector<TranslationBundle> getSupportedLocales() {
		Vector<TranslationBundle> locales = new Vector<>();
		for (String name : System.getProperty("com.lf.locales", "").split("[,; ]+")) {
			if (!name.isEmpty()) {
				try {
					locales.add(TranslationBundle.fromString(name));
				}
				catch (Exception ex) {
					// skip an unknown locale
				}
			}
		}
		return locales;
	}

	/**
	 * Runs the Web Start launcher (<code>javaws</code>) with the given arguments.<br><br>
	 *
	 * @param arguments the arguments separated by blanks, e.g. "-uninstall URL"
	 * @return true if the launcher was started
	 */
	public static boolean launch(String arguments) {
		if (!isActive()) {
			return false;
		}
		Vector<String> command = new Vector<>();
		command.add("javaws");
		for (String arg : arguments.trim().split("\\s+")) {
			if (!arg.isEmpty()) {
				command.add(arg);
			}
		}
		try {
			new ProcessBuilder(command).inheritIO().start();
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Writes a JNLP file that restarts the program from the given URL on the next start.<br><br>
	 *
	 * @param file the restart file
	 * @param url the JNLP URL to restart from
	 * @return true if written
	 */
	public static boolean writeRestartFile(File file, String url) {
		String safe = url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jnlp spec=\"1.0+\" href=\"" + safe + "\"/>\n";
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}
}
