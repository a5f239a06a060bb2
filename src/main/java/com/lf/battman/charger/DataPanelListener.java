/*
 * Keeps the owner's slot layout in step with its panel by calling layoutSlots when the panel is
 * resized or shown; move and hide events do nothing.
 */
package com.lf.battman.charger;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class DataPanelListener implements ComponentListener
{
    final VoltcraftCm2016Device owner;

    DataPanelListener(VoltcraftCm2016Device voltcraftCm2016Device)
    {
        super();

        this.owner = voltcraftCm2016Device;
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        this.owner.layoutSlots();
    }

    @Override
    public void componentMoved(ComponentEvent e) {}
    @Override
    public void componentShown(ComponentEvent e)
    {
        // Same call as on resize, so the layout is also set when the panel appears and not only
        // after a later resize.
        this.owner.layoutSlots();
    }
    @Override
    public void componentHidden(ComponentEvent e) {}
}
