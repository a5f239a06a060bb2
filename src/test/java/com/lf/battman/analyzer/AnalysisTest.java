package com.lf.battman.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.battman.gui.ProgramDriver;

/**
 * The analyses and imports, each job run in the program from its start ({@link AnalysisScenario} inside
 * the program's JVM, through {@link ProgramDriver}).
 */
class AnalysisTest {

	@TempDir
	Path home;

	/**
	 * Runs the program with a fresh config directory under the temporary home and fails on any
	 * exit code other than "0". The program's output is the failure message. Returns that output.
	 */
	private String drive(String actions) throws Exception {
		String[] result = ProgramDriver.run(home, ProgramDriver.class.getName(), actions, List.of(), "-configdir", "battman-try");
		assertEquals("0", result[0], result[1]);
		return result[1];
	}

	/**
	 * Every method runs in one program start, in the given order. For example, ("a", "b") gives
	 * "hint,wizard,tabs,call:...AnalysisScenario#a,call:...AnalysisScenario#b,exit".
	 */
	private String scenario(String... methods) throws Exception {
		return drive("hint,wizard,tabs,call:" + AnalysisScenario.class.getName() + "#"
				+ String.join(",call:" + AnalysisScenario.class.getName() + "#", methods) + ",exit");
	}

	/**
	 * Each line must match a whole output line, newline included, so "prognosis=8" does not match
	 * "prognosis=88".
	 */
	private static void has(String out, String... lines) {
		for (String line : lines) {
			assertTrue(out.contains("DRIVER " + line + "\n"), line + " missing in\n" + out);
		}
	}

	/**
	 * Charged full, then the self-discharge curve of the cell type: NiMH 10 days ago 100% * exp(-0.012 * 10) = 88%,
	 * Eneloop 40 days ago 90% * exp(-0.000502 * 10) = 89%; a disposed battery (not in the default phases) gets no
	 * prognosis. Print &gt; Landscape writes the table to the print file of the printing options.
	 */
	@Test
	void prognosisRunsOverTheBatteriesOfTheChosenPhasesWithTheSelfDischargeCurveAndResetDeletesItsRows() throws Exception {
		String out = scenario("prognosis");
		has(out, "prognosis=88", "postcharge=100,2000.0", "eneloop=89", "disposed=0/1",
				"table=1,A,Cell A,88,DEPLOYED,,AA,,2000 mAh;2,A,Cell B,89,DEPLOYED,,AA,,1900 mAh", "printed=true",
				"title=Update States of Charge (Prediction)", "typeForm=Type A", "afterReset=0/0");
	}

	/** The phases chosen and confirmed with OK in the lifecycle chooser are the ones analysed. */
	@Test
	void prognosisOfTheLifecyclePhasesChosenAndConfirmed() throws Exception {
		has(scenario("choosePhases"), "ok=true", "chosen=true", "disposed=88", "deployed=0");
	}

	/** The charging history opened for a second (idle) battery shows that battery's rows, chart and phase. */
	@Test
	void chargingHistoryShowsEachBatterysOwnDataAndTheIdleNote() throws Exception {
		String out = scenario("historyOfTwo");
		has(out, "Cell H.before=true|Cell H AA NiMH 2000 mAh  | Capacity %:[0.0]",
				"Cell J.before=true|Cell J AA NiMH 2000 mAh  | Capacity %:[0.0]");
		// Only the first battery has history rows, so only the second reports being idle (true).
		assertTrue(out.contains("DRIVER first=H2;H1;|Cell H AA NiMH 2000 mAh  | Capacity %:[90.0, 95.0]|Charging history for this battery is up-to-date|false"), out);
		assertTrue(out.contains("DRIVER second=J1;|Cell J AA NiMH 2000 mAh  | Capacity %:[85.0]|Charging history for this battery is up-to-date|true"), out);
	}

	/** The prognosis settings (phases included) are kept; the next start runs the analysis by itself. */
	@Test
	void prognosisRunsByItselfOnTheFirstSessionWhenTicked() throws Exception {
		has(scenario("enableFirstSession"), "ticked=true", "prognosis=0");
		// A second start in the same home keeps the settings saved by the first run, so the
		// analysis must run without being called.
		has(drive("hint,tabs,call:" + AnalysisScenario.class.getName() + "#firstSessionRan,exit"), "prognosis=88");
	}

