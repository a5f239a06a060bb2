/*
 * Swing action named by the given key; each time it fires it calls changeStatus('D') on the edit
 * panel it was built with.
 */
package com.lf.battman.devices;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShortcutAction extends AbstractAction {
    final DeviceEditPanel target;

    ShortcutAction(DeviceEditPanel target2, String key) {
        super(key);
        this.target = target2;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.target.changeStatus('D');
    }
}
