/*
 * Handles one action event from the prognosis panel: it compares the event source with the panel's
 * buttons and only then falls back to the action command. The analysis branch stores the new job
 * in the panel's printJob field, which doubles as a busy marker: while it is non-null, further
 * clicks on the analysis button are ignored. The TaskCompletionListener registered on the task
 * dialog's notifier receives the job's notifications.
 */
package com.lf.battman.devices;

import com.lf.battman.analyzer.ChargeAnalyzer;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.tasks.TaskDialog;

import java.awt.event.ActionEvent;

/**
 * Dispatches the button and toolbar actions of the prognosis panel (runs on the event dispatch thread).
 */
class PrognosisActionHandler implements Runnable {

    final PrognosisPanel panel;
    final ActionEvent event;

    /**
     * Creates the handler for one action event.
     * @param panel the prognosis panel
     * @param event the action event
     */
    PrognosisActionHandler(PrognosisPanel panel, ActionEvent event) {
        this.panel = panel;
        this.event = event;
    }

    /**
     * Runs the action: lifecycle choice, analysis, reset, refresh or print.
     */
    @Override
    public void run() {
        Object source = event.getSource();
        String cmd = event.getActionCommand();
        // The source checks come before the command checks, so a button whose command is also
        // "Refresh" or a print command is handled by its own branch.
        if (source == panel.buttonLifecycles_I18N) {
            // A null result means the choice was cancelled, so the current phases and their label
            // stay as they are.
            String[] phases = PrognosisPanel.chooseLifecycles(panel.currentPhases);
            if (phases != null) {
                panel.currentPhases = phases;
                panel.updatePhasesLabel();
            }
        } else if (source == panel.analysisButton) {
            if (panel.printJob != null) {
                return; // an analysis is already running
            }
            panel.printJob = ChargeAnalyzer.create(null, null, panel.connection,
                    panel.radioButtonAllLifecycles_I18N.isSelected(), panel.currentPhases, false, 0, false);
            TaskDialog taskDialog = BatteryManager.getInstance().getMainWindow().getTaskDialog();
            taskDialog.getNotifier().addListener(new TaskCompletionListener(this, taskDialog));
            taskDialog.start(panel.printJob, panel.printJob.getTitle(), "PrognosisTaskDialog", null);
        } else if (source == panel.resetButton) {
            // resetAnalysis gives a three-state Boolean: null returns without refreshing, while
            // true or false selects the message shown before the table is refreshed.
            Boolean reset = panel.resetAnalysis();
            if (reset == null) {
                return; // cancelled
            }
            // Without a message bar the reset result is not reported, but the table is still
            // refreshed.
            if (panel.messageBar != null) {
                if (reset) {
                    panel.messageBar.showTimedMessage(BatteryManager.getLocalizedText(PrognosisPanel.class, "MESSAGE_RESET_OK"), MessageType.INFO, 5000);
                } else {
                    panel.messageBar.showTimedMessage(BatteryManager.getLocalizedText(PrognosisPanel.class, "MESSAGE_RESET_FAILED"), MessageType.ERROR, 10000);
                }
            }
            panel.refreshTable();
        } else if ("Refresh".equals(cmd)) {
            panel.refreshTable();
        } else if ("printPortrait".equals(cmd) || "printLandscape".equals(cmd)) {
            panel.print(cmd);
        }
    }
}
