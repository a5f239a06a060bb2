package com.lf.commons.gui;

import java.awt.Component;

import com.lf.commons.gui.frames.UnitFrame;
import com.lf.commons.swing.StatusBar;

/** The desktop the unit frames are shown on, with its status bar.
 */
public class Desktop {

    /** The window of the desktop. */
    private final Component owner;
    /** The status bar. */
    private final StatusBar statusBar;

    /** Creates a desktop.
     * @param owner the window of the desktop
     * @param statusBar the desktop's status bar
     */
    public Desktop(Component owner, StatusBar statusBar) {
        this.owner = owner;
        this.statusBar = statusBar;
    }

    /** Returns the status bar.
     * @return the status bar
     */
    public StatusBar getStatusBar() {
        return statusBar;
    }

    /** Hides a unit frame (not the desktop window itself).
     * @param frame the frame
     */
    public void hideFrame(UnitFrame frame) {
        if (frame instanceof Component && frame != owner) {
            ((Component) frame).setVisible(false);
        }
    }
}