	/** Recharged mAh / capacity, rounded up, times the grams of the cell size (AA 24, AAA 11, C 66); unknown sizes none. */
	@Test
	void wastePreventionCountsThePrimaryBatteriesAvoidedAndTheirGramsBySize() throws Exception {
		String out = scenario("waste");
		// AA 6000 mAh needs 3 cells, 3 * 24 = 72 g. AAA 500 mAh needs 1 cell, 11 g. C 4000 mAh
		// needs 2 cells, 2 * 66 = 132 g. That totals 6 batteries and 215 g, shown as 0.2 kg.
		has(out, "prevention=AA,6000,3,72;AAA,500,1,11;C,4000,2,132",
				"status=Totally 6 primary batteries prevented by recharging (approximately 0.2 kg) ", "title=Update Waste Prevention",
				"afterReset=0");
		assertTrue(out.contains("Cell C,4,000 mAh,2,132 g"), out);
	}

	/**
	 * Three check series (discharge then charge): percent = charged / capacity (95, 90, 80); the prognosis from the
	 * last two series 10 days apart: 1600 - (1800 - 1500) / 10 days * 10 days = 1300 mAh = 65%.
	 */
	@Test
	void chargingHistoryOpensFromMyBatteriesAndUpdateAnalysesTheBattery() throws Exception {
		String out = scenario("history");
		has(out, "historyEnabled=true", "dialog=true", "datasets=", "postcharge=H1,95;H2,90;H3,80", "prognosis=65",
				"chartAfter=Cell H AA NiMH 2000 mAh  | Capacity %:[80.0, 90.0, 95.0]", "labels=Charging history for this battery is up-to-date", "title=Charging History",
				"lineAfter=", // the "please wait" text does not come back after the timed result
				"sequence=[]");
		assertTrue(out.contains("1500 mAh, 1600 mAh, DEV, CM2010, CHK, D>C, RDY, 80"), out);
	}

	/** Records refused by the database go to a device data file at the threshold (3); the file window imports it. */
	@Test
	void deviceDataLoggedToAFileWhileTheDatabaseIsDownIsImportedFromTheFileWindow() throws Exception {
		String out = scenario("logToFile", "importFromFileMenu");
		has(out, "reconnected=true", "files=1", "lines=6", "mxdata=0", "menu=1:Import Measurements:true",
				"importList=1,FILE,6,Embedded Database,OK", "imported=6", "prognosis=83", "prevention=1450,2,22", "series=I1;I2");
		assertTrue(out.contains("|MXDATA|MXSERIES=I2|MXSOURCE=DEV|MXMYID=1|MXDVTYPE=CM2010|MXDVBAY=1|MXTYPE=DCAP|MXDATA=0.0|MXUNIT=mAh|"
				+ "MXPROGRAM=CHK|MXSTEP=C|MXSTATUS=RDY|MXROWSTATE=A|MXCREATED=T|MXCRUSER=test\n"), out);
	}

	/** Below the threshold the refused records wait and go to the file once the database takes records again. */
	@Test
	void refusedDeviceDataWaitsForTheThresholdOrTheDatabaseComingBack() throws Exception {
		has(scenario("logPendingUntilReconnect"), "pendingFiles=0", "files=1:3", "mxdata=P2");
	}

	@Test
	void theNextStartAsksToImportTheWaitingDeviceDataFiles() throws Exception {
		has(scenario("logToFile"), "files=1");
		// The file written by the first start must be offered at this start, imported, and then
		// removed from devdata.
		String out = drive("hint,tabs,call:" + AnalysisScenario.class.getName() + "#importAtStart,exit");
		has(out, "question=true", "importList=1,FILE,6,Embedded Database,OK", "imported=6", "prognosis=83", "series=I1;I2");
		assertEquals(0, new File(home.toFile(), "battman-try/devdata").list().length);
	}

	@Test
	void generateDataFillsTheCustomerTable() throws Exception {
		String out = scenario("generate");
		has(out, "customers=10000", "seconds=true", "organizations=0", "states=0", "status=Table data successfully generated");
	}

	@Test
	void aDeviceDataLineReadsBackAsTheRecordAndMalformedLinesAreRefused() throws Exception {
		String out = scenario("lineFormat");
		has(out, "oneLine=true", "roundTrip=same", "database=true", "table=MXDATA", "newKey=true",
				"refused=Malformed record line: MXDATA", "refused=Malformed field 3 (no COLUMN=value): ID|MXDATA|MXSERIES",
				"refused=Unknown connection: NoSuchDb", "badList=1,bad.csv,,,Invalid measurement file:false");
	}
}
