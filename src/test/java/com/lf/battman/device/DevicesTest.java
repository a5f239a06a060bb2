/*
 * Tests each device job by starting the whole program through ProgramDriver in its own run, with a
 * comma-separated action list, against emulator processes started beforehand. The emulators are
 * kept in a shared list and killed forcibly after every test. Each run's output is searched for
 * "DRIVER key=value" lines written by the scenario steps. Tests that need a second run reuse the
 * same temporary home, so the second start finds the database, configuration and emulator state
 * left by the first.
 */
package com.lf.battman.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.battman.gui.ProgramDriver;

/**
 * The devices: each job run from the program's start as a user does it (ProgramDriver and
 * {@link DevicesScenario}), against the device emulators of stubs/ started here: the serial chargers on a
 * socat pseudo-terminal pair, the power sockets on HTTP at 127.0.0.1, the MC3000 as the program's javax.usb service.
 */
class DevicesTest {

	/**
	 * Followed by a method name, this forms an action "call:<class>#<method>" in the action list,
	 * which runs that step of DevicesScenario inside the program.
	 */
	private static final String SCENARIO = "call:" + DevicesScenario.class.getName() + "#";

	/**
	 * A fresh directory per test. It serves as the program's home, where the "battman-try" config
	 * dir is created, and also holds the emulator output files and the socat links.
	 */
	@TempDir
	Path home;

	/**
	 * Every process started by start(), so that none outlives its test.
	 */
	private final List<Process> processes = new ArrayList<>();

	@AfterEach
	void stopEmulators() {
		// Forcible kill, not a request: emulators such as socat would otherwise keep running after
		// the test.
		processes.forEach(Process::destroyForcibly);
	}

	private Process start(String... command) throws Exception {
		// Output and error are merged into a file in home rather than a pipe that nothing reads.
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(File.createTempFile("emulator", ".txt", home.toFile())).start();
		processes.add(p);
		return p;
	}

	/** A pseudo-terminal pair made by socat; the emulator writes to the first link, the program reads the second. */
	private Path serialDevice(String device, String... options) throws Exception {
		// Without socat the test is skipped through assumeTrue, not failed.
		assumeTrue(new File("/usr/bin/socat").canExecute() || new File("/bin/socat").canExecute(), "socat is not installed");
		Path device0 = home.resolve(device + "0"), device1 = home.resolve(device + "1");
		start("socat", "pty,raw,echo=0,link=" + device0, "pty,raw,echo=0,link=" + device1);
		// Waits up to 50 × 100 ms = 5 s for both links to appear. If they don't, the loop simply
		// ends and the emulator starts anyway.
		for (int i = 0; i < 50 && !(Files.exists(device0) && Files.exists(device1)); i++) {
			Thread.sleep(100);
		}
		// The emulator runs in a separate JVM on the test classpath and gets the device kind and
		// the first link. The extra options are appended after these.
		List<String> command = new ArrayList<>(List.of(java(), "-cp", System.getProperty("java.class.path"),
				"com.lf.battman.stubs.SerialDeviceEmulator", device, device0.toString()));
		command.addAll(List.of(options));
		start(command.toArray(new String[0]));
		// The second link is the port given to the program.
		return device1;
	}

	private static String java() {
		return System.getProperty("java.home") + "/bin/java";
	}

	private String drive(String actions, String... jvmArgs) throws Exception {
		// The program always runs with config dir "battman-try" under home. result[0] is the exit
		// code and must be "0". result[1] is the output, which serves as the failure message.
		String[] result = ProgramDriver.run(home, ProgramDriver.class.getName(), actions, List.of(jvmArgs), "-configdir", "battman-try");
		assertEquals("0", result[0], result[1]);
		return result[1];
	}

	private static void assertSaw(String out, String... lines) {
		for (String line : lines) {
			// The newline makes each line match whole: "charger.tiles=4" does not match inside
			// "DRIVER charger.tiles=40\n".
			assertTrue(out.contains("DRIVER " + line + "\n"), line + " in\n" + out);
		}
	}

