/*
 * Starts the program in a separate JVM through ProgramDriver. The main class is either the driver,
 * given a comma-separated step list, or BattManGUI itself, given no steps, for the console
 * options. The -configdir folder inside the fresh temporary home receives the log, the
 * configuration file and the database, and the tests read these back from disk. One test starts
 * twice in the same home to check what the first run leaves for the next.
 */
package com.lf.battman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start of the program from BattManGUI, each run in a JVM of its own (as a user starts it). */
class BattManGUITest {

	@TempDir
	Path home;

	/**
	 * These are the tab titles in their expected order, each followed by '|'.
	 */
	private static final String TABS = "My Batteries|Battery Types|Manufacturers|Locations|Measurements|";

	private String[] run(String mainClass, String actions, List<String> jvmArgs, String... args) throws Exception {
		return ProgramDriver.run(home, mainClass, actions, jvmArgs, args);
	}

	private String drive(String actions, String... args) throws Exception {
		String[] result = run(ProgramDriver.class.getName(), actions, List.of(), args);
		assertEquals("0", result[0], result[1]);
		return result[1];
	}

	/**
	 * Only valid after a run that used -configdir battman-try.
	 */
	private String log() throws Exception {
		return Files.readString(home.resolve("battman-try/battman.log"));
	}

	@Test
	void firstStartCreatesTheDatabaseSessionAndExitSavesWhatTheNextStartRestores() throws Exception {
		String first = drive("hint,wizard,tabs,window,move,exit", "-configdir", "battman-try");
		assertTrue(first.contains("DRIVER hint=true"), first);
		assertTrue(first.contains("DRIVER tabs=" + TABS), first);
		assertTrue(first.contains("DRIVER menus=File|Database|Table|Devices|Analysis|Window|Options|Help|"), first);
		assertTrue(first.contains("DRIVER toolbar=true") && first.contains("DRIVER statusbar=true"), first);
		assertTrue(new File(home.toFile(), "battman-try/database/battman-try").isDirectory());
		// The database folder's service.properties must name AES/CBC/NoPadding as the encryption
		// algorithm.
		assertTrue(Files.readString(home.resolve("battman-try/database/battman-try/service.properties")).contains("encryptionAlgorithm=AES/CBC/NoPadding"));
		assertTrue(new File(home.toFile(), "battman-try/battman.conf").isFile());

		// This second start uses the same home and no wizard step. Its tabs and bounds must come
		// from what the first run saved, and no wizard line may appear.
		String second = drive("hint,tabs,window,exit", "-configdir", "battman-try");
		assertTrue(second.contains("DRIVER tabs=" + TABS), second);
		assertTrue(second.contains("DRIVER bounds=40,50,900,700"), second);
		assertTrue(!second.contains("DRIVER wizard"), second);
	}

	@Test
	void helpAndVersionPrintAndExit() throws Exception {
		// With no steps and BattManGUI as main class, the option is expected to print its text and
		// end with a result of "0".
		String[] help = run(BattManGUI.class.getName(), "", List.of(), "-help");
		assertEquals("0", help[0], help[1]);
		assertTrue(help[1].contains("Usage:") && help[1].contains("-configdir <value>"), help[1]);
		String[] version = run(BattManGUI.class.getName(), "", List.of(), "-version");
		assertEquals("0", version[0], version[1]);
		assertTrue(version[1].contains("2.0.0"), version[1]);
	}

	@Test
	void unknownLocaleAndOptionAreLoggedAsWarningsAndTheProgramStarts() throws Exception {
		String out = drive("hint,window,exit", "-configdir", "battman-try", "-locale", "xxx_YY", "-bogus");
		assertTrue(out.contains("DRIVER menus=File|"), out);
		String log = log();
		assertTrue(log.contains("WARNING") && log.contains("xxx_YY"), log);
		assertTrue(log.contains("-bogus"), log);
	}

	@Test
	void withoutDisplayItSaysItNeedsAGraphicalEnvironment() throws Exception {
		// This forces AWT into headless mode. Only the message is checked.
		String[] result = run(BattManGUI.class.getName(), "", List.of("-Djava.awt.headless=true"), "-configdir", "battman-try");
		assertTrue(result[1].contains("Sorry, this application requires a graphical environment"), result[1]);
	}
}
