package com.lf.commons.dialogs;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;

import com.lf.commons.gui.DialogLocator;

/** Window helpers for dialogs; they hand on to {@link DialogLocator}.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    /** Returns the window that contains the component.
     * @param component the component
     * @return the window or null
     */
    public static Window getWindow(Component component) {
        return DialogLocator.getWindow(component);
    }

    /** Returns the location that centers a window of the given size over the parent.
     * @param parent the parent
     * @param width the width
     * @param height the height
     * @return the location
     */
    public static Point getCenteredLocation(Component parent, int width, int height) {
        return DialogLocator.getCenteredLocation(parent, width, height);
    }
}
