/*
 * Runnable that sleeps for the given milliseconds, then blanks the label's text; any exception,
 * including interruption, is swallowed silently.
 */
package com.lf.commons.info;

import javax.swing.JLabel;

final class DelayedLabelClear implements Runnable {

  private final int delayMillis;
  private final JLabel label;

  DelayedLabelClear(int delayMillis, JLabel label) {
    this.delayMillis = delayMillis;
    this.label = label;
  }

  public void run() {
    try {
      Thread.sleep(delayMillis);
      label.setText("");
    } catch (Exception ignored) {
    }
  }
}
