package com.lf.battman.dbactions;

import static com.lf.battman.dbactions.JobRun.first;
import static com.lf.battman.dbactions.JobRun.has;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Measurements tab: manual entry, the series editor with its datasets and charts, assembling
 * series and printing, each from the program's start ({@link MeasurementJobsScenario}).
 */
class MeasurementJobsTest {

	/**
	 * Each test gets its own directory, handed to the scenario run, so no database or settings
	 * carry over between tests.
	 */
	@TempDir
	Path home;

	@Test
	void aManualMeasurementIsStoredOneRowPerValueListedAndRewrittenWhenEdited() throws Exception {
		// The expected values are checked as DRIVER key=value pairs; rows=3 means three stored
		// rows for one manually entered measurement.
		String out = first(home, MeasurementJobsScenario.class, "manualEntry");
		has(out, "editor=true", "battery=true", "slot=true 2 true", "ok=true", "closed=true", "rows=3", "series=1",
				"ccap=1850.0", "dcap=1720.5", "bay=2/Charge Manager 2010 (RS-232)/2:30", "listed=1", "editCharge=1850.0",
				"edited=true|2|1900.0|1");
	}

	/** OK and Apply stay disabled on an empty form and while a typed value is invalid, also beside a valid one; the mended value is saved. */
	@Test
	void anInvalidValueKeepsOkDisabledUntilItIsMended() throws Exception {
		String out = first(home, MeasurementJobsScenario.class, "invalidValue");
		has(out, "empty=false|false", "valid=true", "oneInvalid=false|false", "invalid=false|false", "open=true|0", "mended=true", "saved=true|1900.0", "deviceCell=[]");
	}

	@Test
	void theSeriesEditorShowsDatasetsAndChartsMovesTheSeriesToAnotherBatteryAndChartsOpensReadOnly() throws Exception {
		String out = first(home, MeasurementJobsScenario.class, "seriesEditor");
		// datasets=15 and moved=15 mean every dataset row of the one series goes with it to the
		// other battery.
		has(out, "listed=1", "pages=Measurement|Datasets|Charts|", "datasets=15", "charts=1", "battery=true", "ok=true",
				"closed=true", "moved=15", "chartsView=2|1|false", "viewClosed=true");
	}

	@Test
	void twoSeriesOfOneSlotAreAssembledIntoTheOlderOne() throws Exception {
		String out = first(home, MeasurementJobsScenario.class, "assemble");
		has(out, "listed=2", "assembleEnabled=true", "chooser=true", "offered=2", "button=Assemble", "closed=true",
				"series=1", "kept=S-1");
	}

	@Test
	void listDatasetsAndChartGoToThePrintDialog() throws Exception {
		String out = first(home, MeasurementJobsScenario.class, "print");
		// No print service is installed where the tests run, so each of the three print actions
		// ends with this message.
		has(out, "list=No print service found.", "datasets=No print service found.", "chart=No print service found.",
				"closed=true");
	}
}