	@Test
	void chargeManager2010FromTheWizardLogsASlotAndIsBackAfterARestart() throws Exception {
		// simulated time as fast as real time: the slot programs stay as they are between the two runs (the
		// charger offers to restore the slot batteries only then)
		Path port = serialDevice("cm2010", "--speed", "1");
		// Both runs get the same arguments, so the second start talks to the same emulator port
		// and model.
		String[] args = {"-Dcom.lf.battman.serial.ports=" + port, "-Dscenario.port=" + port,
				"-Dscenario.model=Charge Manager 2010 (RS-232)"};
		String first = drive("hint,wizard,tabs," + SCENARIO + "initialDatasets," + SCENARIO + "battery," + SCENARIO + "wizard,"
				+ SCENARIO + "charger,exit", args);
		assertSaw(first, "wizard.next=true", "wizard.finish=true", "charger.tiles=4", "charger.idle=BBBE", "charger.assigned=true",
				"charger.mxdata=true", "charger.mxraw=true", "charger.stopped=true", "charger.charts=true");
		// Checked with contains rather than assertSaw because only the start of the windows value
		// is fixed.
		assertTrue(first.contains("DRIVER charger.windows=Measurement"), first);
		String port1 = DevicesScenario.portName(port.toString());
		// The devices menu is expected to list the port's name as connected, in the form
		// "name=true|".
		assertSaw(first, "devices.menu=" + port1 + "=true|");

		// No wizard this time: the database and configuration from the first run in the same home
		// are reused.
		String second = drive("hint,tabs," + SCENARIO + "restored," + SCENARIO + "closeByMenu," + SCENARIO + "preferences,exit", args);
		assertSaw(second, "restored.window=true", "restored.menu=" + port1 + "=true|", "restored.dialog=true", "restored.slot1=true",
				"menu.closed=true", "menu.items=" + port1 + "=false|", "preferences.page=true", "preferences.shown=true",
				"preferences.slider=1");
	}

	@Test
	void chargeManager2020ShowsTenSlotsAndLogsASlot() throws Exception {
		Path port = serialDevice("cm2020", "--speed", "60");
		String out = drive("hint,wizard,tabs," + SCENARIO + "initialDatasets," + SCENARIO + "battery," + SCENARIO + "wizard,"
				+ SCENARIO + "charger,exit", "-Dcom.lf.battman.serial.ports=" + port, "-Dscenario.port=" + port,
				"-Dscenario.model=Charge Manager 2020 (RS-232)");
		// The idle string has one letter per tile: ten tiles give "BBBEBEBEBE", ten characters,
		// where the four-slot model gives "BBBE".
		assertSaw(out, "charger.tiles=10", "charger.idle=BBBEBEBEBE", "charger.assigned=true", "charger.mxdata=true",
				"charger.mxraw=true", "charger.stopped=true");
	}

	@Test
	void skyRcMc3000OnUsbShowsItsSlotsAndLogsASlot() throws Exception {
		// No serial port here. The system property selects the mc3000 USB stub inside the
		// program's JVM, and the scenario's port is "usb".
		String out = drive("hint,wizard,tabs," + SCENARIO + "initialDatasets," + SCENARIO + "battery," + SCENARIO + "wizard,"
				+ SCENARIO + "charger,exit", "-Dcom.lf.battman.stubs.usb=mc3000", "-Dscenario.port=usb",
				"-Dscenario.model=SkyRC MC3000 (USB)");
		assertTrue(out.contains("DRIVER wizard.choices=") && out.contains("SkyRC MC3000 Charger|"), out);
		assertSaw(out, "wizard.rows=SkyRC MC3000 (USB)|", "charger.tiles=4", "charger.assigned=true", "charger.mxdata=true",
				"charger.mxraw=true", "charger.stopped=true", "charger.charts=true");
	}

