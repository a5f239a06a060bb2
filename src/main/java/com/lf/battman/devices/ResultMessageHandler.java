/*
 * One-shot job listener that reports a job's outcome on the application's status bar when the job
 * terminates. Start and finish events do nothing. On termination it reads the status of the
 * PrintSettings given at construction, not the one passed in, and picks a localized message and
 * message type. It then unregisters itself.
 */
package com.lf.battman.devices;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.app.Application;
import com.lf.commons.jobs.JobListener;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.swing.status.MessageType;

class ResultMessageHandler implements JobListener {
    final PrintSettings settings;
    final Application messenger;

    ResultMessageHandler(PrintSettings settings2, Application messenger2) {
        this.settings = settings2;
        this.messenger = messenger2;
    }

    public void jobStarted(PrintSettings settings2) {
    }

    public void jobFinished(PrintSettings settings2) {
    }

    public void jobTerminated(PrintSettings settings2) {
        String text;
        if (this.settings != null) {
            // 2 = finished, 6 = cancelled, 4 or 5 = failed
            int statusCode = this.settings.getStatus();
            if (statusCode == 2) {
                text = BatteryManager.getLocalizedText(PrognosisPanel.class, "MESSAGE_ANALYSIS_OK");
                // Success and cancel messages stay 5 seconds as info; failures stay 10 seconds as
                // errors.
                this.messenger.getStatusBar().showTimedMessage(text, MessageType.INFO, 5000);
            } else if (statusCode == 6) {
                text = BatteryManager.getLocalizedText(PrognosisPanel.class, "MESSAGE_ANALYSIS_CANCELLED");
                this.messenger.getStatusBar().showTimedMessage(text, MessageType.INFO, 5000);
            } else if (statusCode == 4 || statusCode == 5) {
                text = BatteryManager.getLocalizedText(PrognosisPanel.class, "MESSAGE_ANALYSIS_FAILED");
                this.messenger.getStatusBar().showTimedMessage(text, MessageType.ERROR, 10000);
            }
        }
        // Runs even when settings is null or the status matched no branch, so the listener is
        // removed after the first termination.
        this.messenger.getStatusBar().removeJobListener(this);
    }
}
