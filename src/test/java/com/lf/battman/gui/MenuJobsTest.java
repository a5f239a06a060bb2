/*
 * Runs end-to-end tests of the program's menus. Each test builds a comma-separated action list and
 * hands it to ProgramDriver.run, which starts a separate JVM with the temporary directory as user
 * home. The test then checks the "DRIVER key=value" lines printed by the driver and the scenario
 * methods, and the files the program writes under battman-try, such as battman.conf and
 * battman.log. Tests that span a restart call drive twice on the same home, so the second JVM
 * reads what the first one stored; those second runs leave out the wizard action. The last test
 * checks the memory validator directly, without a JVM.
 */
package com.lf.battman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.battman.stubs.ReportReceiver;

/**
 * The application menus: each menu job run in the program (a JVM of its own) as a user reaches
 * it, through {@link ProgramDriver} and the scenarios of {@link MenuJobsScenario}; then the rules they rest on.
 */
class MenuJobsTest {

	/**
	 * JUnit gives each test method a new directory, so every test starts with an empty battman-try
	 * configuration, and both drive calls within one test share it.
	 */
	@TempDir
	Path home;

	/**
	 * Prefix of a driver action call:Class#method; SCENARIO + "helpMenu" makes the driver invoke
	 * the static, parameterless MenuJobsScenario.helpMenu inside the program's JVM.
	 */
	private static final String SCENARIO = "call:" + MenuJobsScenario.class.getName() + "#";

	private String drive(String actions, List<String> jvmArgs) throws Exception {
		// Runs the driver as main class with the given actions and extra JVM options, and passes
		// -configdir battman-try to the program; result[0] is the exit code or "timeout",
		// result[1] the merged stdout and stderr.
		String[] result = ProgramDriver.run(home, ProgramDriver.class.getName(), actions, jvmArgs, "-configdir", "battman-try");
		// Anything but "0" fails with the whole output as message: the driver halts with 3 when
		// Exit did not end the JVM within 60 seconds, with 4 when a scenario threw, and run
		// reports "timeout" after 240 seconds.
		assertEquals("0", result[0], result[1]);
		return result[1];
	}

	private static void has(String out, String line) {
		// Both line endings are accepted; because the terminator is part of the match, the value
		// must be exact, so "db.running=true" does not accept "db.running=trueX".
		assertTrue(out.contains("DRIVER " + line + "\n") || out.contains("DRIVER " + line + "\r\n"), line + " in\n" + out);
	}

	@Test
	void helpMenuAboutHelpNotesScheduleRegisterSupportAndStatusReport() throws Exception {
		File reports = home.resolve("reports").toFile();
		int port;
		// Port 0 lets the operating system choose a free port; the socket is closed at once so the
		// receiver can bind the same number.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// The receiver stores uploads in the reports directory, where exactly one .report file is
		// expected at the end.
		ReportReceiver.main(new String[] {reports.toString(), "--port", String.valueOf(port)});
		// The support URL sends the program's uploads to the local receiver, and the schedule file
		// keeps the stored update schedule inside the temporary home.
		String out = drive("hint,wizard,tabs," + SCENARIO + "helpMenu," + SCENARIO + "statusReport,exit",
				List.of("-Dcom.lf.support.url=http://127.0.0.1:" + port + "/upload", "-Dinstall4j.updateScheduleFile=" + home.resolve("schedule.txt")));
		has(out, "about.tab=About");
		has(out, "about.edition=true");
		has(out, "help.about=true");
		has(out, "help.menu=true");
		has(out, "notes=true");
		has(out, "schedule=WEEKLY,true");
		// a key that cannot be verified is refused: no licence file, still the Community Edition
		has(out, "register.refused=true");
		has(out, "register.status=License has not been changed");
		has(out, "register.file=false");
		has(out, "register.edition=Community Edition");
		// Homepage and Buy open the product's addresses (this machine has no browser: the attempt is logged)
		String log = Files.readString(home.resolve("battman-try/battman.log"));
		// \R right after the homepage address requires that line to end there, so the shop line,
		// whose address goes on with /shop, cannot satisfy this check.
		assertTrue(log.matches("(?s).*Cannot open browser for https://www\\.leisenfels\\.com\\R.*"), log);
		assertTrue(log.contains("Cannot open browser for https://www.leisenfels.com/shop"), log);
		// the Community Edition sends no user support report (SupportDialogs returns when unlicensed)
		has(out, "support.dialog=false");
		// the status report reaches the receiver
		has(out, "report.chooser=true");
		// the status report holds the status, the log, a message and screen shots besides the licence
		has(out, "report.parts=[images/, license/, logs/, manifest.txt, messages/, status/]");
		// Only uploaded payloads are kept; each has a companion file with ".headers" appended to
		// its name.
		File[] stored = reports.listFiles((dir, name) -> name.endsWith(".report"));
		// listFiles gives null when the directory was never created; exactly one non-empty report
		// must exist.
		assertTrue(stored != null && stored.length == 1 && stored[0].length() > 0, out);
		assertTrue(Files.readString(new File(reports, stored[0].getName() + ".headers").toPath()).contains("X-Report-Name: battman-support-"));
	}

