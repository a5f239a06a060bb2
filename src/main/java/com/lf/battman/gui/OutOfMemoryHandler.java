package com.lf.battman.gui;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.runtime.memory.MemoryListener;
import com.lf.commons.tasks.StatusPanel;
import com.lf.commons.util.CacheManager;

import javax.swing.JButton;

/**
 * Reacts to low-memory events by asking the user whether to free memory. It collapses an expanded
 * status panel and shows a question dialog. If the user answers with code 0, it releases all
 * caches and runs garbage collection through the status bar's memory monitor. The inProgress flag
 * stops a second dialog from opening while one is still showing.
 */
class OutOfMemoryHandler implements MemoryListener {

    private boolean inProgress;

    final MainWindow owner;

    OutOfMemoryHandler(MainWindow mw) {
        super();

        owner = mw;
        inProgress = false;
    }

    /** @inheritdoc **/
    public int getPriority() {
        // Fixed priority reported to the memory notification mechanism.
        return 95;
    }

    /** @inheritdoc **/
    public void onLowMemory() {
        // showDialog blocks until the user answers, so another low-memory event that arrives
        // meanwhile returns here instead of stacking a second dialog.
        if(inProgress) {
            // already in progress
            return;
        }

        inProgress = true;

        MainBalloonStrings bballoon;

        bballoon = BatteryManager.getInstance().getStartupView();

        StatusPanel docking;
        docking = owner.dockingManager.getStatusPanel();
        // An expanded status panel is collapsed before the dialog appears, and the saved pane
        // states of the status bar are restored to match.
        if(docking.isExpanded()) {

            // collapse
            docking.collapse();

            // restore pane states
            owner.statusBar.getPaneStates().restore();
        }

        // query user
        QuestionDialog qd = QuestionDialog.createQuestion(owner.dockingManager);

        // modify button texts
        JButton jbt = qd.addStandardButton(3);
        // The standard button is relabelled and named; the names let other code or tests find the
        // buttons without relying on their localized text.
        jbt.setText(BatteryManager.getLocalizedText(MainWindow.class, "BUTTON_MEMORY"));
        jbt.setName("BUTTON_MEMORY");
        qd.addStandardButton(11).setName("BUTTON_CLOSE");

        // default option
        qd.setDefaultButton(0);

        qd.setSize(430, 210);

        // content of dialog
        qd.setMessage(BatteryManager.getLocalizedText(MainWindow.class, "OUTOFMEMORY_TASKS"));

        qd.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_OUT_OF_MEMORY"));

        // register unit
        String unitname = "OutOfMemory";
        // The dialog is registered under a unit name only while it is showing and removed right
        // after showDialog returns.
        BatteryManager.registerUnit(unitname, qd);

        // get selected code
        int code = qd.showDialog();

        // unregister dialog
        BatteryManager.removeUnit(unitname);

        // check result
        if(code == 0) {
            // Only answer code 0 frees memory; any other code, including closing the dialog,
            // leaves caches untouched.
            CacheManager.releaseAll();
            owner.statusBar.getMemoryMonitor().collectGarbage();
        }

        // Cleared only after the dialog and any cleanup have finished, so the next low-memory
        // event can ask again.
        inProgress = false;
    }

}
