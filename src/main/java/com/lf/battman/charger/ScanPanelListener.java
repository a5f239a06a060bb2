/*
 * Keeps the owner's slot buttons placed to fit the panel by calling layoutSlotButtons on resize
 * and show; move and hide events do nothing.
 */
package com.lf.battman.charger;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ScanPanelListener implements ComponentListener
{
    final RS232Charger owner;

    ScanPanelListener(RS232Charger rs232Charger)
    {
        super();

        this.owner = rs232Charger;
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        this.owner.layoutSlotButtons();
    }

    @Override
    public void componentMoved(ComponentEvent e) {}
    @Override
    public void componentShown(ComponentEvent e)
    {
        // Same call as on resize, so the buttons are also placed when the panel appears and not
        // only after a later resize.
        this.owner.layoutSlotButtons();
    }
    @Override
    public void componentHidden(ComponentEvent e) {}
}
