/*
 * Print listener that reports once, when a job finishes, how an analysis ended. It reads the
 * status of the owning session's panel job and shows a matching localized message. It then clears
 * that job, unregisters itself and refreshes the panel.
 */
package com.lf.battman.devices;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.host.StatusHost;
import com.lf.commons.print.PrintListener;
import com.lf.commons.print.PrintSettings;

class AnalysisCompletionHandler implements PrintListener {

	final AnalysisSession owner;
	final StatusHost context;

	AnalysisCompletionHandler(AnalysisSession owner,StatusHost context) {
		this.owner=owner;
		this.context=context;
	}

	public void jobStarted(PrintSettings pt) {
	}

	public void jobFinished(PrintSettings pt) {
		// The status comes from the panel's current job, not from the pt argument. A status other
		// than 2, 6, 4 or 5 shows no message, but the cleanup below still runs.
		if (owner.panel.printJob!=null) {
			int status=owner.panel.printJob.getStatus();
			if (status==2)
				owner.panel.printHandler.showMessage(BatteryManager.getLocalizedText(PrognosisPanel.class,"MESSAGE_ANALYSIS_OK"),MessageType.INFO,5*1000);
			else if (status==6)
				owner.panel.printHandler.showMessage(BatteryManager.getLocalizedText(PrognosisPanel.class,"MESSAGE_ANALYSIS_CANCELLED"),MessageType.INFO,5*1000);
			else if (status==4 || status==5)
				owner.panel.printHandler.showMessage(BatteryManager.getLocalizedText(PrognosisPanel.class,"MESSAGE_ANALYSIS_FAILED"),MessageType.ERROR,10*1000);
		}
		owner.panel.printJob=null;
		context.getNotifier().removeListener(this);
		owner.panel.refresh();
	}

	public void jobStateChanged(PrintSettings pt) {
	}

}
