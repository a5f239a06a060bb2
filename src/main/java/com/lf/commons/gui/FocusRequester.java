package com.lf.commons.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;

/** Moves the keyboard focus to a component once the events queued so far are done
 * (e.g. after a tab switch has laid out the new page).
 */
public class FocusRequester implements Runnable {

    /** The component. */
    private final Component component;

    /** Requests the focus for the component later on the event dispatch thread.
     * @param component the component
     */
    public FocusRequester(Component component) {
        this.component = component;
        SwingUtilities.invokeLater(this);
    }

    /** Requests the focus. */
    @Override
    public void run() {
        if (component != null) {
            component.requestFocusInWindow();
        }
    }
}