	@Test
	void windowFileAndOptionsMenus() throws Exception {
		// The three scenarios share one JVM in this order, so state such as the font scale carries
		// from one to the next.
		String out = drive("hint,wizard,tabs," + SCENARIO + "windowMenu," + SCENARIO + "fileMenu," + SCENARIO + "optionsMenu,exit", List.of());
		has(out, "laf.tab=Look and Feel");
		has(out, "fonts.larger=Font size has been increased, scale factor is 110% 110");
		has(out, "fonts.smaller=Application displays smaller fonts now, scale factor is 100% 100");
		has(out, "fonts.reset=The application displays the default font sizes now 100");
		has(out, "tooltips.off=true");
		has(out, "tooltips.on=true");
		has(out, "reset.status=The docking windows have been reset");
		has(out, "copy.window=Image data copied to clipboard true");
		has(out, "save.window=Successfully stored image data true");
		has(out, "print.window=No print service found.");
		has(out, "capture=true");
		// preferences export/import round trip: the exported font size comes back after it was reset
		has(out, "export.file=true");
		has(out, "import.before=100");
		assertTrue(out.contains("DRIVER import.status=Preferences imported from "), out);
		has(out, "import.after=110");
		has(out, "save.status=Successfully saved current preferences");
		has(out, "restart.status=Restart was cancelled or could not be performed");
		has(out, "caches=Caches have been released");
		has(out, "gc=Garbage has been collected");
		// maximum memory: only values of 64 MB and more are offered
		has(out, "maxmem.choices=fixed:64|128|256|512|1024|");
		has(out, "maxmem.32=64,true");
		has(out, "prefs.dialog=true");
		has(out, "prefs.status=New preferences have been applied");
		has(out, "prefs.applied=true");
		// Keys in the stored file carry the colon escaped as \:, as Properties.store writes it, so
		// the test looks for the backslash; 110 is the scale the import restored.
		String conf = Files.readString(home.resolve("battman-try/battman.conf"));
		assertTrue(conf.contains("OptionsGUI\\:uiScale=110"), conf);
	}

	/** The value of the line "DRIVER key=value" of the output. */
	private static String value(String out, String key) {
		// \R splits on any line ending, so output from either platform works.
		for (String line : out.split("\\R")) {
			if (line.startsWith("DRIVER " + key + "=")) {
				return line.substring(("DRIVER " + key + "=").length());
			}
		}
		// "none" instead of null makes a missing key fail in the later parse or comparison.
		return "none";
	}

	@Test
	void dockDividersDraggedAreKeptOverARestartAndResetByResetWindows() throws Exception {
		String first = drive("hint,wizard,tabs," + SCENARIO + "dragDividers,exit", List.of());
		String[] defaults = value(first, "dividers.default").split(",");
		String[] dragged = value(first, "dividers.dragged").split(",");
		// The drag must move the left divider at least 100 pixels right and the other at least 80
		// back: with defaults 250,600, dragged values must be at least 350 and at most 520.
		assertTrue(Integer.parseInt(dragged[0]) >= Integer.parseInt(defaults[0]) + 100, first);
		assertTrue(Integer.parseInt(dragged[1]) <= Integer.parseInt(defaults[1]) - 80, first);

		// The second JVM starts from the configuration the first one wrote; restored positions
		// must equal the dragged ones exactly before Reset Windows brings back the defaults.
		String second = drive("hint,tabs," + SCENARIO + "resetWindows,exit", List.of());
		has(second, "dividers.restored=" + String.join(",", dragged));
		has(second, "reset.dialogOverWindow=true");
		has(second, "dividers.reset=" + String.join(",", defaults));
		String conf = Files.readString(home.resolve("battman-try/battman.conf"));
		// In the regex, \\: matches the escaped colon, and \R after the number stops a longer
		// value such as 2500 from passing for 250.
		assertTrue(conf.matches("(?s).*MainWindow\\\\:frame.dividerLeft=" + defaults[0] + "\\R.*"), conf);
	}

	@Test
	void databaseMenuAndFileWindows() throws Exception {
		String out = drive("hint,wizard,tabs," + SCENARIO + "databaseMenu," + SCENARIO + "fileWindows,exit", List.of());
		has(out, "db.stop=Embedded database has been stopped");
		has(out, "db.runningAfterStop=false");
		has(out, "db.running=true");
		assertTrue(out.contains("DRIVER db.datasets=12 devices added to the database"), out);
		// Only the leading two digits are checked: tables need 20 to 99 (35 passes, 19 fails),
		// sequences below 10 to 99.
		assertTrue(out.matches("(?s).*DRIVER db.tables=(2[0-9]|[3-9][0-9]).*"), out);
		assertTrue(out.matches("(?s).*DRIVER db.sequences=(1[0-9]|[2-9][0-9]).*"), out);
		has(out, "db.password=Password cannot be changed, please create an application user first");
		has(out, "db.backup=true true");
		has(out, "db.newSession=Session for Embedded Database could not be created, a session for this connection already exists");
		has(out, "db.wizard=true");
		has(out, "db.connections=true");
		has(out, "db.connections.status=Connection settings have not been changed");
		has(out, "db.defaults.closed=false");
		has(out, "db.defaults=Default database connections have been created");
		has(out, "fs.search=1 files found for battman.c?nf");
		// contains is used because the result list may go on after the first path.
		assertTrue(out.contains("DRIVER fs.results=1 [" + home.resolve("battman-try/battman.conf")), out);
		// the found file is listed in the window and has the menu of a browsed file
		has(out, "fs.listed=1 files found for battman.c?nf|1|battman.conf");
		has(out, "fs.menu=Import Measurements");
		has(out, "vfs.connections=Home|Temp|");
		assertTrue(out.contains("DRIVER vfs.results=1 [file://" + home.resolve("battman-try/battman.log")), out);
	}

