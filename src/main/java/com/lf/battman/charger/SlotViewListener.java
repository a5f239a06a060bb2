package com.lf.battman.charger;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Listens for layout change events and propagates them
 * to the device to lay out its slots again.
 *
 */
class SlotViewListener implements ComponentListener {

  final SkyRcMc3000Device view;

  SlotViewListener(SkyRcMc3000Device view) {
    this.view = view;
  }

  /**
   * Slot buttons are laid out again whenever the view changes size or becomes visible. Moving or
   * hiding the view needs no new layout.
   */
  @Override
  public void componentResized(ComponentEvent e) {
    view.layoutSlotButtons();
  }

  @Override
  public void componentMoved(ComponentEvent e) {
      ;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    view.layoutSlotButtons();
  }

  @Override
  public void componentHidden(ComponentEvent e) {
      ;
  }
}
