/*
 * Resets the owner's menuTable_I18N when the menu closes, leaving it holding only the owner's "not
 * available" item until other code fills it again.
 */
package com.lf.battman.gui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuResetListener implements MenuListener {

    final MainWindow owner;

    MenuResetListener(MainWindow mw) {
        super();

        owner = mw;
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }

    @Override
    public void menuDeselected(MenuEvent e) {
        // remove all items
        owner.menuTable_I18N.removeAll();

        // add "not available" item
        owner.menuTable_I18N.add(owner.menuItemNotAvailable_I18N);
    }

    @Override
    public void menuSelected(MenuEvent e) {
    }
};
