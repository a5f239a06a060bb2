/*
 * Job listener that, when a job finishes, reports the outcome of the panel's current print job,
 * clears that job, unregisters itself and refreshes the panel's table. Start and terminate events
 * are ignored, and the settings passed to jobFinished are not read.
 */
package com.lf.battman.devices;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.app.Application;
import com.lf.commons.jobs.JobListener;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.swing.status.MessageType;

class TaskCompletionListener implements JobListener {
    final Application messenger;
    final PrognosisActionHandler owner;

    TaskCompletionListener(PrognosisActionHandler owner2, Application messenger2) {
        this.owner = owner2;
        this.messenger = messenger2;
    }

    public void jobStarted(PrintSettings settings) {
    }

    public void jobFinished(PrintSettings settings) {
        String text;
        // With no print job nothing is reported, but the cleanup below still runs.
        if (this.owner.panel.printJob != null) {
            // 2 = finished, 6 = cancelled, 4 or 5 = failed
            int statusCode = this.owner.panel.printJob.getStatus();
            if (statusCode == 2) {
                text = BatteryManager.getLocalizedText(PrognosisPanel.class, "MESSAGE_ANALYSIS_OK");
                // Success and cancel show for 5 seconds as info; failures show for 10 seconds as
                // errors; any other status shows nothing.
                this.owner.panel.messageBar.showTimedMessage(text, MessageType.INFO, 5000);
            } else if (statusCode == 6) {
                text = BatteryManager.getLocalizedText(PrognosisPanel.class, "MESSAGE_ANALYSIS_CANCELLED");
                this.owner.panel.messageBar.showTimedMessage(text, MessageType.INFO, 5000);
            } else if (statusCode == 4 || statusCode == 5) {
                text = BatteryManager.getLocalizedText(PrognosisPanel.class, "MESSAGE_ANALYSIS_FAILED");
                this.owner.panel.messageBar.showTimedMessage(text, MessageType.ERROR, 10000);
            }
        }
        // Cleared only after the status has been read above, since reading it afterward would find
        // null.
        this.owner.panel.printJob = null;
        this.messenger.getStatusBar().removeJobListener(this);
        // The table is refreshed whether the job succeeded, failed or was cancelled.
        this.owner.panel.refreshTable();
    }

    public void jobTerminated(PrintSettings settings) {
    }
}
