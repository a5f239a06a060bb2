/*
 * Job listener that drives the session's status bar and update button around an analysis job.
 * jobStarted shows a running message, sets the progress bar to indeterminate and disables the
 * update button. jobFinished reverses both, reports the outcome of the session's printable job,
 * clears that job, unregisters itself and refreshes the session. Terminate events are ignored.
 */
package com.lf.battman.devices;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.app.Application;
import com.lf.commons.jobs.JobListener;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.swing.status.MessageType;

class RunningStateListener implements JobListener {
    final Application messenger;
    final AnalysisController owner;

    RunningStateListener(AnalysisController owner2, Application messenger2) {
        this.owner = owner2;
        this.messenger = messenger2;
    }

    public void jobStarted(PrintSettings settings) {
        String text = BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "MESSAGE_ANALYSIS_RUNNING");
        this.owner.session.statusBar.showMessage(text, MessageType.PROGRESS);
        this.owner.session.statusBar.getProgressPanel().getProgressBar().setIndeterminate(true);
        this.owner.session.updateButton.setEnabled(false);
    }

    public void jobFinished(PrintSettings settings) {
        String text;
        this.owner.session.statusBar.getProgressPanel().getProgressBar().setIndeterminate(false);
        this.owner.session.updateButton.setEnabled(true);
        // The status must be read here, before printable is set to null below; with no printable
        // job only the outcome message is skipped.
        if (this.owner.session.printable != null) {
            // 2 = finished, 6 = cancelled, 4 or 5 = failed
            int statusCode = this.owner.session.printable.getStatus();
            if (statusCode == 2) {
                text = BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "MESSAGE_ANALYSIS_OK");
                // Success and cancel messages show for 5 seconds as info; failures show for 10
                // seconds as errors; any other status shows no new message.
                this.owner.session.statusBar.showTimedMessage(text, MessageType.INFO, 5000);
            } else if (statusCode == 6) {
                text = BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "MESSAGE_ANALYSIS_CANCELLED");
                this.owner.session.statusBar.showTimedMessage(text, MessageType.INFO, 5000);
            } else if (statusCode == 4 || statusCode == 5) {
                text = BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "MESSAGE_ANALYSIS_FAILED");
                this.owner.session.statusBar.showTimedMessage(text, MessageType.ERROR, 10000);
            }
        }
        this.owner.session.printable = null;
        // Removal goes through the application's status bar, which is looked up separately from
        // the session's status bar used for the messages.
        this.messenger.getStatusBar().removeJobListener(this);
        // The refresh runs whatever the outcome, after the listener is gone.
        this.owner.session.refresh();
    }

    public void jobTerminated(PrintSettings settings) {
    }
}