	@Test
	void newSessionOnSecondConnectionAndRestart() throws Exception {
		String out = drive("hint,wizard,tabs," + SCENARIO + "newSessionOnSecondConnection,exit", List.of());
		has(out, "second.session=Second Connection 5");
		String conf = Files.readString(home.resolve("battman-try/battman.conf"));
		// The equals sign inside a stored property value is written escaped, hence \=.
		assertTrue(conf.contains("VAR_CONNECTION_NAME\\=Second Connection"), conf);
		// A new JVM on the same home must reopen the second connection's session as it was left.
		out = drive("hint,tabs," + SCENARIO + "sessionRestored,exit", List.of());
		has(out, "restored.session=Second Connection 5");
		assertFalse(out.contains("NullPointerException"), out);
	}

	@Test
	void installationMaximumMemoryLanguageRestartAndUpdateCheck() throws Exception {
		Path installation = home.resolve("inst");
		// The installation directory and the two offered locales are passed to both runs through
		// the same list.
		List<String> jvm = new ArrayList<String>(List.of("-Dinstall4j.appDir=" + installation, "-Dcom.lf.locales=eng_US ger_DE"));
		// Neither run ends with exit, so the driver's halt(0) follows the last scenario if the JVM
		// is still running.
		String out = drive("hint,wizard,tabs," + SCENARIO + "maxMemoryInstalled," + SCENARIO + "languageInstalled", jvm);
		has(out, "maxmem.restartAsked=true");
		has(out, "maxmem.vmoptions=-Dfile.encoding=UTF-8 -Xmx256m");
		assertFalse(out.contains("DRIVER maxmem.status=Memory size could not be adjusted"), out);
		has(out, "language.restartAsked=true");
		// The helper file records the restart request the language change asked for.
		assertEquals("restart", Files.readString(installation.resolve("helpers.txt")).trim());
		assertTrue(Files.readString(home.resolve("battman-try/battman.conf")).contains("Settings\\:locale=ger_DE"));
		assertTrue(Files.readString(home.resolve("battman-try/battman.log")).contains("Application terminated properly"));

		// The second run reuses the same JVM options, so it sees the same installation and the
		// locale stored by the first run.
		out = drive("hint," + SCENARIO + "updateInstalled", jvm);
		assertTrue(Files.readString(installation.resolve("helpers.txt")).contains("checkforupdates"), out);
		assertTrue(Files.readString(home.resolve("battman-try/battman.log")).contains("Restored user locale from configuration to ger_DE"));
	}

	/** The device data logging page shows the stored threshold (5000 at first), Cancel reverts, OK stores. */
	@Test
	void deviceDataLoggingPageShowsTheStoredThresholdCancelRevertsAndOkStores() throws Exception {
		String out = drive("hint,wizard,tabs," + SCENARIO + "deviceLogging,exit", List.of());
		has(out, "logging.shown=5000");
		has(out, "logging.cancelled=5000,7500");
		// Cancel did not stop the later OK from storing 7500, which the next run must read back.
		assertTrue(Files.readString(home.resolve("battman-try/battman.conf")).contains("OptionsDevices\\:sliderController.value=7500"));
		out = drive("hint," + SCENARIO + "deviceLoggingRestart,exit", List.of());
		has(out, "logging.restarted=7500,7500");
	}

	@Test
	void lowMemoryOffersToFreeCachesThroughTheStatusBarMonitor() throws Exception {
		// A 160 MB heap limit keeps memory tight for the memoryLow scenario.
		String out = drive("hint,wizard,tabs," + SCENARIO + "memoryLow,exit", List.of("-Xmx160m"));
		has(out, "memory.dialog=true");
		has(out, "memory.freed=true");
	}

	@Test
	void maximumMemoryBelow64MegabytesIsRefused() {
		// The cases mark the boundary: 63 and non-numbers are refused, while 64 and higher are
		// accepted.
		IntegerMinimumValidator validator = new IntegerMinimumValidator(null);
		assertFalse(validator.validate(new JTextField("63")));
		assertFalse(validator.validate(new JTextField("")));
		assertFalse(validator.validate(new JTextField("abc")));
		assertTrue(validator.validate(new JTextField("64")));
		assertTrue(validator.validate(new JTextField("1024")));
	}
}
