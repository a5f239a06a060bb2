package com.lf.commons.tasks;

import java.awt.EventQueue;

/**
 * Test support for the {@link EdtMonitor}: blocks the event dispatch thread on purpose.
 */
public class EdtWatchdog {

	private EdtWatchdog() {
	}

	/**
	 * Blocks the event dispatch thread for some seconds (the call itself returns at once).<br><br>
	 * @param owner the window asking for it (not used)
	 * @param seconds how long the thread is blocked
	 */
	public static void simulateHang(Object owner,int seconds) {
		EventQueue.invokeLater(() -> {
			try {
				Thread.sleep(seconds*1000L);
			}
			catch (InterruptedException ee) {
				// the monitor interrupted the hang
			}
		});
	}
}
