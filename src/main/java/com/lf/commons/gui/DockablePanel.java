package com.lf.commons.gui;

/**
 * A panel held by the docking manager; {@link com.lf.commons.docking.DockingManager#getPanels(Class)} returns them.
 */
public interface DockablePanel {
}
