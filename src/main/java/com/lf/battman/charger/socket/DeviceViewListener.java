package com.lf.battman.charger.socket;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Listens for socket view events and propagates them to the parent socket device
 * to perform adequate layout steps.
 *
 */
class DeviceViewListener implements ComponentListener {

  final EnergenieSwitch device;

  DeviceViewListener(EnergenieSwitch device) {
    this.device = device;
  }

  /**
   * Socket buttons are laid out again whenever the view changes size or becomes visible. Moving or
   * hiding the view needs no new layout.
   */
  @Override
  public void componentResized(ComponentEvent e) {
    device.layoutSocketButtons();
  }

  @Override
  public void componentMoved(ComponentEvent e) {
      ;
  }

  @Override
  public void componentShown(ComponentEvent e) {
      device.layoutSocketButtons();
  }

  @Override
  public void componentHidden(ComponentEvent e) {
      ;
  }
}