	@Test
	void barcodeScannerWithItsFormatSetInTheDeviceFormRecognisesTheScannedBattery() throws Exception {
		Path port = serialDevice("barcode", "--codes", "1", "--interval", "2");
		String out = drive("hint,wizard,tabs," + SCENARIO + "initialDatasets," + SCENARIO + "battery," + SCENARIO + "barcodeFormat,"
				+ SCENARIO + "wizard," + SCENARIO + "scanner,exit", "-Dcom.lf.battman.serial.ports=" + port, "-Dscenario.port=" + port,
				"-Dscenario.model=Barcode Scanner (RS-232)");
		// The regex shown in the device form is compared literally, with its escaped carriage
		// return and line feed.
		assertSaw(out, "devices.form=true", "devices.regex=^([^\\r\\n]+)([\\r][\\n])$", "devices.params=true", "scanner.code=1",
				"scanner.battery=Battery: Scenario NiMH", "scanner.recognized=Scenario NiMH", "scanner.clipboard=1");
	}

	private int powerSockets() throws Exception {
		int port;
		// Binding port 0 lets the system choose a free port. The socket is closed at once so that
		// the emulator can bind that number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		start(java(), "-cp", System.getProperty("java.class.path"), "com.lf.battman.stubs.PowerSocketEmulator", "--port",
				String.valueOf(port), "--password", "1");
		// A fixed 1.5 s pause before the program connects, since the emulator's readiness is not
		// checked.
		Thread.sleep(1500);
		return port;
	}

	@Test
	void delockSocketSwitchesOnAndIsOffAfterTheExit() throws Exception {
		int port = powerSockets();
		String out = drive("hint,wizard,tabs," + SCENARIO + "initialDatasets," + SCENARIO + "wizard," + SCENARIO + "sockets,exit",
				"-Dscenario.port=custom", "-Dscenario.model=Delock WLAN Power Socket Switch (11826)", "-Dscenario.host=127.0.0.1:" + port);
		assertSaw(out, "devices.menu=Delock WLAN Power Socket Switch (11826)=true|", "sockets.ready=true",
				"sockets.before={\"POWER\":\"OFF\"}", "sockets.after={\"POWER\":\"ON\"}");
		// After the program has exited, sockstates is called in this JVM. These properties point
		// it at the same emulator, which must report the socket switched off again.
		System.setProperty(DevicesScenario.MODEL, "Delock");
		System.setProperty("scenario.host", "127.0.0.1:" + port);
		assertEquals("{\"POWER\":\"OFF\"}", DevicesScenario.sockstates());
	}

	@Test
	void powerSocketsLogInShowTheNamesAndSwitchASocket() throws Exception {
		int port = powerSockets();
		String energenie = drive("hint,wizard,tabs," + SCENARIO + "initialDatasets," + SCENARIO + "wizard," + SCENARIO + "sockets,exit",
				"-Dscenario.port=custom", "-Dscenario.model=EnerGenie EG-PM2-LAN", "-Dscenario.host=127.0.0.1:" + port);
		// The names value ends with an empty entry before its final "|".
		assertSaw(energenie, "devices.menu=EnerGenie EG-PM2-LAN=true|", "sockets.ready=true", "sockets.names=Charger 1|Charger 2|Lamp|Fan||",
				"sockets.before=0,0,0,0", "sockets.after=1,0,0,0");
		// the exit states (all off) were set when the program exited; the next start sets the initial states (socket 4 on)
		String next = drive("hint,tabs," + SCENARIO + "socketsRestored,exit", "-Dscenario.port=custom",
				"-Dscenario.model=EnerGenie EG-PM2-LAN", "-Dscenario.host=127.0.0.1:" + port);
		// The restored run must show the initial states, with only socket 4 on, instead of the
		// exit states.
		assertSaw(next, "sockets.restored=true", "sockets.restoredReady=true", "sockets.initial=0,0,0,1");
	}
}
