/*
 * Runs each record-job scenario as a separate program start and checks the lines that scenario
 * reports. scenario() gives ProgramDriver a comma-separated step list that ends by calling one
 * RecordJobsScenario method and then exiting, and it returns the captured text. has() checks whole
 * "DRIVER " lines. Regex matches cover values whose number format or file name can vary.
 */
package com.lf.battman.dbactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.battman.gui.ProgramDriver;

/**
 * The record jobs of the Battery Types, My Batteries, Manufacturers and Locations tabs, each
 * run from the program's start in a JVM of its own (a new user: hint, database wizard, session tabs), then a
 * scenario of {@link RecordJobsScenario} that works the tab and its form as a user does.
 */
class RecordJobsTest {

	/**
	 * Each test gets a fresh directory, so every run starts with no configuration or database and
	 * has to pass the wizard step.
	 */
	@TempDir
	Path home;

	private String scenario(String method) throws Exception {
		// The call step joins the scenario's class name and method name with '#'.
		String[] result = ProgramDriver.run(home, ProgramDriver.class.getName(),
				"hint,wizard,tabs,call:" + RecordJobsScenario.class.getName() + "#" + method + ",exit", List.of(), "-configdir", "battman-try");
		// The first result element must read "0". The second, the captured text, is the failure
		// message, so a failing run shows everything it printed.
		assertEquals("0", result[0], result[1]);
		return result[1];
	}

	/**
	 * Each entry must appear as "DRIVER " plus the entry, followed directly by a newline, so the
	 * reported line has to end exactly there. For example, "listed=1" does not match a reported
	 * "listed=12".
	 */
	private static void has(String out, String... lines) {
		for (String line : lines) {
			assertTrue(out.contains("DRIVER " + line + "\n"), line + " missing in:\n" + out);
		}
	}

	@Test
	void manufacturerIsAddedWithItsCountryCopiedUnderANewIdAndFound() throws Exception {
		String out = scenario("manufacturers");
		has(out, "AddForm=true", "country=Germany", "closed=true", "row=1|Varta AG|DE|Germany|A", "comment=1", "listed=1",
				"cells=Varta AG||", "CopyForm=true", "copyName=Varta AG|Germany", "copies=2|2", "copyRow=Varta-Platz 1|Ellwangen",
				"AddTitle=Manufacturers (Embedded Database)", "found=1|Varta Consumer",
				"emptyAgain=false|false|false|false");
	}

	@Test
	void locationIsAddedFromTheAddressOnTheClipboard() throws Exception {
		String out = scenario("locations");
		has(out, "AddForm=true", "recognized=Home Office|Hauptstrasse 5|10115|Berlin|+49 30 1234567|me@example.org", "closed=true",
				"row=Home Office|Hauptstrasse 5|10115|Berlin|+49 30 1234567|me@example.org|DE|15|25", "listed=1", "cells=Home Office||");
	}

	@Test
	void batteryTypeIsAddedWithManufacturerDataSheetAndPhoto() throws Exception {
		String out = scenario("batteryTypes");
		// (?s) lets . span newlines, so the line may sit anywhere. The digits after 1.2 and 2000
		// and the photo's number are left open, which has() cannot do.
		assertTrue(out.matches("(?s).*DRIVER row=Longlife AA\\|7\\|AA\\|NiMH\\|Y\\|1\\.2\\d*\\|2000\\.?\\d*\\|photo\\d*\\.png\n.*"), out);
		has(out, "AddForm=true", "manufacturer=true", "orgClosed=true", "orgSelected=GP Batteries", "closed=true", "photo=true", "listed=1",
				"cells=Longlife AA|Varta AG|");
	}

