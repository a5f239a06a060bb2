/*
 * Print listener that checks an analysis task's status whenever the job state changes. Once a
 * reported status is reached, it shows one localized message and removes itself.
 */
package com.lf.battman.devices;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.host.StatusHost;
import com.lf.commons.print.PrintListener;
import com.lf.commons.print.PrintSettings;

class AnalysisNotifierCopy implements PrintListener {

	final PrintSettings task;
	final StatusHost context;

	AnalysisNotifierCopy(PrintSettings task, StatusHost context) {
		this.task=task;
		this.context=context;
	}

	public void jobStarted(PrintSettings pt) {
	}

	public void jobFinished(PrintSettings pt) {
	}

	public void jobStateChanged(PrintSettings pt) {
		// With a null task no message is shown and the listener removes itself at the first state
		// change. Statuses other than 2, 6, 4 and 5 return before removal, keeping the listener
		// waiting for a later change.
		if (task!=null) {
			int status=task.getStatus();
			if (status==2)
				context.getNotifier().showMessage(BatteryManager.getLocalizedText(PrognosisPanel.class,"MESSAGE_ANALYSIS_OK"),MessageType.INFO,5*1000);
			else if (status==6)
				context.getNotifier().showMessage(BatteryManager.getLocalizedText(PrognosisPanel.class,"MESSAGE_ANALYSIS_CANCELLED"),MessageType.INFO,5*1000);
			else if (status==4 || status==5)
				context.getNotifier().showMessage(BatteryManager.getLocalizedText(PrognosisPanel.class,"MESSAGE_ANALYSIS_FAILED"),MessageType.ERROR,10*1000);
			else
				return;
		}
		context.getNotifier().removeListener(this);
	}

}
