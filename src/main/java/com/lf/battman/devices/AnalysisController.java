package com.lf.battman.devices;

import com.lf.battman.analyzer.ChargeAnalyzer2;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.tasks.TaskDialog;

import java.awt.event.ActionEvent;

/**
 * Dispatches the button and toolbar actions of the charging history panel (runs on the event dispatch thread).
 */
class AnalysisController implements Runnable {

    final ChargingHistoryPanel session;
    final ActionEvent event;

    /**
     * Creates the handler for one action event.
     * @param session the charging history panel
     * @param event the action event
     */
    AnalysisController(ChargingHistoryPanel session, ActionEvent event) {
        this.session = session;
        this.event = event;
    }

    /**
     * Runs the action: re-analysis of this battery (Update), chart print, table print or refresh.
     */
    @Override
    public void run() {
        Object source = event.getSource();
        String cmd = event.getActionCommand();
        if (source == session.updateButton) {
            if (session.printable != null) {
                return; // an analysis is already running
            }
            session.printable = ChargeAnalyzer2.open(null, null, session.battery,
                    new String[] {String.valueOf(session.myId)}, false, 0, false, false);
            TaskDialog taskDialog = BatteryManager.getInstance().getMainWindow().getTaskDialog();
            taskDialog.getNotifier().addListener(new RunningStateListener(this, taskDialog));
            taskDialog.start(session.printable, session.printable.getTitle(), "PrognosisTaskDialog", null);
        } else if (source == session.buttonPrint_I18N) {
            session.printChart();
        } else if ("printPortrait".equals(cmd) || "printLandscape".equals(cmd)) {
            session.printReport(cmd);
        } else if ("Refresh".equals(cmd) || source == session.getTable().getPager()) {
            session.refresh();
        }
    }
}