	@Test
	void myBatteryTakesOverItsTypeAndGetsPurchaseWarrantyAndLifecyclePhases() throws Exception {
		String out = scenario("myBatteries");
		// [.,]? and 0* accept the capacity as 2000, 2000.0 or 2000,00.
		assertTrue(out.matches("(?s).*DRIVER takenOver=AA\\|NiMH\\|2000[.,]?0*\\|Varta AG\n.*"), out);
		// the type's size, capacity and manufacturer are not stored again: the battery takes them from its type
		has(out, "AddForm=true", "warranty=2027-03-01", "closed=true", "row=AA #1|3|null|8|null|null|2025-03-01|2027-03-01", "phases=NEW|1",
				"listed=1", "EditForm=true", "phaseRows=1", "phaseClosed=true", "phaseRows2=2", "phase=DEPLOYED|5|tomorrow");
		// Only the start of the listed row is fixed, and the capacity may read 2000, 2.000 or
		// 2,000.
		assertTrue(out.matches("(?s).*DRIVER listedRow=AA #1\\|Deployed\\|Longlife AA\\|AA\\|2[.,]?000.*"), out);
	}

	@Test
	void warrantyExpiryIsComputedFromTheOrderDateAndThePeriod() throws Exception {
		String out = scenario("warranty");
		// The five dates come as one '|'-joined line, so both their values and their order must
		// match.
		has(out, "warranties=2025-02-28|2025-08-31|2029-08-31|2124-08-31|2030-01-01", "closed=true", "saved=0");
	}

	@Test
	void deactivateTrashAndReactivateSetTheRowStateAndTheFilterShowsThem() throws Exception {
		String out = scenario("rowStates");
		has(out, "listed=2", "noManufacturer=[]false", "states=IA|2|DA|1|trash:1Alpha|AA|2|");
	}

	@Test
	void deletingFromTheTrashClearsTheReferencesAndWritesTheChangeLog() throws Exception {
		String out = scenario("deleteClearsReferences");
		has(out, "trash=2", "asked=true", "organizations=0|1", "references=null|null|null", "changelog=1|1|2", "listed=1",
				"typeDeleted=true|0|null|1", "locationDeleted=true|0|null|1", "batteryDeleted=true|0|0|0|3");
	}

	@Test
	void theFilterDockShowsTheFiltersOfTheSelectedTabAndAPhaseFilterSelectsTheBatteries() throws Exception {
		String out = scenario("filters");
		has(out, "listed=2", "view=My Batteries Filters", "phase=true", "filtered=1|AA #2", "disconnected=none");
	}

	@Test
	void searchAndFilterApplyReloadTheListAndTheFilterOffersTheCurrentSizes() throws Exception {
		String out = scenario("searchAndFilterReload");
		has(out, "listed=2", "searched=1|Ansmann", "searched=1|Varta AG", "types=2", "filtered=1|Micro", "filtered=1|Mignon");
		// The sizes line may hold anything before it, but it must end in |AA|AAA.
		assertTrue(out.matches("(?s).*DRIVER sizes=[^\n]*\\|AA\\|AAA\n.*"), out);
	}

	@Test
	void theTableMenuListsTheActionsOfTheSelectedTabAndRunsThemOnIt() throws Exception {
		String out = scenario("tableMenu");
		has(out, "menu=Refresh|Hide Window|-DB Connect|DB Disconnect|DB Reconnect|-Help|-Delete|Cut|Copy|Print|Find", "cut=D|1",
				"closed=1|Not available");
	}

	@Test
	void copyOfABatteryTypeIsANewRecordWithANewId() throws Exception {
		String out = scenario("copyMakesNewId");
		has(out, "CopyForm=true", "copyOf=Longlife AA|AA", "closed=true", "ids=2|500", "original=Longlife AA", "listed=2",
				"ViewForm=true", "view=Longlife AA|false|false|Close", "viewClosed=true|2");
		// The copy's name gains " (2)", and its capacity may carry a fraction.
		assertTrue(out.matches("(?s).*DRIVER copy=Longlife AA \\(2\\)\\|AA\\|NiMH\\|2000\\.?\\d*\\|mAh\\|A\n.*"), out);
	}
}
