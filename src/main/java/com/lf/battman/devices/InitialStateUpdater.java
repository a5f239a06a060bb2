/*
 * Makes a WastePreventionPanel's controls match its read-only flag: the table and each print
 * button that exists are enabled only when the panel is not read-only. If a print handler exists
 * and the table has no entries, a localized hint is shown for 15 seconds. Any exception is printed
 * instead of thrown, so the thread running this carries on.
 */
package com.lf.battman.devices;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.swing.status.MessageType;

class InitialStateUpdater implements Runnable {
    final WastePreventionPanel owner;

    InitialStateUpdater(WastePreventionPanel owner2) {
        this.owner = owner2;
    }

    @Override
    public void run() {
        try {
            this.owner.tablePanel.setEnabled(!this.owner.readOnly);
            if (this.owner.printPortraitButton != null) {
                this.owner.printPortraitButton.setEnabled(!this.owner.readOnly);
            }
            if (this.owner.printLandscapeButton != null) {
                this.owner.printLandscapeButton.setEnabled(!this.owner.readOnly);
            }
            // hint shown while the table has no entries yet
            if (this.owner.printHandler != null && this.owner.tablePanel.getEntries().length == 0) {
                String text = BatteryManager.getLocalizedText(PrognosisPanel.class, "INITIAL_EMPTY");
                this.owner.printHandler.showTimedMessage(text, MessageType.INFO, 15000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
