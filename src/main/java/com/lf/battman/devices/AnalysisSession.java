package com.lf.battman.devices;

import com.lf.battman.analyzer.WasteAnalyzer;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.tasks.TaskRunner;

import java.awt.event.ActionEvent;

/**
 * Dispatches the button and toolbar actions of the waste prevention panel (runs on the event dispatch thread).
 * Its completion listener is {@link AnalysisCompletionHandler}.
 */
class AnalysisSession implements Runnable {

	final WastePreventionPanel panel;
	final ActionEvent event;

	/**
	 * Creates the handler for one action event.
	 * @param panel the waste prevention panel
	 * @param event the action event
	 */
	AnalysisSession(WastePreventionPanel panel, ActionEvent event) {
		this.panel = panel;
		this.event = event;
	}

	/**
	 * Runs the action: lifecycle choice, analysis (Start), reset, refresh or print.
	 */
	@Override
	public void run() {
		Object source = event.getSource();
		String cmd = event.getActionCommand();
		if (source == panel.buttonLifecycles_I18N) {
			String[] phases = PrognosisPanel.chooseLifecycles(panel.phases);
			if (phases != null) {
				panel.phases = phases;
				panel.updateLifecycleLabel();
			}
		} else if (source == panel.printPortraitButton) { // the Start button
			if (panel.printJob != null) {
				return; // an analysis is already running
			}
			panel.printJob = WasteAnalyzer.open(null, null, panel.database,
					panel.radioButtonAllLifecycles_I18N.isSelected(), panel.phases, null, false, 0, false, false);
			TaskRunner taskRunner = BatteryManager.getInstance().getMainWindow().getTaskDialog();
			taskRunner.getNotifier().addListener(new AnalysisCompletionHandler(this, taskRunner));
			taskRunner.start(panel.printJob, panel.printJob.getTitle(), "PreventionTaskDialog", null);
		} else if (source == panel.printLandscapeButton) { // the Reset button
			if (panel.resetPreventionData() != null) {
				panel.refresh();
			}
		} else if ("Refresh".equals(cmd)) {
			panel.refresh();
		} else if ("printPortrait".equals(cmd) || "printLandscape".equals(cmd)) {
			panel.printReport(cmd);
		}
	}
}
